/*
 * Wraps the Tapjoy offer wall. initTapjoyHelper connects with the app id and secret, sets the user
 * id and only then creates the instance. So getInstance returns null until that call, and
 * makeOffer can only be reached after it.
 */
package org.cocos2dx.appUnit.activityUtils;

import android.app.Activity;

import com.tapjoy.TapjoyConnect;

/**
 * Tapjoy 积分墙，initTapjoyHelper 连接之前 getInstance 返回 null
 */
public class TapjoyHelper {
	private static final String APP_ID = "YOUR_TAPJOY_APP_ID";
	private static final String SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";
	private static TapjoyHelper instance;

	public static TapjoyHelper getInstance() {
		return instance;
	}

	public static void initTapjoyHelper(Activity activity, String iggId) {
		TapjoyConnect.requestTapjoyConnect(activity, APP_ID, SECRET_KEY);
		TapjoyConnect.getTapjoyConnectInstance().setUserID(iggId);
		instance = new TapjoyHelper();
	}

	public void makeOffer() {
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
}
