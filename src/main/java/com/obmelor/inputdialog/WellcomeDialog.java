/*
 * A Dialog whose theme is found at runtime by style name in the app package.
 */
package com.obmelor.inputdialog;

import android.app.Dialog;
import android.content.Context;

public class WellcomeDialog extends Dialog {
	public WellcomeDialog(Context context) {
		super(
				context,
				context.getResources().getIdentifier("SygameWellcomeDialogStyle",
						"style", context.getPackageName()));
	}
}
