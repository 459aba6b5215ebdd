/*
 * Shows a one-line text field in a dialog on the main thread, forces the soft keyboard up and
 * sends the typed text to the engine when OK is pressed. The singleton is rebuilt whenever a
 * different activity is passed, so dialogs are built on the activity last given.
 */
package org.cocos2dx.appUnit.activityUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.InvokeHelper;

/**
 * 弹出输入框和软键盘，确定后把文字交给 c++
 */
public class KeyBoardUtil {
	private static KeyBoardUtil instance;
	private AppActivity mActivity;

	private KeyBoardUtil(AppActivity activity) {
		mActivity = activity;
	}

	public static KeyBoardUtil getInstance(AppActivity activity) {
		if (instance == null || instance.mActivity != activity) {
			instance = new KeyBoardUtil(activity);
		}
		return instance;
	}

	public void showKeyBoard() {
		mActivity.handler.post(new Runnable() {
			@Override
			public void run() {
				// The field is final so the OK listener can read its text at click time.
				final EditText input = new EditText(mActivity);
				input.setSingleLine(true);
				AlertDialog dialog = new AlertDialog.Builder(mActivity)
						.setView(input)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								InvokeHelper.invokeKeyBoardRespone(input.getText().toString());
							}
						})
						.create();
				// The window is told to keep the soft keyboard visible before the dialog is shown.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
				input.requestFocus();
			}
		});
	}
}
