/*
 * An image view that paints a filled blue circle behind its icon, using a darker shade while
 * pressed.
 */
package com.dorbelor.pm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形按钮：在图标下绘制一个实心圆，按下时颜色变深
 */
public class CircleButton extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The pressed state is read at draw time, which is why press changes must trigger a
		// redraw.
		paint.setColor(isPressed() ? Color.rgb(0, 120, 200) : Color.rgb(0, 150, 240));
		// The circle is centred with a radius of half the shorter side, and it is drawn before
		// super.onDraw so the icon lands on top of it.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
		super.onDraw(canvas);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Without this the circle would keep its old colour after a press or release.
		invalidate();
	}
}
