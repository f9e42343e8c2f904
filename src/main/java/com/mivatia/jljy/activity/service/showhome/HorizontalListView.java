/*
 * AdapterView that places all adapter items in one row from left to right, each at its measured
 * width, and scrolls the row by changing its own scrollX. Children are rebuilt from the adapter
 * during measure, and only when setAdapter or the data observer has set mDataChanged. Layout then
 * recomputes mMaxScrollX. Every scroll path (drag, fling animation, relayout) goes through clamp,
 * so scrollX stays within 0..mMaxScrollX. All touches are intercepted and fed to a GestureDetector
 * that handles drag, fling and tap.
 */
package com.mivatia.jljy.activity.service.showhome;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：适配器的各项从左到右排开，左右拖动、甩动滚动，点一项回调 OnItemClickListener。
 * 项数不多（分类、主题），各项一次全部建出来。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private Scroller mScroller;
	private GestureDetector mGesture;
	private int mMaxScrollX;
	private boolean mDataChanged;

	/**
	 * Both notifications mark the data dirty and request layout, so the next measure pass rebuilds
	 * every child.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch-down stops any running fling, so the finger takes over at once.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging left gives a
				// positive value and raises scrollX, moving the content left.
				scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a rightward fling (positive velocity) must lower
				// scrollX. The fling range is 0..mMaxScrollX, and computeScroll then drives the
				// animation frame by frame.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				// Hit rects are in content coordinates, so scrollX is added to the touch x; a
				// touch at 50 while scrolled to 300 tests x = 350.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						// A child's index equals its adapter position because every item is added
						// in adapter order and none are skipped.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter always starts at the leftmost position.
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// Selection is not supported: there is no selected view and setSelection does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 数据变了（新适配器、notifyDataSetChanged，如选中项变了）才重新从适配器取各项
		if (mDataChanged) {
			mDataChanged = false;
			// Old children are discarded and getView gets a null convertView, so every item is
			// inflated anew. removeAllViewsInLayout avoids requesting another layout while already
			// measuring.
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				// Items that come without layout params fall back to wrap_content in both
				// directions.
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A positive width is used exactly. MATCH_PARENT (-1) and WRAP_CONTENT (-2) both fall
			// through to UNSPECIFIED, so the child takes its natural width. The height follows the
			// parent's spec.
			child.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The width takes whatever the parent offers, and the height is the tallest child within
		// the parent's limit.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// For example, children totalling 900 px in a 400 px wide view allow scrolling up to 500.
		// When the content is narrower than the view the result is 0, which disables scrolling.
		mMaxScrollX = Math.max(0, x - (right - left));
		// The offset is clamped again because new data or a new size can shrink the range below
		// the current scrollX.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, mMaxScrollX));
	}

	@Override
	public void computeScroll() {
		// Runs during drawing while a fling is active; postInvalidate schedules the next frame
		// until the Scroller reports it is finished.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because every touch is intercepted, children never receive touches; taps are mapped to
		// items in onSingleTapUp instead.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
