/*
 * Provides static accessors over one private preferences file named game_prefs, fetched again on
 * each call. Missing keys read as an empty string, false or 0. Each write uses commit, which
 * writes synchronously, so the value is stored when put returns.
 */
package org.cocos2dx.appUnit.activityUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写应用的 SharedPreferences
 */
public class PreferencesUtils {
	private static final String NAME = "game_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		// Callers such as getAuid treat this empty default as nothing stored yet.
		return prefs(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static long getLong(Context context, String key) {
		return prefs(context).getLong(key, 0);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}
}
