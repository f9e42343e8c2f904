package com.mivatia.jljy.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多。
 * 布局里只放一个可滚动的子视图（ListView、GridView、ScrollView，高度 match_parent），
 * 头部和底部由本类加在它的上方和下方（屏幕外），拉动时整体滚动露出来。
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN_STATE = 1;
	private static final int PULL_UP_STATE = 2;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_NONE;
	private int mDownY;
	private int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		// 头部：进度圈 + 状态 + 最近更新
		LinearLayout header = new LinearLayout(getContext());
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, pad, 0, pad);
		mHeaderProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		mHeaderProgressBar.setVisibility(View.GONE);
		header.addView(mHeaderProgressBar);
		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding(pad, 0, 0, 0);
		mHeaderTextView = new TextView(getContext());
		mHeaderTextView.setText("下拉刷新");
		texts.addView(mHeaderTextView);
		mHeaderUpdateTextView = new TextView(getContext());
		mHeaderUpdateTextView.setVisibility(View.GONE);
		texts.addView(mHeaderUpdateTextView);
		header.addView(texts);
		mHeaderView = header;
		// 底部：进度圈 + 状态
		LinearLayout footer = new LinearLayout(getContext());
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, pad, 0, pad);
		mFooterProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		mFooterProgressBar.setVisibility(View.GONE);
		footer.addView(mFooterProgressBar);
		mFooterTextView = new TextView(getContext());
		mFooterTextView.setText("上拉加载更多");
		mFooterTextView.setPadding(pad, 0, 0, 0);
		footer.addView(mFooterTextView);
		mFooterView = footer;
		// 高度为 0 参加 LinearLayout 的测量，真实高度在 onMeasure 里另量，位置在 onLayout 里另放
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(w, h);
		mFooterView.measure(w, h);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		mFooterViewHeight = mFooterView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 内容子视图从上到下排，头部在顶端之上，底部在底端之下
		int y = getPaddingTop();
		for (int i = 1; i < getChildCount() - 1; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			child.layout(getPaddingLeft(), y, getPaddingLeft() + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			y += child.getMeasuredHeight();
		}
		mHeaderView.layout(0, -mHeaderViewHeight, r - l, 0);
		mFooterView.layout(0, b - t, r - l, b - t + mFooterViewHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			return isRefreshViewScroll(y - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			int dy = y - mDownY;
			if (mPullState == PULL_NONE && !isRefreshViewScroll(dy)) {
				return true;
			}
			if (mPullState == PULL_DOWN_STATE) {
				int offset = Math.max(0, dy / 2);
				scrollTo(0, -offset);
				setHeaderState(offset >= mHeaderViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			} else if (mPullState == PULL_UP_STATE) {
				int offset = Math.max(0, -dy / 2);
				scrollTo(0, offset);
				setFooterState(offset >= mFooterViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == PULL_DOWN_STATE) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					scrollTo(0, 0);
				}
			} else if (mPullState == PULL_UP_STATE) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					scrollTo(0, 0);
				}
			}
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * 内容到顶时向下拉、到底时向上拉，且有对应的监听、没在刷新，才由本视图接管
	 */
	private boolean isRefreshViewScroll(int dy) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || Math.abs(dy) < mTouchSlop
				|| getChildCount() < 3) {
			return false;
		}
		View content = getChildAt(1);
		if (dy > 0 && mOnHeaderRefreshListener != null && !content.canScrollVertically(-1)) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		if (dy < 0 && mOnFooterRefreshListener != null && !content.canScrollVertically(1)) {
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderTextView.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterTextView.setText(state == RELEASE_TO_REFRESH ? "松开加载" : "上拉加载更多");
	}

	/**
	 * 露出头部并通知刷新
	 */
	protected void headerRefreshing() {
		mHeaderState = REFRESHING;
		scrollTo(0, -mHeaderViewHeight);
		mHeaderTextView.setText("正在刷新...");
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		scrollTo(0, mFooterViewHeight);
		mFooterTextView.setText("正在加载...");
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		mHeaderProgressBar.setVisibility(View.GONE);
		setHeaderState(PULL_TO_REFRESH);
		scrollTo(0, 0);
	}

	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		mFooterProgressBar.setVisibility(View.GONE);
		setFooterState(PULL_TO_REFRESH);
		scrollTo(0, 0);
	}

	public void setLastUpdated(CharSequence lastUpdated) {
		mHeaderUpdateTextView.setText(lastUpdated);
		mHeaderUpdateTextView.setVisibility(lastUpdated == null ? View.GONE : View.VISIBLE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
