/*
 * A single-line text view whose marquee scrolls without the view ever holding real focus.
 */
package com.dorbelor.pm.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终滚动显示的单行文本（不需要获得焦点）
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 makes the marquee repeat forever.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * The marquee runs only while the view reports focus, so always answering true keeps it
	 * scrolling.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
