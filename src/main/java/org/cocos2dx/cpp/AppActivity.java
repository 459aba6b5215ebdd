/*
 * Main activity that loads the native cocos2dcpp library and registers itself with InvokeHelper on
 * creation. It exposes what the engine calls: the per-install id, clipboard copy, a quit dialog
 * and GCM registration. It forwards activity results to billing and to Facebook and Google
 * sign-in, and shuts billing down when destroyed. The helpers share its main-thread handler for
 * posting engine callbacks and UI work.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.util.UUID;

import org.cocos2dx.appUnit.activityUtils.FacebookLoginUtil;
import org.cocos2dx.appUnit.activityUtils.GoogleLoginUtil;
import org.cocos2dx.appUnit.activityUtils.PreferencesUtils;
import org.cocos2dx.appUnit.v3.BillingManager;

/**
 * 游戏的启动 Activity，c++ 通过 InvokeHelper 调用它
 */
public class AppActivity extends Activity {

	/**
	 * Game id placed in the guest login URL and signature; InvokeHelper.setGameId assigns it.
	 */
	public static String GameId = "";

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Static context for code without an activity reference, such as Caches. It is set in
	 * onCreate, so it holds the most recently created activity.
	 */
	private static Context sContext;

	/**
	 * Handler on the main looper. Worker threads in the helpers post engine callbacks and dialogs
	 * through it.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());

	static {
		// The native library is loaded once, when the class is first initialised, before any
		// activity method runs.
		System.loadLibrary("cocos2dcpp");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both static references are set before initJVM, replacing those of any earlier activity.
		sContext = this;
		InvokeHelper.instance = this;
		InvokeHelper.initJVM();
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * 本次安装的唯一 id，第一次调用时生成并保存
	 */
	public synchronized String getAuid() {
		// The method is synchronized so that two first calls at once cannot each generate and
		// store a different UUID. An empty stored value means no id has been made yet.
		String auid = PreferencesUtils.getString(this, "AUID");
		if (auid.length() == 0) {
			auid = UUID.randomUUID().toString();
			PreferencesUtils.putString(this, "AUID", auid);
		}
		return auid;
	}

	public void copyToClipboard(final String str) {
		// The clipboard is set on the UI thread, so this method returns before the copy happens.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("text", str));
			}
		});
	}

	/**
	 * Builds and shows the dialog at once. The positive button finishes the activity, and the
	 * negative one only dismisses the dialog.
	 */
	public Dialog onCreateDialog(String title, String okBtn, String cancelBtn) {
		Dialog dlg = new AlertDialog.Builder(this)
				.setMessage(title)
				.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		dlg.show();
		return dlg;
	}

	public void initGCM() {
		// Registers only when the stored registration id is empty.
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, SENDER_ID);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Billing and Facebook receive every result. Google sign-in receives only its
		// auth-recovery request code.
		BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data);
		FacebookLoginUtil.getInstance(this).authorizeCallback(requestCode, resultCode, data);
		if (requestCode == GoogleLoginUtil.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {
			GoogleLoginUtil.getInstance(this).handleAuthorizeResult(resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Billing is released before the superclass tears down the activity.
		BillingManager.getInstance().onDestroy();
		super.onDestroy();
	}
}
