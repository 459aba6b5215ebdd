/*
 * Stand-in for the Tapjoy offer-wall SDK's TapjoyConnect (an ad service, not rebuilt here).
 * showOffers() shows a plain dialog naming the connected user in place of the offer wall.
 */
package com.tapjoy;

import android.app.AlertDialog;
import android.content.Context;

public class TapjoyConnect {
	private static TapjoyConnect instance;
	private final Context context;
	private String userId;

	private TapjoyConnect(Context context) {
		this.context = context;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public void showOffers() {
		new AlertDialog.Builder(context).setTitle("Offers").setMessage("Offer wall for user " + userId).show();
	}
}
