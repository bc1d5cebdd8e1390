/*
 * Shows a menu of letter sets for finger painting, with a banner ad unless the first SKU in
 * item_skus is recorded as purchased. Each set button logs a click event and starts
 * FingerPaintActivity with a start and end index. It then gives the shared interstitial a chance
 * to show. The banner follows this screen's resume, pause and destroy, and a finished purchase
 * hides it.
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

public final class FingerPaintChooserActivity extends IabActivity implements View.OnClickListener {

	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fingerpaint_chooser);
		mAdView = (AdView) findViewById(R.id.ad_banner);
		// The first SKU is the one checked for ad removal; only when it is not recorded as
		// purchased is a child-directed banner request sent.
		if (!IabPersistenceHelper.isPurchased(this, getResources().getStringArray(R.array.item_skus)[0])) {
			mAdView.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(true).build());
			// The close button is made visible only once a banner has loaded.
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					findViewById(R.id.ad_close).setVisibility(View.VISIBLE);
				}
			});
		} else {
			// INVISIBLE keeps the banner's space in the layout while the logo is shown.
			mAdView.setVisibility(View.INVISIBLE);
			findViewById(R.id.logo).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.home).setOnClickListener(this);
		findViewById(R.id.swarabarna).setOnClickListener(this);
		findViewById(R.id.byanjanbarna).setOnClickListener(this);
		findViewById(R.id.sankhya).setOnClickListener(this);
		findViewById(R.id.matra).setOnClickListener(this);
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
		// Only a result of 1 removes the banner and its close button; GONE also frees the space
		// they took.
		if (result == 1) {
			mAdView.setVisibility(View.GONE);
			findViewById(R.id.ad_close).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home: {
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Home");
				// Going home also counts toward the interstitial click counter, like every set
				// button.
				finish();
				showInterstitialAd();
				break;
			}
			case R.id.swarabarna: {
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Swarabarna");
				// Each set button passes a start and end index, such as 12 and 50 for
				// Byanjanbarna, then calls showInterstitialAd, which may show an ad or only
				// advance the click counter.
				Intent i = new Intent(this, FingerPaintActivity.class);
				i.putExtra(FingerPaintActivity.KEY_START_INDEX, 1);
				i.putExtra(FingerPaintActivity.KEY_END_INDEX, 11);
				startActivity(i);
				showInterstitialAd();
				break;
			}
			case R.id.sankhya: {
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Sankhya");
				Intent i = new Intent(this, FingerPaintActivity.class);
				i.putExtra(FingerPaintActivity.KEY_START_INDEX, 51);
				i.putExtra(FingerPaintActivity.KEY_END_INDEX, 60);
				startActivity(i);
				showInterstitialAd();
				break;
			}
			case R.id.byanjanbarna: {
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Byanjanbarna");
				Intent i = new Intent(this, FingerPaintActivity.class);
				i.putExtra(FingerPaintActivity.KEY_START_INDEX, 12);
				i.putExtra(FingerPaintActivity.KEY_END_INDEX, 50);
				startActivity(i);
				showInterstitialAd();
				break;
			}
			case R.id.matra: {
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Matra");
				Intent i = new Intent(this, FingerPaintActivity.class);
				i.putExtra(FingerPaintActivity.KEY_START_INDEX, 61);
				i.putExtra(FingerPaintActivity.KEY_END_INDEX, 70);
				startActivity(i);
				showInterstitialAd();
				break;
			}
			case R.id.ad_close: {
				// The close button on the banner offers the ad-removal purchase rather than only
				// hiding the banner.
				showAdRemovalDialog();
				break;
			}
		}
	}

}
