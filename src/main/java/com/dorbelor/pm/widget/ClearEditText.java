/*
 * An edit text that shows a clear icon at its right edge only while it has focus and holds text.
 * The constructor picks the icon, and then the text watcher and focus changes keep its visibility
 * in step through updateClearIcon. onTouchEvent clears the text when a finger lifts over the icon
 * area.
 */
package com.dorbelor.pm.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除图标的输入框：有内容且获得焦点时在右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText {

	/**
	 * The icon is held here because the right compound drawable slot is emptied whenever the icon
	 * is hidden.
	 */
	private Drawable clearIcon;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable, so an icon set in XML is reused.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			// With no XML icon, the platform's clear icon is used instead.
			clearIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables uses the drawable's bounds as they are, so bounds must be set or
		// the icon draws with no size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		// Hides the icon at once, because a fresh field has neither focus nor text.
		updateClearIcon();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon counts as tapped only when it is shown and the lift lands in the right padding
		// area, which includes the icon. The event is then consumed, so no cursor move follows.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void updateClearIcon() {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept as they are; only the right slot toggles.
		setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? clearIcon : null, d[3]);
	}
}
