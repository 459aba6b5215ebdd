/* Stand-in for the in-app billing helper's Purchase (Google Play billing, not rebuilt here). */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String sku;
	private final String originalJson;
	private final String signature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
