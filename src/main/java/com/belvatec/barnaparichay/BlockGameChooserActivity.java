/*
 * Shows a picker where the player first chooses a difficulty and then one of three index ranges,
 * and each pick launches BlockGameActivity with that range and difficulty as extras. onCreate
 * wires every button to the single onClick switch, which either moves the selection indicator and
 * swaps the visible button group, or builds the launch Intent. A banner ad is loaded only while
 * the first SKU in item_skus is unpurchased. The ad view's pause, resume and destroy follow the
 * activity lifecycle, and onPurchaseFinished hides the banner once a purchase completes.
 */
package com.belvatec.barnaparichay;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvatec.barnaparichay.iab.IabActivity;
import com.belvatec.barnaparichay.iab.IabPersistenceHelper;
import com.belvatec.barnaparichay.iab.Purchase;

/**
 * Activity to choose {@link BlockGameActivity} game-level
 */
public final class BlockGameChooserActivity extends IabActivity implements View.OnClickListener {
    /**
     * Set once in onCreate and used by every lifecycle method, so those methods rely on onCreate
     * having found R.id.ad_banner.
     */
    private AdView mAdView;
    private View selectionIndicator;
    private View difficultyEasySelectionButton;
    private View difficultyMediumSelectionButton;
    private View difficultyHardSelectionButton;
    private View difficultyEasyButtons;
    private View difficultyMediumButtons;
    private View difficultyHardButtons;
    /**
     * Pixel offsets added to each selection button's top edge when the indicator is moved; they
     * are read once in onCreate so onClick does no resource lookups.
     */
    private int topMarginEasy;
    private int topMarginMedium;
    private int topMarginHard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_game_chooser);

        selectionIndicator = findViewById(R.id.selection_indicator);
        difficultyEasySelectionButton = findViewById(R.id.difficulty_easy);
        difficultyMediumSelectionButton = findViewById(R.id.difficulty_medium);
        difficultyHardSelectionButton = findViewById(R.id.difficulty_hard);
        difficultyEasyButtons = findViewById(R.id.difficulty_easy_buttons);
        difficultyMediumButtons = findViewById(R.id.difficulty_medium_buttons);
        difficultyHardButtons = findViewById(R.id.difficulty_hard_buttons);

        // Only Easy is activated at start, matching the Easy case in onClick, which activates its
        // own button and deactivates the other two.
        difficultyEasySelectionButton.setActivated(true);

        mAdView = (AdView) findViewById(R.id.ad_banner);
        // The first entry of item_skus decides whether ads run, and the same check appears in
        // ChhoraChooserActivity, so reordering that array changes both screens.
        if (!IabPersistenceHelper.isPurchased(this, getResources().getStringArray(R.array.item_skus)[0])) {
            mAdView.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(true).build());
            // The close button next to the banner tracks the load result: it is shown when an ad
            // arrives and hidden when loading fails, so it never sits beside an empty banner.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    findViewById(R.id.ad_close).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAdLoaded() {
                    findViewById(R.id.ad_close).setVisibility(View.VISIBLE);
                }
            });
        } else {
            // When purchased, the banner is made INVISIBLE rather than GONE, so it still holds its
            // space, and the logo is shown in that area instead.
            mAdView.setVisibility(View.INVISIBLE);
            findViewById(R.id.logo).setVisibility(View.VISIBLE);
        }

        Resources res = getResources();
        topMarginEasy = res.getDimensionPixelSize(R.dimen.top_margin_easy);
        topMarginMedium = res.getDimensionPixelSize(R.dimen.top_margin_medium);
        topMarginHard = res.getDimensionPixelSize(R.dimen.top_margin_hard);

        // The home, difficulty, range and ad-close buttons all share this activity as listener,
        // and onClick tells them apart by view id; an id not listed there falls to the default
        // case and does nothing.
        findViewById(R.id.home).setOnClickListener(this);
        difficultyEasySelectionButton.setOnClickListener(this);
        difficultyMediumSelectionButton.setOnClickListener(this);
        difficultyHardSelectionButton.setOnClickListener(this);

        //Easy buttons
        findViewById(R.id.swarbarna_easy).setOnClickListener(this);
        findViewById(R.id.byanjanbarna_easy).setOnClickListener(this);
        findViewById(R.id.sankhya_easy).setOnClickListener(this);

        //Medium buttons
        findViewById(R.id.swarbarna_medium).setOnClickListener(this);
        findViewById(R.id.byanjanbarna_medium).setOnClickListener(this);
        findViewById(R.id.sankhya_medium).setOnClickListener(this);

        //Hard buttons
        findViewById(R.id.swarbarna_hard).setOnClickListener(this);
        findViewById(R.id.byanjanbarna_hard).setOnClickListener(this);
        findViewById(R.id.sankhya_hard).setOnClickListener(this);

        findViewById(R.id.ad_close).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The AdView is resumed and paused even when no ad was requested, which relies on mAdView
        // being non-null after onCreate.
        mAdView.resume();
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause, and in onDestroy it is destroyed before
        // super.onDestroy, so the ad view is handled while the activity is still in its current
        // state.
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPurchaseFinished(int result, Purchase purchase) {
        // Only a result of 1 hides the banner and close button, and GONE removes their space; any
        // other result leaves the screen as it is.
        if (result == 1) {
            mAdView.setVisibility(View.GONE);
            findViewById(R.id.ad_close).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Declared once for the whole switch because Java case labels share one scope, so each
        // launch case reassigns it instead of declaring its own.
        Intent i;
        switch (v.getId()) {
            case R.id.home:
                // The activity is finished before the interstitial is requested, so the ad is
                // shown as this screen closes.
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Home");
                finish();
                showInterstitialAd();
                break;
            //Difficulty selection buttons
            case R.id.difficulty_easy:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Difficulty 'Easy'");
                // Each difficulty case follows the same three steps: move the indicator, activate
                // only its own button, and show only its own group of range buttons, so exactly
                // one group is visible after any difficulty click.
                alignIndicatorToButton(difficultyEasySelectionButton, topMarginEasy);
                v.setActivated(true);

                difficultyMediumSelectionButton.setActivated(false);
                difficultyHardSelectionButton.setActivated(false);

                // Using GONE for the other two groups removes their layout space, so the visible
                // group takes their place.
                difficultyEasyButtons.setVisibility(View.VISIBLE);
                difficultyMediumButtons.setVisibility(View.GONE);
                difficultyHardButtons.setVisibility(View.GONE);
                break;
            case R.id.difficulty_medium:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Difficulty 'Medium'");
                alignIndicatorToButton(difficultyMediumSelectionButton, topMarginMedium);
                v.setActivated(true);

                difficultyEasySelectionButton.setActivated(false);
                difficultyHardSelectionButton.setActivated(false);

                difficultyEasyButtons.setVisibility(View.GONE);
                difficultyMediumButtons.setVisibility(View.VISIBLE);
                difficultyHardButtons.setVisibility(View.GONE);
                break;
            case R.id.difficulty_hard:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Difficulty 'Hard'");
                alignIndicatorToButton(difficultyHardSelectionButton, topMarginHard);
                v.setActivated(true);

                difficultyEasySelectionButton.setActivated(false);
                difficultyMediumSelectionButton.setActivated(false);

                difficultyEasyButtons.setVisibility(View.GONE);
                difficultyMediumButtons.setVisibility(View.GONE);
                difficultyHardButtons.setVisibility(View.VISIBLE);
                break;
            //Easy-level buttons
            case R.id.swarbarna_easy:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Swarbarna 'Easy'");
                // Each range button sends a start and end index plus a difficulty. Across the
                // three difficulties the ranges are the same (1 to 11, 12 to 50, 51 to 60) and
                // only the difficulty constant differs.
                i = new Intent(this, BlockGameActivity.class);
                i.putExtra(BlockGameActivity.KEY_START_INDEX, 1);
                i.putExtra(BlockGameActivity.KEY_END_INDEX, 11);
                i.putExtra(BlockGameActivity.KEY_DIFFICULTY, BlockGameActivity.DIFFICULTY_EASY);
                startActivity(i);
                // The interstitial is requested right after startActivity, as in every range case.
                showInterstitialAd();
                break;
            case R.id.byanjanbarna_easy:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Byanjanbarna 'Easy'");
                i = new Intent(this, BlockGameActivity.class);
                // This range starts at 12, one past the end of the 1 to 11 range, and the next
                // range starts at 51, one past this one's end, so the three ranges do not overlap.
                i.putExtra(BlockGameActivity.KEY_START_INDEX, 12);
                i.putExtra(BlockGameActivity.KEY_END_INDEX, 50);
                i.putExtra(BlockGameActivity.KEY_DIFFICULTY, BlockGameActivity.DIFFICULTY_EASY);
                startActivity(i);
                showInterstitialAd();
                break;
            case R.id.sankhya_easy:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Sankhya 'Easy'");
                i = new Intent(this, BlockGameActivity.class);
                i.putExtra(BlockGameActivity.KEY_START_INDEX, 51);
                i.putExtra(BlockGameActivity.KEY_END_INDEX, 60);
                i.putExtra(BlockGameActivity.KEY_DIFFICULTY, BlockGameActivity.DIFFICULTY_EASY);
                startActivity(i);
                showInterstitialAd();
                break;
            //Medium-level buttons
            case R.id.swarbarna_medium:
                // The Medium cases repeat the Easy ranges with DIFFICULTY_MEDIUM, so a range
                // change must be made in all three difficulty blocks to keep them matched.
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Swarbarna 'Medium'");
                i = new Intent(this, BlockGameActivity.class);
                i.putExtra(BlockGameActivity.KEY_START_INDEX, 1);
                i.putExtra(BlockGameActivity.KEY_END_INDEX, 11);
                i.putExtra(BlockGameActivity.KEY_DIFFICULTY, BlockGameActivity.DIFFICULTY_MEDIUM);
                startActivity(i);
                showInterstitialAd();
                break;
            case R.id.byanjanbarna_medium:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Byanjanbarna 'Medium'");
                i = new Intent(this, BlockGameActivity.class);
                i.putExtra(BlockGameActivity.KEY_START_INDEX, 12);
                i.putExtra(BlockGameActivity.KEY_END_INDEX, 50);
                i.putExtra(BlockGameActivity.KEY_DIFFICULTY, BlockGameActivity.DIFFICULTY_MEDIUM);
                startActivity(i);
                showInterstitialAd();
                break;
            case R.id.sankhya_medium:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Sankhya 'Medium'");
                i = new Intent(this, BlockGameActivity.class);
                i.putExtra(BlockGameActivity.KEY_START_INDEX, 51);
                i.putExtra(BlockGameActivity.KEY_END_INDEX, 60);
                i.putExtra(BlockGameActivity.KEY_DIFFICULTY, BlockGameActivity.DIFFICULTY_MEDIUM);
                startActivity(i);
                showInterstitialAd();
                break;
            //Hard-level buttons
            case R.id.swarbarna_hard:
                // The Hard cases use the same ranges again with DIFFICULTY_HARD.
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Swarbarna 'Hard'");
                i = new Intent(this, BlockGameActivity.class);
                i.putExtra(BlockGameActivity.KEY_START_INDEX, 1);
                i.putExtra(BlockGameActivity.KEY_END_INDEX, 11);
                i.putExtra(BlockGameActivity.KEY_DIFFICULTY, BlockGameActivity.DIFFICULTY_HARD);
                startActivity(i);
                showInterstitialAd();
                break;
            case R.id.byanjanbarna_hard:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Byanjanbarna 'Hard'");
                i = new Intent(this, BlockGameActivity.class);
                i.putExtra(BlockGameActivity.KEY_START_INDEX, 12);
                i.putExtra(BlockGameActivity.KEY_END_INDEX, 50);
                i.putExtra(BlockGameActivity.KEY_DIFFICULTY, BlockGameActivity.DIFFICULTY_HARD);
                startActivity(i);
                showInterstitialAd();
                break;
            case R.id.sankhya_hard:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Sankhya 'Hard'");
                i = new Intent(this, BlockGameActivity.class);
                i.putExtra(BlockGameActivity.KEY_START_INDEX, 51);
                i.putExtra(BlockGameActivity.KEY_END_INDEX, 60);
                i.putExtra(BlockGameActivity.KEY_DIFFICULTY, BlockGameActivity.DIFFICULTY_HARD);
                startActivity(i);
                showInterstitialAd();
                break;
            case R.id.ad_close:
                // The close button next to the banner opens the ad-removal dialog; if that leads
                // to a purchase, onPurchaseFinished later hides the banner.
                showAdRemovalDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Animates the indicator's y to the anchor's top plus the given margin; for example, an anchor
     * top of 200 px with a 12 px margin moves it to 212. getTop is measured in the anchor's
     * parent, so the indicator only lines up when both views share that parent.
     */
    private void alignIndicatorToButton(View anchor, float topMargin) {
        ObjectAnimator.ofFloat(selectionIndicator, "y", anchor.getTop() + topMargin).start();
    }
}
