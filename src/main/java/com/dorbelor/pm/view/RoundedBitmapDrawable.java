/*
 * Draws a bitmap clipped to a rounded rectangle with a fixed 10-pixel corner radius by filling
 * that shape with a shader built from the bitmap. Its intrinsic size is the bitmap's size. Alpha
 * and color filter go to the same paint that draws the shape.
 */
package com.dorbelor.pm.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 
 * @ClassName: RoundedBitmapDrawable 
 * @Description:圆角bitmap，用于绘制图片圆角
 *
 */
public class RoundedBitmapDrawable extends Drawable {

	private RectF bounds;

	private Paint paint;

	private Bitmap bitmap;

	public RoundedBitmapDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		// CLAMP repeats the edge pixels beyond the bitmap. The shader is not scaled to the bounds,
		// so the image appears at its own size, measured from the canvas origin.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// draw() uses this RectF, so bounds must be set before the first draw.
		// Drawable.setBounds(Rect) also reaches this override.
		bounds = new RectF(left, top, right, bottom);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(bounds, 10f, 10f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}

}
