/*
 * Drives the life-express goods screens under Robolectric: the goods list reached from the main
 * screen's services tab, a goods detail, the refusals behind the buy button, and the order screen
 * with its phone change and success screen. Every test starts the backend first and closes every
 * screen opened through Screens afterwards. Loads are asynchronous, so each helper polls with
 * Screens.waitFor until the expected rows or text appear before it reads them. order() posts an
 * order straight to the backend so that a later detail load counts it against stock and the
 * per-person limit.
 */
package com.mivatia.jljy.activity.service.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.adapter.service.life.ServiceLifeExpressAdapter;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.activity.me.order.MyOrderActivity;
import com.mivatia.jljy.model.LifeExpressBean;
import com.mivatia.jljy.model.ShowHomeTypeBean;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The life express screens against the stand-in's goods (seed-life.json) and the orders posted. */
@RunWith(RobolectricTestRunner.class)
public class LifeExpressTest {

	@Before
	public void setUp() {
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	static String text(Activity a, int id) {
		// Reads the text as it is at the moment of the call, so callers that depend on a load
		// first wait for it.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list's goods adapter, once it holds this many rows. */
	static ServiceLifeExpressAdapter goods(Activity screen, int rows) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// The list wraps its goods adapter in a HeaderViewListAdapter, so the count checked is the
		// wrapped adapter's and excludes the header row; the wait ends only on an exact match,
		// e.g. goods(list, 5) waits for all five goods.
		Screens.waitFor(() -> list.getAdapter() != null
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rows);
		return (ServiceLifeExpressAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row drawn for the goods of this name. */
	static View row(ServiceLifeExpressAdapter adapter, String name) {
		// Scans the rows in order and uses the first goods whose name matches exactly.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((LifeExpressBean) adapter.getItem(i)).getProduct_name().equals(name)) {
				// Binds a new view with no recycled view and no parent, so its text shows the
				// adapter's data now, which lets callers poll a ticking countdown.
				return adapter.getView(i, null, null);
			}
		}
		// A name absent from the list fails the test with that name as the message.
		throw new AssertionError(name);
	}

	static String rowText(ServiceLifeExpressAdapter adapter, String name, int id) {
		return ((TextView) row(adapter, name).findViewById(id)).getText().toString();
	}

	/** The goods screen, once its detail has loaded. */
	static ServiceLifeExpressDetailsActivity details(String sid) {
		ServiceLifeExpressDetailsActivity goods = Screens.open(ServiceLifeExpressDetailsActivity.class,
				new Intent().putExtra("objectid", sid));
		goods.onWindowFocusChanged(true); // as the window gets focus: its first load
		// Waits for both the goods name and the latest dialog to be hidden, so later reads don't
		// land while the load's dialog is still up.
		Screens.waitFor(() -> !text(goods, R.id.pic_desc).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		return goods;
	}

	/** Taps 购买 and returns the alert it shows. */
	static String buyRefused(Activity goods) {
		goods.findViewById(R.id.button_buy).performClick();
		// Relies on the click having shown a dialog and reads its txt_msg.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
	}

	/** An order posted as the order screen posts it (prior data for a test). */
	public static void order(String userid, String sid, String count, String payType) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		// The key is the lowercase MD5 of RequestJson.ApiKey followed by Param1 to Param6 in
		// order, e.g. ApiKey+"1002"+"7101"+"2"+"0"+"139"+"0" for order("1002", "7101", "2", "0");
		// buyerRemark is left out of the digest.
		p.put("ApiKey", new MD5().getMD5ofStr(RequestJson.ApiKey + userid + sid + count + "0" + "139" + payType).toLowerCase());
		p.put("Param1", userid);
		p.put("Param2", sid);
		p.put("Param3", count);
		p.put("Param4", "0");
		p.put("Param5", "139");
		p.put("Param6", payType);
		p.put("buyerRemark", "地址");
		// A reply without "status":0 fails the test at once, so later checks never run on missing
		// prior orders.
		assertTrue(RequestJson.getJson(RequestJson.WEB_HOST3 + "post_shkc_order.json", p, RequestJson.HttpMethod.POST).contains("\"status\":0"));
	}

	@Test
	public void theGoodsListFromTheMainScreenShowsStatesTicksSearchesPagesAndOpensATypesList() {
		TabHostActivity main = Screens.mainScreen("13800000001", "111111");
		Activity services = Screens.tab(main, main.getTabHost(), "service_tab");
		Activity list = Screens.openFrom(services, R.id.service_life);

		// The list is read only after all five goods have loaded.
		ServiceLifeExpressAdapter rows = goods(list, 5);
		assertEquals("抢购中", rowText(rows, "红富士苹果礼盒", R.id.button_lock));
		assertEquals("即将开始", rowText(rows, "中秋月饼礼盒", R.id.button_lock));
		assertEquals("已结束", rowText(rows, "明前龙井", R.id.button_lock));
		assertEquals("已结束", rowText(rows, "精选花生油5L", R.id.button_lock)); // sold out
		assertEquals("¥58", rowText(rows, "红富士苹果礼盒", R.id.last_price));
		// Keeps the first countdown text so the wait below proves that it changes over time.
		String countdown = rowText(rows, "红富士苹果礼盒", R.id.last_time);
		assertTrue(countdown, countdown.startsWith("距离结束:"));
		Screens.waitFor(() -> !rowText(rows, "红富士苹果礼盒", R.id.last_time).equals(countdown));
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, 1, 0); // the first row, under the header
		// Tapping the first row passes that goods' id to the next screen as objectid.
		assertEquals("7105", Screens.nextStarted(list).getStringExtra("objectid"));

		EditText search = (EditText) list.findViewById(R.id.input_search);
		search.setText("大米");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search runs on the IME search action and narrows the list to one goods.
		assertEquals("东北大米10kg", ((LifeExpressBean) goods(list, 1).getItem(0)).getProduct_name());
		((ServiceLifeExpressActivity) list).onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pull's delay
		Screens.toast("没有更多的数据");
		// Asking for a further page of the search result leaves the single row in place rather
		// than appending or clearing.
		assertEquals(1, goods(list, 1).getCount());

		AdapterView<?> types = (AdapterView<?>) list.findViewById(R.id.horizon_listview);
		Screens.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
		// Finds the type by its title, not by position; a title absent from the strip ends in an
		// index error.
		int grain = 0;
		while (!"粮油".equals(((ShowHomeTypeBean) types.getAdapter().getItem(grain)).getTitle())) {
			grain++;
		}
		types.performItemClick(null, grain, grain);
		Activity next = Screens.open(Screens.nextStarted(list));
		assertEquals(ServiceLifeExpressNextActivity.class, next.getClass());
		assertEquals("粮油", text(next, R.id.tv_header));
		// The type's screen lists only that type's two goods, each with the same state as in the
		// full list.
		ServiceLifeExpressAdapter grains = goods(next, 2);
		assertEquals("已结束", rowText(grains, "精选花生油5L", R.id.button_lock));
		assertEquals("抢购中", rowText(grains, "东北大米10kg", R.id.button_lock));
	}

	@Test
	public void theGoodsDetailShowsPicturesPricesStockAndATickingCountdown() {
		Screens.login("13800000001", "111111");
		ServiceLifeExpressDetailsActivity goods = details("7101");
		assertEquals("红富士苹果礼盒", text(goods, R.id.pic_desc));
		assertEquals("58", text(goods, R.id.last_price));
		assertEquals("原价：¥88", text(goods, R.id.price));
		// A fresh goods 7101 has none sold and ten left.
		assertEquals("已售0件", text(goods, R.id.sale_count));
		assertEquals("剩余10件", text(goods, R.id.remain_count));
		assertEquals("产地直发，每盒12个", text(goods, R.id.product_content));
		// The detail's pager holds two pictures.
		assertEquals(2, ((ViewPager) goods.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, goods.findViewById(R.id.button_buy).getVisibility());
		String countdown = text(goods, R.id.last_time_sec);
		Screens.waitFor(() -> !text(goods, R.id.last_time_sec).equals(countdown));
		assertEquals("0人已评价", text(goods, R.id.ratingBarTextDesc));
	}

	@Test
	public void buyingIsRefusedWhenSoldOutToABuyerWhoseRoleMayNotAndPastTheLimit() throws Exception {
		Screens.login("13800000002", "222222"); // family
		// Goods 7105 is sold out, so its button shows the ended state and a buy is refused.
		ServiceLifeExpressDetailsActivity soldOut = details("7105");
		assertEquals("已结束", text(soldOut, R.id.button_lock));
		assertEquals("已经售完", buyRefused(soldOut));
		// Goods 7102 is limited to one role, which this login doesn't have.
		ServiceLifeExpressDetailsActivity policeOnly = details("7102");
		assertEquals("警员可购买", text(policeOnly, R.id.txt_permission));
		assertEquals("您没有权限购买", buyRefused(policeOnly));

		// Two prior orders of 2 and 1 units make 3, the per-person limit; the refusal below shows
		// they count against this login, and stock drops from 10 to 7.
		order("1002", "7101", "2", "0");
		order("1002", "7101", "1", "1");
		ServiceLifeExpressDetailsActivity limited = details("7101");
		assertEquals("剩余7件", text(limited, R.id.remain_count));
		assertEquals("每人限购3个，你已购买3个。不能再购买了。", buyRefused(limited));
	}

	@Test
	public void anOrderWithinStockAndLimitWithPayTypePhoneAndRemarkChangesStockAndSales() {
		Screens.login("13800000001", "111111");
		ServiceLifeExpressDetailsActivity goods = details("7101");
		// Pressing buy opens the order screen for goods 7101.
		MeOrderSubmitActivity submit = (MeOrderSubmitActivity) Screens.openFrom(goods, R.id.button_buy);
		submit.findViewById(R.id.itemadd).performClick();
		submit.findViewById(R.id.itemadd).performClick();
		submit.findViewById(R.id.itemadd).performClick(); // a fourth is past the limit of 3
		assertEquals("每人限购3个，你已购买3个。不能购买更多。",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		// Back from the refused fourth to 2 units: 2 × 58 gives the sum 116.00.
		submit.findViewById(R.id.itemcut).performClick();
		assertEquals("2", text(submit, R.id.product_count));
		assertEquals("116.00", text(submit, R.id.product_sum));
		// Picks the pay_store pay type before submitting.
		submit.findViewById(R.id.pay_store).performClick();

		submit.findViewById(R.id.bind_phone_change).performClick();
		// The phone screen is started for a result, so its result is handed back by hand with
		// receiveResult once it finishes.
		Intent change = shadowOf(submit).getNextStartedActivityForResult().intent;
		ServiceLifeExpressChangePhoneActivity phone = (ServiceLifeExpressChangePhoneActivity) Screens.open(change);
		// An empty number is refused with a toast before any result is set.
		phone.findViewById(R.id.button_change).performClick();
		Screens.toast("请输入手机号码");
		((EditText) phone.findViewById(R.id.phone_change)).setText("13912345678");
		phone.findViewById(R.id.button_change).performClick();
		shadowOf(submit).receiveResult(change, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertEquals("13912345678", text(submit, R.id.bind_phone));

		submit.findViewById(R.id.edit_buyer_remark).performClick(); // fills in the address form
		submit.findViewById(R.id.submit_order).performClick();
		// After a successful submit the detail reloads with stock 10 − 2 = 8 and 2 sold.
		Screens.toast("提交订单成功");
		Activity success = Screens.open(Screens.nextStarted(submit));
		ServiceLifeExpressDetailsActivity after = details("7101");
		assertEquals("剩余8件", text(after, R.id.remain_count));
		assertEquals("已售2件", text(after, R.id.sale_count));

		// look_order opens MyOrderActivity and sets flag true in the success screen's result.
		success.findViewById(R.id.look_order).performClick();
		assertEquals(MyOrderActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(success).getResultIntent().getBooleanExtra("flag", false));
		// A fresh success screen is used for goon_buy, which returns RESULT_OK with flag false.
		Activity again = Screens.open(MeOrderSubmitSuccessActivity.class, new Intent());
		again.findViewById(R.id.goon_buy).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals(false, shadowOf(again).getResultIntent().getBooleanExtra("flag", true));
	}
}
