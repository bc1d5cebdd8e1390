/*
 * Runs a picture-block puzzle. From a numbered range of PNG blocks given in the intent, it picks a
 * run of consecutive blocks and shows them shuffled in a draggable grid. After each drop it checks
 * whether the order matches the original, and if so shows a win screen and plays a sound.
 * Difficulty sets the block directory, the block count (4, 9 or 16, capped by the range size) and
 * the column count, and must be set before createBlocks builds each round. On tablets a banner ad
 * loads unless the first SKU is purchased. A SoundPool loaded off the main thread plays the win
 * sound while pauseBackgroundMusic and playBackgroundMusic bracket it.
 */
package com.belvatec.barnaparichay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvatec.barnaparichay.iab.IabActivity;
import com.belvatec.barnaparichay.iab.IabPersistenceHelper;
import com.belvatec.barnaparichay.iab.Purchase;
import com.belvatec.barnaparichay.widget.BaseDynamicGridAdapter;
import com.belvatec.barnaparichay.widget.DynamicGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class BlockGameActivity extends IabActivity implements View.OnClickListener {

    /**
     * Intent extras: the start index must be at least 1, the end index must exceed it, and the
     * difficulty must be 1 to 3, or the screen closes at once.
     */
    static final String KEY_START_INDEX = "start_index";
    static final String KEY_END_INDEX = "end_index";
    static final int DIFFICULTY_EASY = 1;
    static final int DIFFICULTY_MEDIUM = 2;
    static final int DIFFICULTY_HARD = 3;
    static final String KEY_DIFFICULTY = "difficulty";

    private AdView mAdView;

    /**
     * Set only through setDifficulty; path, blockCount and columnCount always describe the current
     * difficulty.
     */
    private int currentDifficulty;
    private int columnCount;
    private String path;
    private int blockCount;
    private DynamicGridView gridView;
    private int startIndex, endIndex;
    private View frameView;
    /**
     * streamId stays 0 until the win sound has played; soundDuration is in milliseconds and is
     * used as the delay before music resumes.
     */
    private int soundId, streamId, soundDuration;
    private SoundPool soundPool;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_game);
        Intent intent = getIntent();
        startIndex = intent.getIntExtra(KEY_START_INDEX, -1);
        endIndex = intent.getIntExtra(KEY_END_INDEX, -1);
        int difficulty = intent.getIntExtra(KEY_DIFFICULTY, -1);
        // Finishing here returns before the sound pool exists, which is why onDestroy checks it
        // for null.
        if (startIndex < 1 || endIndex <= startIndex || difficulty < DIFFICULTY_EASY || difficulty > DIFFICULTY_HARD) {
            Log.wtf("Invalid", "Missing a parameter or a parameter is invalid");
            finish();
            return;
        }
        // Only tablets use the banner; on phones mAdView stays null, hence the null checks in the
        // lifecycle methods.
        if (isTablet()) {
            mAdView = (AdView) findViewById(R.id.ad_banner);
            String sku = getResources().getStringArray(R.array.item_skus)[0];
            if (!IabPersistenceHelper.isPurchased(this, sku)) {
                // Ad requests are tagged for child-directed treatment.
                mAdView.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(true).build());
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The close button appears only once an ad has actually loaded.
                        findViewById(R.id.ad_close).setVisibility(View.VISIBLE);
                    }
                });
            } else {
                mAdView.setVisibility(View.GONE);
            }
        }
        frameView = findViewById(R.id.frame);
        gridView = (DynamicGridView) findViewById(R.id.block_grid);
        // Posted so the frame has been laid out and has a real height to copy into its width.
        frameView.post(new Runnable() {
            @Override
            public void run() {
                // Make the frame square and fit the grid inside it
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
                params.width = frameView.getHeight();
                frameView.requestLayout();
                // The horizontal padding centres a square in the old frame width, e.g. width 1000
                // and height 600 add (1000-600)/2 = 200 on each side.
                int paddingLeft = frameView.getLeft() + frameView.getPaddingLeft() + (frameView.getWidth() - frameView.getHeight()) / 2;
                int paddingTop = frameView.getTop() + frameView.getPaddingTop();
                // Right and bottom padding are measured from the parent's edges, so the grid fills
                // the same square area as the frame.
                int paddingRight = ((View) frameView.getParent()).getRight() - frameView.getRight() + (frameView.getWidth() - frameView.getHeight()) / 2 + frameView.getPaddingRight();
                int paddingBottom = ((View) frameView.getParent()).getBottom() - frameView.getBottom() + frameView.getPaddingBottom();
                gridView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        });
        // Must run before createBlocks, which reads path, blockCount and columnCount.
        setDifficulty(difficulty);
        createBlocks();
        gridView.startEditMode();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.play_again).setOnClickListener(this);
        findViewById(R.id.play_next).setOnClickListener(this);
        if (isTablet())
            findViewById(R.id.ad_close).setOnClickListener(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // With at most one stream, a new play replaces any sound still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // Loading runs on a worker thread; soundId and soundDuration are filled in only when it
        // finishes.
        Thread soundLoaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                soundId = soundPool.load(BlockGameActivity.this, R.raw.win_block, 1);
                MediaPlayer player = MediaPlayer.create(BlockGameActivity.this, R.raw.win_block);
                // A throwaway MediaPlayer is used only to read the clip length, then released.
                soundDuration = player.getDuration();
                player.release();
            }
        });
        soundLoaderThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onPause() {
        if (mAdView != null)
            mAdView.pause();
        // The pool is released here only when the activity is finishing, because it also pauses
        // when the help screen opens. A screen destroyed without finishing releases it in onDestroy.
        if (isFinishing())
            soundPool.release();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any win sound is cut off whenever the screen is no longer visible.
        stopWinSound();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null)
            mAdView.destroy();
        // Null when bad extras finished the screen before the pool was made.
        if (soundPool != null)
            soundPool.release();
        super.onDestroy();
    }

    @Override
    protected void onPurchaseFinished(int result, Purchase purchase) {
        // A result of 1 is treated as a completed purchase, which hides the banner and its close
        // button.
        if (result == 1) {
            mAdView.setVisibility(View.GONE);
            findViewById(R.id.ad_close).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
            // Home and back behave the same: the screen closes and an interstitial is offered.
            case R.id.back:
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Back");
                finish();
                showInterstitialAd();
                break;
            case R.id.help:
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Help");
                Intent i = new Intent(this, BlockGameHelpActivity.class);
                startActivity(i);
                showInterstitialAd();
                break;
            case R.id.play_again:
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Play again");
                // Play again keeps the difficulty but draws a new random run of blocks.
                stopWinSound();
                createBlocks();
                findViewById(R.id.win_screen).setVisibility(View.GONE);
                showInterstitialAd();
                break;
            case R.id.play_next:
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Play next");
                stopWinSound();
                // Next moves up one level; at hard the level stays the same, and setDifficulty has
                // already hidden this button.
                switch (currentDifficulty) {
                    case DIFFICULTY_EASY:
                        setDifficulty(DIFFICULTY_MEDIUM);
                        break;
                    case DIFFICULTY_MEDIUM:
                        setDifficulty(DIFFICULTY_HARD);
                        break;
                    case DIFFICULTY_HARD:
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid difficulty");
                }
                createBlocks();
                findViewById(R.id.win_screen).setVisibility(View.GONE);
                showInterstitialAd();
                break;
            case R.id.ad_close:
                showAdRemovalDialog();
                break;
        }
    }

    private void stopWinSound() {
        // A positive id exists only after a successful play, so this is a no-op before the first
        // win.
        if (streamId > 0) {
            soundPool.stop(streamId);
        }
    }

    private void setDifficulty(int difficulty) {
        switch (difficulty) {
            case DIFFICULTY_EASY:
                path = getBlockDirectory("HajabaralaEasy") + "/";
                blockCount = 4;
                break;
            case DIFFICULTY_MEDIUM:
                path = getBlockDirectory("HajabaralaMedium") + "/";
                blockCount = 9;
                break;
            case DIFFICULTY_HARD:
                path = getBlockDirectory("HajabaralaHard") + "/";
                blockCount = 16;
                findViewById(R.id.play_next).setVisibility(View.GONE);
                break;
            default:
                throw new IllegalArgumentException("Invalid difficulty");
        }
        currentDifficulty = difficulty;
        // Caps the block count at the range size, e.g. indices 1 to 6 give 6, so hard uses 6
        // blocks in ceil(sqrt 6) = 3 columns.
        int totalBlockCount = endIndex - startIndex + 1;
        if (totalBlockCount < blockCount)
            blockCount = totalBlockCount;
        // Square counts give square grids: 4 gives 2 columns, 9 gives 3, 16 gives 4.
        columnCount = (int) Math.ceil(Math.sqrt(blockCount));
        gridView.setNumColumns(columnCount);
    }

    private void createBlocks() {
        Random random = new Random();
        // The bound keeps the whole run inside the range, e.g. indices 10 to 30 with 9 blocks give
        // nextInt(13), a start of 10 to 22, and a last block of at most 30.
        int selectedStartIndex = random.nextInt(endIndex - startIndex + 1 - (blockCount - 1)) + startIndex;
        final List<Bitmap> bitmaps = new ArrayList<>(blockCount);
        int i = 0;
        // i is incremented while the file name is built, before openBitmap runs, so a block that
        // fails to load is skipped and the list ends up shorter than blockCount.
        while (i < blockCount) {
            try {
                bitmaps.add(openBitmap(path + (selectedStartIndex + i++) + ".png"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The shuffled copy feeds the grid, while bitmaps keeps the solved order used by the drop
        // check.
        final List<Bitmap> shuffled = new ArrayList<>(bitmaps);
        Collections.shuffle(shuffled);
        gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // The puzzle is solved when every block is back in its original position
                for (int i = 0; i < gridView.getCount(); i++) {
                    // The adapter holds the same Bitmap instances, so equals compares positions of
                    // the very same objects.
                    if (!bitmaps.get(i).equals(gridView.getItemAtPosition(i))) return;
                }
                // Picks the analytics label for the level just solved.
                String difficultyStr = null;
                switch (currentDifficulty) {
                    case DIFFICULTY_EASY:
                        difficultyStr = "Easy";
                        break;
                    case DIFFICULTY_MEDIUM:
                        difficultyStr = "Medium";
                        break;
                    case DIFFICULTY_HARD:
                        difficultyStr = "Hard";
                        break;
                }
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Difficulty '" + difficultyStr + "'");
                findViewById(R.id.win_screen).setVisibility(View.VISIBLE);
                // Clearing the adapter removes the blocks before their bitmaps are recycled below.
                gridView.setAdapter(null);
                pauseBackgroundMusic();
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Scales the sound to the music stream's current level, e.g. 6 of 15 gives 0.4 for
                // both channels.
                float volume = actualVolume / maxVolume;
                streamId = soundPool.play(soundId, volume, volume, 1, 0, 1f);
                // Resume the background music once the win sound has finished
                Handler h = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        playBackgroundMusic();
                        return true;
                    }
                });
                h.sendEmptyMessageDelayed(0, soundDuration);
                // The recycled bitmaps are unusable afterwards; the next round loads fresh ones in
                // createBlocks.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (Bitmap bitmap : bitmaps) {
                            bitmap.recycle();
                        }
                    }
                });
                t.start();
            }
        });
        // Posted so the adapter is attached after any pending layout, with the column count of
        // this round.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setAdapter(new GridAdapter(shuffled, columnCount));
            }
        });
    }

    private final class GridAdapter extends BaseDynamicGridAdapter {

        /**
         * Cached from the first new cell and used as both width and height, so every cell is
         * square.
         */
        private int columnWidth;

        private GridAdapter(List<Bitmap> objects, int nColumns) {
            super(BlockGameActivity.this, objects, nColumns);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // Read once per adapter; if the lookup fails it stays 0 and is tried again for the
                // next new cell.
                if (columnWidth == 0) {
                    GridView gridView = (GridView) parent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        columnWidth = gridView.getColumnWidth();
                    } else {
                        // getColumnWidth() is not available before API 16
                        try {
                            Field field = GridView.class.getDeclaredField("mColumnWidth");
                            field.setAccessible(true);
                            columnWidth = (Integer) field.get(gridView);
                            field.setAccessible(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                imageView = new ImageView(BlockGameActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
            } else {
                // A recycled cell keeps its size and only has its bitmap replaced.
                imageView = (ImageView) convertView;
            }
            imageView.setImageBitmap((Bitmap) getItem(position));
            return imageView;
        }
    }
}
