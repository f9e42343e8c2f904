package com.mivatia.jljy.activity.me.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.adapter.ReplyLifeAdapter;
import com.mivatia.jljy.activity.adapter.me.myorder.MyOrderAdapter;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.activity.service.life.LifeExpressTest;
import com.mivatia.jljy.activity.service.life.ServiceLifeExpressDetailsActivity;
import com.mivatia.jljy.model.MyOrderBean;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My orders and the review of an order, on orders posted to the stand-in as the order screen posts them. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {

	@Before
	public void setUp() throws Exception {
		Screens.startBackend();
		Screens.login("13800000001", "111111");
		LifeExpressTest.order("1001", "7101", "1", "0"); // cash: paid
		LifeExpressTest.order("1001", "7102", "2", "1"); // at the store: unpaid
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	/** The orders tab with this tag, started as MyOrderActivity's TabHost starts it. */
	static TabContent tab(String tag) {
		return (TabContent) Screens.open(new Intent(RuntimeEnvironment.getApplication(), TabContent.class).putExtra("tab", tag));
	}

	/** The tab's rows once its load is done (after a "目前内容为空" toast when there are none). */
	static MyOrderAdapter rows(TabContent tab, int count) {
		ListView list = (ListView) tab.findViewById(R.id.meOrderListView);
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
		return (MyOrderAdapter) list.getAdapter();
	}

	static String name(MyOrderAdapter rows, int i) {
		return ((MyOrderBean) rows.getItem(i)).getProduct_name();
	}

	@Test
	public void myOrdersFromTheMeTabByTabAndKeywordCancelAndOpenTheGoods() {
		TabHostActivity main = Screens.open(TabHostActivity.class, new Intent());
		Activity me = Screens.tab(main, main.getTabHost(), "me_tab");
		MyOrderActivity orders = (MyOrderActivity) Screens.openFrom(me, R.id.my_order_view);
		TabHost tabs = (TabHost) orders.findViewById(android.R.id.tabhost); // the one its tabs are on
		TabContent all = (TabContent) Screens.tab(orders, tabs, "tab0");
		MyOrderAdapter allRows = rows(all, 2);
		assertEquals("东北大米10kg", name(allRows, 0));
		all.loadData("苹果");
		assertEquals("红富士苹果礼盒", name(rows(all, 1), 0));
		assertEquals("评价", ((TextView) rows(all, 1).getView(0, null, null).findViewById(R.id.action_order)).getText().toString());

		assertEquals("红富士苹果礼盒", name(rows(tab("tab2"), 1), 0));
		tab("tab3");
		Screens.toast("目前内容为空");
		TabContent unpaid = tab("tab1");
		MyOrderAdapter unpaidRows = rows(unpaid, 1);
		assertEquals("东北大米10kg", name(unpaidRows, 0));
		unpaidRows.getView(0, null, null).findViewById(R.id.action_order).performClick();
		Screens.toast("订单已取消");
		assertEquals(0, unpaidRows.getCount());
		TabContent again = tab("tab0");
		View cancelled = rows(again, 2).getView(0, null, null);
		assertEquals(View.VISIBLE, cancelled.findViewById(R.id.cancel_order).getVisibility());
		rows(tab("tab1"), 0);

		ListView list = (ListView) again.findViewById(R.id.meOrderListView);
		list.performItemClick(null, 0, 0);
		Intent goods = Screens.nextStarted(again);
		assertEquals(ServiceLifeExpressDetailsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("7102", goods.getStringExtra("objectid"));
	}

	@Test
	public void aReviewWithStarsTextAndPicturesShowsOnTheGoods() throws Exception {
		TabContent toReview = tab("tab2");
		rows(toReview, 1).getView(0, null, null).findViewById(R.id.action_order).performClick();
		MyOrderCommentActivity review = (MyOrderCommentActivity) Screens.open(Screens.nextStarted(toReview));
		review.findViewById(R.id.tv_right).performClick();
		Screens.toast("请评价星级");
		((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
		review.findViewById(R.id.tv_right).performClick();
		Screens.toast("内容不能为空");

		((EditText) review.findViewById(R.id.comment_content_input)).setText("很甜，包装好");
		Screens.attachPicture(review, Screens.picture("apple.png"));
		review.findViewById(R.id.tv_right).performClick();
		Screens.toast("提交成功");
		assertTrue(review.isFinishing());

		rows(tab("tab3"), 1);
		ServiceLifeExpressDetailsActivity goods = Screens.open(ServiceLifeExpressDetailsActivity.class,
				new Intent().putExtra("objectid", "7101"));
		goods.onWindowFocusChanged(true); // as the window gets focus: its first load
		ListView reviews = (ListView) goods.findViewById(R.id.content_view);
		Screens.waitFor(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 2); // the header and the review
		View row = ((ReplyLifeAdapter) ((HeaderViewListAdapter) reviews.getAdapter()).getWrappedAdapter())
				.getView(0, null, null);
		assertEquals("很甜，包装好", ((TextView) row.findViewById(R.id.content)).getText().toString());
		assertEquals("张伟", ((TextView) row.findViewById(R.id.poster)).getText().toString());
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0);
		assertEquals(1, ((GridView) row.findViewById(R.id.gridview)).getAdapter().getCount());
		Screens.waitFor(() -> "1人已评价".equals(((TextView) goods.findViewById(R.id.ratingBarTextDesc)).getText().toString()));
		assertEquals("4.0", ((TextView) goods.findViewById(R.id.ratingBarText)).getText().toString());
	}
}
