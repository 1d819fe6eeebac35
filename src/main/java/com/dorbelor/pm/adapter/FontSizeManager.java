/*
 * Keeps one process-wide text size for the user, read from the application's preferences under
 * "TextFontSize" with a default of 16, and applies it to buttons and text views. The size is
 * cached after the first read, so a later change to the preference is not picked up by this
 * instance. It can also set one button's width to the measured width of another button's text.
 */
package com.dorbelor.pm.adapter;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorbelor.pm.main.MCRPStudentApplication;

public class FontSizeManager {

	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls build only
	 * one instance.
	 */
	private static FontSizeManager instance = null;
	/**
	 * Zero means not yet loaded; see getFontSize.
	 */
	private float fontSize = 0;
	private static SharedPreferences prefs;

	public static synchronized FontSizeManager getInstance() {
		if (instance == null) {
			instance = new FontSizeManager();
			// The preferences are fetched once, together with the instance, so
			// MCRPStudentApplication must already be set up before the first call.
			prefs = MCRPStudentApplication.getInstance().getPreferences();
		}
		return instance;
	}

	// 设置字体
	private void setViewTextSize(View view, float size) {
		// TextView.setTextSize with a single float takes the size in scaled pixels.
		if (view instanceof Button) {
			((Button) view).setTextSize(size);
		} else if (view instanceof TextView) {
			((TextView) view).setTextSize(size);
		}
	}

	// 按用户设置的字体大小设置控件字体
	public void applyFontSize(View view) {
		// Views that are not text views are ignored.
		if (view instanceof Button) {
			setViewTextSize(view, getFontSize());
		} else if (view instanceof TextView) {
			setViewTextSize(view, getFontSize());
		}
	}

	public float getFontSize() {
		// A stored value of 0 matches the not-loaded marker, so it is read again from the
		// preferences on each call.
		if (fontSize == 0) {
			float textfontsize = prefs.getFloat("TextFontSize", 16F);
			this.fontSize = textfontsize;
		}
		return fontSize;
	}

	public void matchButtonWidth(Button voidButton, Button filledButton) {
		if (voidButton != null
				&& filledButton != null
				&& !TextUtils.isEmpty(voidButton.getText().toString())) {
			Paint textPaint = new Paint();

			// getTextSize gives pixels, so the text is measured at the size the button actually
			// draws.
			textPaint.setTextSize(voidButton.getTextSize());

			float titleWidth = textPaint.measureText(voidButton.getText()
					.toString());

			// The target must already have layout params; the width is set to the text width
			// alone, truncated to an int, with no padding added.
			ViewGroup.LayoutParams params = filledButton.getLayoutParams();
			params.width = (int) (titleWidth);
			filledButton.setLayoutParams(params);

		}
	}
}
