/*
 * Draws a translucent black overlay across the whole view except a centred square, then outlines
 * that square with white lines. The square's side is the view width minus twice BORDERDISTANCE.
 * All four rectangles and all four lines share the same vertical bounds, (height - side) / 2 and
 * (height + side) / 2, which keeps the square vertically centred.
 */
package com.mivatia.jljy.cutomcrop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义裁剪的截图区域
 */
public class ClipView extends View
{
	//截图区域边框距离截图View四边的距离
	public static final int BORDERDISTANCE = 1;
	/**
	 * One Paint is reused for every draw. Its colour is set before each group of draws, and its
	 * stroke width matters only for the lines.
	 */
	private Paint mPaint = new Paint();

	public ClipView(Context context)
	{
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// 根据ClipView自身的宽度来计算，剪切区域的宽度
		int borderlength = width - 2 * BORDERDISTANCE;

		// 设置透明颜色
		mPaint.setColor(0xAA000000);
		// 绘制剪切区域外的透明界面背景
		// 剪切区域以上
		canvas.drawRect(0, 0, width, (height - borderlength) / 2, mPaint);
		// 剪切区域以下
		canvas.drawRect(0, (height + borderlength) / 2, width, height, mPaint);
		// 剪切区域左
		canvas.drawRect(0, (height - borderlength) / 2, BORDERDISTANCE,
				(height + borderlength) / 2, mPaint);
		// 剪切区域右
		canvas.drawRect(borderlength + BORDERDISTANCE,
				(height - borderlength) / 2, width, (height + borderlength) / 2,
				mPaint);
		// 设置画笔颜色
		mPaint.setColor(0xFFFFFFFF);
		// 设置线宽
		mPaint.setStrokeWidth(BORDERDISTANCE + BORDERDISTANCE);
		// 剪切区域以上边缘线
		canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2, width
				- BORDERDISTANCE, (height - borderlength) / 2, mPaint);
		// 剪切区域以下边缘线
		canvas.drawLine(BORDERDISTANCE, (height + borderlength) / 2, width
				- BORDERDISTANCE, (height + borderlength) / 2, mPaint);
		// 剪切区域左边缘线
		canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2,
				BORDERDISTANCE, (height + borderlength) / 2, mPaint);
		// 剪切区域右边缘线
		canvas.drawLine(width - BORDERDISTANCE, (height - borderlength) / 2,
				width - BORDERDISTANCE, (height + borderlength) / 2, mPaint);
	}
}
