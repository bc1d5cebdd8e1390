package com.belvatec.barnaparichay;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvatec.barnaparichay.iab.IabActivity;
import com.belvatec.barnaparichay.iab.IabPersistenceHelper;
import com.belvatec.barnaparichay.iab.Purchase;
import com.belvatec.barnaparichay.widget.RoundCornerImageButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class AudioActivity extends IabActivity implements View.OnClickListener {
    /** True if the level animation is finished */
    private boolean isLevelAnimationFinished = true;

    /** True if the items are loaded successfully */
    private boolean areItemsLoaded;

    /** True if the sound is loaded successfully */
    private boolean isSoundLoaded;

    /** The current score */
    private int currentScore = 0;

    /** The AdMob ad view */
    private AdView mAdView;

    /** The main image view letter */
    private ImageView letter;

    /** The main image view indicating success or failure */
    private ImageView success;

    /** The animated image view showing thumbs up */
    private ImageView thumbsUp;

    /** The play sound button */
    private View soundButton;

    /** The image views showing the score */
    private ImageView thousandsPlaceScoreVisible, thousandsPlaceScoreHidden, hundredsPlaceScoreVisible,
            hundredsPlaceScoreHidden, tensPlaceScoreVisible, tensPlaceScoreHidden, unitsPlaceScoreVisible,
            unitsPlaceScoreHidden;

    /** The container to scroll items */
    private LinearLayout scroller;

    /** The list containing the bitmaps of the items */
    private List<Bitmap> itemBitmaps;

    /** The sparse array containing the bitmaps of the score numbers */
    private SparseArray<Bitmap> scoreBitmaps;

    /** The sound pool for handling sounds */
    private SoundPool soundPool;

    /** An instance of random to generate random numbers */
    private Random random;

    /** The number of items in the scroller */
    private int numberOfItems;

    /** The index of the selected item */
    private int selectedItemIndex;

    /** The sound id of the correct sound; played when an item is answered correctly */
    private int correctSoundId;

    /** The sound id of the incorrect sound; played when an item is answered incorrectly */
    private int incorrectSoundId;

    /** The sound id of the selected item */
    private int selectedItemSoundId;

    /** The parent directory of the item bitmaps */
    private String itemParentDirectory;

    /** The parent directory of the score bitmaps */
    private String scoreParentDirectory;

    /** The parent directory of the bitmaps */
    private String bitmapParentDirectory;

    /** The bitmap to be used as correct image */
    private Bitmap correctBitmap;

    /** The bitmap to be used as incorrect image */
    private Bitmap incorrectBitmap;

    /** The internally used animation time, for animation purposes */
    private int longAnimTime;

    /** The corner radius to be used in the items views */
    private int itemCornerRadius;

    /** The horizontal padding to be used in the items views */
    private int itemHorizontalPadding;

    /** The vertical padding to be used in the items views */
    private int itemVerticalPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout
        setContentView(R.layout.activity_audio);

        // Get references to the image views
        letter = (ImageView) findViewById(R.id.letter);
        success = (ImageView) findViewById(R.id.success);
        thumbsUp = (ImageView) findViewById(R.id.thumbs_up);
        thousandsPlaceScoreVisible = (ImageView) findViewById(R.id.score_place_thousands_one);
        thousandsPlaceScoreHidden = (ImageView) findViewById(R.id.score_place_thousands_two);
        hundredsPlaceScoreVisible = (ImageView) findViewById(R.id.score_place_hundreds_one);
        hundredsPlaceScoreHidden = (ImageView) findViewById(R.id.score_place_hundreds_two);
        tensPlaceScoreVisible = (ImageView) findViewById(R.id.score_place_tens_one);
        tensPlaceScoreHidden = (ImageView) findViewById(R.id.score_place_tens_two);
        unitsPlaceScoreVisible = (ImageView) findViewById(R.id.score_place_units_one);
        unitsPlaceScoreHidden = (ImageView) findViewById(R.id.score_place_units_two);
        soundButton = findViewById(R.id.sound);
        scroller = (LinearLayout) findViewById(R.id.scroller);

        // If it's a tablet, then initialize the AdView
        if (isTablet()) {
            mAdView = (AdView) findViewById(R.id.ad_banner);

            // Ads appear only while the first SKU in item_skus is unpurchased, and requests are
            // tagged for child-directed treatment.
            if (!IabPersistenceHelper.isPurchased(this, getResources().getStringArray(R.array
                    .item_skus)[0])) {
                AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true)
                        .build();

                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The close button appears only after an ad has actually loaded.
                        findViewById(R.id.ad_close).setVisibility(View.VISIBLE);
                    }
                });
            } else {
                mAdView.setVisibility(View.GONE);
            }
        }

        // Resize the board to get the correct size
        final View board = findViewById(R.id.board);
        // Posted so the board has been laid out and getHeight is not zero.
        board.post(new Runnable() {
            @Override
            public void run() {

                // Get the board size
                ViewGroup.LayoutParams params = board.getLayoutParams();

                // Calculate the new size of the board
                int height = board.getHeight();
                // The board keeps a width of 1.44 times its height, e.g. 500 px high gives 720 px
                // wide.
                int width = (int) (height * 1.44f);

                // Adjust padding of the board, if needed
                float dpToPx = getResources().getDisplayMetrics().density;

                float defaultBoardWidthInDp, defaultBoardHeightInDp;
                if (isTablet()) {
                    defaultBoardWidthInDp = 923.0f;
                    defaultBoardHeightInDp = 643.0f;
                } else {
                    defaultBoardWidthInDp = 361.0f;
                    defaultBoardHeightInDp = 246.0f;
                }

                // Only a board shorter than its default size gets its padding scaled down in
                // proportion. For example, a left padding of 100 px on a 1846 px default width
                // becomes 39 px at width 720.
                if (height < defaultBoardHeightInDp * dpToPx) {
                    int paddingLeft = (int) ((board.getPaddingLeft() /
                            (defaultBoardWidthInDp * dpToPx)) * width);
                    int paddingTop = (int) ((board.getPaddingTop() /
                            (defaultBoardHeightInDp * dpToPx)) * height);
                    int paddingRight = (int) ((board.getPaddingRight() /
                            (defaultBoardWidthInDp * dpToPx)) * width);
                    int paddingBottom = (int) ((board.getPaddingBottom() /
                            (defaultBoardHeightInDp * dpToPx)) * height);
                    board.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }

                // Set the calculated size of the board
                params.width = width;
                params.height = height;
                board.requestLayout();

                View scoreContainer = findViewById(R.id.score_container);
                ViewGroup.LayoutParams scoreContainerParams = scoreContainer.getLayoutParams();

                // The score strip takes 207/964 of the board height on tablets, else 52/369. A
                // 500 px board gives 107 px or 70 px.
                if (isTablet()) {
                    scoreContainerParams.height = (int) ((params.height / 964.0f) * 207.0f);
                } else {
                    scoreContainerParams.height = (int) ((params.height / 369.0f) * 52.0f);
                }

                scoreContainer.requestLayout();

            }
        });

        // Set the onClick listeners for the views
        findViewById(R.id.home).setOnClickListener(this);
        soundButton.setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);

        if (isTablet()) {
            findViewById(R.id.ad_close).setOnClickListener(this);
        }

        // Initialize the sound pool
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            SoundPool.Builder builder = new SoundPool.Builder();
            // With a single stream, starting a sound ends the one already playing.
            builder.setMaxStreams(1);

            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();

            builder.setAudioAttributes(audioAttrib);

            soundPool = builder.build();

        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // Initialize random
        random = new Random();

        // Get the parent directory of the item bitmaps
        itemParentDirectory = getBlockDirectory("ShrutiPhathon") + "/";

        // Get the parent directory of bitmaps
        bitmapParentDirectory = "alphabet_images/alphabets_normal/";

        // Get the parent directory of score bitmaps
        scoreParentDirectory = "score_images/";

        // Get the long animation time
        longAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);

        // Set the item corner radius to 6dp
        itemCornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                6, getResources().getDisplayMetrics());

        // Set the item horizontal padding to 7dp
        itemHorizontalPadding = (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        7, getResources().getDisplayMetrics());

        // Set the item vertical padding to 6dp
        itemVerticalPadding = (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        6, getResources().getDisplayMetrics());

        // Hide the thumbs up view
        thumbsUp.post(new Runnable() {
            @Override
            public void run() {
                // Parks the thumb off to the right by its own width. This is posted so the width
                // is known.
                thumbsUp.setTranslationX(thumbsUp.getWidth());
            }
        });

        // Set the index of the selected item
        selectedItemIndex = random.nextInt(50) + 1;

        // Get the number of items in the scroller
        scroller.post(new Runnable() {
            @Override
            public void run() {

                // Get the Length of the cell
                int cellLength = scroller.getHeight() - scroller.getPaddingTop() -
                        scroller.getPaddingBottom() +
                        2 * (itemVerticalPadding - itemHorizontalPadding);

                // Rounded up so a partly visible cell still gets an item, e.g. width 500 px over
                // 96 px gives 6. random.nextInt in loadItems needs this to be above zero.
                numberOfItems = (int) Math.ceil(scroller.getWidth() / ((float) cellLength));

                // Load the items the first time
                loadItems(false);
            }
        });

        // Load the zero score bitmap
        scoreBitmaps = new SparseArray<>();
        try {
            // The zero digit loads on the UI thread so all eight places show 0 at once. Digits 1
            // to 9 follow on a background thread.
            Bitmap zeroBitmap = openBitmap(scoreParentDirectory + "0.png");
            scoreBitmaps.put(0, zeroBitmap);

            thousandsPlaceScoreVisible.setImageBitmap(zeroBitmap);
            thousandsPlaceScoreHidden.setImageBitmap(zeroBitmap);
            hundredsPlaceScoreVisible.setImageBitmap(zeroBitmap);
            hundredsPlaceScoreHidden.setImageBitmap(zeroBitmap);
            tensPlaceScoreVisible.setImageBitmap(zeroBitmap);
            tensPlaceScoreHidden.setImageBitmap(zeroBitmap);
            unitsPlaceScoreVisible.setImageBitmap(zeroBitmap);
            unitsPlaceScoreHidden.setImageBitmap(zeroBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Start loading the remaining score bitmaps asynchronously
        Thread scoreBitmapLoaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 1; i <= 9; i++) {
                    try {
                        Bitmap bitmap = openBitmap(scoreParentDirectory + i + ".png");
                        scoreBitmaps.put(i, bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        scoreBitmapLoaderThread.start();

        // Load the correct and incorrect sounds
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Thread soundLoaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Load the sound of the first item
                try {
                    // loadSound sets selectedItemSoundId before the win and failure sounds load,
                    // so their completions do not match it.
                    loadSound();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                correctSoundId = soundPool.load(AudioActivity.this, R.raw.win, 1);
                incorrectSoundId = soundPool.load(AudioActivity.this, R.raw.failure, 1);
            }
        });

        soundLoaderThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }

        // Unload/release sounds if the activity is finishing. A screen destroyed without
        // finishing, as on a configuration change, releases them in onDestroy.
        if (isFinishing()) {
            soundPool.release();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        soundPool.release();

        super.onDestroy();
    }

    @Override
    protected void onPurchaseFinished(int statusCode, Purchase purchase) {
        if (statusCode == 1) {
            mAdView.setVisibility(View.GONE);
            findViewById(R.id.ad_close).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the next item bitmaps and sets them in the scroller
     *
     * @throws IllegalStateException if {@link #selectedItemIndex} is less than 1.
     */
    private Object loadItems(final boolean loadAsynchronously) throws IllegalStateException {
        // Make sure the selected item index is set
        if (selectedItemIndex < 1) {
            throw new IllegalStateException("selectedItemIndex is not set");
        }

        // The list of numbers containing the index of the items already chosen
        List<Integer> itemIndices = new ArrayList<>(numberOfItems);

        // Randomly decide the position of the correct item
        int randomPosition = random.nextInt(numberOfItems);

        // The image views to be added to the view
        final ImageButton itemViews[];

        // In synchronous mode, used for the first load, buttons go straight into the scroller. In
        // asynchronous mode they are collected in itemViews and added later by a worker thread.
        if (loadAsynchronously) {
            itemViews = new ImageButton[numberOfItems];
        } else {
            // Clear out any existing items from the linear layout
            if (scroller.getChildCount() > 0) {
                scroller.removeAllViews();
            }

            itemViews = null;
        }

        for (int i = 0; i < numberOfItems; ++i) {
            // The index of the next item
            int nextIndex;

            // Exactly one cell, at randomPosition, gets selectedItemIndex. The other cells redraw
            // from 1..50 until they get an index neither in itemIndices nor selectedItemIndex, so
            // numberOfItems must stay at most 50 for this loop to end.
            if (i == randomPosition) {
                nextIndex = selectedItemIndex;
            } else {
                do {
                    nextIndex = random.nextInt(50) + 1;
                } while (itemIndices.contains(nextIndex) || nextIndex == selectedItemIndex);
            }

            itemIndices.add(nextIndex);

            // Set scale type, padding and cornerRadius
            RoundCornerImageButton itemImageButton = new RoundCornerImageButton(this);

            itemImageButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // All item buttons share one id, so onClick handles them in a single case. Each
            // button's tag holds its own index.
            itemImageButton.setId(R.id.audio_item);

            itemImageButton.setCornerRadius(itemCornerRadius);
            itemImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemImageButton.setAdjustViewBounds(true);
            itemImageButton.setBackgroundResource(R.drawable.audio_item_selector);
            itemImageButton.setPadding(itemHorizontalPadding, itemVerticalPadding,
                    itemHorizontalPadding, itemVerticalPadding);

            // Load the actual image
            try {
                Bitmap bitmap = openBitmap(itemParentDirectory + nextIndex + ".png");
                itemImageButton.setImageBitmap(bitmap);

                // The tag and click listener are set only when the image opens. A button whose
                // image fails to load has neither.
                itemImageButton.setTag(nextIndex);
                itemImageButton.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (loadAsynchronously) {
                itemViews[i] = itemImageButton;
            } else {
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                scroller.addView(itemImageButton, layoutParams);
            }
        }

        // Keep the old item bitmaps to recycle them later
        List<Bitmap> oldItemBitmaps = null;

        // Old bitmaps are copied only in asynchronous mode, so they can be recycled after the new
        // views have replaced the old ones.
        if (loadAsynchronously) {
            if (itemBitmaps != null && !itemBitmaps.isEmpty()) {
                oldItemBitmaps = new ArrayList<>(itemBitmaps);
            }
        }

        // Start loading the bitmaps in a new thread
        new Thread(new Runnable() {
            @Override
            public void run() {

                // In synchronous mode the current bitmaps are recycled and the list is reused.
                // Otherwise a fresh list is made. Bitmap i matches scroller child i only when
                // every earlier load has succeeded.
                if (!loadAsynchronously && itemBitmaps != null && !itemBitmaps.isEmpty()) {
                    for (Bitmap itemBitmap : itemBitmaps) {
                        itemBitmap.recycle();
                    }

                    itemBitmaps.clear();
                } else {
                    itemBitmaps = new ArrayList<>(numberOfItems);
                }

                // Load the bitmaps
                for (int i = 0; i < numberOfItems; ++i) {
                    try {
                        Bitmap bitmap =
                                openBitmap(bitmapParentDirectory + itemIndices.get(i) +
                                        ".png");
                        itemBitmaps.add(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Resources resources = getResources();

                // Load the correct image mark
                if (correctBitmap == null) {
                    // The mark bitmaps are decoded once and reused across levels.
                    correctBitmap = BitmapFactory.decodeResource(resources, R.drawable.correct);
                }

                // Load the incorrect image mark
                if (incorrectBitmap == null) {
                    incorrectBitmap = BitmapFactory.decodeResource(resources, R.drawable.wrong);
                }
            }
        }).start();

        // Set before the bitmaps finish loading. It tells the sound load listener that the items
        // are in place.
        areItemsLoaded = true;

        Object itemLock = null;

        // Only asynchronous loads create a lock. animateThumbAndLoadInBackground notifies it when
        // the slide-out ends, which releases the waiting worker.
        if (loadAsynchronously) {
            itemLock = new Object();
            final Object lock = itemLock;

            final List<Bitmap> finalOldItemBitmaps = oldItemBitmaps;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker runs twice when the level animation is still going. In the
                        // first pass it waits on the lock, then posts itself to the scroller. In
                        // the second pass, on the UI thread, isLevelAnimationFinished is true, so
                        // that pass swaps in the new buttons and plays the sound if it has loaded.
                        if (isLevelAnimationFinished) {
                            // Clear out any existing items from the linear layout
                            if (scroller.getChildCount() > 0) {
                                scroller.removeAllViews();
                            }

                            // Add views to the scroller view
                            for (ImageButton itemView : itemViews) {
                                LinearLayout.LayoutParams layoutParams =
                                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.MATCH_PARENT);
                                scroller.addView(itemView, layoutParams);
                            }

                            // If the sound is loaded then play it
                            if (isSoundLoaded) {
                                playSound(selectedItemSoundId);
                            }
                        } else {
                            // Wait for the level animation to finish, then add the items on the UI thread
                            synchronized (lock) {
                                lock.wait();
                                scroller.post(this);

                                // The previous round's bitmaps are recycled only after the new
                                // views have been posted to replace them.
                                for (Bitmap itemBitmap : finalOldItemBitmaps) {
                                    itemBitmap.recycle();
                                }
                            }
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // If the sound is loaded then play it
            if (isSoundLoaded && isLevelAnimationFinished) {
                playSound(selectedItemSoundId);
            }
        }

        // Null after a synchronous load.
        return itemLock;
    }

    /**
     * Loads the sound of the {@link #selectedItemIndex}.
     */
    private void loadSound() throws IOException {
        String soundFileName = "pronunciation/" + selectedItemIndex + ".m4a";

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool sp, int sampleId, int status) {
                // Only the completion of the selected item's sample counts. Loads of the win and
                // failure sounds are ignored here.
                if (sampleId == selectedItemSoundId) {
                    isSoundLoaded = true;

                    // Plays at once only if the items are set and no level animation is running.
                    // Otherwise loadItems plays the sound later.
                    if (areItemsLoaded && isLevelAnimationFinished) {
                        playSound(sampleId);
                    }
                }
            }
        });

        // The previous round's sample is no longer played, so it is unloaded first.
        if (selectedItemSoundId != 0) {
            soundPool.unload(selectedItemSoundId);
        }
        selectedItemSoundId = soundPool.load(getAbsolutePath(soundFileName), 1);
    }

    @Override
    public void onClick(View view) {

        // Handle the click based on the id of the clicked view
        switch (view.getId()) {
            case R.id.audio_item:
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Option select");

                // Return if the views or images are not yet set
                if (itemBitmaps.size() != scroller.getChildCount()) {
                    break;
                }

                Integer index = (Integer) view.getTag();

                for (int i = 0; i < scroller.getChildCount(); ++i) {
                    View child = scroller.getChildAt(i);

                    if (view.equals(child)) {
                        child.setActivated(true);

                        letter.setImageBitmap(itemBitmaps.get(i));
                    } else {
                        child.setActivated(false);
                    }

                    // A correct answer disables every item until the next level unlocks them.
                    if (index == selectedItemIndex) {
                        child.setEnabled(false);
                    }
                }

                if (index == selectedItemIndex) {
                    // Each correct answer adds 10 plus one point per full hundred already scored,
                    // e.g. 0 → 10, 95 → 105, 105 → 116.
                    currentScore += ((int) (currentScore / 100.0f)) + 10;

                    sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.WIN,
                            "Score '" + currentScore + "'");

                    // Reset the bools as an item is about to be selected
                    isSoundLoaded = areItemsLoaded = false;

                    success.setImageBitmap(correctBitmap);
                    playSound(correctSoundId);
                    animateScore();
                    animateThumbAndLoadInBackground();

                    // Disable the sound button as no item is clickable now
                    soundButton.setEnabled(false);

                    // Disable touches to scroller
                    ((View) scroller.getParent()).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                    showInterstitialAd();
                } else {
                    success.setImageBitmap(incorrectBitmap);
                    playSound(incorrectSoundId);
                }
                break;
            case R.id.home:
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Home");

                finish();
                showInterstitialAd();
                break;
            case R.id.help:
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Help");

                Intent intent = new Intent(this, AudioHelpActivity.class);
                startActivity(intent);

                showInterstitialAd();
                break;
            case R.id.sound:
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Sound");

                // Replay the sound if present
                playSound(selectedItemSoundId);
                break;
            case R.id.ad_close:
                showAdRemovalDialog();
                break;
        }
    }

    /**
     * Plays the sound with the given id, stopping any sound already playing
     *
     * @param soundId The id of the sound
     */
    private void playSound(int soundId) {
        pauseBackgroundMusic();

        // The stream id of the last sound is kept in the sound button's tag, so each play first
        // stops the previous one.
        Integer streamId = (Integer) soundButton.getTag();

        if (streamId != null) {
            soundPool.stop(streamId);
        }

        AudioManager streamManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        float streamVolume = streamManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamMaximumVolume = streamManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Scales to the music stream's current level, e.g. volume 6 of maximum 15 gives 0.4 on
        // both channels.
        streamVolume /= streamMaximumVolume;

        streamId = soundPool.play(soundId, streamVolume, streamVolume, 1, 0, 1.0f);

        soundButton.setTag(streamId);

        // The Handler uses the calling thread's Looper. Background music resumes 1000 ms after
        // every play, whatever the length of the sound.
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                playBackgroundMusic();
                return true;
            }
        });

        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Animates the score on success
     */
    private void animateScore() {
        // Splits the score into four digits, e.g. 1234 → 1, 2, 3, 4 and 116 → 0, 1, 1, 6. Scores
        // of 10000 or more give a thousands value with no bitmap.
        final int thousandsPlace = currentScore / 1000;
        final int hundredsPlace = (currentScore - thousandsPlace * 1000) / 100;
        final int tensPlace = (currentScore - thousandsPlace * 1000 - hundredsPlace * 100) / 10;
        final int unitsPlace = (currentScore - thousandsPlace * 1000 - hundredsPlace * 100 - tensPlace * 10);

        // Create animations for each of the place views
        AnimatorSet scoreAnimatorSet = new AnimatorSet();
        AnimatorSet scoreAnimatorRightOutForThousands, scoreAnimatorLeftInForThousands,
                scoreAnimatorRightOutForHundreds, scoreAnimatorLeftInForHundreds,
                scoreAnimatorRightOutForTens, scoreAnimatorLeftInForTens,
                scoreAnimatorRightOutForUnits, scoreAnimatorLeftInForUnits;

        scoreAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set images before animation
                thousandsPlaceScoreVisible.setImageBitmap(scoreBitmaps.get(thousandsPlace));
                hundredsPlaceScoreVisible.setImageBitmap(scoreBitmaps.get(hundredsPlace));
                tensPlaceScoreVisible.setImageBitmap(scoreBitmaps.get(tensPlace));
                unitsPlaceScoreVisible.setImageBitmap(scoreBitmaps.get(unitsPlace));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Swap visible and hidden views
                ImageView temp = thousandsPlaceScoreHidden;
                thousandsPlaceScoreHidden = thousandsPlaceScoreVisible;
                thousandsPlaceScoreVisible = temp;

                temp = hundredsPlaceScoreHidden;
                hundredsPlaceScoreHidden = hundredsPlaceScoreVisible;
                hundredsPlaceScoreVisible = temp;

                temp = tensPlaceScoreHidden;
                tensPlaceScoreHidden = tensPlaceScoreVisible;
                tensPlaceScoreVisible = temp;

                temp = unitsPlaceScoreHidden;
                unitsPlaceScoreHidden = unitsPlaceScoreVisible;
                unitsPlaceScoreVisible = temp;
            }
        });

        // Create the animators
        scoreAnimatorRightOutForThousands = (AnimatorSet)
                AnimatorInflater.loadAnimator(this, R.animator.flip_right_out);
        // Flip-out targets the views showing the old score, and flip-in targets the ones just
        // given the new digits.
        scoreAnimatorRightOutForThousands.setTarget(thousandsPlaceScoreHidden);

        scoreAnimatorLeftInForThousands = (AnimatorSet)
                AnimatorInflater.loadAnimator(this, R.animator.flip_left_in);
        scoreAnimatorLeftInForThousands.setTarget(thousandsPlaceScoreVisible);

        scoreAnimatorRightOutForHundreds = (AnimatorSet)
                AnimatorInflater.loadAnimator(this, R.animator.flip_right_out);
        scoreAnimatorRightOutForHundreds.setTarget(hundredsPlaceScoreHidden);

        scoreAnimatorLeftInForHundreds = (AnimatorSet)
                AnimatorInflater.loadAnimator(this, R.animator.flip_left_in);
        scoreAnimatorLeftInForHundreds.setTarget(hundredsPlaceScoreVisible);

        scoreAnimatorRightOutForTens = (AnimatorSet)
                AnimatorInflater.loadAnimator(this, R.animator.flip_right_out);
        scoreAnimatorRightOutForTens.setTarget(tensPlaceScoreHidden);

        scoreAnimatorLeftInForTens = (AnimatorSet)
                AnimatorInflater.loadAnimator(this, R.animator.flip_left_in);
        scoreAnimatorLeftInForTens.setTarget(tensPlaceScoreVisible);

        scoreAnimatorRightOutForUnits = (AnimatorSet)
                AnimatorInflater.loadAnimator(this, R.animator.flip_right_out);
        scoreAnimatorRightOutForUnits.setTarget(unitsPlaceScoreHidden);

        scoreAnimatorLeftInForUnits = (AnimatorSet)
                AnimatorInflater.loadAnimator(this, R.animator.flip_left_in);
        scoreAnimatorLeftInForUnits.setTarget(unitsPlaceScoreVisible);

        // Run the animators in parallel
        scoreAnimatorSet.playTogether(scoreAnimatorRightOutForThousands,
                scoreAnimatorLeftInForThousands, scoreAnimatorRightOutForHundreds,
                scoreAnimatorLeftInForHundreds, scoreAnimatorRightOutForTens,
                scoreAnimatorLeftInForTens, scoreAnimatorRightOutForUnits,
                scoreAnimatorLeftInForUnits);

        scoreAnimatorSet.start();
    }

    /**
     * Animates the thumb onto the screen and loads the items in the same while animation is in progress
     */
    private void animateThumbAndLoadInBackground() {
        // Declare the animators
        ObjectAnimator slideInAnimator, slideOutAnimator;

        // Create the slide in animator
        slideInAnimator = ObjectAnimator.ofFloat(thumbsUp, "translationX", thumbsUp.getWidth(), 0);
        // Slide-in and slide-out each take longAnimTime. The slide-out starts from the slide-in's
        // end and then waits one more longAnimTime, so a level change takes about three times
        // longAnimTime.
        slideInAnimator.setDuration(longAnimTime);

        // Create the slide out animator
        slideOutAnimator = ObjectAnimator.ofFloat(thumbsUp, "translationX", 0, thumbsUp.getWidth());
        slideOutAnimator.setDuration(longAnimTime);
        slideOutAnimator.setStartDelay(longAnimTime);

        // Let the items be added after the level animation is complete
        isLevelAnimationFinished = false;

        // Load the next item
        int nextIndex;

        // The next item always differs from the one just answered.
        do {
            nextIndex = random.nextInt(50) + 1;
        } while (nextIndex == selectedItemIndex);

        selectedItemIndex = nextIndex;

        final Object itemLock = loadItems(true);

        // Add the listener to both animators
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The next item's sound starts loading as the thumb slides in. The load listener
                // does not play it while the animation runs, so the item worker plays it when it
                // adds the new items.
                if (animation.equals(slideInAnimator)) {
                    thumbsUp.setVisibility(View.VISIBLE);
                    Thread soundLoaderThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Load the sound of the next item
                            try {
                                loadSound();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    soundLoaderThread.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (animator.equals(slideInAnimator)) {
                    slideOutAnimator.start();
                } else {
                    letter.setImageBitmap(null);
                    success.setImageBitmap(null);
                    thumbsUp.setVisibility(View.INVISIBLE);

                    // Enable the sound button and enable touching
                    soundButton.setEnabled(true);
                    ((View) scroller.getParent()).setOnTouchListener(null);

                    // Unlock the items; thereby enabling the touch
                    for (int i = 0; i < scroller.getChildCount(); ++i) {
                        View child = scroller.getChildAt(i);
                        child.setEnabled(true);
                    }

                    // The level is finished and the items can now be added back to the parent
                    isLevelAnimationFinished = true;

                    // Wakes the item worker blocked in loadItems, so the new buttons appear only
                    // after the thumb has left the screen.
                    synchronized (itemLock) {
                        itemLock.notify();
                    }
                }
            }
        };

        slideInAnimator.addListener(listener);
        slideOutAnimator.addListener(listener);

        slideInAnimator.start();
    }
}
