/*
 * Stand-in for the game's C++ side, part two: the start command (the engine is not rebuilt here).
 * It starts the servers stand-in, launches AppActivity under Robolectric and reads lines from
 * standard input, each an InvokeHelper call ("setGameId 7", quotes group words, a String[] is a
 * comma list) or a device action:
 *   account google|facebook NAME   an account on the device
 *   type TEXT                      into the text field shown
 *   click TEXT                     a button or list item of the dialog shown
 *   referrer TEXT                  the INSTALL_REFERRER broadcast
 * After each line it prints the return value, each engine call, new toasts and tracker logs, the
 * dialog shown and the activities started.
 */
package org.cocos2dx.cpp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private AppActivity activity;
	private int toasts;
	private int logged;
	private String screen = "";
	private boolean finished;

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		GameServers.start();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			List<String> words = words(line);
			if (words.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			try {
				perform(words.get(0), words.subList(1, words.size()));
			} catch (Exception e) {
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				System.out.println("! " + cause);
			}
			ShadowInvokeHelper.settle();
			report();
		}
	}

	private void perform(String command, List<String> args) throws Exception {
		String text = String.join(" ", args);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (command.equals("account") && args.size() > 1) {
			String type = args.get(0).equals("facebook") ? "com.facebook.auth.login" : "com.google";
			shadowOf(AccountManager.get(activity)).addAccount(new Account(String.join(" ", args.subList(1, args.size())), type));
		} else if (command.equals("referrer")) {
			activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", text));
		} else if (command.equals("type") || command.equals("click")) {
			if (dialog == null || !dialog.isShowing()) {
				throw new Exception("no dialog is shown");
			}
			for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<View>())) {
				if (command.equals("type") && view instanceof EditText) {
					((EditText) view).setText(text);
					return;
				}
				for (int i = 0; command.equals("click") && view instanceof ListView && i < ((ListView) view).getCount(); i++) {
					if (text.equals(String.valueOf(((ListView) view).getItemAtPosition(i)))) {
						shadowOf((AlertDialog) dialog).clickOnItem(i);
						return;
					}
				}
				if (command.equals("click") && view.isClickable() && view instanceof TextView
						&& text.equals(String.valueOf(((TextView) view).getText()))) {
					view.performClick();
					return;
				}
			}
			throw new Exception("the dialog has no " + (command.equals("type") ? "text field" : "\"" + text + "\""));
		} else {
			call(command, args);
		}
	}

	/** Calls the InvokeHelper method of that name and number of arguments, as the engine does. */
	private void call(String name, List<String> args) throws Exception {
		for (Method method : InvokeHelper.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(name) || types.length != args.size()) {
				continue;
			}
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String arg = args.get(i);
				values[i] = types[i] == int.class ? Integer.valueOf(arg)
						: types[i] == long.class ? Long.valueOf(arg)
						: types[i] == boolean.class ? Boolean.valueOf(arg)
						: types[i] == String[].class ? arg.split(",") : arg;
			}
			Object ret = method.invoke(null, values);
			if (method.getReturnType() != void.class) {
				System.out.println("= " + ret);
			}
			return;
		}
		throw new Exception("no InvokeHelper method or device action " + name + " with " + args.size() + " arguments");
	}

	/** The words of a line; double quotes group words into one. */
	private static List<String> words(String line) {
		List<String> words = new ArrayList<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return words;
	}

	/** The visible views under root, in order; a list's or a page's own children left out. */
	private static List<View> views(View root, List<View> views) {
		if (root.getVisibility() == View.VISIBLE) {
			views.add(root);
			for (int i = 0; root instanceof ViewGroup && !(root instanceof ListView || root instanceof WebView)
					&& i < ((ViewGroup) root).getChildCount(); i++) {
				views(((ViewGroup) root).getChildAt(i), views);
			}
		}
		return views;
	}

	private void report() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		String now = dialog != null && dialog.isShowing() ? describe(dialog.getWindow().getDecorView()).trim() : "";
		if (!now.equals(screen)) {
			System.out.println(now.isEmpty() ? "dialog closed" : "dialog: " + now);
			screen = now;
		}
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
			Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("started: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
					+ (shared != null ? " " + shared.getAction() + " \"" + shared.getStringExtra(Intent.EXTRA_TEXT) + "\"" : ""));
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logged < logs.size(); logged++) {
			if (logs.get(logged).tag.equals("AdXConnect") || logs.get(logged).tag.equals("LineFreeCoins")) {
				System.out.println("tracker " + logs.get(logged).tag + ": " + logs.get(logged).msg);
			}
		}
		if (activity.isFinishing() && !finished) {
			finished = true;
			System.out.println("activity finished");
		}
	}

	/** The texts a dialog shows: title, message, [buttons], list items, the text field and the page. */
	private static String describe(View root) {
		StringBuilder texts = new StringBuilder();
		for (View view : views(root, new ArrayList<View>())) {
			if (view instanceof WebView) {
				String url = shadowOf((WebView) view).getLastLoadedUrl();
				boolean data = url == null || url.equals("about:blank");
				texts.append(" page: ").append(data && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
						? shadowOf((WebView) view).getLastLoadDataWithBaseURL().data : url);
			} else if (view instanceof ListView) {
				for (int i = 0; i < ((ListView) view).getCount(); i++) {
					texts.append(i == 0 ? " items: " : " | ").append(((ListView) view).getItemAtPosition(i));
				}
			} else if (view instanceof EditText) {
				texts.append(" input: \"").append(((EditText) view).getText()).append('"');
			} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				String text = String.valueOf(((TextView) view).getText());
				texts.append(view.isClickable() ? " [" + text + "]" : " \"" + text + "\"");
			}
		}
		return texts.toString();
	}
}
