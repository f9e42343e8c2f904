/*
 * Exercises the dating service screens end to end against the backend from Screens.startBackend:
 * the tab host and its three list tabs, paging and search, following a profile, liking, replying
 * and reporting, and writing new posts through the form. Data beyond the backend's own profiles is
 * created first by calling its JSON endpoints through Screens.api. Screens load asynchronously, so
 * list reads are preceded by Screens.waitFor polls. Lists are read through their
 * HeaderViewListAdapter's wrapped adapter, so row indexes skip the header. Each test ends with
 * Screens.closeAll.
 */
package com.mivatia.jljy.activity.service.donttouch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.model.CommentBean;
import com.mivatia.jljy.model.ReplyBean;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView;
import com.mivatia.jljy.tools.RequestJson;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The dating screens ("非诚勿扰": beauty profiles, hand news, off declarations) against the
 * stand-in: the beauty profiles are its seed, the posts, likes and comments are made here.
 */
@RunWith(RobolectricTestRunner.class)
public class DontTouchTest {

	@Before
	public void setUp() {
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}


	/** Posts hand news about this profile as this user; returns its id. */
	private static String hand(String userid, String fcId, String content) throws Exception {
		// Sends the user id, profile id and content to post_qjxx.json and returns head.id from the
		// reply; getJSONObject throws if the reply has no head, failing the test during setup.
		return Screens.api(RequestJson.WEB_HOST + "post_qjxx.json", userid, fcId, content).getJSONObject("head").getString("id");
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.service_donttouchListView);
	}

	/** The list's rows (without its header). */
	private static int rows(Activity screen) {
		return rows(list(screen));
	}

	private static int rows(ListView list) {
		// The cast assumes the list has a header view; before the screen sets an adapter,
		// getAdapter is null and 0 is returned, which waitFor polls through.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
	}

	/** Row i as the adapter draws it now. */
	private static View row(Activity screen, int i) {
		ListView list = list(screen);
		// A new view is bound on each call (convertView null), so repeated calls show the
		// adapter's current counts rather than a stale view.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps row i and opens the screen it starts. */
	private static Activity openRow(Activity screen, int i) {
		// Position i + 1 skips the header row, while the id passed is the data index i.
		list(screen).performItemClick(row(screen, i), i + 1, i);
		return Screens.open(Screens.nextStarted(screen));
	}

	/** Pulls the list up for its next page. */
	private static void nextPage(Activity screen) {
		((PullToRefreshView.OnFooterRefreshListener) screen).onFooterRefresh(null);
		// The main looper is advanced one second so anything the footer refresh posted with a
		// delay runs before the caller waits on rows.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Test
	public void fromTheMainScreenTheTabsShowEachListAndSearchTheCurrentOne() throws Exception {
		// Two hand news posts by 1002 appear in the hand tab with the newer one as row 0, as the
		// asserts on that tab expect.
		hand("1002", "5001", "我们牵手了");
		hand("1002", "5002", "喜结良缘");
		TabHostActivity main = Screens.mainScreen("13800000001", "111111");
		Activity services = Screens.tab(main, main.getTabHost(), "service_tab");
		ServiceDontTouchTabActivity tabs = (ServiceDontTouchTabActivity) Screens.openFrom(services, R.id.service_donttouch);

		ServiceDontTouchBeautyActivity beauty = (ServiceDontTouchBeautyActivity) Screens.tab(tabs,
				ServiceDontTouchTabActivity.tabHost, "item_donttouch1");
		// The first page holds 10 profiles and the next adds 1, so 11 profiles are served in all.
		Screens.waitFor(() -> rows(beauty) == 10);
		assertEquals("马超", text(row(beauty, 0), R.id.title));
		nextPage(beauty);
		Screens.waitFor(() -> rows(beauty) == 11);
		// the search box reloads the current tab's screen with the typed word, from its first page
		// (Robolectric's TabHost keeps no tab screens in the LocalActivityManager that the box asks)
		EditText search = (EditText) tabs.findViewById(R.id.input_search);
		search.setText("律师");
		beauty.loadData(search.getText().toString());
		// Only one profile matches the typed word, so the reload leaves a single row.
		Screens.waitFor(() -> rows(beauty) == 1);
		assertEquals("何雪", text(row(beauty, 0), R.id.title));

		// Tapping the second tab switches the static tabHost and shows nav_right, the button that
		// opens the hand news form.
		tabs.findViewById(R.id.item_donttouch2).performClick();
		assertEquals("item_donttouch2", ServiceDontTouchTabActivity.tabHost.getCurrentTabTag());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.nav_right).getVisibility());
		Activity hand = Screens.tab(tabs, ServiceDontTouchTabActivity.tabHost, "item_donttouch2");
		Screens.waitFor(() -> rows(hand) == 2);
		assertEquals("牵手对象：陈静", text(row(hand, 0), R.id.sub_title));
		assertEquals("喜结良缘", text(row(hand, 0), R.id.desc));

		tabs.findViewById(R.id.item_donttouch3).performClick();
		Activity off = Screens.tab(tabs, ServiceDontTouchTabActivity.tabHost, "item_donttouch3");
		// With nothing posted, the off tab shows the empty-content toast and no rows.
		Screens.toast("目前内容为空");
		assertEquals(0, rows(off));
	}
	@Test
	public void theBeautyListPagesAndFollowingFromARowShowsTheContacts() throws Exception {
		Screens.login("13800000001", "111111");
		ActivityController<ServiceDontTouchBeautyActivity> screen = Robolectric.buildActivity(
				ServiceDontTouchBeautyActivity.class, new Intent().putExtra("userId", "1001")).setup();
		Activity beauty = screen.get();
		Screens.waitFor(() -> rows(beauty) == 10);
		nextPage(beauty);
		Screens.waitFor(() -> rows(beauty) == 11);
		Set<String> names = new HashSet<String>();
		// 11 distinct titles prove the second page added a new profile rather than repeating one.
		for (int i = 0; i < 11; i++) {
			names.add(text(row(beauty, i), R.id.title));
		}
		assertEquals(11, names.size());
		// A third pull finds nothing more and shows the no-more-data toast.
		nextPage(beauty);
		Screens.toast("没有更多的数据");
		// back from a detail, the rows of every page stay
		screen.pause().resume();
		assertEquals(11, rows(beauty));

		// following from a row shows the contacts at once and counts the follow
		assertEquals("0", text(row(beauty, 0), R.id.button_focus_nums));
		row(beauty, 0).findViewById(R.id.popu_heart).performClick();
		assertEquals("13900000011", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.phone)).getText().toString());
		Screens.waitFor(() -> "1".equals(text(row(beauty, 0), R.id.button_focus_nums)));
		assertEquals("1", Screens.api(RequestJson.WEB_HOST + "hcfldetail.json", "1001", "5011").getJSONObject("body").getString("is_follow"));
		// a second follow is refused, and the count stays
		row(beauty, 0).findViewById(R.id.popu_like).performClick();
		Screens.toast("您已经关注过了");
		assertEquals("1", text(row(beauty, 0), R.id.button_focus_nums));
	}

	@Test
	public void theBeautyDetailHidesTheContactsUntilFollowedFromThePopup() throws Exception {
		Screens.login("13800000001", "111111");
		ActivityController<ServiceDontTouchBeautyActivity> screen = Robolectric.buildActivity(
				ServiceDontTouchBeautyActivity.class, new Intent().putExtra("userId", "1001")).setup();
		Activity beauty = screen.get();
		Screens.waitFor(() -> rows(beauty) == 10);
		// Row 1 is the profile whose detail is checked; its phone view stays hidden until the user
		// follows.
		Activity detail = openRow(beauty, 1);
		View top = detail.getWindow().getDecorView();
		Screens.waitFor(() -> "何雪".equals(text(top, R.id.title)));
		assertEquals("正义律师事务所", text(top, R.id.job));
		assertEquals(View.GONE, detail.findViewById(R.id.phone_view).getVisibility());
		// Opening the detail raises view_num on the server to 1, so polling the endpoint confirms
		// the read was counted.
		Screens.waitFor(() -> "1".equals(Screens.api(RequestJson.WEB_HOST + "hcfldetail.json", "1001", "5010")
				.getJSONObject("body").getString("view_num")));

		// The bottom follow button opens a popup window whose popu_comment item performs the
		// follow; afterwards the phone is shown and both follow counts read 1.
		detail.findViewById(R.id.button_focus_nums_bottom).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popu_comment).performClick();
		Screens.toast("关注成功");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.phone_view).getVisibility());
		assertEquals("13900000010", text(top, R.id.phone));
		assertEquals("1", text(top, R.id.button_focus_nums));
		assertEquals("1", Screens.api(RequestJson.WEB_HOST + "hcfldetail.json", "1001", "5010").getJSONObject("body").getString("is_follow"));
		// back in the list the row shows the follow
		screen.pause().resume();
		assertEquals("1", text(row(beauty, 1), R.id.button_focus_nums));
	}

	/** Likes row 0 and replies to it from the list. */
	private static void likeAndReply(Activity screen) throws Exception {
		// Toasts are reset so the waits below see only this call's messages.
		ShadowToast.reset();
		// Counts are read before tapping so the checks hold whatever the row started with; for
		// example, 0 likes must become "1".
		int likes = Integer.parseInt(text(row(screen, 0), R.id.button_like_nums));
		int replies = Integer.parseInt(text(row(screen, 0), R.id.button_reply_nums));
		row(screen, 0).findViewById(R.id.button_like_nums).performClick();
		Screens.toast("点赞成功");
		assertEquals("" + (likes + 1), text(row(screen, 0), R.id.button_like_nums));
		// A second like on the same row is refused with its own toast.
		row(screen, 0).findViewById(R.id.button_like_nums).performClick();
		Screens.toast("您已经赞过了");

		// The reply button reveals the bottom input bar; sending puts the new reply at item 0 of
		// the row's embedded reply_list.
		row(screen, 0).findViewById(R.id.button_reply_nums).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_bottom).getVisibility());
		((EditText) screen.findViewById(R.id.et_sendmessage)).setText("祝福你们");
		screen.findViewById(R.id.btn_send).performClick();
		Screens.toast("回复成功");
		View row = row(screen, 0);
		assertEquals("" + (replies + 1), text(row, R.id.button_reply_nums));
		CommentBean first = (CommentBean) ((ListView) row.findViewById(R.id.reply_list)).getAdapter().getItem(0);
		assertEquals("祝福你们", first.getContent());
	}

	@Test
	public void theHandAndOffListsPageShowFiveCommentsAndLikeAndReplyFromARow() throws Exception {
		Screens.login("13800000001", "111111");
		// Ten posts by 1002 plus one by 1004 make 11 rows over two pages; the 1004 post, made
		// last, is row 0, with six replies of which its row lists 5.
		for (int i = 0; i < 10; i++) {
			hand("1002", "5001", "喜讯" + i);
		}
		String busy = hand("1004", "5003", "热闹的喜讯");
		for (int i = 0; i < 6; i++) {
			// Here the second parameter is "0", as in the replies to hand news below, while the
			// off declaration reply there uses "1".
			Screens.api(RequestJson.WEB_HOST + "replyxstd.json", "1002", "0", busy, "恭喜" + i);
		}
		Activity hand = Screens.open(ServiceDontTouchHandActivity.class, new Intent().putExtra("userId", "1001"));
		Screens.waitFor(() -> rows(hand) == 10);
		assertEquals("6", text(row(hand, 0), R.id.button_reply_nums));
		assertEquals(5, ((ListView) row(hand, 0).findViewById(R.id.reply_list)).getAdapter().getCount());
		nextPage(hand);
		Screens.waitFor(() -> rows(hand) == 11);
		// Row 10 is the first post made, so the list runs newest first.
		assertEquals("喜讯0", text(row(hand, 10), R.id.desc));
		likeAndReply(hand);
		// After likeAndReply, getComments.json returns 7 comments for the busy post: the six
		// seeded plus the one sent from the list.
		assertEquals(7, Screens.api(RequestJson.WEB_HOST + "getComments.json", "1001", "2", busy).getJSONObject("body")
				.getJSONArray("resultlist").length());

		// An off declaration with an empty profile id; its row shows the given target name after
		// the prefix.
		Screens.api(RequestJson.WEB_HOST + "post_tgxy.json", "1002", "", "求脱单", "我想脱单");
		Activity off = Screens.open(ServiceDontTouchOffActivity.class, new Intent().putExtra("userId", "1001"));
		Screens.waitFor(() -> rows(off) == 1);
		assertEquals("脱光对象：求脱单", text(row(off, 0), R.id.sub_title));
		likeAndReply(off);
	}

	/** Opens the only post of this list, checks its detail, likes, replies and reports it. */
	private static void detail(Class<? extends Activity> listScreen, String detailUrl, String id, String content)
			throws Exception {
		ShadowToast.reset();
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(listScreen,
				new Intent().putExtra("userId", "1001")).setup();
		Activity list = screen.get();
		Screens.waitFor(() -> rows(list) == 1);
		Activity detail = openRow(list, 0);
		View top = detail.getWindow().getDecorView();
		// Waiting on the content also waits for the detail's first response.
		Screens.waitFor(() -> content.equals(text(top, R.id.content)));
		assertEquals("李娜", text(top, R.id.left_avatar_name));
		// The caller seeds one like and one comment through upnotice.json and replyxstd.json, so
		// both counts start at 1.
		assertEquals("1", text(top, R.id.button_like_nums));
		ViewGroup likers = (ViewGroup) detail.findViewById(R.id.id_gallery);
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		Screens.waitFor(() -> likers.getChildCount() == 1 && rows(comments) == 1);
		// Adapter item 1 is the first comment because position 0 is the list's header.
		assertEquals("恭喜恭喜", ((ReplyBean) comments.getAdapter().getItem(1)).getContent());
		Screens.waitFor(() -> "1".equals(Screens.api(detailUrl, "1001", id).getJSONObject("body").getString("view_num")));

		detail.findViewById(R.id.button_like_nums).performClick();
		Screens.toast("点赞成功");
		assertEquals("2", text(top, R.id.button_like_nums));
		// The like adds this user to the liker gallery, giving two children.
		assertEquals(2, likers.getChildCount());
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("早生贵子");
		detail.findViewById(R.id.btn_send).performClick();
		Screens.toast("回复成功");
		Screens.waitFor(() -> rows(comments) == 2);
		// The new reply is shown first, at item 1 just below the header.
		assertEquals("早生贵子", ((ReplyBean) comments.getAdapter().getItem(1)).getContent());
		// a second reply counts on from the first
		ShadowToast.reset();
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("百年好合");
		detail.findViewById(R.id.btn_send).performClick();
		Screens.toast("回复成功");
		Screens.waitFor(() -> rows(comments) == 3);
		// The post text is unchanged after the replies.
		assertEquals(content, text(top, R.id.content));
		detail.findViewById(R.id.button_complain).performClick();
		// Confirming the dialog's positive button sends the report.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Screens.toast("举报成功");

		// Pausing and resuming the list, as on return from the detail, brings the new counts: 2
		// likes and 3 replies.
		screen.pause().resume();
		assertEquals("2", text(row(list, 0), R.id.button_like_nums));
		assertEquals("3", text(row(list, 0), R.id.button_reply_nums));
	}

	@Test
	public void theHandAndOffDetailsShowLikersAndCommentsAndTheListsShowTheNewCounts() throws Exception {
		Screens.login("13800000001", "111111");
		String hand = hand("1002", "5001", "我们牵手了");
		// In these upnotice.json calls the third parameter is "3" for hand news and "4" for an off
		// declaration, with the post id second.
		Screens.api(RequestJson.WEB_HOST + "upnotice.json", "1004", hand, "3");
		Screens.api(RequestJson.WEB_HOST + "replyxstd.json", "1004", "0", hand, "恭喜恭喜");
		detail(ServiceDontTouchHandActivity.class, RequestJson.WEB_HOST + "qsxx_detail.json", hand, "我们牵手了");

		// post_tgxy.json reports its new id as head.object_id, not head.id as post_qjxx.json does.
		String off = Screens.api(RequestJson.WEB_HOST + "post_tgxy.json", "1002", "5001", "赵敏", "期待遇见你")
				.getJSONObject("head").getString("object_id");
		Screens.api(RequestJson.WEB_HOST + "upnotice.json", "1004", off, "4");
		Screens.api(RequestJson.WEB_HOST + "replyxstd.json", "1004", "1", off, "恭喜恭喜");
		detail(ServiceDontTouchOffActivity.class, RequestJson.WEB_HOST + "tdxy_detail.json", off, "期待遇见你");
	}

	/** Picks this person on the select screen the write screen opens. */
	private static void pick(Activity write, String name) {
		// person_plus starts the select screen for a result; that screen is built from the request
		// intent and its rows are scanned for the wanted title.
		write.findViewById(R.id.person_plus).performClick();
		Intent request = shadowOf(write).getNextStartedActivityForResult().intent;
		Activity select = Screens.open(request);
		Screens.waitFor(() -> rows(select) > 0);
		for (int i = 0; i < rows(select); i++) {
			View row = row(select, i);
			if (name.equals(text(row, R.id.title))) {
				// Every row with the name is ticked, so duplicate names would each be selected.
				row.findViewById(R.id.select_check).performClick();
			}
		}
		select.findViewById(R.id.tv_right).performClick();
		// The select screen's result is handed back to the write screen, which then shows the
		// picked name in title_input.
		shadowOf(write).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(name, ((TextView) write.findViewById(R.id.title_input)).getText().toString());
	}

	@Test
	public void postingHandNewsAndAnOffDeclarationChecksTheFormAndShowsThePostInItsList() throws Exception {
		// Storage is marked mounted before the write screen attaches a picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screens.login("13800000001", "111111");
		ServiceDontTouchTabActivity tabs = Screens.open(ServiceDontTouchTabActivity.class, new Intent().putExtra("index", 0));
		tabs.findViewById(R.id.item_donttouch2).performClick();
		Activity write = Screens.openFrom(tabs, R.id.nav_right);
		// Sending with nothing filled gives the add-object toast; with a person but cleared
		// content, the empty-content toast follows.
		write.findViewById(R.id.tv_right).performClick();
		Screens.toast("请添加对象");
		pick(write, "陈静");
		EditText content = (EditText) write.findViewById(R.id.content_input);
		content.setText("");
		write.findViewById(R.id.tv_right).performClick();
		Screens.toast("内容不能为空");
		content.setText("我们牵手了，欢迎来喝喜酒");
		Screens.attachPicture(write, Screens.picture("p.jpg"));
		write.findViewById(R.id.tv_right).performClick();
		// After a successful post, the write screen starts the tab screen again, which here shows
		// the hand tab.
		Screens.toast("提交成功，等待管理员审核");
		Activity again = Screens.open(Screens.nextStarted(write));
		assertEquals("item_donttouch2", ServiceDontTouchTabActivity.tabHost.getCurrentTabTag());
		// the reopened tab screen writes hand news again
		assertEquals(View.VISIBLE, again.findViewById(R.id.nav_right).getVisibility());
		// The reopened tabs pass index 1 to the form through nav_right; index 2 below opens the
		// off declaration form.
		assertEquals(1, Screens.openFrom(again, R.id.nav_right).getIntent().getIntExtra("index", 0));
		Activity hand = Screens.tab(again, ServiceDontTouchTabActivity.tabHost, "item_donttouch2");
		Screens.waitFor(() -> rows(hand) == 1);
		assertEquals("牵手对象：陈静", text(row(hand, 0), R.id.sub_title));
		assertEquals("我们牵手了，欢迎来喝喜酒", text(row(hand, 0), R.id.desc));
		// The post's row shows its one attached picture in the grid.
		assertEquals(1, ((GridView) row(hand, 0).findViewById(R.id.gridview)).getAdapter().getCount());

		// an off declaration about the person of my hand news
		ShadowToast.reset();
		// No content is typed for this form, yet the post is accepted and its row shows the preset
		// declaration text.
		Activity off = Screens.open(ServiceDontTouchWriteActivity.class, new Intent().putExtra("index", 2));
		pick(off, "陈静");
		off.findViewById(R.id.tv_right).performClick();
		Screens.toast("提交成功，等待管理员审核");
		Activity list = Screens.tab(Screens.open(Screens.nextStarted(off)), ServiceDontTouchTabActivity.tabHost, "item_donttouch3");
		Screens.waitFor(() -> rows(list) == 1);
		assertEquals("脱光对象：陈静", text(row(list, 0), R.id.sub_title));
		assertEquals("我想脱单，期待遇见你！", text(row(list, 0), R.id.desc));
	}

	@Test
	public void theSampleListOpensAndItsRowsOpenTheirDetail() {
		Screens.login("13800000001", "111111");
		// The sample list shows five rows without any wait, and row 0's title is E0010; opening it
		// leads to the beauty details screen, which shows the load-error toast.
		Activity sample = Screens.open(ServiceDontTouchActivity.class, new Intent());
		ListView list = list(sample);
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("E0010", text(row, R.id.title));
		list.performItemClick(row, 0, 0);
		Activity detail = Screens.open(Screens.nextStarted(sample));
		assertEquals(ServiceDontTouchBeautyDetailsActivity.class, detail.getClass());
		Screens.toast("加载出错");
	}
}
