// Stand-in for Google's ad SDK (Mobile Ads): the interstitial. It is loaded from its reported load
// until show(), which reports opened and then closed, as there is no ad to look at.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	// One stand-in ad serves every unit.
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void loadAd(AdRequest adRequest) {
		mainHandler.post(() -> {
			loaded = true;
			if (adListener != null) {
				adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		mainHandler.post(() -> {
			if (adListener != null) {
				adListener.onAdOpened();
			}
		});
		mainHandler.post(() -> {
			if (adListener != null) {
				adListener.onAdClosed();
			}
		});
	}
}
