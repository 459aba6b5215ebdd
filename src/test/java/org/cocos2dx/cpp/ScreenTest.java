/*
 * Checks the engine calls that open pages, dialogs and the keyboard, download files, read device
 * values and show the quit dialog. Dialog checks settle the posted work before looking at the
 * latest dialog. Several tests recreate the activity to check that the next dialog is built on the
 * new activity.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.igg.android.godsrush_en.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.cocos2dx.appUnit.v3.Pay_V3_Util;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenTest extends JobTest {
	@Test
	public void setGameIdSetsThePayUrl() {
		InvokeHelper.setGameId("42");
		assertEquals("42", AppActivity.GameId);
		// setGameId also appends the id to the pay URL, which here ends in gameid=42.
		assertTrue(Pay_V3_Util.IGG_PAY_URL.endsWith("gameid=42"));
	}

	@Test
	public void loadUrlOpensBrowserStoreOrWebView() throws Exception {
		// Type 0 opens the url in a view intent.
		InvokeHelper.LoadURL(0, "", "http://example.com/news");
		assertEquals("http://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
		// Type 2 ignores the url and opens the store page, whose data ends with id= followed by
		// the package name.
		InvokeHelper.LoadURL(2, "", "");
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));

		// Type 1 shows the web view dialog with the given title and url.
		InvokeHelper.LoadURL(1, "Notice", "http://example.com/notice");
		ShadowInvokeHelper.settle();
		Dialog web = ShadowDialog.getLatestDialog();
		assertTrue(web.isShowing());
		assertEquals("Notice", ((TextView) web.findViewById(R.id.titleText)).getText().toString());
		assertEquals("http://example.com/notice", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		InvokeHelper.closeWebView();
		ShadowInvokeHelper.settle();
		assertFalse(web.isShowing());

		// The HTML variant reuses the same dialog object, so web is shown again and holds the
		// loaded data.
		InvokeHelper.loadWebViewWithHtmlContent(600, 680, "Rules", "<p>rules</p>");
		ShadowInvokeHelper.settle();
		assertTrue(web.isShowing());
		assertEquals("<p>rules</p>", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data);
		// The dialog's own close button hides it without going through the engine.
		web.findViewById(R.id.btn_close).performClick();
		assertFalse(web.isShowing());

		// After recreation, the web view dialog must be built on the new activity.
		recreate();
		InvokeHelper.LoadURL(1, "Notice", "http://example.com/notice");
		ShadowInvokeHelper.settle();
		assertEquals(activity, activityOf(ShadowDialog.getLatestDialog()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void keyboardSendsTheTypedText() throws Exception {
		InvokeHelper.showKeyBoard();
		ShadowInvokeHelper.settle();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText("hello");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[invokeKeyBoardRespone(hello)]", calls("invokeKeyBoardRespone").toString());

		// KeyBoardUtil rebuilds its instance for the new activity, so the next dialog uses that
		// activity.
		recreate();
		InvokeHelper.showKeyBoard();
		ShadowInvokeHelper.settle();
		assertEquals(activity, activityOf(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void downloadSavesTheFileOrSaysItFailed() throws Exception {
		// Any URL answering 200 works as an image. This endpoint's short JSON body becomes the
		// file contents.
		String url = server + "/adlog.php?g_id=1&userid=2&channel=3";
		// The img folder does not exist yet, so the download has to create the parent folders.
		File file = new File(InvokeHelper.getExternalWritePath(), "img/a.png");
		InvokeHelper.downLoadImg(url, file.getPath(), "t1");
		assertEquals("[invokeDonwloadImgOver(" + file.getPath() + ", " + url + ", t1, true)]", calls("invokeDonwloadImgOver").toString());
		assertEquals("{\"error_no\":0}", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// A path the server does not serve fails, and the callback ends with the tag and false.
		InvokeHelper.downLoadImg(server + "/missing.png", file.getPath(), "t2");
		assertTrue(calls("invokeDonwloadImgOver").get(1).endsWith("t2, false)"));
	}

	@Test
	public void deviceValues() throws Exception {
		// The arguments are the path, 1000 total blocks, 600 free blocks and 512 available blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 512);
		// Only available blocks count: 512 blocks × 4096 bytes = 2097152 bytes, reported in
		// megabytes as 2.
		assertEquals(512L * 4096 / 1024 / 1024, InvokeHelper.GetRemainSpace());
		assertEquals(Locale.getDefault().getLanguage(), InvokeHelper.getLanguage());
		assertTrue(InvokeHelper.getDeviceInfo().startsWith("model:"));
		assertTrue(new File(InvokeHelper.getExternalWritePath()).isDirectory());

		InvokeHelper.copyToClipboard("code-123");
		ShadowInvokeHelper.settle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// setWifiEnabled switches the WifiManager state both ways.
		InvokeHelper.setWifiEnabled(false);
		assertFalse(wifi.isWifiEnabled());
		InvokeHelper.setWifiEnabled(true);
		assertTrue(wifi.isWifiEnabled());
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// isWifiNet becomes true once a connected Wi-Fi network info is registered.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(InvokeHelper.isWifiNet());
	}

	@Test
	public void finishPopViewCancelsOrFinishes() throws Exception {
		InvokeHelper.showFinishPopView("Quit?", "Yes", "No");
		ShadowInvokeHelper.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertEquals("Quit?", message.getText().toString());
		// The message is expected to be centered.
		assertEquals(Gravity.CENTER, message.getGravity());
		// The negative button dismisses the dialog and leaves the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowInvokeHelper.settle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		InvokeHelper.showFinishPopView("Quit?", "Yes", "No");
		ShadowInvokeHelper.settle();
		// The positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowInvokeHelper.settle();
		assertTrue(activity.isFinishing());
	}
}
