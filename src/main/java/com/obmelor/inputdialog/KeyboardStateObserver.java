package com.obmelor.inputdialog;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Tells when the soft keyboard shows or hides, from the visible height of the activity's content. */
public class KeyboardStateObserver {
	public interface OnKeyboardVisibilityListener {
		void onKeyboardShow();
		void onKeyboardHide();
	}

	private final View content;
	private OnKeyboardVisibilityListener listener;
	private boolean shown;

	public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
		return new KeyboardStateObserver(activity);
	}

	private KeyboardStateObserver(Activity activity) {
		content = activity.findViewById(android.R.id.content);
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				content.getWindowVisibleDisplayFrame(r);
				int full = content.getRootView().getHeight();
				// The keyboard covers more than a quarter of the screen.
				boolean nowShown = full - r.height() > full / 4;
				if (nowShown == shown || listener == null) {
					shown = nowShown;
					return;
				}
				shown = nowShown;
				if (nowShown) listener.onKeyboardShow(); else listener.onKeyboardHide();
			}
		});
	}

	public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
		this.listener = listener;
	}
}
