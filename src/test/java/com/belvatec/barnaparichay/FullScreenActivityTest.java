/*
 * Tests the update prompt and the interstitial ads shared by screens built on FullScreenActivity,
 * with Host serving the settings document. The update tests edit Host.settings, start the app
 * through its splash and read Home's views. The interstitial tests write counts into the "data"
 * preferences through settings, build a new DataHelper and record each show call as + or -. ads
 * also requests a new ad after every call, as a newly opened screen would; shows does not, so the
 * next ad there has to load through the ad listener.
 */
package com.belvatec.barnaparichay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.belvatec.barnaparichay.iab.IabPersistenceHelper;
import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.install(app);
	}

	/** Saves the interstitial settings and reloads them, with no ads counted yet. */
	private DataHelper settings(int max, int min, int modification) {
		// clear drops counts left by earlier calls, and commit writes synchronously, so the
		// DataHelper built next reads the new values.
		app.getSharedPreferences("data", 0).edit().clear().putInt("KeyForMaxCountOfButtonPressed", max)
				.putInt("KeyForMinCountOfButtonPressed", min)
				.putInt("KeyForCountOfButtonPressedAdFreqChanged", modification).commit();
		return new DataHelper(app);
	}

	/** Makes the calls, each followed by the next screen's ad request; + marks a shown ad. */
	private String ads(FullScreenActivity screen, int calls) throws Exception {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < calls; i++) {
			shown.append(screen.showInterstitialAd() ? '+' : '-');
			screen.requestNewInterstitial();
			// One 50 ms looper step lets the requested ad load before the next call.
			Host.settle(0);
		}
		return shown.toString();
	}

	@Test
	public void updatePromptOpensStorePage() throws Exception {
		// With 2.0.5 served in place of 2.0.0, Home shows the update button; the next test shows
		// that 2.0.50 does not.
		Host.settings = Host.settings.replace("2.0.0", "2.0.5");
		Activity home = Host.startApp();
		assertEquals(View.VISIBLE, home.findViewById(R.id.waiting_layer).getVisibility());
		View update = home.findViewById(R.id.update);
		assertEquals(View.VISIBLE, update.getVisibility());
		Host.draw(home, "home_update");
		update.performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.belvatec.barnaparichay", store.getDataString());

		// A device without a store app opens the store's web page in a browser.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		// checkActivities makes an unresolved startActivity throw; only the browser resolves
		// https, so the app falls back to the url_play_store address.
		shadowOf(app).checkActivities(true);
		update.performClick();
		assertEquals(app.getString(R.string.url_play_store, app.getPackageName()), shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void updateOverlayOnlyForListedVersion() throws Exception {
		Host.settings = Host.settings.replace("2.0.0", "2.0.50");
		Activity home = Host.startApp();
		View update = home.findViewById(R.id.update);
		assertEquals(View.GONE, update.getVisibility());
		Host.settings = Host.settings.replace("2.0.50", "2.0.5");
		// refresh fetches the settings again, and the loop polls up to 100 times until the button
		// appears.
		new DataHelper(app).refresh();
		for (int i = 0; i < 100 && update.getVisibility() != View.VISIBLE; i++) {
			Host.settle(50);
		}
		assertEquals(View.VISIBLE, update.getVisibility());
	}

	@Test
	public void interstitialShowsOnEverySixthNavigation() throws Exception {
		Activity home = Host.startApp();
		DataHelper data = ((FullScreenActivity) home).getDataHelper();
		// Five taps count 1 to 5 with marker 0; the sixth shows the ad, resets the count to 0 and
		// moves the marker to 5.
		for (int i = 0; i < 5; i++) {
			home.findViewById(R.id.button_1).performClick();
			Host.settle(0);
		}
		assertEquals(5, data.getCurrentClickCount());
		assertEquals(0, data.getMarkerPosition());
		home.findViewById(R.id.button_1).performClick();
		assertEquals(0, data.getCurrentClickCount());
		assertEquals(5, data.getMarkerPosition());
		// A tap before the next ad has loaded is not counted.
		home.findViewById(R.id.button_1).performClick();
		assertEquals(0, data.getCurrentClickCount());
	}

	@Test
	public void interstitialCountMarkerAndSkipFollowTheComment() throws Exception {
		FullScreenActivity home = (FullScreenActivity) Host.launch(new Intent(app, HomeActivity.class));
		// With max 5, min 2 and modification 10, each round of six calls shows on the sixth, and
		// the marker goes 5, 10, 15 and then back to 0.
		DataHelper data = settings(5, 2, 10);
		for (int marker : new int[] {5, 10, 15, 0}) {
			assertEquals("-----+", ads(home, 6));
			assertEquals(marker, data.getMarkerPosition());
		}
		// After four rounds the skip is 4, so the next round shows on the fifth call.
		assertEquals(4, data.getCurrentSkipValue());
		assertEquals("----+", ads(home, 5));

		// A skip below the minimum steps up once the marker passes the modification count.
		data = settings(1, 3, 1);
		// With max 1, min 3 and modification 1, every second call shows, the marker ends at 0 and
		// the skip is 2.
		assertEquals("-+-+-+", ads(home, 6));
		assertEquals(0, data.getMarkerPosition());
		assertEquals(2, data.getCurrentSkipValue());
	}

	@Test
	public void sharedInterstitialTellsTheScreenInFrontAndOutlivesTheScreensLeft() throws Exception {
		// Home is set up and then paused, so the chooser is the screen in front.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().pause();
		ActivityController<FingerPaintChooserActivity> chooser = Robolectric.buildActivity(FingerPaintChooserActivity.class).setup();
		settings(1, 1, 100);
		StringBuilder events = new StringBuilder();
		chooser.get().setInterstitialAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				events.append("closed");
			}
		});
		// With max and min 1, the second call shows, and closing that ad reaches the chooser's
		// listener.
		assertEquals("-+", shows(chooser.get(), 2));
		assertEquals("closed", events.toString());

		// Back on Home, with the chooser gone, each closed ad still loads the next one.
		chooser.pause();
		home.resume();
		// The chooser is destroyed only after Home resumes, so Home keeps getting ads from the
		// same shared interstitial.
		chooser.stop().destroy();
		assertEquals("-+-+", shows(home.get(), 4));
	}

	/** Makes the calls on one screen, with no other screen asking for an ad; + marks a shown ad. */
	private String shows(FullScreenActivity screen, int calls) throws Exception {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < calls; i++) {
			shown.append(screen.showInterstitialAd() ? '+' : '-');
			Host.settle(0);
		}
		return shown.toString();
	}

	@Test
	public void noInterstitialWhenAdsRemovedOrSettingsZero() throws Exception {
		FullScreenActivity home = (FullScreenActivity) Host.launch(new Intent(app, HomeActivity.class));
		assertEquals("--", ads(home, 2));
		// A modification count of 0 turns ads off even with max 1.
		settings(1, 2, 0);
		assertEquals("--", ads(home, 2));
		DataHelper data = settings(1, 2, 10);
		// Once remove_ads is bought, nothing shows and taps are not counted.
		IabPersistenceHelper.addPurchase(app, "remove_ads");
		assertEquals("--", ads(home, 2));
		assertEquals(0, data.getCurrentClickCount());
	}
}
