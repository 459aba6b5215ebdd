/*
 * Stand-in for Google Play services' GoogleAuthUtil (a sign-in service, not rebuilt here).
 * Gives a token for a Google account on the device, the same each time for the same account,
 * and GoogleAuthException for an account that isn't there.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;

public final class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				return "ya29." + Base64.encodeToString(accountName.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
			}
		}
		throw new GoogleAuthException("BadUsername");
	}

	public static void invalidateToken(Context context, String token) {
	}
}
