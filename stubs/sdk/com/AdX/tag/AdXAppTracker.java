/* Stand-in for the AdX tracking SDK's install receiver (a tracker, not rebuilt here): keeps the install referrer. */
package com.AdX.tag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdXAppTracker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			context.getSharedPreferences(AdXConnect.PREFS, Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
		}
	}
}
