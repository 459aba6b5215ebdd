/*
 * Checks guest, Facebook and Google sign-in and Google binding, using accounts added to the shadow
 * AccountManager and the test servers. It checks that guest login returns the same account for one
 * install and that the Facebook token is kept in preferences. It also checks that one Google
 * account is used directly while several bring up a chooser, that unreachable servers make each
 * path fail, and how binding answers a new, repeated or unknown key.
 */
package org.cocos2dx.cpp;

import android.accounts.AccountManager;
import android.app.AlertDialog;

import org.cocos2dx.appUnit.activityUtils.FacebookLoginUtil;
import org.cocos2dx.appUnit.activityUtils.PreferencesUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends JobTest {
	@Test
	public void guestLoginKeepsTheAccountOfThisInstall() throws Exception {
		InvokeHelper.RequestGuestLogin();
		// Both logins use the same install id, and both success calls carry identical arguments.
		InvokeHelper.RequestGuestLogin();
		assertEquals(2, calls("invokeGuestLoginSuccess").size());
		assertEquals(calls("invokeGuestLoginSuccess").get(0), calls("invokeGuestLoginSuccess").get(1));
	}

	@Test
	public void facebookLoginNeedsAnAccountAndKeepsTheToken() throws Exception {
		InvokeHelper.RequestFacebookLogin();
		// With no Facebook account, the login fails.
		assertEquals(1, calls("invokeFacebookLoginFailed").size());

		addAccount("com.facebook.auth.login", "Ann Lee");
		InvokeHelper.RequestFacebookLogin();
		assertEquals(1, calls("invokeFacebookLoginSuccess(1").size());
		// Only the first word of the account name reaches invokeUsername.
		assertEquals("[invokeUsername(Ann)]", calls("invokeUsername").toString());
		// The access token is stored under fb_access_token.
		assertFalse(PreferencesUtils.getString(activity, "fb_access_token").isEmpty());

		// With the singleton forgotten and the account removed, login still succeeds with the same
		// arguments, using the stored token.
		forget(FacebookLoginUtil.class);
		shadowOf(AccountManager.get(activity)).removeAllAccounts();
		InvokeHelper.RequestFacebookLogin();
		assertEquals(calls("invokeFacebookLoginSuccess").get(0), calls("invokeFacebookLoginSuccess").get(1));
	}

	@Test
	public void googleLoginUsesTheOneAccountOrTheChosenOne() throws Exception {
		InvokeHelper.RequestGoogleLogin();
		// With no Google account, the login fails.
		assertEquals(1, calls("invokeGoogleLoginFailed").size());

		addAccount("com.google", "one@gmail.com");
		// A single account is used without a chooser.
		InvokeHelper.RequestGoogleLogin();
		assertEquals(1, calls("invokeGoogleLoginSuccess(1").size());

		addAccount("com.google", "two@gmail.com");
		InvokeHelper.RequestGoogleLogin();
		ShadowInvokeHelper.settle();
		// With two accounts, a chooser appears; picking the second account gives a different
		// success.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select a Google account", shadowOf(chooser).getTitle().toString());
		shadowOf(chooser).clickOnItem(1);
		assertEquals(2, calls("invokeGoogleLoginSuccess(1").size());
		assertFalse(calls("invokeGoogleLoginSuccess").get(0).equals(calls("invokeGoogleLoginSuccess").get(1)));
		// Account names are joined with a vertical bar, in the order they were added.
		assertEquals("one@gmail.com|two@gmail.com", InvokeHelper.getGoogleAccounts());
		InvokeHelper.RequestGoogleLogin();
		ShadowInvokeHelper.settle();
		// Cancelling the chooser counts as a failure.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals(2, calls("invokeGoogleLoginFailed").size());

		InvokeHelper.RequestGoogleBinding();
		ShadowInvokeHelper.settle();
		// Binding uses the same chooser, and choosing the first account succeeds.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, calls("invokeGoogleBindingSuccess(1").size());

		// After recreation, the chooser must be built on the new activity.
		recreate();
		addAccount("com.google", "one@gmail.com");
		addAccount("com.google", "two@gmail.com");
		InvokeHelper.RequestGoogleLogin();
		ShadowInvokeHelper.settle();
		assertEquals(activity, activityOf(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void signInFailsWhenTheServersCannotBeReached() throws Exception {
		addAccount("com.google", "one@gmail.com");
		addAccount("com.facebook.auth.login", "Ann Lee");
		// networkDown points the HTTP proxy at a closed port, so every sign-in request fails to
		// connect.
		networkDown();
		InvokeHelper.RequestGoogleLogin();
		assertEquals(1, calls("invokeGoogleLoginFailed").size());
		InvokeHelper.requestGoogleBindingByAccount("one@gmail.com", "key");
		assertEquals(1, calls("invokeGoogleBindingFailed").size());
		InvokeHelper.RequestFacebookLogin();
		assertEquals(1, calls("invokeFacebookLoginFailed").size());
	}

	@Test
	public void loginAndBindingByAccount() throws Exception {
		addAccount("com.google", "three@gmail.com");
		InvokeHelper.requestGoogleLoginByAccount("three@gmail.com");
		assertEquals(1, calls("invokeGoogleLoginSuccessByAccount(1").size());
		// An account that is not on the device fails.
		InvokeHelper.requestGoogleLoginByAccount("absent@gmail.com");
		assertEquals(1, calls("invokeGoogleLoginFailed").size());

		InvokeHelper.RequestGuestLogin();
		// The regex keeps the text after the last comma and space, up to the closing parenthesis.
		// For invokeGuestLoginSuccess(id, key), it gives key, the guest's access key.
		String guestKey = calls("invokeGuestLoginSuccess").get(0).replaceAll(".*, (.*)\\)", "$1");
		addAccount("com.google", "four@gmail.com");
		// A key that no guest holds is refused.
		InvokeHelper.requestGoogleBindingByAccount("four@gmail.com", "unknown-key");
		assertEquals(1, calls("invokeGoogleBindingFailed").size());
		InvokeHelper.requestGoogleBindingByAccount("four@gmail.com", guestKey);
		// The first binding with the guest's key reports success in all three arguments.
		assertEquals("[invokeGoogleBindingSuccess(success, success, success)]", calls("invokeGoogleBindingSuccess").toString());
		InvokeHelper.requestGoogleBindingByAccount("four@gmail.com", guestKey);
		// Binding the same account again reports binded.
		assertEquals(1, calls("invokeGoogleBindingSuccess(binded, binded, binded)").size());
		InvokeHelper.requestGoogleBindingByAccount("three@gmail.com", guestKey);
		// Another account bound with the same guest key also gets binded.
		assertEquals(2, calls("invokeGoogleBindingSuccess(binded, binded, binded)").size());
	}
}
