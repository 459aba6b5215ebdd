/*
 * Stand-in for the AdX tracking SDK's AdXConnect (a tracker, not rebuilt here).
 * Events are written to the log under the tag AdXConnect; getAdXReferral returns the install
 * referrer that AdXAppTracker kept.
 */
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public final class AdXConnect {
	static final String PREFS = "AdXTracker";

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
		Log.i("AdXConnect", "event " + event + " data " + data + " currency " + currency);
	}

	public static String getAdXReferral(Context context, int timeoutSeconds) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("referrer", "");
	}
}
