/*
 * Checks how DataHelper reads a settings document, saves it to the "data" preferences, and
 * announces each refresh with the ACTION_DATA_RECEIVED local broadcast. The receiver registered in
 * setUp counts those broadcasts in received. refresh() uses that count to wait for an asynchronous
 * refresh and to check it produced exactly one broadcast. Host.settings selects the document
 * served.
 */
package com.belvatec.barnaparichay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts broadcasts for the whole test, so checks compare against the count taken before each
	 * step.
	 */
	private int received;

	@Before
	public void setUp() throws Exception {
		Host.install(app);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received++;
			}
		}, new IntentFilter(DataHelper.ACTION_DATA_RECEIVED));
	}

	/** Serves the document, refreshes, waits for the broadcast and reloads what was saved. */
	private void refresh(String document) throws Exception {
		Host.settings = document;
		int before = received;
		new DataHelper(app).refresh();
		// Polls up to 100 settles for the broadcast, then requires exactly one new one.
		for (int i = 0; i < 100 && received == before; i++) {
			Host.settle(50);
		}
		assertEquals(before + 1, received);
		// A fresh instance makes the static getters read back what the refresh stored.
		new DataHelper(app);
	}

	@Test
	public void splashRefreshKeepsSettingsAndBroadcasts() throws Exception {
		Host.unpack();
		// Unpacking already runs one refresh, hence one broadcast before any explicit refresh.
		assertEquals(1, received);
		SharedPreferences data = app.getSharedPreferences("data", 0);
		assertEquals(new TreeSet<>(Arrays.asList("1.0.0", "2.0.0")), data.getStringSet("versions", null));
		assertEquals(50, data.getInt("count", 0));
		assertEquals(new GregorianCalendar(2099, 11, 31, 23, 59, 59).getTimeInMillis(), data.getLong("end_date", 0));
		assertEquals(5, data.getInt("KeyForMaxCountOfButtonPressed", 0));
		assertEquals(2, data.getInt("KeyForMinCountOfButtonPressed", 0));
		assertEquals(10, data.getInt("KeyForCountOfButtonPressedAdFreqChanged", 0));

		// The server fails on the next launch: the old values stay and the broadcast still comes.
		Host.settings = null;
		Host.unpack();
		assertEquals(2, received);
		assertEquals(2, DataHelper.getVersions().size());
		assertEquals(50, DataHelper.getOfferCount());
		assertEquals(10, DataHelper.getModificationClick());
	}

	@Test
	@Config(qualifiers = "ko")
	public void parsingReplacesOnlyWhatTheDocumentHolds() throws Exception {
		// A device in another language still reads the document's English AM/PM marker.
		refresh(Host.settings);
		Date end = DataHelper.getOfferEndDate();
		assertEquals(new GregorianCalendar(2099, 11, 31, 23, 59, 59).getTime(), end);

		// An empty document keeps the saved versions, while an empty versions object clears them.
		refresh("{}");
		assertEquals(new TreeSet<>(Arrays.asList("1.0.0", "2.0.0")), DataHelper.getVersions());
		refresh("{\"versions\": {}}");
		assertTrue(DataHelper.getVersions().isEmpty());

		// An unparsable end date keeps the previous date, yet the count is still updated.
		refresh("{\"offer\": {\"count\": 7, \"end_date\": \"next week\"}}");
		assertEquals(7, DataHelper.getOfferCount());
		assertEquals(end, DataHelper.getOfferEndDate());

		// Without an offer count nothing after it is read and nothing is saved.
		refresh("{\"versions\": {\"android\": [\"3.0.0\"]}, \"offer\": {\"end_date\": \"2100-01-01 10:00:00 AM\"},"
				+ " \"interstitial_ads\": {\"KeyForMaxCountOfButtonPressed\": 1,"
				+ " \"KeyForMinCountOfButtonPressed\": 1, \"KeyForCountOfButtonPressedAdFreqChanged\": 1}}");
		// Versions stay empty, and the count, end date and max skip value keep their earlier
		// values, although the document lists new ones.
		assertTrue(DataHelper.getVersions().isEmpty());
		assertEquals(7, DataHelper.getOfferCount());
		assertEquals(end, DataHelper.getOfferEndDate());
		assertEquals(5, DataHelper.getMaxSkipValue());
	}
}
