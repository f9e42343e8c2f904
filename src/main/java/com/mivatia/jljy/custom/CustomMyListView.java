/*
 * Measures with an AT_MOST height of Integer.MAX_VALUE >> 2, so every row is laid out and the
 * enclosing list does the scrolling.
 */
package com.mivatia.jljy.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在列表项里的回复列表：量出全部行的高度，自身不滚动
 */
public class CustomMyListView extends ListView {

	public CustomMyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size clear of the two high bits MeasureSpec uses for the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
