/* Stand-in for the LINE free coins SDK's install receiver (a tracker, not rebuilt here): logs the referrer under its tag. */
package jp.naver.line.freecoins.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LineFreeCoinsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("LineFreeCoins", "referrer " + intent.getStringExtra("referrer"));
	}
}
