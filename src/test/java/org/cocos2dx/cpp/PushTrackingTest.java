/*
 * Checks the engine calls that report to the push and tracking servers and that share text. The
 * push token is sent again only when the iggId changes, and the ad channel is reported once, with
 * preferences recording what was sent. Sign-up is tracked once per install, and the
 * install-referrer broadcast reaches the trackers. Invites start a share intent, and the Tapjoy
 * offer wall appears as a dialog.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.cocos2dx.appUnit.activityUtils.PreferencesUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTrackingTest extends JobTest {
	@Test
	public void pushTokenIsSentOncePerChange() throws Exception {
		InvokeHelper.registerPushToken();
		// Settling lets the registration finish before its id is read.
		ShadowInvokeHelper.settle();
		String regId = GCMRegistrar.getRegistrationId(activity);
		assertFalse(regId.isEmpty());

		InvokeHelper.sendPushTokenToTechnology("123");
		ShadowInvokeHelper.settle();
		// A second call with the same iggId sends nothing.
		InvokeHelper.sendPushTokenToTechnology("123");
		assertEquals("[/gcm/register.php {regId=" + regId + ", iggId=123}]", requests("/gcm/register.php").toString());
		// The stored iggId matches the one sent. A different one, 124, causes a second request.
		assertEquals("123", PreferencesUtils.getString(activity, "GCM_PUSH_TOKEN_IGGID"));
		InvokeHelper.sendPushTokenToTechnology("124");
		assertEquals(2, requests("/gcm/register.php").size());
	}

	@Test
	public void signUpIsTrackedOncePerInstall() throws Exception {
		InvokeHelper.PostAdxInfo("Sign_Up", "");
		// The second Sign_Up produces no second log entry, and the logged data begins with the
		// install id from getAuid.
		InvokeHelper.PostAdxInfo("Sign_Up", "");
		ShadowInvokeHelper.settle();
		assertEquals(1, ShadowLog.getLogsForTag("AdXConnect").size());
		assertTrue(ShadowLog.getLogsForTag("AdXConnect").get(0).msg.startsWith("event Sign_Up data " + activity.getAuid()));
	}

	@Test
	public void referrerReachesTrackersAndChannelIsReportedOnce() throws Exception {
		InvokeHelper.sendPushTokenToTechnology("300");
		// Before a referrer arrives, no channel is reported.
		assertEquals(0, requests("/adlog.php").size());

		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
		ShadowInvokeHelper.settle();
		assertEquals("referrer utm_source=ads", ShadowLog.getLogsForTag("LineFreeCoins").get(0).msg);
		InvokeHelper.sendPushTokenToTechnology("300");
		// g_id 7 comes from setGameId in JobTest.start; the channel is the referrer text and the
		// userid is the iggId.
		assertEquals("[/adlog.php {g_id=7, channel=utm_source=ads, userid=300}]", requests("/adlog.php").toString());
		assertTrue(PreferencesUtils.getBoolean(activity, "ADX_REPORT"));
		// Once ADX_REPORT is set, a new iggId does not report the channel again.
		InvokeHelper.sendPushTokenToTechnology("301");
		assertEquals(1, requests("/adlog.php").size());
	}

	@Test
	public void invitesShareTheText() throws Exception {
		InvokeHelper.inviteFriend("Join", "Play with me");
		assertShared("Play with me");
		InvokeHelper.inviteFacebookFriend("Join", "Play on Facebook");
		assertShared("Play on Facebook");
	}

	private void assertShared(String text) throws Exception {
		ShadowInvokeHelper.settle();
		// Invites start an activity whose EXTRA_INTENT is the ACTION_SEND intent carrying the
		// text.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void offerWallIsShownForTheUser() throws Exception {
		InvokeHelper.makeTapJoyOffer("555");
		ShadowInvokeHelper.settle();
		AlertDialog offers = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offers.isShowing());
		// The offer dialog's message ends with the user id given to makeTapJoyOffer.
		assertTrue(shadowOf(offers).getMessage().toString().endsWith("555"));
	}
}
