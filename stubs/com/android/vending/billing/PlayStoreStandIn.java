// Stands in for the Play Store's billing service: it answers the details of the products it is
// stocked with, has sold nothing (no purchases) and takes no payment (every buy answers
// BILLING_UNAVAILABLE without an intent), so every purchase ends unpaid.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreStandIn extends IInAppBillingService.Stub {

	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;

	private final Map<String, String> products = new LinkedHashMap<>();

	public void stock(String id, String title, String description, String price) {
		// The stocked details hold only id, type, price, title and description; the Play Store's
		// also carry fields such as price_amount_micros and price_currency_code, which are missing
		// here.
		Map<String, String> product = new LinkedHashMap<>();
		product.put("productId", id);
		product.put("type", "inapp");
		product.put("price", price);
		product.put("title", title);
		product.put("description", description);
		products.put(id, new JSONObject(product).toString());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (products.containsKey(id)) {
				details.add(products.get(id));
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}
}
