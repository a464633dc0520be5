/*
 * Shows a single-line text field at the bottom of a dialog and reports each outcome to Unity. Each
 * report is a comma-separated message such as actionType=Send,fromId=3,text=hi. The constructor
 * builds the layout once. DoShow applies a new setting, shows the dialog and, 100 ms later,
 * focuses the field and opens the soft keyboard. Editor actions, a keyboard dismissal and touches
 * end in DoHide, which sets isHide so the keyboard-hide listener does not send a second Exit.
 */
package com.obmelor.inputdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmelor.util.MResource;
import com.unity3d.player.UnityPlayer;

public class InputDialog extends Dialog {
	
	private Context context = null;
	private InputDialogSetting setting = null; 
	private EditText text = null;
	private RelativeLayout.LayoutParams lp = null;
	private RelativeLayout rLayout = null;
	/**
	 * Set by DoHide and cleared by DoShow; the keyboard-hide listener reads it so it skips its
	 * Exit message when the dialog was already closed another way.
	 */
	private boolean isHide = false;
	
	/**
	 * Stays null until the first delayed focus step of DoShow runs; onTouchEvent hides the dialog
	 * only once it is set.
	 */
	private InputMethodManager imm; 

	public InputDialog(Context context, InputDialogSetting setting) {
		// The theme is looked up by name through MResource, and context must be an Activity
		// because it is cast for the keyboard observer below.
		super(context, MResource.getIdByName(context, "SygameInputDialogTransparent", "style"));
		
		// 监听键盘弹出、收回事件
		KeyboardStateObserver.getKeyboardStateObserver((Activity) context).
			setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
	            @Override
	            public void onKeyboardShow() {
	            }

	            @Override
	            public void onKeyboardHide() {
	            	// A keyboard closed while the dialog is still open counts as an exit: Unity
	            	// gets actionType=Exit with the current text, then the dialog hides.
	            	if (isHide == false){
	            		UnityPlayer.UnitySendMessage("SdkGameObject", "OnInputDialogCallback",
	            				"actionType=Exit,fromId="+InputDialog.this.setting.getFromId()+",text="+text.getText());

	            		DoHide();
	            	}
	            	
	            }
	        });
		
		this.context = context;
		this.setting = setting;

		rLayout = new RelativeLayout(context);
		lp  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Initial height in pixels; DoShow overwrites it on this same params object with the
		// setting's height.
		lp.height = 120;

		rLayout.setGravity(Gravity.BOTTOM);
		text = new EditText(context); 
		text.setText(setting.getText());

		text.setImeOptions(EditorInfo.IME_ACTION_SEND);
		
		text.setGravity(Gravity.BOTTOM);

		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done and Send each report their action, e.g. actionType=Done,fromId=3,text=hi;
				// any other action id sends nothing but still hides the dialog.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (v == text){
						UnityPlayer.UnitySendMessage("SdkGameObject", "OnInputDialogCallback",
	            				"actionType=Done,fromId="+InputDialog.this.setting.getFromId()+",text="+text.getText());
					}
					
				} else if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (v == text){
						UnityPlayer.UnitySendMessage("SdkGameObject", "OnInputDialogCallback",
		        				"actionType=Send,fromId="+InputDialog.this.setting.getFromId()+",text="+text.getText());
					}
				}  
				DoHide();
				return true;
			}
			
		});
		rLayout.addView(text, lp);  
		
		this.setContentView(rLayout);                          
	}
	
	/**
	 * isHide is set before cancel so that a keyboard-hide event that follows is ignored by the
	 * listener.
	 */
	public void DoHide(){
		isHide = true;
		text.clearFocus();
		cancel();
	}
	

	public void DoShow(InputDialogSetting setting){
		isHide = false;
		this.setting  = setting;

		text.setText(setting.getText());
		text.setTextSize(setting.getFontSize());
		text.setWidth(setting.getWidth());
		text.setTextColor(setting.getTextColor());

		lp.height = setting.getHeight();
		// Only a showbg value of 1 gives a white field; every other value leaves it transparent.
		if (this.setting.getShowbg() == 1){
			text.setBackgroundColor(Color.WHITE);
		}else{
			text.setBackgroundColor(Color.TRANSPARENT);
		}
		
		
		text.setInputType(InputType.TYPE_CLASS_TEXT);


		text.setFocusableInTouchMode(true);
		
		// Places the cursor after the last character, e.g. index 3 for abc; null or empty text
		// skips this.
		if (setting.getText() != null && setting.getText().length() > 0 ){
            text.setSelection(setting.getText().length());

		}
		show(); // 显示对话框后延迟请求焦点并弹出输入法
        // The 100 ms delay makes focus and the keyboard request happen after show() has put the
        // dialog on screen.
        text.postDelayed(() -> {
            // 获取焦点
            text.requestFocus();
        text.setFitsSystemWindows(true);

        text.setCursorVisible(true);

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, 0);
        },100);
		
		
		
	}
	   
	
	/**
	 * Every touch sends Exit, but the keyboard and dialog are hidden only once imm exists, so a
	 * touch before the first delayed step reports Exit and leaves the dialog open.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		UnityPlayer.UnitySendMessage("SdkGameObject", "OnInputDialogCallback",
				"actionType=Exit,fromId="+setting.getFromId()+",text="+text.getText());
		
		if (imm != null){
			imm.hideSoftInputFromWindow(rLayout.getWindowToken(), 0); //强制隐藏键盘
			DoHide();
		}
        return true;
    }

	
}
