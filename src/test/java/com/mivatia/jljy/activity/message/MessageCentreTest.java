package com.mivatia.jljy.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.activity.me.talk.MeSolveTalkDetailActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchOffDetailsActivity;
import com.mivatia.jljy.activity.service.expert.ServiceExpertTalkDetailsActivity;
import com.mivatia.jljy.activity.service.notice.ServiceNoticeDetaisActivity;
import com.mivatia.jljy.model.MessageBean;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The message centres and the unread counts, on data posted through the stand-in's endpoints. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

	@Before
	public void setUp() {
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	/** Posts as the app does (ApiKey over the params in order); returns the reply, which must succeed. */
	public static JSONObject post(String url, String... params) throws Exception {
		JSONObject reply = Screens.api(url, params);
		assertEquals(reply.toString(), 0, reply.getJSONObject("head").getInt("status"));
		return reply;
	}

	/** What the stand-in counts unread for the user, by Const's *_READ code (a detail screen's read ping has landed). */
	static String unread(String userid, int code) throws Exception {
		return post(RequestJson.WEB_HOST2 + "get_unread.json", userid, "").getJSONObject("body").getString("unread_num" + code);
	}

	/** A notice from one user to another; returns its id. */
	static String notice(String from, String to, String title, String content) throws Exception {
		return post(RequestJson.WEB_HOST + "postnotice.json", from, "1", title, content, to, "", "", "")
				.getJSONObject("head").getString("id");
	}


	/** The message tab's screen, once its list has loaded. */
	static Activity centre(TabHostActivity main) {
		Activity centre = Screens.tab(main, main.getTabHost(), "message_tab");
		Screens.waitFor(() -> !rows(centre).isEmpty());
		return centre;
	}

	static ListView list(Activity centre) {
		return (ListView) centre.findViewById(R.id.messageListView);
	}

	/** The rows the list shows (position 0 is the search header). */
	static List<MessageBean> rows(Activity centre) {
		List<MessageBean> rows = new ArrayList<MessageBean>();
		for (int i = 1; list(centre).getAdapter() != null && i < list(centre).getAdapter().getCount(); i++) {
			rows.add((MessageBean) list(centre).getItemAtPosition(i));
		}
		return rows;
	}

	/** The list position of the row with this title. */
	static int position(Activity centre, String title) {
		List<MessageBean> rows = rows(centre);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getTitle().equals(title)) {
				return i + 1;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The row view at this list position, as the list draws it. */
	static View row(Activity centre, int position) {
		return list(centre).getAdapter().getView(position, null, list(centre));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Pulls the list down (reload) or up (next page), and lets the pull's delay pass. */
	static void pull(Activity centre, boolean down) {
		PullToRefreshView view = (PullToRefreshView) centre.findViewById(R.id.pullToRefreshView);
		if (down) {
			((PullToRefreshView.OnHeaderRefreshListener) centre).onHeaderRefresh(view);
		} else {
			((PullToRefreshView.OnFooterRefreshListener) centre).onFooterRefresh(view);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void search(Activity centre, String keyword) {
		((TextView) centre.findViewById(R.id.input_search)).setText(keyword);
		centre.findViewById(R.id.btn_search).performClick();
	}

	/** Waits for the toast, then forgets the toasts so far. */
	static void toast(String text) {
		Screens.toast(text);
		ShadowToast.reset();
	}

	@Test
	public void theMessageCentreListsWhatIsForTheUserImportantFirstSearchesAndPages() throws Exception {
		notice("1001", "1004", "周例会", "周五下午开会");
		notice("1001", "1002", "家属通知", "不是给赵敏的");
		post(RequestJson.WEB_HOST + "post_tgxy.json", "1001", "", "脱单宣言", "想认识新朋友");
		post(RequestJson.WEB_HOST + "post_swsj.json", "1002", "1", "我家小院", "种了花");
		notice("1003", "1004", "防汛", "今晚防汛值班");
		Activity centre = centre(Screens.mainScreen("13800000004", "444444"));
		assertEquals(MessageActivity.class, centre.getClass());
		List<MessageBean> rows = rows(centre);
		assertEquals("重要通知：今晚防汛值班", text(row(centre, 1), R.id.message_title));
		String[] newestFirst = { "我家小院", "脱单宣言", "周例会" };
		for (int i = 0; i < newestFirst.length; i++) {
			assertEquals(newestFirst[i], rows.get(i + 1).getTitle());
		}
		for (MessageBean row : rows) {
			assertTrue(row.getTitle(), !row.getTitle().equals("家属通知"));
		}

		search(centre, "宣言");
		Screens.waitFor(() -> rows(centre).size() == 1 && rows(centre).get(0).getTitle().equals("脱单宣言"));
		search(centre, "没有这样的消息");
		toast("没有有效数据");
		assertEquals(View.VISIBLE, centre.findViewById(R.id.re_loading).getVisibility());

		// 28 rows a page: the second page brings the rest without repeats, a third is empty; opening
		// an unread row reloads from the first page.
		for (int i = 0; i < 28; i++) {
			notice("1001", "1004", "第" + i + "条", "分页");
		}
		search(centre, "");
		Screens.waitFor(() -> rows(centre).size() == 28);
		pull(centre, false);
		Screens.waitFor(() -> rows(centre).size() > 28);
		int all = distinct(centre);
		list(centre).performItemClick(row(centre, all), all, all);
		Screens.nextStarted(centre);
		Screens.waitFor(() -> rows(centre).size() == 28);
		pull(centre, false);
		Screens.waitFor(() -> rows(centre).size() > 28);
		assertEquals(all, distinct(centre));
		pull(centre, false);
		toast("没有有效数据");
		assertEquals(all, rows(centre).size());
	}

	/** The number of rows, which must all be different items. */
	static int distinct(Activity centre) {
		HashSet<String> ids = new HashSet<String>();
		for (MessageBean row : rows(centre)) {
			assertTrue(row.getObject_id(), ids.add(row.getObject_id()));
		}
		return ids.size();
	}

	@Test
	public void aRowIsLikedRepliedToAndOpenedRead() throws Exception {
		String id = notice("1001", "1004", "周例会", "周五下午开会");
		post(RequestJson.WEB_HOST + "post_tgxy.json", "1001", "", "脱单宣言", "想认识新朋友");
		Activity centre = centre(Screens.mainScreen("13800000004", "444444"));
		int notice = position(centre, "周例会");
		row(centre, notice).findViewById(R.id.button_like_nums).performClick();
		toast("点赞成功");
		assertEquals("1", text(row(centre, notice), R.id.button_like_nums));
		row(centre, notice).findViewById(R.id.button_like_nums).performClick();
		toast("您已经赞过了");

		for (String title : new String[] { "周例会", "脱单宣言" }) {
			row(centre, position(centre, title)).findViewById(R.id.button_reply_nums).performClick();
			assertEquals(View.VISIBLE, centre.findViewById(R.id.rl_bottom).getVisibility());
			((TextView) centre.findViewById(R.id.et_sendmessage)).setText("收到");
			centre.findViewById(R.id.btn_send).performClick();
			toast("回复成功");
			assertEquals("1", text(row(centre, position(centre, title)), R.id.button_reply_nums));
		}

		ListAdapter before = list(centre).getAdapter();
		list(centre).performItemClick(row(centre, notice), notice, notice);
		Intent detail = Screens.nextStarted(centre);
		assertEquals(ServiceNoticeDetaisActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("objectid"));
		Screens.open(detail);
		Screens.waitFor(() -> unread("1004", 0).equals("0") && list(centre).getAdapter() != before);
		row(centre, position(centre, "脱单宣言")).findViewById(R.id.message_desc).performClick();
		assertEquals(ServiceDontTouchOffDetailsActivity.class.getName(),
				Screens.nextStarted(centre).getComponent().getClassName());
		// a reload still on its way would land after the pull has emptied the list
		Screens.waitForRequests();
		pull(centre, true);
		Screens.waitFor(() -> row(centre, "周例会").getIs_read().equals("1") && row(centre, "周例会").getLike_num().equals("1")
				&& row(centre, "脱单宣言").getReply_num().equals("1"));
	}

	static MessageBean row(Activity centre, String title) {
		return rows(centre).get(position(centre, title) - 1);
	}

	@Test
	public void theExpertCentreListsTalksAndConsultationsRepliesAndOpensThem() throws Exception {
		String consult = post(RequestJson.WEB_HOST3 + "post_consult.json", "1001", "1003", "睡不好", "最近失眠", "", "0")
				.getJSONObject("head").getString("object_id");
		post(RequestJson.WEB_HOST3 + "post_ht.json", "1004", "1", "减压", "怎样减压");
		Activity centre = centre(Screens.mainScreen("13800000003", "333333"));
		assertEquals(MessageExpertActivity.class, centre.getClass());
		assertEquals(2, rows(centre).size());
		assertEquals("赵敏", text(row(centre, 1), R.id.message_title));
		assertEquals("张伟", text(row(centre, 2), R.id.message_title));

		row(centre, 1).findViewById(R.id.button_reply_nums).performClick();
		((TextView) centre.findViewById(R.id.et_sendmessage)).setText("多运动");
		centre.findViewById(R.id.btn_send).performClick();
		toast("评论成功");
		assertEquals("1", text(row(centre, 1), R.id.button_reply_nums));

		list(centre).performItemClick(row(centre, 1), 1, 1);
		assertEquals(ServiceExpertTalkDetailsActivity.class.getName(),
				Screens.nextStarted(centre).getComponent().getClassName());
		list(centre).performItemClick(row(centre, 2), 2, 2);
		Intent thread = Screens.nextStarted(centre);
		assertEquals(MeSolveTalkDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals(consult, thread.getStringExtra("objectid"));
		Screens.waitFor(() -> !post(RequestJson.WEB_HOST3 + "expertHomeMessage.json", "1003", "").toString().contains("\"is_read\":\"0\""));
		pull(centre, true);
		Screens.waitFor(() -> rows(centre).size() == 2 && rows(centre).get(0).getIs_read().equals("1")
				&& rows(centre).get(1).getIs_read().equals("1") && rows(centre).get(0).getReply_num().equals("1"));

		// A reply on the consultation's row is a message in the consultation.
		row(centre, 2).findViewById(R.id.button_reply_nums).performClick();
		((TextView) centre.findViewById(R.id.et_sendmessage)).setText("睡前少看手机");
		centre.findViewById(R.id.btn_send).performClick();
		toast("回复成功");
		assertEquals("1", text(row(centre, 2), R.id.button_reply_nums));
		JSONObject message = post(RequestJson.WEB_HOST3 + "get_consult_comments.json", "1001", consult)
				.getJSONObject("body").getJSONArray("resultlist").getJSONObject(0);
		assertEquals("1003", message.getString("userid"));
		assertEquals("睡前少看手机", message.getString("content"));
	}

	@Test
	public void unreadCountsShowOnTheTabsAndFallWhenAnItemIsRead() throws Exception {
		notice("1001", "1004", "周例会", "周五下午开会");
		post(RequestJson.WEB_HOST + "post_swsj.json", "1001", "1", "我家小院", "种了花");
		post(RequestJson.WEB_HOST + "post_swsj.json", "1004", "1", "自己的", "自己发的不算未读");
		TabHostActivity main = Screens.mainScreen("13800000004", "444444");
		Activity centre = centre(main);
		TextView messageTab = (TextView) shadowOf(shadowOf(main.getTabHost()).getSpecByTag("message_tab")).getIndicatorAsView();
		Screens.waitFor(() -> !messageTab.getText().toString().equals("消息"));
		int unread = Integer.parseInt(SystemTool.getUnreadInfo(main).getUnread_num());
		assertEquals("消息(" + unread + ")", messageTab.getText().toString());
		Activity services = Screens.tab(main, main.getTabHost(), "service_tab");
		assertEquals("通知公告(1)", text(services.getWindow().getDecorView(), R.id.service_notice));
		assertEquals("秀我秀家(1)", text(services.getWindow().getDecorView(), R.id.service_showhome));

		ListAdapter before = list(centre).getAdapter();
		list(centre).performItemClick(row(centre, position(centre, "周例会")), position(centre, "周例会"), 0);
		Screens.open(Screens.nextStarted(centre));
		Screens.waitFor(() -> unread("1004", 0).equals("0") && list(centre).getAdapter() != before);
		((MessageActivity) centre).onResume();
		Screens.waitFor(() -> messageTab.getText().toString().equals("消息(" + (unread - 1) + ")"));
		services = Screens.tab(main, main.getTabHost(), "service_tab");
		assertEquals("通知公告", text(services.getWindow().getDecorView(), R.id.service_notice));
	}
}
