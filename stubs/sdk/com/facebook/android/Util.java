/* Stand-in for the Facebook Android SDK's Util (a sign-in service, not rebuilt here): parses a JSON answer. */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.optString("error"));
		}
		return json;
	}
}
