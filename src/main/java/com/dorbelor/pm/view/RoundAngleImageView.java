/*
 * Draws an ImageView with its four corners cut into transparent quarter-ellipse curves. On each
 * draw the view renders itself into an offscreen bitmap, erases the corner regions with a DST_OUT
 * paint, then copies the result to the real canvas. The corner radii come from two styleable
 * attributes when the view is inflated with attributes. When it is created in code, they come from
 * a default of 5 scaled by screen density.
 */
package com.dorbelor.pm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnodor.mcrp_student.AppResources.StyleableResources;

/**
 * 
 * @ClassName: RoundAngleImageView 
 * @Description: 圆角imageview 
 *
 */
public class RoundAngleImageView extends ImageView {

	private Paint cornerPaint;
	private Paint bitmapPaint;
	private int cornerRadiusX = 5;
	private int cornerRadiusY = 5;

	public RoundAngleImageView(Context context) {
		super(context);
		init(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					StyleableResources.RoundAngleImageView);
			// Index 0 feeds the X radius and index 1 the Y radius. A missing attribute keeps the
			// unscaled 5 pixels.
			cornerRadiusX = typedArray.getDimensionPixelSize(0, cornerRadiusX);
			cornerRadiusY = typedArray.getDimensionPixelSize(1, cornerRadiusY);
		} else {
			// Code-created views scale the default by density: 5 at density 2.0 becomes 10 pixels.
			// The int cast truncates, so 5 at density 1.5 gives 7.
			float scale = context.getResources().getDisplayMetrics().density;
			cornerRadiusX = (int) (cornerRadiusX * scale);
			cornerRadiusY = (int) (cornerRadiusY * scale);
		}
		cornerPaint = new Paint();
		cornerPaint.setColor(0xffffffff);
		cornerPaint.setAntiAlias(true);
		// DST_OUT keeps destination pixels only where this paint is not drawn, so each filled
		// corner path erases the image under it. Only the paint's alpha matters, not its white
		// color.
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		bitmapPaint = new Paint();
		// A null xfermode means normal source-over, so the finished bitmap is simply laid over the
		// parent canvas.
		bitmapPaint.setXfermode(null);
	}

	@Override
	public void draw(Canvas canvas) {
		// The ARGB_8888 bitmap gives the erased corners real transparency. The view must already
		// have a nonzero width and height, because createBitmap rejects zero sizes.
		Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(bitmap);
		super.draw(mCanvas);
		drawTopLeftCorner(mCanvas);
		drawTopRightCorner(mCanvas);
		drawBottomLeftCorner(mCanvas);
		drawBottomRightCorner(mCanvas);
		canvas.drawBitmap(bitmap, 0.0F, 0.0F, bitmapPaint);
		// Recycled right after the copy, since a new bitmap is allocated on every draw.
		bitmap.recycle();
	}

	private void drawTopLeftCorner(Canvas canvas) {
		Path path = new Path();
		// With both radii at 10, the path runs (0,10) to (0,0) to (10,0). It then follows the oval
		// (0,0,20,20) from its top point at -90 degrees back 90 degrees to its left point, and
		// close() ends it at the start.
		path.moveTo(0, cornerRadiusY);
		path.lineTo(0f, 0f);
		path.lineTo(cornerRadiusX, 0f);
		path.arcTo(new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2), -90,
				-90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawBottomLeftCorner(Canvas canvas) {
		Path path = new Path();
		// The arc starts at the oval's bottom point (90 degrees) and sweeps to its left point,
		// which is the path start at height minus the Y radius.
		path.moveTo(0, getHeight() - cornerRadiusY);
		path.lineTo(0, getHeight());
		path.lineTo(cornerRadiusX, getHeight());
		path.arcTo(new RectF(0, getHeight() - 2 * cornerRadiusY, cornerRadiusX
				* 2 + 0, getHeight()), 90.0F, 90.0F);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawBottomRightCorner(Canvas canvas) {
		Path path = new Path();
		// The arc runs from the oval's right point at 0 degrees to its bottom point, which is
		// where the path began.
		path.moveTo(getWidth() - cornerRadiusX, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - cornerRadiusY);
		path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, getHeight() - 2
				* cornerRadiusY, getWidth(), getHeight()), 0.0F, 90.0F);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawTopRightCorner(Canvas canvas) {
		Path path = new Path();
		// The arc goes from the oval's top point at -90 degrees clockwise to its right point,
		// closing back onto the path's start.
		path.moveTo(getWidth(), cornerRadiusY);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - cornerRadiusX, 0);
		path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, 0, getWidth(),
				cornerRadiusY * 2 + 0), -90.0F, 90.0F);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}
}
