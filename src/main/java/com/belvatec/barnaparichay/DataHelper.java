/*
 * Caches remote app settings in a private SharedPreferences file and exposes them through static
 * getters: a set of version strings, an offer count and end date, and three interstitial-ad click
 * values. The constructor loads the stored values into static fields. refresh() then downloads a
 * JSON document on a background thread, overwrites the fields from whichever sections are present,
 * stores all six values and broadcasts ACTION_DATA_RECEIVED locally. The fields are static, so the
 * getters return whatever the latest constructor or refresh set. Instance methods also persist a
 * marker position, a click count and a skip value.
 */
package com.belvatec.barnaparichay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataHelper {

	public static final String ACTION_DATA_RECEIVED = "com.belvatec.barnaparichay.DATA_RECEIVED";

	private static final String PREF_DATA = "data";
	
		/* Keys for Interstitial Ad Frequency */
	private static final String KEY_INTERSTITIAL_ADS = "interstitial_ads";
	private static final String KEY_CLICK_MAX_COUNT = "KeyForMaxCountOfButtonPressed";//max skip value
	private static final String KEY_CLICK_MIN_COUNT = "KeyForMinCountOfButtonPressed";//min skip value
	private static final String KEY_CLICK_MODIFICATION = "KeyForCountOfButtonPressedAdFreqChanged";//modification value

	private static final String KEY_OFFER = "offer";
	private static final String KEY_OFFER_COUNT = "count";
	private static final String KEY_OFFER_END_DATE = "end_date";

	private static final String KEY_VERSIONS = "versions";
	private static final String KEY_VERSIONS_ANDROID = "android";

	private static final String KEY_MARKER_POSITION = "marker_position";
	private static final String KEY_CLICK_COUNT = "current_click_count";
	private static final String KEY_SKIP_VALUE = "current_skip_value";
	//values shared through the static getters
	private static Set<String> versions;
	private static int offerCount;
	private static Date offerEndDate;
	private static int maxSkipValue;
	private static int minSkipValue;
	private static int modificationClick;

	private Context context;
	private SharedPreferences prefs;
	/**
	 * One editor is reused by every method. The instance setters commit synchronously, while
	 * refresh applies in the background.
	 */
	private SharedPreferences.Editor editor;

	public DataHelper(Context context) {
		this.context = context;

		//getting values for initialization
		prefs = context.getSharedPreferences(PREF_DATA, Context.MODE_PRIVATE);
		editor = prefs.edit();

		// Defaults are an empty set, a count of 0 and an end date of epoch 0, which is always in
		// the past.
		versions = prefs.getStringSet(KEY_VERSIONS, new TreeSet<String>());
		offerCount = prefs.getInt(KEY_OFFER_COUNT, 0);
		offerEndDate = new Date(prefs.getLong(KEY_OFFER_END_DATE, 0));

		//getting setting of Interstitial Ads
		maxSkipValue = prefs.getInt(KEY_CLICK_MAX_COUNT, 0);
		minSkipValue = prefs.getInt(KEY_CLICK_MIN_COUNT, 0);
		modificationClick = prefs.getInt(KEY_CLICK_MODIFICATION, 0);
	}

	public void refresh() {
		final OkHttpClient client = new OkHttpClient();
		final Request request = new Request.Builder().url(context.getString(R.string.url_data)).build();

		AsyncTask<Void, Void, String> downloaderTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String data = null;

				try {
					Response response = client.newCall(request).execute();
					// A network or body-read failure leaves data null, and onPostExecute then
					// skips parsing.
					data = response.body().string();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return data;
			}

			@Override
			protected void onPostExecute(String data) {
				if (data != null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						JSONObject jsonObj;

						// Versions are replaced only when a "versions" object is present. Without
						// an "android" array inside it, the set becomes empty.
						if ((jsonObj = jsonObject.optJSONObject(KEY_VERSIONS)) != null) {
							JSONArray jsonArray = jsonObj.optJSONArray(KEY_VERSIONS_ANDROID);

							versions = new TreeSet<>();
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									versions.add(jsonArray.getString(i));
								}
							}
						}

						//handling of the offer
						if ((jsonObj = jsonObject.optJSONObject(KEY_OFFER)) != null) {
							// getInt and getString throw when a key is missing, and the outer
							// catch then skips the storing step. For example, with a count but no
							// end_date, offerCount changes in memory but nothing is written.
							offerCount = jsonObj.getInt(KEY_OFFER_COUNT);

							String endDateString = jsonObj.getString(KEY_OFFER_END_DATE);
							// Parsed with a 12-hour clock and an English AM/PM marker, as the
							// document writes it, in the device's time zone. A parse failure keeps
							// the old end date, but the new count is kept.
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);
							try {
								offerEndDate = dateFormat.parse(endDateString);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						//handling of Interstitial Ads
						if((jsonObj = jsonObject.optJSONObject(KEY_INTERSTITIAL_ADS)) != null){
							// If a later key is missing, the values already read stay changed in
							// memory but are not stored.
							maxSkipValue = jsonObj.getInt(KEY_CLICK_MAX_COUNT);
							minSkipValue = jsonObj.getInt(KEY_CLICK_MIN_COUNT);
							modificationClick = jsonObj.getInt(KEY_CLICK_MODIFICATION);
						}

						//storing values from json
						editor.putStringSet(KEY_VERSIONS, versions);
						editor.putInt(KEY_OFFER_COUNT, offerCount);
						editor.putLong(KEY_OFFER_END_DATE, offerEndDate.getTime());

						editor.putInt(KEY_CLICK_MAX_COUNT, maxSkipValue);
						editor.putInt(KEY_CLICK_MIN_COUNT, minSkipValue);
						editor.putInt(KEY_CLICK_MODIFICATION, modificationClick);
						editor.apply();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Sent whether or not the download and parsing succeeded. Receivers should read
				// the getters rather than assume new data.
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DATA_RECEIVED));
			}
		};


		downloaderTask.execute();
	}

	public static Set<String> getVersions() {
		return versions;
	}

	public static int getOfferCount() {
		return offerCount;
	}

	public static Date getOfferEndDate() {
		return offerEndDate;
	}

	//declaration of getter for the InterstitialAdFrequency
	public static int getMaxSkipValue(){ 
		return maxSkipValue;
	}

	public static int getMinSkipValue(){
		return  minSkipValue;
	}

	public static int getModificationClick(){
		return modificationClick;
	}


	public int getMarkerPosition() {
		return prefs.getInt(KEY_MARKER_POSITION, 0);
	}

	public void saveMarkerPosition(int position) {
		// commit writes to disk synchronously on the calling thread.
		editor.putInt(KEY_MARKER_POSITION, position).commit();
	}
	
	public int getCurrentClickCount() {
		return prefs.getInt(KEY_CLICK_COUNT, 0);
	}

	public void setCurrentClickCount(int currentClickCount) {
		editor.putInt(KEY_CLICK_COUNT, currentClickCount).commit();
	}
	
	public int getCurrentSkipValue() {
		// Until a skip value is saved, this falls back to the current maxSkipValue, so it follows
		// the latest downloaded maximum.
		return prefs.getInt(KEY_SKIP_VALUE, maxSkipValue);    
	}

	public void saveCurrentSkipValue(int currentSkipValue) {
		editor.putInt(KEY_SKIP_VALUE, currentSkipValue).commit();
	}


}
