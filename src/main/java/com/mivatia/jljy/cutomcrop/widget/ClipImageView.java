/*
 * Crop view for a square region. On first layout after a new bitmap, it scales the image to cover
 * the square and centres it. Touch then updates one shared Matrix: a single finger drags, two
 * fingers pinch-scale about their focus point. clip() renders the view and cuts out the square,
 * whose side is the view width minus two ClipView.BORDERDISTANCE margins.
 */
package com.mivatia.jljy.cutomcrop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片，clip() 截出 ClipView 画出的正方形区域
 */
public class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleGestureDetector;
	private PointF last = new PointF();
	/**
	 * Keeps later layouts from resetting the user's pan and zoom; cleared for each new bitmap.
	 */
	private boolean fitted = false;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitted = false;
		// Forces a layout pass so the new image gets its initial fit.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable d = getDrawable();
		// Skips when there is no drawable or no size yet; a later layout with a real width does
		// the fit.
		if (fitted || d == null || getWidth() == 0) {
			return;
		}
		// 初始：图片缩放到刚好盖住正方形截图区域并居中
		int border = getWidth() - 2 * ClipView.BORDERDISTANCE;
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The larger ratio covers the square on both sides. For a 1000 px square and a 2000x1500
		// image, the scale is max(0.5, 0.667) = 0.667, giving 1333x1000.
		float scale = Math.max((float) border / dw, (float) border / dh);
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
		setImageMatrix(matrix);
		fitted = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first, so the drag code can ask whether a pinch is
		// in progress.
		scaleGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后从剩下那一指继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(index), event.getY(index));
			break;
		case MotionEvent.ACTION_MOVE:
			// Translation is skipped during a pinch, but last is still updated so the next drag
			// starts from the current finger.
			if (!scaleGestureDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		}
		// Consumes every event so the view receives the full gesture.
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float factor = detector.getScaleFactor();
		// Scaling about the focus point keeps the spot between the fingers fixed on screen.
		matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		setImageMatrix(matrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	/**
	 * 截出正方形区域：宽为 View 宽减去两边的 ClipView.BORDERDISTANCE，上下居中
	 */
	public Bitmap clip() {
		// Draws the view, with its current matrix, into a full-size ARGB_8888 bitmap before
		// cropping.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		int border = getWidth() - 2 * ClipView.BORDERDISTANCE;
		// The square starts BORDERDISTANCE from the left and is centred vertically; in a 1080x1920
		// view with a 1000 px side, the top is 460.
		return Bitmap.createBitmap(bitmap, ClipView.BORDERDISTANCE, (getHeight() - border) / 2, border, border);
	}
}
