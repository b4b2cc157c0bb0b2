/*
 * Holds one SKU detail record parsed from the store's JSON, plus a yen price that BillingManager
 * sets afterwards.
 */
package com.telletor.android.common.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金用クラス.
 * 
 */
public class ProductInfo {
	String sku;
	String localizedPrice;
	int priceValJP;
	String title;
	String description;
	String sourceJson;

	public ProductInfo(String json) throws JSONException {
		// If any of the four keys is missing, getString throws JSONException, so no partial object
		// is built.
		JSONObject jo = new JSONObject(json);
		sku = jo.getString("productId");
		localizedPrice = jo.getString("price");
		title = jo.getString("title");
		description = jo.getString("description");
		sourceJson = json;
	}

	public int getPrice() {
		return priceValJP;
	}

	public void setPrice(int val) {
		priceValJP = val;
	}

	public String getLocalizedPrice() {
		return localizedPrice;
	}

	public String getSku() {
		return sku;
	}

	public String getJson() {
		return sourceJson;
	}
}
