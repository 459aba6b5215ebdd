/*
 * Reports analytics events to the AdX tracking library through one shared instance, posting each
 * report through the activity's handler instead of calling the library on the caller's thread.
 */
package org.cocos2dx.appUnit.activityUtils;

import com.AdX.tag.AdXConnect;

import org.cocos2dx.cpp.AppActivity;

public class AdxUtil {
	private static AdxUtil instance;
	private AppActivity mActivity;
	
	private AdxUtil(AppActivity activity){
		mActivity = activity;
	}
	
	/**
	 * Only the activity from the first call is kept; activities passed on later calls are ignored.
	 */
	public static AdxUtil getInstance(AppActivity activity) {
		if (instance == null) {
			instance = new AdxUtil(activity);
		}
		return instance;
	}
	
	public void postAdxInfo(final String event, final String value){

		mActivity.handler.post(new Runnable() {
			@Override
			public void run() {				
				AdXConnect.getAdXConnectEventInstance(mActivity.getApplicationContext(), event,value,"");
			}
		});
	}
	
	
}
