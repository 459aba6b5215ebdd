/*
 * Stand-in for the maker's invite SDK (not rebuilt here): starts a share of the invite text.
 */
package com.igg.sdk.invite;

import android.app.Activity;
import android.content.Intent;

import java.util.Locale;

public final class InviteManager {
	public static void invite(Activity activity, Locale locale, String title, String content) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(send, title));
	}

	public static void inviteFacebook(Activity activity, Locale locale, String title, String content) {
		invite(activity, locale, title, content);
	}
}
