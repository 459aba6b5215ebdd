/*
 * Stand-in for the game's C++ side (the cocos2d-x engine and the game, not rebuilt here).
 * A Robolectric shadow of InvokeHelper, listed in robolectric.properties: it receives every native
 * method, prints each call, keeps it in CALLS for the tests (reset() clears them) and answers
 * invokeGetIggId with the iggId of the last login success it received.
 */
package org.cocos2dx.cpp;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@Implements(InvokeHelper.class)
public class ShadowInvokeHelper {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
	private static String lastIggId = "";

	private static void call(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			line.append(i > 0 ? ", " : "").append(args[i]);
		}
		System.out.println("engine <- " + line.append(')'));
		CALLS.add(line.toString());
	}

	private static void login(String name, String iggId, Object... args) {
		lastIggId = iggId;
		call(name, args);
	}

	/** Forgets the calls and the last login, before each test. */
	public static void reset() {
		CALLS.clear();
		lastIggId = "";
	}

	/**
	 * Runs the main looper until the work that a call started has settled: no task left on the
	 * looper and no worker thread running, for a few checks in a row (ten seconds at most).
	 */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				String name = t.getName();
				Thread.State state = t.getState();
				busy |= (name.startsWith("Thread-") || name.startsWith("AsyncTask"))
						&& (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED);
			}
			quiet = busy ? 0 : quiet + 1;
		}
	}

	@Implementation
	protected static void initJVM() {
		call("initJVM");
	}

	@Implementation
	protected static void invokeKeyBoardRespone(String string) {
		call("invokeKeyBoardRespone", string);
	}

	@Implementation
	protected static void invokeGoogleLoginFailed() {
		call("invokeGoogleLoginFailed");
	}

	@Implementation
	protected static void invokeFacebookLoginSuccess(String iggId, String openId, String nickName) {
		login("invokeFacebookLoginSuccess", iggId, iggId, openId, nickName);
	}

	@Implementation
	protected static void invokeFacebookLoginFailed() {
		call("invokeFacebookLoginFailed");
	}

	@Implementation
	protected static void invokeGuestLoginSuccess(String iggId, String password) {
		login("invokeGuestLoginSuccess", iggId, iggId, password);
	}

	@Implementation
	protected static void invokeGuestLoginFailed() {
		call("invokeGuestLoginFailed");
	}

	@Implementation
	protected static void invokeGoogleLoginSuccess(String iggId, String openId, String nickName) {
		login("invokeGoogleLoginSuccess", iggId, iggId, openId, nickName);
	}

	@Implementation
	protected static void invokeGoogleLoginSuccessByAccount(String iggId, String openId, String nickName) {
		login("invokeGoogleLoginSuccessByAccount", iggId, iggId, openId, nickName);
	}

	@Implementation
	protected static void invokeGoogleBindingSuccess(String iggId, String openId, String nickName) {
		call("invokeGoogleBindingSuccess", iggId, openId, nickName);
	}

	@Implementation
	protected static void invokeGoogleBindingFailed() {
		call("invokeGoogleBindingFailed");
	}

	@Implementation
	protected static void invokeGooglePayResult(String data, int state) {
		call("invokeGooglePayResult", data, state);
	}

	@Implementation
	protected static void invokeDonwloadImgOver(String path, String url, String tag, boolean isLoadOK) {
		call("invokeDonwloadImgOver", path, url, tag, isLoadOK);
	}

	@Implementation
	protected static String invokeGetIggId() {
		call("invokeGetIggId");
		return lastIggId;
	}

	@Implementation
	protected static void inviteFacebookResult(int resultCode) {
		call("inviteFacebookResult", resultCode);
	}

	@Implementation
	protected static void invokeUsername(String username) {
		call("invokeUsername", username);
	}
}
