/*
 * Opens links either in another app through an ACTION_VIEW intent or in the WebviewDialog, and can
 * hide that dialog. showURL posts its work to the main-thread handler, while openUrl starts the
 * intent on the calling thread. Like the keyboard helper, the singleton is rebuilt when a
 * different activity is passed.
 */
package org.cocos2dx.appUnit.activityUtils;

import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.cpp.AppActivity;

/**
 * 用浏览器或 WebviewDialog 打开网址
 */
public class UrlUtil {
	private static UrlUtil instance;
	private AppActivity mActivity;

	private UrlUtil(AppActivity activity) {
		mActivity = activity;
	}

	public static UrlUtil getInstance(AppActivity activity) {
		if (instance == null || instance.mActivity != activity) {
			instance = new UrlUtil(activity);
		}
		return instance;
	}

	public void openUrl(String url) {
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void showURL(int type, final String title, final String url) {
		mActivity.handler.post(new Runnable() {
			@Override
			public void run() {
				// The dialog is fetched for this helper's activity and given its title and url
				// before being shown.
				WebviewDialog dialog = WebviewDialog.getInstance(mActivity);
				dialog.setTitleValue(title);
				dialog.setUrl(url);
				dialog.show();
			}
		});
	}

	public void closeWebView() {
		WebviewDialog.getInstance(mActivity).hide();
	}
}
