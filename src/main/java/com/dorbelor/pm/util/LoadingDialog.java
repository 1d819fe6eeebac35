/*
 * Shows one shared loading dialog through static calls: show reuses it for the same context, and
 * otherwise dismisses it and builds a new one for the new context. The static message view is set
 * by each constructor, so it points at the text of the last dialog built.
 */
package com.dorbelor.pm.util;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;

public class LoadingDialog extends Dialog{
	
	private static LoadingDialog instance = null;
	
	private static Context ownerContext = null;
	private static TextView messageView;
	
	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		
		setContentView(R.layout.dialog_loading);		
		messageView = (TextView)findViewById(android.R.id.message);
	}
	
	public static LoadingDialog show(Context context, String messageString) {
		try {
			// A new context forces a rebuild, because the old dialog belongs to the old context.
			if (instance == null || context != ownerContext){


				dismissDialog();

				ownerContext = context;
				instance = new LoadingDialog(context);
			}
			LoadingDialog.setMessage(messageString);
			instance.show();
		}catch(Exception e){
			e.printStackTrace();
		}
		return instance;
	}
	
	public static void dismissDialog() {
		if (instance != null && instance.isShowing()){
			try {
				instance.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Cleared even when the dialog is not showing, so the next show builds a fresh one.
		instance = null;
	}
	
	public static void setMessage(String message) {
		if (messageView != null) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Presses skip the default Dialog touch handling, while other actions still reach super.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return false;
		return super.onTouchEvent(event);
	}

}
