/*
 * Shows three buttons that each start ChhoraActivity with a different mode constant, plus a home
 * button and a banner ad. The banner loads only while the first SKU in item_skus is unpurchased,
 * and its close button becomes visible once an ad has loaded. The ad view is paused, resumed and
 * destroyed along with the activity, and a purchase result of 1 hides the banner and its close
 * button.
 */
package com.belvatec.barnaparichay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvatec.barnaparichay.iab.IabActivity;
import com.belvatec.barnaparichay.iab.IabPersistenceHelper;
import com.belvatec.barnaparichay.iab.Purchase;

/**
 * Activity to choose between {@link ChhoraActivity} modes
 */
public final class ChhoraChooserActivity extends IabActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate and used by every lifecycle method afterwards.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chhora_chooser);

        mAdView = (AdView) findViewById(R.id.ad_banner);
        if (!IabPersistenceHelper.isPurchased(this, getResources().getStringArray(R.array.item_skus)[0])) {
            mAdView.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(true).build());
            // Only a successful load changes the close button; it is shown at that point and
            // otherwise keeps the visibility set in the layout.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    findViewById(R.id.ad_close).setVisibility(View.VISIBLE);
                }
            });
        } else {
            mAdView.setVisibility(View.INVISIBLE);
            findViewById(R.id.logo).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.chhora_1).setOnClickListener(this);
        findViewById(R.id.chhora_2).setOnClickListener(this);
        findViewById(R.id.chhora_3).setOnClickListener(this);
        findViewById(R.id.ad_close).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdView.resume();
    }

    @Override
    public void onPause() {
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
        // GONE rather than INVISIBLE, so the banner's space is freed once the purchase result is
        // 1.
        if (result == 1) {
            mAdView.setVisibility(View.GONE);
            findViewById(R.id.ad_close).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.home:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Home");
                // finish comes before showInterstitialAd, so the ad is shown as this screen
                // closes.
                finish();
                showInterstitialAd();
                break;
            // The three mode cases differ only in their analytics label and mode constant, and
            // unlike home they start ChhoraActivity without requesting an interstitial.
            case R.id.chhora_1:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Swara");
                i = new Intent(this, ChhoraActivity.class);
                i.putExtra(ChhoraActivity.KEY_MODE, ChhoraActivity.MODE_FIRST);
                startActivity(i);
                break;
            case R.id.chhora_2:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Byanjan");
                i = new Intent(this, ChhoraActivity.class);
                i.putExtra(ChhoraActivity.KEY_MODE, ChhoraActivity.MODE_SECOND);
                startActivity(i);
                break;
            case R.id.chhora_3:
                sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Chhora");
                i = new Intent(this, ChhoraActivity.class);
                i.putExtra(ChhoraActivity.KEY_MODE, ChhoraActivity.MODE_THIRD);
                startActivity(i);
                break;
            case R.id.ad_close:
                // Opens the ad-removal dialog; a result that follows comes back through
                // onPurchaseFinished.
                showAdRemovalDialog();
                break;
            default:
                break;
        }
    }
}
