/*
 * Robolectric tests that starting the activity registers it with InvokeHelper, that Google login
 * failures reach the engine, and that a purchase after destroy still shows a toast.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.appUnit.activityUtils.GoogleLoginUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends JobTest {
	@Test
	public void startJoinsTheEngineAndRoutesResults() throws Exception {
		assertSame(activity, InvokeHelper.instance);
		assertEquals(1, calls("initJVM()").size());

		// One failure must be recorded before any activity result arrives.
		InvokeHelper.requestGoogleLoginByAccount("nobody@example.com");
		assertEquals(1, calls("invokeGoogleLoginFailed").size());
		// A cancelled auth-recovery result must add a second failure.
		activity.onActivityResult(GoogleLoginUtil.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR, Activity.RESULT_CANCELED, new Intent());
		assertEquals(2, calls("invokeGoogleLoginFailed").size());
	}

	@Test
	public void destroyDisposesBilling() throws Exception {
		InvokeHelper.queryUnpurchaseProducts(new String[] { "gem" }, 5);
		// settle() idles the main looper until no worker thread runs for three checks in a row
		// (ten seconds at most), so the query's work ends before teardown.
		ShadowInvokeHelper.settle();
		controller.pause().stop().destroy();
		InvokeHelper.BuyProduct("gem", 5);
		ShadowInvokeHelper.settle();
		// Buying after destroy must still end in this toast.
		assertTrue(ShadowToast.showedToast("Purchase completed. unsupport."));
	}
}
