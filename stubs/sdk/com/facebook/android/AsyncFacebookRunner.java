/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner (a sign-in service, not rebuilt here).
 * Answers the graph path "me" off the UI thread with the signed-in account's id, first_name and name.
 */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (!"me".equals(graphPath) || !facebook.isSessionValid()) {
						throw new FacebookError("unsupported request: " + graphPath);
					}
					String name = Facebook.accountOf(facebook.getAccessToken());
					JSONObject me = new JSONObject();
					me.put("id", String.valueOf(name.hashCode() & 0x7fffffff));
					me.put("first_name", name.split(" ")[0]);
					me.put("name", name);
					listener.onComplete(me.toString(), null);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
				} catch (Exception e) {
					listener.onFacebookError(new FacebookError(e.toString()), null);
				}
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
