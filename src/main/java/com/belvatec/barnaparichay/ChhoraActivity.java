/*
 * Shows one mode's range of numbered pages in a swipeable pager, each page a full-width image with
 * its own audio clip, next to a horizontal strip of matching thumbnails and a banner ad. The mode
 * from the launch intent picks a start and end number, and both adapters get the same pair, so a
 * pager position and a thumbnail position name the same page. Every page change, whether by swipe,
 * arrow or thumbnail tap, runs through onPageSelected. That method rewinds the previous clip,
 * starts the new one once it is prepared, scrolls and highlights the thumbnail, and updates the
 * arrows. Players are made per page in instantiateItem and released in destroyItem or onStop, with
 * currentlyPlayingMediaPlayer and preparedPlayers as the state these steps share.
 */
package com.belvatec.barnaparichay;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvatec.barnaparichay.iab.IabActivity;
import com.belvatec.barnaparichay.iab.IabPersistenceHelper;
import com.belvatec.barnaparichay.iab.Purchase;
import com.belvatec.barnaparichay.widget.SelfAdjustingHorizontalRecyclerView;
import com.belvatec.barnaparichay.widget.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ChhoraActivity extends IabActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Intent extra read in onCreate; when it is missing it reads as 0, and any value of 0 or below
     * finishes the activity before any view is set up.
     */
    public static final String KEY_MODE = "mode";

    /**
     * Each mode selects a page range in onCreate: the first 1 to 11, the second 12 to 51, any
     * other positive value 52 to 87; the third mode also gets the bottom-ad layout and per-page
     * banner hiding.
     */
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;

    private int mode;
    private SelfAdjustingHorizontalRecyclerView thumbListView;
    private View soundBtn;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private View leftScrollArrow, rightScrollArrow;
    private View leftArrow, rightArrow;
    /**
     * Player of the selected page, or null before any page has one; onPageSelected, onResume, the
     * sound button and the ad dialog all act on whichever player this holds.
     */
    private MediaPlayer currentlyPlayingMediaPlayer;
    private AdView mAdView;
    private View adCloseBtn;
    private ViewGroup sliderHandle;
    private SlidingUpPanelLayout slidingPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mode = getIntent().getIntExtra(KEY_MODE, 0);

        if (mode <= 0) {
            Log.wtf("Mode", "No mode received");
            finish();
        } else {
            // Only the third mode uses the layout with the ad at the bottom; the first and second
            // modes use the top-ad layout.
            if (mode == MODE_THIRD) {
                setContentView(R.layout.activity_chhora_ad_bottom);
            } else {
                setContentView(R.layout.activity_chhora_ad_top);
            }

            mAdView = (AdView) findViewById(R.id.ad_banner);
            adCloseBtn = findViewById(R.id.ad_close);
            slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
            sliderHandle = (ViewGroup) findViewById(R.id.slider_handle);
            leftScrollArrow = findViewById(R.id.scroll_left);
            rightScrollArrow = findViewById(R.id.scroll_right);
            thumbListView = (SelfAdjustingHorizontalRecyclerView) findViewById(R.id.thumbs);
            leftArrow = findViewById(R.id.chhora_left_arrow);
            rightArrow = findViewById(R.id.chhora_right_arrow);
            soundBtn = findViewById(R.id.sound);

            // Purchase of the first SKU in item_skus removes ads; its saved state is checked here
            // and again on each page selection in the third mode.
            final String skuName = getResources().getStringArray(R.array.item_skus)[0];

            if (!IabPersistenceHelper.isPurchased(this, skuName)) {
                // The request is tagged as child-directed, and the close button stays hidden until
                // the listener reports a loaded ad.
                mAdView.loadAd(new AdRequest.Builder()
                        .tagForChildDirectedTreatment(true).build());
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adCloseBtn.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // INVISIBLE keeps the banner's space in the layout, whereas onPurchaseFinished
                // uses GONE and gives that space up.
                mAdView.setVisibility(View.INVISIBLE);
            }

            slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelCollapsed(View panel) {
                    // The handle's first child is activated exactly while the panel is expanded,
                    // so its look follows the panel state.
                    sliderHandle.getChildAt(0).setActivated(false);
                }

                @Override
                public void onPanelExpanded(View panel) {
                    sliderHandle.getChildAt(0).setActivated(true);
                }

                @Override
                public void onPanelAnchored(View panel) {

                }

                @Override
                public void onPanelHidden(View panel) {

                }
            });

            sliderHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A collapsed or hidden panel expands; an expanded or anchored one collapses.
                    SlidingUpPanelLayout.PanelState slideState = slidingPanel.getPanelState();
                    if (slideState != SlidingUpPanelLayout.PanelState.EXPANDED &&
                            slideState != SlidingUpPanelLayout.PanelState.ANCHORED) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    } else {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            });

            viewPager = (ViewPager) findViewById(R.id.pager);
            // With four pages kept on each side, up to nine pages, each with its own player, can
            // exist at once; ThumbHolder.onClick uses the same distance of four.
            viewPager.setOffscreenPageLimit(4);
            viewPager.addOnPageChangeListener(this);

            int start;
            int end;

            // For example, the second mode gives 51 - 12 + 1 = 40 pages, with pager position 0
            // showing image and audio number 12.
            switch (mode) {
                case MODE_SECOND:
                    start = 12;
                    end = 51;
                    break;

                case MODE_THIRD:
                    start = 52;
                    end = 87;
                    break;

                default:
                    start = 1;
                    end = 11;
                    break;
            }

            // These are the same 65dp item width and 16dp gap that onBindViewHolder applies to
            // each thumbnail.
            int itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
                    getResources().getDisplayMetrics());

            int itemPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getResources().getDisplayMetrics());

            thumbListView.setItemWidth(itemWidth);
            thumbListView.setDividerWidth(itemPadding);

            thumbListView.setAdapter(new ThumbListAdapter(start, end));

            // Posting runs this after the first layout. If fewer children were laid out than there
            // are items, the strip overflows and the scroll arrows are shown; for example, 7
            // visible of 11 items shows both.
            thumbListView.post(new Runnable() {
                @Override
                public void run() {
                    int childCount = thumbListView.getChildCount();

                    if (childCount > 0 && childCount < thumbListView.getAdapter().getItemCount()) {
                        leftScrollArrow.setVisibility(View.VISIBLE);
                        rightScrollArrow.setVisibility(View.VISIBLE);
                    }

                }
            });

            adapter = new ViewPagerAdapter(start, end);

            viewPager.setAdapter(adapter);
            // The pager starts at position 0 and does not report a selection for its initial page,
            // so the left arrow is hidden here instead of in onPageSelected.
            leftArrow.setVisibility(View.INVISIBLE);

            findViewById(R.id.home).setOnClickListener(this);

            soundBtn.setOnClickListener(this);

            adCloseBtn.setOnClickListener(this);

            leftScrollArrow.setOnClickListener(this);
            rightScrollArrow.setOnClickListener(this);

            leftArrow.setOnClickListener(this);
            rightArrow.setOnClickListener(this);

            // The hardware volume keys then control the music stream that every page player is set
            // to.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A position above 0 means the clip had played before the pause. It is rewound and
        // background music is paused; below Android M it also restarts at once, while from M on it
        // stays at the start until started again.
        if (currentlyPlayingMediaPlayer != null && currentlyPlayingMediaPlayer.getCurrentPosition() > 0) {
            pauseBackgroundMusic();

            currentlyPlayingMediaPlayer.seekTo(0);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                currentlyPlayingMediaPlayer.start();
            }
        }

        // Added on each resume and removed by clearOnScrollListeners in onPause, so listeners do
        // not pile up across resumes.
        thumbListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View firstChild = recyclerView.getChildAt(0);
                View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);

                // The left arrow dims to 0.3 only when item 0 sits flush at the left edge;
                // otherwise the right arrow dims only when the last item is flush at the right
                // edge. Only one arrow dims at a time, and in between both return to full opacity.
                if (recyclerView.getChildAdapterPosition(firstChild) == 0 && firstChild.getLeft() == 0) {
                    leftScrollArrow.setAlpha(0.3f);
                } else if (recyclerView.getChildAdapterPosition(lastChild) == recyclerView.getAdapter().getItemCount() - 1 &&
                        lastChild.getRight() == recyclerView.getWidth()) {
                    rightScrollArrow.setAlpha(0.3f);
                } else {
                    if (leftScrollArrow.getAlpha() != 1) {
                        leftScrollArrow.setAlpha(1f);
                    }

                    if (rightScrollArrow.getAlpha() != 1) {
                        rightScrollArrow.setAlpha(1f);
                    }
                }

            }
        });

        mAdView.resume();

    }

    @Override
    public void onPause() {
        mAdView.pause();

        // Clears the scroll listener that onResume added.
        thumbListView.clearOnScrollListeners();

        if (currentlyPlayingMediaPlayer != null && currentlyPlayingMediaPlayer.isPlaying()) {
            currentlyPlayingMediaPlayer.pause();
        }

        // The clip is paused above, so the sound button shows as idle; onResume does not set it
        // again.
        soundBtn.setActivated(false);

        // When finishing, pager children are removed except the one found by the current
        // position's tag.
        if (isFinishing()) {
            View currentlyVisibleView = viewPager.findViewWithTag(viewPager.getCurrentItem());

            int childCount = viewPager.getChildCount();

            for (int i = 0; i < childCount; i++) {
                ImageView imageView = (ImageView) viewPager.getChildAt(i);
                if (imageView != null && imageView != currentlyVisibleView) viewPager.removeView(imageView);
            }
        }

        super.onPause();
    }

    @Override
    protected void onStop() {

        // When finishing, or when a configuration change such as a rotation recreates the screen,
        // every page's player is released. Otherwise only playing ones are rewound and paused, so
        // they start from the beginning later.
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                MediaPlayer mediaPlayer = adapter.getMediaPlayerAtPosition(i);

                if (mediaPlayer != null) {
                    if (isFinishing() || isChangingConfigurations()) {
                        mediaPlayer.release();
                    } else if (mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.pause();
                    }
                }
            }
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // views are not set up when the activity finished early for lack of a mode
        if (mAdView != null) {
            mAdView.destroy();
        }

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }

        super.onDestroy();
    }

    @Override
    protected void onPurchaseFinished(int resultCode, Purchase purchase) {
        // Result code 1 removes the banner and its close button from the layout with GONE.
        if (resultCode == 1) {
            mAdView.setVisibility(View.GONE);
            findViewById(R.id.ad_close).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //check whether ad needs to be shown or not
        showInterstitialAd();

        // Position 0 hides the left arrow and the last position hides the right one, and each shows
        // the other, as a thumbnail may jump from one end to the other. Any other position shows
        // both.
        if (position == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        } else if (position == adapter.getCount() - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            if (leftArrow.getVisibility() != View.VISIBLE) leftArrow.setVisibility(View.VISIBLE);
            if (rightArrow.getVisibility() != View.VISIBLE) rightArrow.setVisibility(View.VISIBLE);
        }

        // The strip scrolls only when the selected thumbnail lies outside the visible range, so a
        // nearby swipe leaves it still.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) thumbListView.getLayoutManager();

        if (position < layoutManager.findFirstVisibleItemPosition() || position > layoutManager.findLastVisibleItemPosition()) {
            thumbListView.smoothScrollToPosition(position);
        }

        // The holder is null when that thumbnail is not bound; onBindViewHolder then colours it
        // when it scrolls into view.
        ThumbHolder thumbHolder = (ThumbHolder) thumbListView.findViewHolderForAdapterPosition(position);

        if (thumbHolder != null) thumbHolder.selectItem(position);

        // The label sent with the swipe event names the mode; it stays null for any other mode
        // value.
        String modeStr = null;

        switch (mode) {
            case MODE_FIRST:
                modeStr = "Swara";
                break;

            case MODE_SECOND:
                modeStr = "Byanjan";
                break;

            case MODE_THIRD:
                modeStr = "Chhora";

                final String skuName = getResources().getStringArray(R.array.item_skus)[0];
                boolean isPurchased = IabPersistenceHelper.isPurchased(this, skuName);

                // In the third mode without the purchase, positions 17, 22 and 29 hide the banner
                // and its close button. Any other position shows them again if they were hidden.
                if (!isPurchased) {
                    switch (position) {
                        case 17:
                        case 22:
                        case 29:
                            adCloseBtn.setVisibility(View.INVISIBLE);
                            mAdView.setVisibility(View.INVISIBLE);
                            break;

                        default:
                            if (mAdView.getVisibility() != View.VISIBLE) {
                                adCloseBtn.setVisibility(View.VISIBLE);
                                mAdView.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }

                break;
        }

        sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.PAGE_SWIPE, "Mode '" + modeStr + "'");

        // The previous page's clip is rewound, so returning to that page plays it from the start.
        if (currentlyPlayingMediaPlayer != null && currentlyPlayingMediaPlayer.isPlaying()) {
            currentlyPlayingMediaPlayer.seekTo(0);
            currentlyPlayingMediaPlayer.pause();
        }

        pauseBackgroundMusic();

        // This is null when the selected page has no player in the map, and then nothing starts.
        // Nor does a player whose clip a worker has not prepared yet; the sound button starts it.
        currentlyPlayingMediaPlayer = adapter.getMediaPlayerAtPosition(position);
        if (currentlyPlayingMediaPlayer != null && adapter.preparedPlayers.contains(currentlyPlayingMediaPlayer)) {
            currentlyPlayingMediaPlayer.start();
            soundBtn.setActivated(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

        // Each click of the home, sound, arrow, strip scroll and ad close views lands here,
        // dispatched by view id.
        switch (v.getId()) {
            case R.id.home:
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Home");
                finish();
                break;

            case R.id.sound:
                // The sound button toggles: stopping rewinds the clip and resumes background
                // music, and playing pauses background music. A clip that no worker has prepared
                // yet is left untouched.
                if (currentlyPlayingMediaPlayer.isPlaying()) {
                    sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Sound 'Stop'");
                    currentlyPlayingMediaPlayer.seekTo(0);
                    currentlyPlayingMediaPlayer.pause();
                    playBackgroundMusic();
                    soundBtn.setActivated(false);
                } else if (adapter.preparedPlayers.contains(currentlyPlayingMediaPlayer)) {
                    sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Sound 'Play'");
                    pauseBackgroundMusic();
                    currentlyPlayingMediaPlayer.start();
                    soundBtn.setActivated(true);
                }
                break;

            case R.id.chhora_left_arrow:
                // The arrow at each end is hidden by onPageSelected, so these clicks move one page
                // within range.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;

            case R.id.chhora_right_arrow:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;

            case R.id.scroll_left:
                // The strip scrolls by half the item count it reports as fitting, times the item
                // plus gap width; for example, 7 items of 130px with a 32px gap give 3 × 162 =
                // 486px.
                int itemCount = thumbListView.getIdleStateItemCount();

                int itemWidth = thumbListView.getItemWidth();
                int dividerWidth = thumbListView.getDividerWidth();

                thumbListView.smoothScrollBy(-(itemCount / 2) * (itemWidth + dividerWidth), 0);
                break;

            case R.id.scroll_right:
                itemCount = thumbListView.getIdleStateItemCount();

                itemWidth = thumbListView.getItemWidth();
                dividerWidth = thumbListView.getDividerWidth();

                thumbListView.smoothScrollBy((itemCount / 2) * (itemWidth + dividerWidth), 0);
                break;

            case R.id.ad_close:
                // The clip is paused while the ad removal dialog is open.
                if (currentlyPlayingMediaPlayer != null && currentlyPlayingMediaPlayer.isPlaying()) {
                    currentlyPlayingMediaPlayer.pause();
                }

                showAdRemovalDialog(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // On dismiss, a clip that had played is rewound with background music
                        // paused, and from Android M on it also restarts.
                        if (currentlyPlayingMediaPlayer != null && currentlyPlayingMediaPlayer.getCurrentPosition() > 0) {
                            pauseBackgroundMusic();

                            currentlyPlayingMediaPlayer.seekTo(0);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                currentlyPlayingMediaPlayer.start();
                            }
                        }
                    }
                });
                break;
        }

    }

    /**
     * Decodes the image's size first without pixels, then decodes it at a power-of-two sample
     * size, so the decoded width stays at or above reqWidth while shrinking large images.
     */
    private Bitmap loadScaledBitmap(String pathName, int reqWidth) {
        //decode image size
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;

        //find scale
        int width = opts.outWidth;

        // For a 1600px image and reqWidth 720, halfWidth is 800; 800 / 1 >= 720 doubles scale to
        // 2, then 800 / 2 = 400 stops the loop, so it decodes at 800px wide.
        int scale = 1;

        if (width > reqWidth) {
            int halfWidth = width / 2;
            while (halfWidth / scale >= reqWidth) {
                scale *= 2;
            }
        }

        opts.inSampleSize = scale;

        return BitmapFactory.decodeFile(pathName, opts);
    }

    /**
     * Builds one ImageView and one MediaPlayer per page, keyed by pager position. The first page
     * loads synchronously and autoplays, and later pages load their images through Glide and
     * prepare audio on a background task.
     */
    private final class ViewPagerAdapter extends PagerAdapter implements MediaPlayer.OnCompletionListener {

        private int start;
        private int end;
        /**
         * While false, the next instantiateItem call takes the synchronous path that prepares and
         * starts its clip at once; that call sets it true again.
         */
        private boolean isFirstItemLoaded;
        /**
         * Players keyed by pager position, from instantiateItem until destroyItem deletes them.
         */
        private SparseArray<MediaPlayer> mediaPlayers;
        // Players whose clip is prepared, added on the thread that prepared them.
        private final Set<MediaPlayer> preparedPlayers = Collections.synchronizedSet(new HashSet<MediaPlayer>());

        public ViewPagerAdapter(int start, int end) {
            this.start = start;
            this.end = end;

            // The initial capacity equals the page count.
            mediaPlayers = new SparseArray<>(getCount());
        }

        @Override
        public int getCount() {
            return end - start + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page object returned by instantiateItem is the ImageView itself, so this is an
            // identity check.
            return view.equals(o);
        }

        /**
         * When a clip ends, the sound button shows idle and background music resumes.
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            soundBtn.setActivated(false);
            playBackgroundMusic();
        }

        private MediaPlayer getMediaPlayerAtPosition(int position) {
            return mediaPlayers.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The image fills the page exactly, stretching to the pager's size.
            final ImageView imageView = new ImageView(ChhoraActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            //add to view pager
            container.addView(imageView);

            final MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_GAME).build());
            }

            mediaPlayer.setOnCompletionListener(this);

            // Stored before any file work, so destroyItem and onStop find the player even when
            // loading fails below.
            mediaPlayers.put(position, mediaPlayer);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            final int targetWidth = dm.widthPixels;

            String absolutePath;
            // If the image path cannot be resolved, the page stays blank and its player is never
            // prepared. It never enters preparedPlayers, so it is never started.
            try {
                absolutePath = getAbsolutePath("chhora/" + (start + position) + ".jpg");
            } catch (Exception e) {
                e.printStackTrace();
                return imageView;
            }

            final String bitmapPath = absolutePath;

            if (!isFirstItemLoaded) {
                try {
                    // A bitmap scaled to the screen width is decoded on the calling thread, so the
                    // page has content immediately.
                    Bitmap b = loadScaledBitmap(bitmapPath, targetWidth);
                    imageView.setImageBitmap(b);

                    // Posting waits for layout, so Glide can load at the view's measured width and
                    // height.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(ChhoraActivity.this)
                                    .load(bitmapPath)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>(imageView.getWidth(), imageView.getHeight()) {
                                        @Override
                                        public void onResourceReady(Bitmap resource,
                                                                    GlideAnimation<? super Bitmap> glideAnimation) {
                                            // The interim bitmap from loadScaledBitmap is recycled
                                            // once Glide's bitmap replaces it.
                                            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                                            if (bitmapDrawable != null) bitmapDrawable.getBitmap().recycle();
                                            imageView.setImageBitmap(resource);
                                        }
                                    });
                        }
                    });

                    // The audio is prepared on the calling thread, so the first page can start its
                    // clip right here.
                    File f = getFile("chhora_audio/" + (start + position) + ".m4a");

                    FileInputStream fis = new FileInputStream(f);
                    mediaPlayer.setDataSource(fis.getFD());
                    fis.close();

                    mediaPlayer.prepare();
                    preparedPlayers.add(mediaPlayer);

                    pauseBackgroundMusic();

                    mediaPlayer.start();

                    // This playback stands in for the page selection that the pager does not
                    // report for its initial page.
                    currentlyPlayingMediaPlayer = mediaPlayer;

                    soundBtn.setActivated(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Set even after a failure, so later pages use the background path.
                isFirstItemLoaded = true;
            } else {
                // Later pages load their images through Glide without a fade.
                Glide.with(ChhoraActivity.this).load(bitmapPath).dontAnimate().into(imageView);

                AsyncTask<Void, Void, Void> soundLoaderTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The worker runs at foreground priority, so preparation is not starved by
                        // background work.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

                        // The player's lock keeps destroyItem from releasing it while it is being
                        // prepared here.
                        try {
                            File f = getFile("chhora_audio/" + (start + position) + ".m4a");

                            synchronized (mediaPlayer) {
                                FileInputStream fis = new FileInputStream(f);
                                mediaPlayer.setDataSource(fis.getFD());
                                fis.close();

                                mediaPlayer.prepare();
                                // Membership in preparedPlayers is what onPageSelected and the
                                // sound button check before calling start.
                                preparedPlayers.add(mediaPlayer);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                };

                soundLoaderTask.execute();
            }

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Release happens under the same lock the loader task holds while preparing, so a
            // prepare in progress finishes first.
            ImageView imageView = (ImageView) object;
            container.removeView(imageView);

            MediaPlayer mediaPlayer = mediaPlayers.get(position);
            synchronized (mediaPlayer) {
                mediaPlayer.release();
            }
            // Removed from both the prepared set and the map, so no later selection or onStop
            // touches the released player.
            preparedPlayers.remove(mediaPlayer);

            mediaPlayers.delete(position);
        }
    }

    /**
     * Holds one thumbnail. A tap jumps the pager to that position without animation and highlights
     * it.
     */
    private final class ThumbHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private View parentView;

        public ThumbHolder(View itemView) {
            super(itemView);

            this.parentView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.image);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int currentPosition = viewPager.getCurrentItem();

            int adapterPosition = getAdapterPosition();

            //if the position is diff. by 5 or more, then the adjacent views may not load
            //properly so let's mark the first item as not loaded
            if (adapterPosition > currentPosition + 4 ||
                    adapterPosition < currentPosition - 4) {
                adapter.isFirstItemLoaded = false;
            }

            viewPager.setCurrentItem(adapterPosition, false);
            selectItem(adapterPosition);
        }

        /**
         * Recolours every bound thumbnail in the strip, not only this one: the matching adapter
         * position gets the highlight colour and all the others get white.
         */
        private void selectItem(int position) {
            int childCount = thumbListView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View view = thumbListView.getChildAt(i);

                ThumbHolder holder = (ThumbHolder) thumbListView.getChildViewHolder(view);

                int pos = holder.getAdapterPosition();

                holder.imageView.setBackgroundColor(pos != position ? Color.WHITE : 0xFFFF8B26);
            }
        }

        /**
         * Loads the thumbnail image, then reapplies the highlight for the pager's current page.
         */
        public void bindPosition(String imagePath) {
            Glide.with(ChhoraActivity.this).load(imagePath).into(imageView);

            selectItem(viewPager.getCurrentItem());
        }

    }

    /**
     * Builds the thumbnail strip over the same start-to-end range as the pager, loading image
     * number start plus position.
     */
    private final class ThumbListAdapter extends RecyclerView.Adapter<ThumbHolder> {

        private int start;
        private int end;

        public ThumbListAdapter(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public int getItemCount() {
            return end - start + 1;
        }

        @Override
        public ThumbHolder onCreateViewHolder(ViewGroup parent, int pos) {
            View view = getLayoutInflater().inflate(R.layout.item_chhora_thumb, parent, false);

            return new ThumbHolder(view);
        }

        @Override
        public void onBindViewHolder(ThumbHolder holder, int pos) {
            //let's define the width
            RecyclerView.LayoutParams parentViewLP = (RecyclerView.LayoutParams) holder.parentView.getLayoutParams();

            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
                    getResources().getDisplayMetrics());

            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getResources().getDisplayMetrics());

            // Every item after the first gets the 16dp gap as left padding inside a wider slot, so
            // the gaps fall only between items; the first item is exactly 65dp wide.
            if (pos > 0) {
                parentViewLP.width = width + padding;
                holder.parentView.setPadding(padding, 0, 0, 0);
            } else {
                parentViewLP.width = width;
                holder.parentView.setPadding(0, 0, 0, 0);
            }

            // The thumbnail of the current pager page gets the highlight colour, and every other
            // one is white.
            if (pos != viewPager.getCurrentItem()) {
                holder.imageView.setBackgroundColor(Color.WHITE);
            } else {
                holder.imageView.setBackgroundColor(0xFFFF8B26);
            }

            try {
                // A path that cannot be resolved leaves the thumbnail without an image.
                holder.bindPosition(getAbsolutePath("chhora_thumbs/" + (start + pos) + ".jpg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
