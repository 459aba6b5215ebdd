/*
 * Stand-in for Google Cloud Messaging's GCMRegistrar (a push service, not rebuilt here).
 * register() makes a registration id and keeps it on the device.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString("regId", "APA91" + UUID.randomUUID().toString().replace("-", "")).commit();
	}
}
