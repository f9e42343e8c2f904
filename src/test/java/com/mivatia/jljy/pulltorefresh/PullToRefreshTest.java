/*
 * Tests the two pull-to-refresh containers. host gives each one a list child, finishes inflation
 * by hand and shows it. Screens.drag then pulls the view down or up, and calls counts how often
 * the header or refresh listener (slot 0) and the footer or load-more listener (slot 1) fire. A
 * pull shorter than the header springs back, a long one fires once, and no further pull fires
 * until the matching complete call is made.
 */
package com.mivatia.jljy.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;

import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.pulltorefreshandload.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	/**
	 * Slot 0 counts header refreshes and slot 1 counts footer loads. JUnit makes a fresh instance
	 * for each test, so both start at 0.
	 */
	private final int[] calls = new int[2];

	/** 像布局加载那样：一个列表子视图，加载完成后加上头部、底部 */
	private <V extends PullToRefreshView> V host(V view) {
		Activity activity = (Activity) view.getContext();
		view.addView(new ListView(activity), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The view is built in code rather than inflated, so onFinishInflate is called by hand to
		// add the header and footer.
		view.onFinishInflate();
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void pullingDownAndUpCallsTheListenersUntilComplete() {
		final PullToRefreshView view = host(new PullToRefreshView(Robolectric.setupActivity(Activity.class), null));
		view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(PullToRefreshView v) {
				calls[0]++;
			}
		});
		view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(PullToRefreshView v) {
				calls[1]++;
			}
		});
		// 拉得不够头部的高度，松手就弹回
		Screens.drag(view, 100, 130);
		assertEquals(0, calls[0]);
		assertEquals(0, view.getScrollY());
		// A pull from 100 to 700 goes past the header and fires once.
		Screens.drag(view, 100, 700);
		assertEquals(1, calls[0]);
		// 正在刷新时再拉不再通知
		Screens.drag(view, 100, 700);
		assertEquals(1, calls[0]);
		// Completing the refresh scrolls back to 0 and lets the next pull fire.
		view.onHeaderRefreshComplete("最近更新");
		assertEquals(0, view.getScrollY());
		// Dragging from 700 to 100 pulls up, which fires the footer.
		Screens.drag(view, 700, 100);
		assertEquals(1, calls[1]);
		view.onFooterRefreshComplete();
		Screens.drag(view, 100, 700);
		// After the footer completes, a downward pull fires the header again, making the second
		// call.
		assertEquals(2, calls[0]);
	}

	@Test
	public void layoutAutoRefreshAndLoadMoreCallTheListener() {
		PullToRefreshLayout layout = host(new PullToRefreshLayout(Robolectric.setupActivity(Activity.class), null));
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout l) {
				calls[0]++;
				// The listener finishes straight away, so the layout is idle again before the next
				// drag.
				l.refreshFinish(PullToRefreshLayout.SUCCEED);
			}

			public void onLoadMore(PullToRefreshLayout l) {
				calls[1]++;
				l.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		});
		layout.autoRefresh();
		assertEquals(1, calls[0]);
		// After the immediate finish, the layout is back at scroll 0.
		assertEquals(0, layout.getScrollY());
		Screens.drag(layout, 700, 100);
		assertEquals(1, calls[1]);
		Screens.drag(layout, 100, 700);
		assertEquals(2, calls[0]);
	}
}
