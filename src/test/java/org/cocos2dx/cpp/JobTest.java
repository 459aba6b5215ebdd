package org.cocos2dx.cpp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.appUnit.activityUtils.AdxUtil;
import org.cocos2dx.appUnit.activityUtils.FacebookLoginUtil;
import org.cocos2dx.appUnit.activityUtils.GoogleLoginUtil;
import org.cocos2dx.appUnit.activityUtils.GuestLoginUtil;
import org.cocos2dx.appUnit.activityUtils.KeyBoardUtil;
import org.cocos2dx.appUnit.activityUtils.TapjoyHelper;
import org.cocos2dx.appUnit.activityUtils.UrlUtil;
import org.cocos2dx.appUnit.activityUtils.WebviewDialog;
import org.cocos2dx.appUnit.v3.BillingManager;
import org.cocos2dx.appUnit.v3.Pay_V3_Util;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Starts AppActivity with the servers stand-in, as the program does, and forgets the singletons after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;
	protected String server;

	@Before
	public void start() throws Exception {
		server = GameServers.start();
		System.setProperty("http.proxyPort", server.substring(server.lastIndexOf(':') + 1));
		GameServers.REQUESTS.clear();
		ShadowInvokeHelper.reset();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		InvokeHelper.setGameId("7");
	}

	@After
	public void forgetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { GuestLoginUtil.class, FacebookLoginUtil.class, GoogleLoginUtil.class, KeyBoardUtil.class,
				UrlUtil.class, WebviewDialog.class, AdxUtil.class, TapjoyHelper.class, Pay_V3_Util.class, BillingManager.class }) {
			forget(c);
		}
	}

	protected static void forget(Class<?> singleton) throws Exception {
		Field field = singleton.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Destroys the activity and starts a new one, as the system does when it recreates it. */
	protected void recreate() {
		controller.destroy();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	/** The activity that a dialog was made on. */
	protected static Context activityOf(Dialog dialog) {
		return ((ContextWrapper) dialog.getContext()).getBaseContext();
	}

	/** Sends the app's requests to a closed port, as when the network is down, until the next test starts. */
	protected static void networkDown() {
		System.setProperty("http.proxyPort", "1");
	}

	protected void addAccount(String type, String name) {
		shadowOf(AccountManager.get(activity)).addAccount(new Account(name, type));
	}

	/** The engine calls received once the work has settled, those whose text starts with prefix. */
	protected static List<String> calls(String prefix) throws InterruptedException {
		return startingWith(ShadowInvokeHelper.CALLS, prefix);
	}

	/** The requests to the servers stand-in once the work has settled, those to path. */
	protected static List<String> requests(String path) throws InterruptedException {
		return startingWith(GameServers.REQUESTS, path + " ");
	}

	private static List<String> startingWith(List<String> lines, String prefix) throws InterruptedException {
		ShadowInvokeHelper.settle();
		List<String> found = new ArrayList<String>();
		for (String line : new ArrayList<String>(lines)) {
			if (line.startsWith(prefix)) {
				found.add(line);
			}
		}
		return found;
	}
}
