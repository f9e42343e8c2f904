/*
 * ScrollView that forwards every scroll offset change to one optional listener after the normal
 * ScrollView handling. setOnScrollListener replaces any earlier listener, and null turns
 * forwarding off.
 */
package com.mivatia.jljy.activity.service.expert.details;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时把位置告诉监听者的 ScrollView
 */
public class ObservableScrollView extends ScrollView {
	private OnScrollChangedListener mOnScrollChangedListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first so the view's own scroll state is already updated when the listener
		// gets the new (l, t) and previous (oldl, oldt) offsets.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public interface OnScrollChangedListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
