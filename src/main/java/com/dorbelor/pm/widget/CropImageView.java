/*
 * An image view for choosing a square crop. The bitmap is shown fit-centred. onDraw lazily places
 * a square frame at 80% of the image's shorter displayed side, and dragging moves that frame while
 * keeping it inside the image. getCroppedBitmap maps the frame back through the inverse image
 * matrix to cut the matching pixels. setImageBitmap resets the frame, so each new image gets a
 * fresh one.
 */
package com.dorbelor.pm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 图片裁剪视图：居中显示图片，上面是可拖动的正方形裁剪框，getCroppedBitmap 返回框内的原图部分
 */
public class CropImageView extends ImageView {

	/**
	 * Holds the full-size bitmap so cropping works on source pixels, not on the scaled display.
	 */
	private Bitmap bitmap;
	/** 裁剪框（视图坐标）；未布局前为空，此时按图片中央的正方形裁剪 */
	private final RectF frame = new RectF();
	/**
	 * The last touch position, used to turn each move into a delta.
	 */
	private float lastX, lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		this.bitmap = bm;
		// Emptying the frame makes the next onDraw place it again for the new image's size.
		frame.setEmpty();
		super.setImageBitmap(bm);
	}

	/** 图片在视图中的显示区域 */
	private RectF imageRect() {
		// The image matrix maps bitmap pixels into content coordinates, and the padding offset
		// converts them to view coordinates, which touches and the frame use.
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageMatrix().mapRect(rect);
		rect.offset(getPaddingLeft(), getPaddingTop());
		return rect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		// The frame is created here because the image matrix is only valid after layout. Example:
		// an image displayed at 1000x600 gets a 480-pixel square at its centre.
		if (frame.isEmpty()) {
			RectF image = imageRect();
			float size = Math.min(image.width(), image.height()) * 0.8f;
			frame.set(image.centerX() - size / 2, image.centerY() - size / 2, image.centerX() + size / 2,
					image.centerY() + size / 2);
		}
		canvas.drawRect(frame, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before the frame exists there is nothing to drag, so default handling applies.
		if (bitmap == null || frame.isEmpty()) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			RectF image = imageRect();
			// dx is clamped between image.left - frame.left (≤ 0) and image.right - frame.right (≥
			// 0). Example: with 30 px of room on the right, a 50 px drag moves only 30.
			float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, event.getX() - lastX));
			float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, event.getY() - lastY));
			frame.offset(dx, dy);
			invalidate();
		}
		// Recorded on every event, including the down event, so the first move measures from where
		// the finger landed.
		lastX = event.getX();
		lastY = event.getY();
		// Consuming every event, including the down event, is what makes the view receive the
		// later move events.
		return true;
	}

	public Bitmap getCroppedBitmap() {
		RectF crop = new RectF(frame);
		if (crop.isEmpty()) {
			// If the frame was never drawn, the crop falls back to the bitmap's central square,
			// e.g. 800x600 gives (100, 0, 700, 600).
			float size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			crop.set((bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
					(bitmap.getWidth() + size) / 2, (bitmap.getHeight() + size) / 2);
		} else {
			Matrix inverse = new Matrix();
			getImageMatrix().invert(inverse);
			// This undoes imageRect in reverse order: padding first, then the inverted matrix,
			// giving bitmap pixels.
			crop.offset(-getPaddingLeft(), -getPaddingTop());
			inverse.mapRect(crop);
		}
		// Rounding and clamping keep the rectangle inside the bitmap. Width and height are at
		// least 1 because createBitmap rejects zero sizes.
		int left = Math.max(0, Math.round(crop.left));
		int top = Math.max(0, Math.round(crop.top));
		int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(crop.width())));
		int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(crop.height())));
		return Bitmap.createBitmap(bitmap, left, top, width, height);
	}
}
