/*
 * Wraps the Google Play billing service, version 3, for one-time "inapp" items. startSetup binds
 * to the service and checks billing support. Once its listener reports success, launchPurchaseFlow
 * opens the store's buy screen, and the activity's result must be handed to handleActivityResult,
 * which checks the signed purchase and calls the listener saved at launch. queryInventoryAsync
 * loads owned purchases and, on request, item details on a worker thread, then delivers an
 * Inventory on the main thread. Both purchase paths accept a purchase only after verifyPurchase
 * checks its RSA signature against the key given to the constructor, and dispose unbinds the
 * service.
 */
package com.belvatec.barnaparichay.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class IabHelper {

	/**
	 * Zero and three are codes returned by the billing service; the negative codes are set by this
	 * helper for failures on its own side of the service call.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Set true only when the connected service answers the support check with OK; it is never
	 * reset here.
	 */
	boolean mSetupDone;

	/**
	 * Application context, so the service binding does not depend on the activity passed in.
	 */
	private final Context mContext;
	/**
	 * Base64 X.509 RSA public key that every purchase signature is checked against.
	 */
	private final String mSignatureBase64;
	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected; every
	 * billing call goes through it, so setup must have connected first.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the purchase in flight; handleActivityResult matches on the
	 * code and clears the listener, so each result is delivered only once.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * The bind intent is resolved first: if no service matches, the listener gets
	 * BILLING_UNAVAILABLE (3) synchronously and nothing is bound.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Runs once the binding completes; it asks whether API 3 inapp billing is
				// supported and passes the outcome, or a RemoteException code, to the listener.
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					result = new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the service reference is dropped; mSetupDone keeps its value.
				mService = null;
			}
		};
		mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbinds once; a second call, or a call after startSetup found no service, does nothing.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
	}

	/**
	 * Asks the service for a buy intent for sku, sending extraData as the developer payload the
	 * purchase will carry. A non-OK code calls the listener at once with a null purchase.
	 * Otherwise the code and listener are saved, and the store's screen is started with
	 * requestCode so that its result reaches act's onActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Returns false, leaving the result to the caller, when the code is not the pending purchase's
	 * or no purchase is pending; otherwise it consumes the result and calls the saved listener
	 * once. The checks run in order: a non-OK result code means cancelled; then the service's
	 * RESPONSE_CODE, where a missing code counts as OK and a null intent as BAD_RESPONSE; then the
	 * signature; then JSON parsing. The purchase is non-null only when all of them pass.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so a repeated result for the same code returns false.
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Runs the blocking service calls on a new thread and posts the outcome to the main looper, so
	 * the listener runs on the main thread. Purchases are loaded first; details for moreSkus are
	 * fetched only when asked for and only if the purchase query returned OK. On any failure the
	 * listener gets a null Inventory.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					int response = queryPurchases(inv);
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inv, moreSkus);
					}
					result = new IabResult(response, "Inventory query finished.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				final Inventory finalInv = result.isSuccess() ? inv : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages through owned items: each call returns one page plus a continuation token, which is
	 * passed to the next call until it comes back null or empty. A non-OK code on any page returns
	 * that code at once.
	 */
	private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < purchaseDataList.size(); i++) {
				// The data and signature lists are paired by index, and an entry whose signature
				// fails is skipped without failing the query.
				if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
					inv.addPurchase(new Purchase(purchaseDataList.get(i)));
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Fetches details only for the ids in skus, not for the owned items; each returned JSON entry
	 * becomes a SkuDetails keyed by its productId.
	 */
	private int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
			inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	// A purchase counts only when its signature verifies against the app's public key.
	private boolean verifyPurchase(String signedData, String signature) {
		// Any exception counts as not verified, including null data or signature, a bad key and
		// malformed Base64; the key is decoded again on every call.
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
