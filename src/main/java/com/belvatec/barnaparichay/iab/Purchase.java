/*
 * Parses one purchase's JSON: productId is required, so a missing one throws JSONException, while
 * developerPayload becomes an empty string when it is absent.
 */
package com.belvatec.barnaparichay.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
