package com.obmelor.inputdialog;

import android.app.Activity;

/** Holds the one input box of the game activity. Called on the UI thread. */
public class InputDialogManager {
	private static InputDialogManager instance;
	private InputDialog dialog;
	private Activity owner;

	public static synchronized InputDialogManager GetInstance() {
		if (instance == null) instance = new InputDialogManager();
		return instance;
	}

	public void Show(Activity activity, InputDialogSetting setting) {
		if (dialog == null || owner != activity) {
			dialog = new InputDialog(activity, setting);
			owner = activity;
		}
		dialog.DoShow(setting);
	}

	public void Hide() {
		if (dialog != null && dialog.isShowing()) dialog.DoHide();
	}
}
