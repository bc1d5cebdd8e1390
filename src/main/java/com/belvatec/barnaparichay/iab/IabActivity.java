/*
 * Wraps an IabHelper so that subclass activities get in-app billing through three hooks:
 * onSetupFinished, onQueryInventoryFinished and onPurchaseFinished. onCreate builds the helper
 * from getKey, and onResume starts setup. Only after setup succeeds should a subclass call
 * queryInventory or launchPurchaseFlow. Purchase results arrive in onActivityResult, which passes
 * them to the helper and from there to the listener fields. Owned SKUs are recorded through
 * IabPersistenceHelper, and the last successful Inventory sits in a static field shared by every
 * instance. onDestroy disposes of the helper and nulls it, and every listener checks for that null
 * before doing anything.
 */
package com.belvatec.barnaparichay.iab;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.belvatec.barnaparichay.FullScreenActivity;

import java.util.List;

public abstract class IabActivity extends FullScreenActivity {

	private static final String TAG = "IAB";

	/**
	 * These are the only two result codes this class passes to the three hooks.
	 */
	protected static final int RESULT_SUCCESS = 1;
	protected static final int RESULT_FAILURE = 2;

	/**
	 * This request code is passed with every purchase flow launch.
	 */
	private static final int RC_REQUEST = 10001; // arbitrary code
	/**
	 * The flag is set when setup starts and cleared only when setup succeeds, so after a failed
	 * setup, later onResume calls do not start setup again.
	 */
	private boolean isSettingUp;
	/**
	 * The flag is set after launchPurchaseFlow and cleared when the purchase listener runs;
	 * subclasses read it through isPurchasing().
	 */
	private boolean isPurchasing;

	private IabHelper mHelper;
	/**
	 * Holds the SKUs of the most recent queryInventory call; saveData(Inventory) persists only
	 * SKUs from this list.
	 */
	private List<String> queriedSkus;
    /**
     * The field is static, so it outlives the activity and is shared by all subclasses; it stays
     * null until a query succeeds.
     */
    private static Inventory inventory;

	private IabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			Log.d(TAG, "Setup finished.");

			// A null helper means onDestroy already ran, so the result is dropped and no hook is
			// called.
			if (mHelper == null)
				return;

			if (!result.isSuccess()) {
				complain("Problem setting up in-app billing: " + result);
				onSetupFinished(RESULT_FAILURE);
				return;
			}

			Log.d(TAG, "Setup successful");
			isSettingUp = false;
			onSetupFinished(RESULT_SUCCESS);
		}
	};

	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			Log.d(TAG, "Query inventory finished");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				// On failure nothing is persisted, and the static inventory keeps its previous
				// value.
				IabActivity.this.onQueryInventoryFinished(RESULT_FAILURE, inventory);
				return;
			}

			Log.d(TAG, "Query inventory was successful");

			// Saving before the hook runs means a subclass can already see the owned SKUs through
			// IabPersistenceHelper.isPurchased inside onQueryInventoryFinished.
			saveData(inventory);
            IabActivity.inventory = inventory;
			IabActivity.this.onQueryInventoryFinished(RESULT_SUCCESS, inventory);
		}
	};

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			// The flag is cleared before the disposal check, so it resets even when the activity
			// was already destroyed.
			isPurchasing = false;

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// A failure with response 7 skips the error branch and falls through to
			// RESULT_SUCCESS, but nothing is saved and the inventory is not updated.
			if (result.isFailure()) {
				// Handle error
				// Specifies that the user has already purchased the in-app
				// product.
				if (result.getResponse() == 7) {
					// it is possible that our data got cleared
				} else {
					complain("Error purchasing: " + result);
					onPurchaseFinished(RESULT_FAILURE, purchase);
					return;
				}
			} else {
				if (!verifyDeveloperPayload(purchase)) {
					complain("Error purchasing. Authenticity verification failed.");
					onPurchaseFinished(RESULT_FAILURE, purchase);
					return;
				}

				Log.d(TAG, "Purchase successful");
				// The SKU is stored in preferences first, then added to the cached inventory;
				// without an earlier successful query, the purchase exists only in preferences.
				saveData(purchase.getSku());
                if (IabActivity.inventory != null) {
                    IabActivity.inventory.addPurchase(purchase);
                }
			}

			onPurchaseFinished(RESULT_SUCCESS, purchase);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String base64EncodedPublicKey = getKey();

		Log.d(TAG, "Creating IAB helper");
		// Setup is not started here but in onResume, once the activity is visible.
		mHelper = new IabHelper(this, base64EncodedPublicKey);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, but the two guards make sure a pause and resume during setup
		// does not start a second setup.
		if (!isSetupDone() && !isSettingUp) {
			Log.d(TAG, "Starting setup.");
			mHelper.startSetup(mSetupFinishedListener);
			isSettingUp = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper");
		if (mHelper != null) {
			mHelper.dispose();
			// Nulling the field is the signal every listener checks before it touches state or
			// calls a hook.
			mHelper = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data + ")");
		// After onDestroy the helper is null, so the result goes neither to the helper nor to the
		// superclass.
		if (mHelper != null) {
			// handleActivityResult returns false for results it does not claim, and those go on to
			// the normal activity handling.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to
				// in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivity Result handled by IABUtil");
			}
		}
	}

	/**
	 * Errors are only logged; the user sees nothing.
	 */
	private void complain(String message) {
		Log.e(TAG, "**** Error: " + message);
	}

	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	private void saveData(Inventory inventory) {
		// A null or empty list persists nothing, and SKUs are only ever added, never removed. For
		// example, if the query covered [a, b] and only b is owned, only b is stored as true.
		if (queriedSkus != null && !queriedSkus.isEmpty()) {
			for (String sku: queriedSkus) {
				if (inventory.hasPurchase(sku)) {
					IabPersistenceHelper.addPurchase(this, sku);
				}
			}
		}
	}

	private void saveData(String sku) {
		IabPersistenceHelper.addPurchase(this, sku);
	}
	
	/**
	 * Returns the static inventory, which may have been filled by another IabActivity instance or
	 * may still be null.
	 */
	public Inventory getInventory() {
		return inventory;
	}
	
	protected void queryInventory(List<String> skus) {
		// The list is stored before the async query starts so the listener can persist against it;
		// a second call made before the first finishes replaces the list.
		this.queriedSkus = skus;
		try {
			mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
		} catch(Exception e) {
			// Any exception from starting the query is printed and swallowed, and no hook is
			// called from here.
			e.printStackTrace();
		}
	}

	/**
	 * The hooks are no-ops by default; subclasses override the ones they need.
	 */
	protected void onSetupFinished(int resultCode) {}
	
	protected void onQueryInventoryFinished(int resultCode, Inventory inventory) {}

	protected void onPurchaseFinished(int resultCode, Purchase purchase) {}

	public boolean isSetupDone() {
		// Reads the helper's mSetupDone field directly; this returns false once onDestroy has
		// nulled the helper.
		return (mHelper != null && mHelper.mSetupDone);
	}

	public void launchPurchaseFlow(String sku) {
		Log.d(TAG, "Launching purchase flow for " + sku);
		// An empty developer payload is sent with each purchase.
		String payload = "";

		mHelper.launchPurchaseFlow(this, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
		isPurchasing = true;
	}

	protected boolean isPurchasing() {
		return isPurchasing;
	}

	private boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}
	
	/**
	 * Shifts each char up by one code unit, so "ab" becomes "bc"; getDecrementedString does the
	 * reverse shift.
	 */
	private String getIncrementedString(String string) {
		StringBuilder resultBuilder = new StringBuilder();
		for (int i = 0; i < string.length(); i++) {
			resultBuilder.append((char)(string.charAt(i) + 1));
		}
		return resultBuilder.toString();
	}
	
	private String getDecrementedString(String string) {
		StringBuilder resultBuilder = new StringBuilder();
		for(int i = 0; i < string.length(); i++) {
			resultBuilder.append((char)(string.charAt(i) - 1));
		}
		return resultBuilder.toString();
	}
	
	/**
	 * Each int minus 2 is cast to a char, so {67, 68} gives "AB".
	 */
	private String getStringFromNumbers(int[] codes) {
		StringBuilder resultBuilder = new StringBuilder();
		for(int i = 0; i < codes.length; i++) {
			resultBuilder.append((char)(codes[i] - 2));
		}
		return resultBuilder.toString();
	}

	/**
	 * Joins twenty pieces, PART_0 through PART_19 in fixed order, into the string that onCreate
	 * passes to IabHelper as its key. The pieces come from literals, byte arrays read in the
	 * default charset, Base64-decoded text and the three char-shifting helpers, so changing or
	 * reordering any piece changes the key. The method is protected, so a subclass can override
	 * it.
	 */
	protected String getKey() {
	    String PART_0 = getDecrementedString("NJJCJkBOChlriljH");

		String PART_1 = new String(new byte[]{57, 119, 48, 66, 65, 81, 69, 70, 65, 65, 79, 67, 65, 81, 56, 65, 77, 73, 73, 66, 67, 103, 75, 67, 65, 81, 69, 65});
		String PART_2 = "urlLNl74RXqyjvd4KVgjhRmPDrOf96ez3gzw0VjaFY0Ibk0Jw1KMhlKJ";

		int[] part_3 = {76, 118, 122, 112, 110, 86, 124, 85, 45, 121, 123, 85, 124, 122, 115, 83, 83, 92, 119, 108, 82, 122, 100, 84, 81, 99, 100, 83, 84};
		String PART_3 = getStringFromNumbers(part_3);

		String PART_4 = new String(Base64.decode("SG5PUEl1bUxYMEpXc3BY", Base64.DEFAULT));
		String PART_5 = "0ZhZnpaHGJiCdW0n0xaT1mAGv4Gk";
		String PART_6 = getDecrementedString("vbIk85n2Oz5E4S7");
		String PART_7 = "8FI6aPndZVm2bDzJWs4VPv0CR";

		byte[] part_8 = {121, 82, 51, 120, 118, 81, 81, 120, 101, 50, 74, 120, 107};
		String PART_8 = new String(part_8);

		String PART_9 = "YxPr0ZmwMWM7gBFwUecsSbpLNKoii23m8Z0iPpvlsJpw";

		byte[] part_10 = {75, 67, 55, 118, 68, 116, 112, 56, 55, 88, 110, 108, 50, 88, 55, 85, 72, 108, 100, 90, 104, 48, 82, 106};
		String PART_10 = new String(part_10);

		String PART_11 = "NwAohs0vz0";
		String PART_12 = new String(Base64.decode("aUpzRTV2", Base64.DEFAULT));
		String PART_13 = "WDCiyJ+LlAuLnc9m8D1i";
		String PART_14 = getIncrementedString("GYlB");

		int[] part_15 = {49, 74, 57, 113, 87, 101, 83, 75, 121, 74, 112, 92};
		String PART_15 = getStringFromNumbers(part_15);
		String PART_16 = "EGEv07Mn4zoFnHgctLw";

		String PART_17 = new String(Base64.decode("NFdnVVc=", Base64.DEFAULT));
		String PART_18 = getDecrementedString("G3LIqWVM3Z21x");

		int[] part_19 = {124, 103, 115, 121, 75, 70, 67, 83, 67, 68};
		String PART_19 = getStringFromNumbers(part_19);

		return PART_0 + PART_1 +PART_2 + PART_3 + PART_4 + PART_5 + PART_6 + PART_7 + PART_8 + PART_9 + PART_10 + PART_11 + PART_12 + PART_13 + PART_14 + PART_15 + PART_16 + PART_17 + PART_18 + PART_19;
	}
}
