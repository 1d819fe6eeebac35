/*
 * A popup half the screen wide with wrap-content height, a transparent background and its own
 * animation. toggle drops it below an anchor view or dismisses it if it is already showing.
 */
package com.dorbelor.pm.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelnodor.mcrp_student.R;

public class MorePopupWindow extends PopupWindow {

	protected int screenWidth;
	protected int screenHeight;

	public MorePopupWindow(Context context) {
		super(context);
		// The context must be an Activity; the screen size is kept in protected fields.
		this.screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		this.screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		setWidth(screenWidth / 2);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.PopupWindow_More_Animation);
	}

	public void toggle(View parent) {
		if (!this.isShowing()) {
			// The x offset is the anchor's layout-params width, which is negative for MATCH_PARENT
			// or WRAP_CONTENT; y is 28 pixels.
			this.showAsDropDown(parent, parent.getLayoutParams().width, 28);
		} else {
			this.dismiss();
		}
	}
}
