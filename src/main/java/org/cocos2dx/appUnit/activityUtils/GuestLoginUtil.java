/*
 * Logs a guest in on a background thread. It reads the install id from the activity and signs it
 * with the current time and the game id. It sends these in a GET to the account server and passes
 * the returned iggid and access key, or a failure, to the engine through InvokeHelper on the
 * activity's main-thread handler. The singleton keeps the activity it was first made with.
 */
package org.cocos2dx.appUnit.activityUtils;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.InvokeHelper;
import org.json.JSONObject;

/**
 * 游客登录：用本次安装的 id 向账号服务器要 iggid
 */
public class GuestLoginUtil {
	private static GuestLoginUtil instance;
	private AppActivity mActivity;

	/**
	 * The placeholders %1$s to %4$s take the guest id, the key, the m_data signature and the game
	 * id, in that order.
	 */
	public static String IGG_GUEST_LOGIN_URL =
			"http://cgi.vendor.example:9000/public/guest_login?m_guest=%1$s&m_key=%2$s&m_data=%3$s&m_game_id=%4$s&keep_time=2592000";

	private GuestLoginUtil(AppActivity activity) {
		mActivity = activity;
	}

	public static GuestLoginUtil getInstance(AppActivity activity) {
		if (instance == null) {
			instance = new GuestLoginUtil(activity);
		}
		return instance;
	}

	public void requestGuestLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String guestID = mActivity.getAuid();
					// The current time in milliseconds is the key, so each request signs a
					// different guest id + key + game id string.
					String key = String.valueOf(System.currentTimeMillis());
					String tmpData = NetTool.getEncryptionKey(guestID, key, AppActivity.GameId);
					String iggResult = NetTool.getHtml(String.format(IGG_GUEST_LOGIN_URL, guestID, key, tmpData, AppActivity.GameId), "utf-8");
					JSONObject json = new JSONObject(iggResult);
					// Only errCode 0 counts as success. Any other code, or any exception from the
					// request or from parsing the JSON, ends at the failure callback below.
					if (json.getInt("errCode") == 0) {
						JSONObject result = json.getJSONObject("result").getJSONObject("0");
						final String iggId = result.getString("iggid");
						final String password = result.getString("access_key");
						// Callbacks run on the main thread through the activity's handler, not on
						// this worker thread.
						mActivity.handler.post(new Runnable() {
							@Override
							public void run() {
								InvokeHelper.invokeGuestLoginSuccess(iggId, password);
							}
						});
						// Returning here skips the failure post, so each run sends the engine
						// exactly one result.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mActivity.handler.post(new Runnable() {
					@Override
					public void run() {
						InvokeHelper.invokeGuestLoginFailed();
					}
				});
			}
		}).start();
	}
}
