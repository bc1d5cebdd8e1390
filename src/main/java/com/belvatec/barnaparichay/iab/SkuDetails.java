/*
 * Parses one item-details JSON entry from the billing service. productId is required and a missing
 * one throws JSONException; price, title and description are optional and become empty strings
 * when absent.
 */
package com.belvatec.barnaparichay.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

	private final String mSku;
	private final String mPrice;
	private final String mTitle;
	private final String mDescription;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.getString("productId");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
