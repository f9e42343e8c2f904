/*
 * Drives the good-police screens under Robolectric: the menu's six type buttons, the topics screen
 * and its search, paging and searching the full list, likes and replies from list rows, and the
 * detail screen with its likes, replies and report. Every test starts the backend and logs in as
 * 13800000001 first, and closes the opened screens afterwards. The helpers read the list's adapter
 * directly and poll with Screens.waitFor because every load is asynchronous. Row views are rebound
 * on each read, so checks see the adapter's current data.
 */
package com.mivatia.jljy.activity.service.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.model.GoodPoliceBean;
import com.mivatia.jljy.tools.RequestJson;

import java.time.Duration;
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

/** The good-police screens on the stand-in's seed entries (backend/seed-police.json). */
@RunWith(RobolectricTestRunner.class)
public class ServiceGoodPoliceTest {

	@Before
	public void setUp() {
		Screens.startBackend();
		Screens.login("13800000001", "111111");
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}


	private static ListView listView(Activity screen) {
		return (ListView) screen.findViewById(R.id.listView);
	}

	/** Waits until the list shows this many rows. */
	private static void waitForRows(Activity screen, int rows) {
		// The wait ends only when the count matches exactly, so a partial page keeps it waiting.
		Screens.waitFor(() -> listView(screen).getAdapter() != null && listView(screen).getAdapter().getCount() == rows);
	}

	private static GoodPoliceBean bean(Activity screen, int row) {
		return (GoodPoliceBean) listView(screen).getAdapter().getItem(row);
	}

	/** The row's view as the adapter binds it now. */
	private static View row(Activity screen, int row) {
		// Binds a new view with the list as parent on each call, so repeated calls reflect likes
		// and replies after they change.
		return listView(screen).getAdapter().getView(row, null, listView(screen));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void searchFor(Activity screen, String text) {
		EditText search = (EditText) screen.findViewById(R.id.input_search);
		search.setText(text);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static void nextPage(ServiceGoodPoliceActivity list) {
		list.onFooterRefresh(null);
		// Advances the main looper one second so the delayed page load runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void eachMenuButtonOpensTheListOfItsType() {
		TabHostActivity main = Screens.open(TabHostActivity.class, new Intent());
		Activity services = Screens.tab(main, main.getTabHost(), "service_tab");
		Activity menu = Screens.openFrom(services, R.id.service_police);
		int[] buttons = { R.id.gp_button1, R.id.gp_button2, R.id.gp_button3, R.id.gp_button4, R.id.gp_button5, R.id.gp_button6 };
		// For each type button i the newer entry comes first, e.g. the third button (i = 2) lists
		// 3109, then 3103.
		for (int i = 0; i < buttons.length; i++) {
			Activity list = Screens.openFrom(menu, buttons[i]);
			waitForRows(list, 2); // type i: seed entries 3101 + i and, newer, 3107 + i
			assertEquals(String.valueOf(3107 + i), bean(list, 0).getPolice_id());
			assertEquals(String.valueOf(3101 + i), bean(list, 1).getPolice_id());
		}
	}

	@Test
	public void aTopicOpensItsListAndASearchTheListForTheText() {
		TabHostActivity main = Screens.open(TabHostActivity.class, new Intent());
		Activity menu = Screens.openFrom(Screens.tab(main, main.getTabHost(), "service_tab"), R.id.service_police);
		Activity topics = Screens.openFrom(menu, R.id.gp_topic);
		assertEquals(ServiceGoodPoliceTopicActivity.class, topics.getClass());
		// The topics screen shows one row that holds the topic buttons.
		waitForRows(topics, 1);
		View row = row(topics, 0);
		assertEquals("春运护航", text(row, R.id.gp_button1));
		assertEquals("校园安全", text(row, R.id.gp_button7));

		row.findViewById(R.id.gp_button1).performClick();
		Activity list = Screens.open(Screens.nextStarted(topics));
		waitForRows(list, 2);
		assertEquals("3107", bean(list, 0).getPolice_id());
		assertEquals("3101", bean(list, 1).getPolice_id());

		// Searching from the topics screen opens a new list that carries the keyword into its
		// search box.
		searchFor(topics, "社区");
		list = Screens.open(Screens.nextStarted(topics));
		waitForRows(list, 2);
		assertEquals("社区", text(list.getWindow().getDecorView(), R.id.input_search));
		assertTrue(bean(list, 0).getDesc().contains("社区") && bean(list, 1).getDesc().contains("社区"));
	}

	@Test
	public void theListPagesWithoutRepeatsAndSearchesItsKeyword() {
		// Empty type and topic list every entry: a first page of 10, then 2 more.
		ServiceGoodPoliceActivity list = Screens.open(ServiceGoodPoliceActivity.class, new Intent().putExtra("type", "").putExtra("topic", ""));
		waitForRows(list, 10);
		nextPage(list);
		waitForRows(list, 12);
		Set<String> ids = new HashSet<String>();
		for (int row = 0; row < 12; row++) {
			ids.add(bean(list, row).getPolice_id());
		}
		// Twelve distinct ids show that the second page repeats no row of the first.
		assertEquals(12, ids.size());
		nextPage(list);
		Screens.toast("没有有效的数据");
		// A page past the end shows a toast and keeps the 12 rows.
		assertEquals(12, listView(list).getAdapter().getCount());

		searchFor(list, "春运");
		waitForRows(list, 2);
	}

	/** A reply from a row used to count on, and redraw, the last page loaded instead of the row's item. */
	@Test
	public void aRowLikesOnceAndRepliesToItsOwnEntryAfterPaging() {
		ServiceGoodPoliceActivity list = Screens.open(ServiceGoodPoliceActivity.class, new Intent().putExtra("type", "").putExtra("topic", ""));
		waitForRows(list, 10);
		nextPage(list);
		waitForRows(list, 12);

		// Row 10 lies on the second page; its first like sets the count to 1 and a second one is
		// refused.
		row(list, 10).findViewById(R.id.button_like_nums).performClick();
		Screens.waitFor(() -> "1".equals(text(row(list, 10), R.id.button_like_nums)));
		row(list, 10).findViewById(R.id.button_like_nums).performClick();
		Screens.toast("亲，您已经赞过了：）");

		// The reply button opens the send box; an empty message is refused with a toast.
		row(list, 0).findViewById(R.id.button_reply_nums).performClick();
		list.findViewById(R.id.btn_send).performClick();
		Screens.toast("评论内容不能为空");
		((EditText) list.findViewById(R.id.et_sendmessage)).setText("向好警察学习");
		list.findViewById(R.id.btn_send).performClick();
		Screens.waitFor(() -> "1".equals(text(row(list, 0), R.id.button_reply_nums)));
		// Sending a reply updates row 0 without reloading, so the list still holds 12 rows and the
		// comment sits on row 0's item.
		assertEquals(12, listView(list).getAdapter().getCount());
		assertEquals("向好警察学习", bean(list, 0).getComment_list().get(0).getContent());
	}

	/** The detail saved its counts under police_*, which the list read as good_*. */
	@Test
	public void theDetailShowsLikesAndCommentsTakesALikeRepliesAndAReport() throws Exception {
		// User 1004 likes and replies to entry 3108 first, so the detail opens with one like and
		// one reply.
		Screens.api(RequestJson.WEB_HOST + "upnotice.json", "1004", "3108", "1");
		Screens.api(RequestJson.WEB_HOST + "replypolice.json", "1004", "3108", "了不起");
		// Built through an ActivityController so the list can be paused while the detail is open
		// and resumed afterwards.
		ActivityController<ServiceGoodPoliceActivity> controller = Robolectric.buildActivity(ServiceGoodPoliceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ServiceGoodPoliceActivity.class).putExtra("type", "1")).setup();
		ServiceGoodPoliceActivity list = controller.get();
		waitForRows(list, 2);
		assertEquals("3108", bean(list, 0).getPolice_id());
		listView(list).performItemClick(row(list, 0), 0, 0);
		Activity detail = Screens.open(Screens.nextStarted(list));
		controller.pause();

		View top = detail.getWindow().getDecorView();
		Screens.waitFor(() -> "张伟".equals(text(top, R.id.title)) && listView(detail).getAdapter() != null
				&& ((LinearLayout) detail.findViewById(R.id.id_gallery)).getChildCount() == 1);
		assertEquals("科员 市公安局办公室", text(top, R.id.sub_title));
		assertEquals("1", text(top, R.id.button_like_nums));
		assertEquals("1", text(top, R.id.button_reply_nums));
		assertEquals(2, listView(detail).getAdapter().getCount()); // header and the comment
		// Opening the detail raises the entry's view count to 1 on the backend, read here as user
		// 1001.
		Screens.waitFor(() -> "1".equals(Screens.api(RequestJson.WEB_HOST + "policemandetail.json", "1001", "3108")
				.getJSONObject("body").getString("view_num")));

		detail.findViewById(R.id.button_like_nums).performClick();
		Screens.waitFor(() -> "2".equals(text(top, R.id.button_like_nums)));
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.id_gallery)).getChildCount());
		detail.findViewById(R.id.button_like_nums).performClick();
		Screens.toast("您已经赞过了");
		for (String reply : new String[] { "学习了", "致敬" }) {
			((EditText) detail.findViewById(R.id.et_sendmessage)).setText(reply);
			detail.findViewById(R.id.btn_send).performClick();
			// Each reply adds one comment row under the header: three rows after the first, four
			// after the second.
			Screens.waitFor(() -> listView(detail).getAdapter().getCount() == 2 + (reply.equals("致敬") ? 2 : 1));
		}
		// One earlier reply plus two new ones makes three.
		assertEquals("3", text(top, R.id.button_reply_nums));
		detail.findViewById(R.id.button_complain).performClick();
		// The report is sent only after the dialog's confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Screens.toast("举报成功");

		controller.resume();
		// On resume the list's item already holds the counts the detail saved, before its reload
		// redraws the rows.
		assertEquals("2", bean(list, 0).getLike_num()); // the detail's saved counts, before the list reloads
		assertEquals("3", bean(list, 0).getReply_num());
		Screens.waitFor(() -> "2".equals(text(row(list, 0), R.id.button_like_nums))
				&& "3".equals(text(row(list, 0), R.id.button_reply_nums)));
		// A like from the list is refused because this user already liked the entry on the detail.
		row(list, 0).findViewById(R.id.button_like_nums).performClick();
		Screens.toast("亲，您已经赞过了：）");
	}
}
