package com.mivatia.jljy.pulltorefreshandload;

import android.content.Context;
import android.util.AttributeSet;

import com.mivatia.jljy.pulltorefresh.PullToRefreshView;

/**
 * 下拉刷新、上拉加载，一个监听收两种事件；拉动与头部、底部的显示同 PullToRefreshView
 * （布局里只放一个可滚动的子视图）。
 */
public class PullToRefreshLayout extends PullToRefreshView {
	/** 刷新（加载）成功 */
	public static final int SUCCEED = 0;
	/** 刷新（加载）失败 */
	public static final int FAIL = 1;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				listener.onRefresh(PullToRefreshLayout.this);
			}
		});
		setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				listener.onLoadMore(PullToRefreshLayout.this);
			}
		});
	}

	/**
	 * 不用手拉，直接进入刷新状态并通知 onRefresh
	 */
	public void autoRefresh() {
		headerRefreshing();
	}

	/**
	 * 结束刷新或加载（两种都收起），结果显示在头部的第二行
	 */
	public void refreshFinish(int refreshResult) {
		setLastUpdated(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		onHeaderRefreshComplete();
		onFooterRefreshComplete();
	}

	/**
	 * 结束加载
	 */
	public void loadmoreFinish(int refreshResult) {
		onFooterRefreshComplete();
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
