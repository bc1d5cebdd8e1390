/*
 * Provides the base that each full-screen screen builds on: immersive mode, background music
 * control, a shared interstitial with click-based pacing, analytics hits, common dialogs and
 * density-based asset folders. onCreate inflates activity_fullscreen, and it must run before a
 * subclass calls setContentView, which inserts the subclass layout into that layout's root. While
 * resumed, the screen listens for data broadcasts and checks server-listed versions, showing an
 * update overlay on a match. The interstitial is one static object, and each screen owns a
 * forwarder listener that reloads the ad, pauses and resumes music, and hands events to that
 * screen's optional listener.
 */
package com.belvatec.barnaparichay;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvatec.barnaparichay.iab.IabActivity;
import com.belvatec.barnaparichay.iab.IabPersistenceHelper;
import com.belvatec.barnaparichay.iab.SkuDetails;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class FullScreenActivity extends Activity {

	/**
	 * Set once in onCreate from a smallestScreenWidthDp of at least 600; it also selects the
	 * folder table in createDirectoryMap.
	 */
	private boolean isTablet;

	protected enum AnalyticsEventCategory {
		BUTTON_CLICK, ITEM_CLICK, PAGE_SWIPE, WIN
	}

	/**
	 * Static, so all screens share one interstitial. It is built on the application context and
	 * its listener is the forwarder of the screen created or resumed last, which passes each event
	 * on to that screen's mInterstitialAdListener.
	 */
	private static InterstitialAd mInterstitialAd;
	/**
	 * Optional per-screen listener set by setInterstitialAdListener; the forwarder calls it after
	 * its own handling.
	 */
	private AdListener mInterstitialAdListener;
	private AdListener mInterstitialAdForwarder;

	private View decorView;
	/**
	 * Immersive flags, filled in only on KitKat and later; decorView stays null below that, which
	 * is why each use checks the version.
	 */
	private int uiOptions;
	/**
	 * Maps an asset parent name to a pixel-size folder; it is built in onCreate after isTablet is
	 * known, since the table depends on it.
	 */
	private Map<String, String> directoryMap;

	private DataHelper dataHelper;

	/**
	 * Registered only between onResume and onPause, so a broadcast arriving while paused is
	 * missed; onResume runs checkVersions again to cover that gap.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkVersions();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The base layout goes in through super because this class overrides setContentView to add
		// views into it; the root view must exist before a subclass's own setContentView runs.
		super.setContentView(R.layout.activity_fullscreen);

		dataHelper = new DataHelper(getApplicationContext());

		// Runs on each screen creation: the static ad is made once, but this screen gets its own
		// forwarder and sends a new load.
		requestNewInterstitial();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			decorView = getWindow().getDecorView();
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// When the navigation bar reappears, the immersive flags are applied again.
					if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
						decorView.setSystemUiVisibility(uiOptions);
					}
				}
			});
		}

		isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;

		createDirectoryMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setSystemUiVisibility();
		playBackgroundMusic();
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(DataHelper.ACTION_DATA_RECEIVED));
		checkVersions();
		// Reclaims the shared ad's listener from whichever screen set it last, so events go to the
		// screen now in front.
		if (mInterstitialAdForwarder != null) {
			mInterstitialAd.setAdListener(mInterstitialAdForwarder);
		}
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		pauseBackgroundMusic();
		super.onPause();
	}

	@Override
	public void setContentView(int layoutResID) {
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		// Inflating with root as the parent but without attaching gives the child root's layout
		// params; it is then added at index 0, ahead of any children root already holds.
		root.addView(getLayoutInflater().inflate(layoutResID, root, false), 0);
	}

	@Override
	public void setContentView(View view) {
		((ViewGroup) findViewById(R.id.root)).addView(view, 0);
	}

	@Override
	protected void onDestroy() {
		// Only this screen's own forwarder is taken off the shared ad, so that it keeps no
		// destroyed screen and the screen in front keeps its events.
		if (mInterstitialAd != null && mInterstitialAd.getAdListener() == mInterstitialAdForwarder) {
			mInterstitialAd.setAdListener(null);
		}
		super.onDestroy();
	}

	protected void setSystemUiVisibility() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	protected boolean isTablet() {
		return isTablet;
	}

	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null and so false; a network that is still connecting counts as
		// available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	protected void pauseBackgroundMusic() {
		((App) getApplication()).pauseBackgroundMusic();
	}

	protected void playBackgroundMusic() {
		((App) getApplication()).playBackgroundMusic();
	}

	/**
	 * Any case-insensitive match between this build's version name and a version from DataHelper
	 * shows the update overlay; an empty set shows nothing.
	 */
	private void checkVersions() {
		Set<String> versions = DataHelper.getVersions();
		for (String version : versions) {
			if (BuildConfig.VERSION_NAME.equalsIgnoreCase(version)) {
				showUpdateDialog();
				return;
			}
		}
	}

	/**
	 * Puts this screen's forwarder on the shared ad and requests an ad; onCreate calls it, and
	 * subclasses may call it again.
	 */
	protected void requestNewInterstitial() {
		if (mInterstitialAd == null) {
			mInterstitialAd = new InterstitialAd(getApplicationContext());
			mInterstitialAd.setAdUnitId(getString(R.string.admobs_interstitial_ad_unit_id));
		}
		// The forwarder is created once per screen and reused when onResume sets it on the ad
		// again.
		if (mInterstitialAdForwarder == null) {
			mInterstitialAdForwarder = new AdListener() {
				@Override
				public void onAdClosed() {
					// A closed ad is followed by a fresh load so a later showInterstitialAd call
					// can find one ready, and the music paused on open resumes.
					loadAd();
					playBackgroundMusic();

					if (mInterstitialAdListener != null) {
						mInterstitialAdListener.onAdClosed();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// A failed load is retried at once with a new request.
					loadAd();

					if (mInterstitialAdListener != null) {
						mInterstitialAdListener.onAdFailedToLoad(errorCode);
					}
				}

				@Override
				public void onAdLeftApplication() {
					if (mInterstitialAdListener != null) {
						mInterstitialAdListener.onAdLeftApplication();
					}
				}

				@Override
				public void onAdOpened() {
					pauseBackgroundMusic();

					if (mInterstitialAdListener != null) {
						mInterstitialAdListener.onAdOpened();
					}
				}

				@Override
				public void onAdLoaded() {
					if (mInterstitialAdListener != null) {
						mInterstitialAdListener.onAdLoaded();
					}
				}

				private void loadAd() {
					mInterstitialAd.loadAd(new AdRequest.Builder().build());
				}
			};
		}
		mInterstitialAd.setAdListener(mInterstitialAdForwarder);

		// Each call sends a new load request, even when a screen only needs its forwarder
		// attached.
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	protected void showAdRemovalDialog() {
		showAdRemovalDialog(null);
	}

	protected void showAdRemovalDialog(final DialogInterface.OnDismissListener dismissListener) {
		try {
			// The cast works only when the concrete screen extends IabActivity; any exception
			// while building the dialog, this cast included, is printed and no dialog appears.
			final IabActivity activity = (IabActivity) this;
			if (activity.isSetupDone()) {
				// The first SKU in item_skus is the ad-removal item, the same one
				// showInterstitialAd checks.
				final String sku = getResources().getStringArray(R.array.item_skus)[0];
				final SkuDetails skuDetails = activity.getInventory().getSkuDetails(sku);
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// A transparent window background lets only the layout's own background show.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setContentView(R.layout.dialog_remove_ads);
				((TextView) dialog.findViewById(R.id.dialog_title)).setText(skuDetails.getTitle());
				((TextView) dialog.findViewById(R.id.dialog_message)).setText(skuDetails.getDescription());
				((TextView) dialog.findViewById(R.id.dialog_yes)).setText(getString(R.string.remove_ads_dialog_option_yes, getItemPriceSpanned(skuDetails.getPrice())));
				dialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The purchase flow starts before the dialog is dismissed.
						activity.launchPurchaseFlow(sku);
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Music pauses while the dialog is up; all three dialog methods do the same.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						pauseBackgroundMusic();
					}
				});
				// On dismiss, music and immersive mode come back before the caller's listener
				// runs; all three dialog methods keep this order.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						playBackgroundMusic();
						setSystemUiVisibility();
						if (dismissListener != null) {
							dismissListener.onDismiss(dialog);
						}
					}
				});
				dialog.show();
			} else {
				// When billing setup is not done, the unavailable notice is shown instead, and the
				// caller's listener is passed on so it still runs.
				showIabNotSetupDialog(dismissListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showIabNotSetupDialog() {
		showIabNotSetupDialog(null);
	}

	public void showIabNotSetupDialog(final DialogInterface.OnDismissListener dismissListener) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_billing_unavailable);
		dialog.findViewById(R.id.dialog_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				pauseBackgroundMusic();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				playBackgroundMusic();
				setSystemUiVisibility();
				if (dismissListener != null) {
					dismissListener.onDismiss(dialog);
				}
			}
		});
		dialog.show();
	}

	protected void showInternetUnavailableDialog() {
		showInternetUnavailableDialog(null);
	}

	protected void showInternetUnavailableDialog(final DialogInterface.OnDismissListener dismissListener) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_connect_internet);
		dialog.findViewById(R.id.dialog_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				pauseBackgroundMusic();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				playBackgroundMusic();
				setSystemUiVisibility();
				if (dismissListener != null) {
					dismissListener.onDismiss(dialog);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Replaces "Rs." with the rupee sign and drops a zero fractional part. For example, "Rs.
	 * 100.00" becomes "&#8377;100", shown as ₹100, while "Rs.100.50" keeps its decimals. A tail
	 * that is not a number is printed and the text is returned unchanged.
	 */
	protected Spanned getItemPriceSpanned(String price) {
		String s = price.replaceAll("Rs\\.\\s*", "&#8377;");
		String[] priceFragments = s.split("\\.");
		// A price with no dot is returned after only the rupee swap.
		if (priceFragments.length > 1) {
			try {
				// Only the last dot-separated fragment is parsed; if it is zero, the earlier
				// fragments are joined with no dot between them.
				if (Integer.parseInt(priceFragments[priceFragments.length - 1]) == 0) {
					StringBuilder priceBuilder = new StringBuilder();
					for (int i = 0; i < priceFragments.length - 1; i++) {
						priceBuilder.append(priceFragments[i]);
					}
					return Html.fromHtml(priceBuilder.toString());
				}
			} catch(Exception e) {
				e.printStackTrace();
				return Html.fromHtml(s);
			}
		}
		return Html.fromHtml(s);
	}

	protected void showUpdateDialog() {
		// The waiting layer and update view are shown here, and nothing in this class hides them
		// again.
		findViewById(R.id.waiting_layer).setVisibility(View.VISIBLE);
		View updateView = findViewById(R.id.update);
		updateView.setVisibility(View.VISIBLE);
		updateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Update app");
				Uri uri;
				try {
					uri = Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					// No store app handles market links, so the store's web page opens instead.
					uri = Uri.parse(getString(R.string.url_play_store, BuildConfig.APPLICATION_ID));
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		});
	}

	protected void sendNetworkAnalyticsData(String requestId, boolean success, long timeInNanos) {
		Tracker t = App.tracker;
		// The screen name is set just for this hit and cleared afterward, because App.tracker is
		// shared by every screen.
		t.setScreenName(getClass().getSimpleName());
		// The timing hit takes milliseconds, so 1,500,000,000 ns is sent as 1500; the label
		// records the request id and its outcome.
		HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder("network", "loadTime", TimeUnit.NANOSECONDS.toMillis(timeInNanos));
		t.send(timingBuilder.setVariable("Request: " + requestId + " (" + (success ? "success" : "failure") + ")").build());
		t.setScreenName(null);
	}

	protected void sendEventAnalyticsData(AnalyticsEventCategory category, String value) {
		String categoryStr = null;
		// Each of the four categories maps to a label, so categoryStr is never left null.
		switch (category) {
			case BUTTON_CLICK: {
				categoryStr = "Button click";
				break;
			}
			case ITEM_CLICK: {
				categoryStr = "Item click";
				break;
			}
			case PAGE_SWIPE: {
				categoryStr = "Page swipe";
				break;
			}
			case WIN: {
				categoryStr = "Win";
				break;
			}
		}
		Tracker t = App.tracker;
		t.setScreenName(getClass().getSimpleName());
		t.send(new HitBuilders.EventBuilder(categoryStr, value).build());
		t.setScreenName(null);
	}

	protected String getBlockDirectory(String assetParent) {
		String subDirectory = directoryMap.get(assetParent);
		// Unknown parents give null; for example, on a phone with density 3, HajabaralaEasy gives
		// alphabet_images/alphabets_coloured/540x540.
		return subDirectory != null ? "alphabet_images/alphabets_coloured/" + subDirectory : null;
	}

	protected DataHelper getDataHelper() {
		return dataHelper;
	}

	/**
	 * Returns true only when an interstitial is shown. Nothing happens when the first SKU is
	 * purchased, when the min-skip or modification-click value is not positive, or when no ad is
	 * loaded; in those cases the click counter does not move either. An ad is shown on every
	 * (skip+1)th call. With skip 2, the count goes 0→1→2 and the third call shows the ad. The
	 * marker grows by skip on each shown ad. Once the marker exceeds modificationClick, it resets
	 * to 0 and skip moves one step toward minSkipValue. With skip 5 and modificationClick 10, the
	 * markers run 0, 5, 10, 15, and the fourth ad resets the marker and sets skip to 4.
	 */
	protected boolean showInterstitialAd() {
		if (!IabPersistenceHelper.isPurchased(this, getResources().getStringArray(R.array.item_skus)[0])) {
			int minSkipValue = DataHelper.getMinSkipValue();
			int modificationClick = DataHelper.getModificationClick();
			if (minSkipValue > 0 && modificationClick > 0 && mInterstitialAd.isLoaded()) {
				int markerPosition = dataHelper.getMarkerPosition();
				int currentSkipValue = dataHelper.getCurrentSkipValue();
				int currentClickCount = dataHelper.getCurrentClickCount();

				// The counter is compared before it is incremented, so a skip value of 0 shows an
				// ad on every call while one is loaded.
				if (currentClickCount >= currentSkipValue) {
					mInterstitialAd.show();
					dataHelper.setCurrentClickCount(0);

					if (markerPosition > modificationClick) {
						dataHelper.saveMarkerPosition(0);

						if (currentSkipValue < minSkipValue) {
							dataHelper.saveCurrentSkipValue(currentSkipValue + 1);
						} else if (currentSkipValue > minSkipValue){
							dataHelper.saveCurrentSkipValue(currentSkipValue-1);
						}
					} else {
						dataHelper.saveMarkerPosition(markerPosition + currentSkipValue);
					}
					return true;
				} else {
					dataHelper.setCurrentClickCount(currentClickCount + 1);
				}
			} else {
				Log.d("mInterstitialAd", "Ad not loaded yet");
			}
		}
		return false;
	}

	protected void setInterstitialAdListener(AdListener adListener) {
		// Passing null stops this screen's events; the forwarder checks for null before each call.
		mInterstitialAdListener = adListener;
	}

	protected String getAbsolutePath(String relativePath) {
		// Relative paths resolve under the app's private files directory.
		return getFilesDir().getAbsolutePath() + File.separator + relativePath;
	}

	protected File getFile(String relativePath) {
		return new File(getAbsolutePath(relativePath));
	}

	protected Bitmap openBitmap(String relativePath) throws Exception {
		Bitmap bitmap = null;
		try {
			// decodeFile returns null for a missing or undecodable file, so callers get null
			// rather than an exception in that case.
			bitmap = BitmapFactory.decodeFile(getAbsolutePath(relativePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Picks a size folder per asset parent from the tablet flag and density buckets of at least 4,
	 * 3 and 2, and below; a density of 2.625 falls in the bucket of 2.
	 */
	private void createDirectoryMap() {
		directoryMap = new HashMap<String, String>();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;

		// Tablets often get a larger folder than phones at the same density; for example,
		// HajabaralaMedium is 540x540 on a tablet at density 3 but 384x384 on a phone.
		if (isTablet) {
			if (density >= 4) {
				directoryMap.put("HajabaralaEasy", "603x603");
				directoryMap.put("HajabaralaMedium", "603x603");
				directoryMap.put("HajabaralaHard", "540x540");
				directoryMap.put("Lekhoni", "288x288");
				directoryMap.put("ShrutiPhathon", "540x540");
			} else if (density >= 3) {
				directoryMap.put("HajabaralaEasy", "603x603");
				directoryMap.put("HajabaralaMedium", "540x540");
				directoryMap.put("HajabaralaHard", "470x470");
				directoryMap.put("Lekhoni", "192x192");
				directoryMap.put("ShrutiPhathon", "384x384");
			} else if (density >= 2) {
				directoryMap.put("HajabaralaEasy", "540x540");
				directoryMap.put("HajabaralaMedium", "384x384");
				directoryMap.put("HajabaralaHard", "288x288");
				directoryMap.put("Lekhoni", "192x192");
				directoryMap.put("ShrutiPhathon", "288x288");
			} else {
				directoryMap.put("HajabaralaEasy", "470x470");
				directoryMap.put("HajabaralaMedium", "288x288");
				directoryMap.put("HajabaralaHard", "288x288");
				directoryMap.put("Lekhoni", "90x90");
				directoryMap.put("ShrutiPhathon", "192x192");
			}
		} else {
			if (density >= 4) {
				directoryMap.put("HajabaralaEasy", "603x603");
				directoryMap.put("HajabaralaMedium", "470x470");
				directoryMap.put("HajabaralaHard", "384x384");
				directoryMap.put("Lekhoni", "288x288");
				directoryMap.put("ShrutiPhathon", "384x384");
			} else if (density >= 3) {
				directoryMap.put("HajabaralaEasy", "540x540");
				directoryMap.put("HajabaralaMedium", "384x384");
				directoryMap.put("HajabaralaHard", "288x288");
				directoryMap.put("Lekhoni", "192x192");
				directoryMap.put("ShrutiPhathon", "288x288");
			} else if (density >= 2) {
				directoryMap.put("HajabaralaEasy", "384x384");
				directoryMap.put("HajabaralaMedium", "288x288");
				directoryMap.put("HajabaralaHard", "192x192");
				directoryMap.put("Lekhoni", "192x192");
				directoryMap.put("ShrutiPhathon", "192x192");
			} else {
				directoryMap.put("HajabaralaEasy", "288x288");
				directoryMap.put("HajabaralaMedium", "192x192");
				directoryMap.put("HajabaralaHard", "192x192");
				directoryMap.put("Lekhoni", "90x90");
				directoryMap.put("ShrutiPhathon", "192x192");
			}
		}
	}

}
