/*
 * Stand-in for the Facebook Android SDK's Facebook class (a sign-in service, not rebuilt here).
 * authorize() signs in the Facebook account on the device (AccountManager type
 * com.facebook.auth.login) and is cancelled when there is none.
 */
package com.facebook.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

public class Facebook {
	static final String ACCOUNT_TYPE = "com.facebook.auth.login";
	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0) {
			listener.onCancel();
			return;
		}
		accessToken = Base64.encodeToString(accounts[0].name.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** The account name that a token of authorize() was made for. */
	static String accountOf(String token) {
		return new String(Base64.decode(token, Base64.URL_SAFE));
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
