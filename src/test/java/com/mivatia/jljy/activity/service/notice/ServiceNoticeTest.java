/*
 * Drives the notice screens under Robolectric against StubServer, which every test starts reset
 * and ends by closing the screens it opened. Tests seed notices through the endpoints as sender
 * 1001 with post() and the api helper, then switch user with Screens.login so that a box opened
 * afterwards loads that user's lists. They check rows, toasts and the backend's own counts (held).
 * Row helpers add the list's header count to positions, so row 0 of a box is adapter position 1
 * when one header is present.
 */
package com.mivatia.jljy.activity.service.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.customtreeview.tree.Node;
import com.mivatia.jljy.db.DataHelper;
import com.mivatia.jljy.model.NoticeBean;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView;
import com.mivatia.jljy.tools.RequestJson;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The notice jobs (boxes, delete, like and reply, detail, write and drafts, the receiver picker),
 * run through the screens against the stand-in on notices posted through the app or its endpoints.
 * Sender 1001 张伟, receivers 1002 李娜 and 1004 赵敏.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceNoticeTest {

	/** Still used by the show-home area's old test; goes once that test is rewritten. */
	public static void login() {
		// Saves the session of the account the other tests sign in as sender 1001, without going
		// through the login screen.
		Screens.login("13800000001", "111111");
	}

	/** Still used by the show-home area's old test; goes once that test is rewritten. */
	public static void waitForToast(String text) {
		// Goes through the private toast below, so the recorded toasts are also cleared once this
		// one is seen.
		toast(text);
	}

	/** Still used by the show-home area's old test; goes once that test is rewritten. */
	public static void assertOpen(Activity activity) {
		// Waits until the latest dialog is no longer showing; if no dialog was ever shown, the
		// lambda throws and waitFor turns that into an AssertionError.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	@Before
	public void setUp() {
		// Marks external storage mounted before any screen opens; Screens.picture sets the same
		// state again whenever it writes a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Restores the seed data and clears the list of opened screens, so no test sees notices
		// posted by an earlier one.
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		// Waits for the Thread-N request threads and then destroys every screen this test opened,
		// so a late reply is not run by the next test's looper.
		Screens.closeAll();
	}


	/** 1001 sends ("1") or saves ("0") a notice for these receivers, as the write screen posts it; returns its id. */
	private static String post(String type, String title, String receivers) throws Exception {
		// Parameter order matters because the ApiKey is the MD5 of the key followed by every
		// ParamN in turn: userid 1001, type, title, content "内容"+title, comma-joined receiver ids,
		// then three empty strings; the new notice's id comes back in head.id.
		return Screens.api(RequestJson.WEB_HOST + "postnotice.json", "1001", type, title, "内容" + title, receivers, "", "", "")
				.getJSONObject("head").getString("id");
	}

	/** How many notices the user's box ("0" in, "1" sent, "2" drafts) holds on the stand-in. */
	private static int held(String userid, String box) throws Exception {
		// Counts the resultlist of one noticelist.json reply for that user and box, read straight
		// from the backend and not from any screen.
		return Screens.api(RequestJson.WEB_HOST + "noticelist.json", userid, "", box).getJSONObject("body")
				.getJSONArray("resultlist").length();
	}

	private static void toast(String text) {
		// ShadowToast.showedToast keeps matching a toast that has already been seen, so the reset
		// is what lets a later wait for the same text, such as a second "没有更多的数据", really wait.
		Screens.toast(text);
		ShadowToast.reset();
	}

	/**
	 * Opens a box (0 inbox, 1 sent, 2 drafts) of the notice tab, once its first load is in. The tab
	 * opens on its first box: switching tabs animates the shown tab view, which Robolectric's TabHost
	 * does not make.
	 */
	private static Activity box(int index) {
		// Always asks the tab screen for index 0; the box wanted is started separately by its tag,
		// so index 1 starts the activity behind "item_notice2".
		ServiceNoticeTabActivity tab = Screens.open(ServiceNoticeTabActivity.class, new Intent().putExtra("index", 0));
		Activity box = Screens.tab(tab, tab.getTabHost(), "item_notice" + (index + 1));
		// rows() returns -1 until the list has an adapter, so this wait ends once the box's first
		// load has filled the list, even if it is empty.
		Screens.waitFor(() -> rows(box) >= 0);
		return box;
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** The rows below a list's headers; -1 before the list is first filled. */
	private static int rows(Activity screen) {
		// A detail screen's list is its comment list under R.id.listView; the boxes use
		// servieNoticeListView.
		ListView list = list(screen, screen instanceof ServiceNoticeDetaisActivity ? R.id.listView : R.id.servieNoticeListView);
		// With one header, an adapter count of 26 gives 25 rows.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Row i of a box, as the list draws it. */
	private static View row(Activity box, int i) {
		ListView list = list(box, R.id.servieNoticeListView);
		// Passes a null convertView so a fresh row is built from the adapter's current data, and
		// offsets i by the headers: row 0 is position 1 with one header.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps row i of a box and opens the detail it starts. */
	private static ServiceNoticeDetaisActivity openRow(Activity box, int i) {
		ListView list = list(box, R.id.servieNoticeListView);
		// The position passed includes the headers, just as a real tap would, while the id is the
		// plain row index.
		list.performItemClick(row(box, i), i + list.getHeaderViewsCount(), i);
		ServiceNoticeDetaisActivity detail = (ServiceNoticeDetaisActivity) Screens.open(Screens.nextStarted(box));
		// The detail loads its text and its comment list separately, so both the title and a
		// filled list are awaited before it is returned.
		Screens.waitFor(() -> !text(detail, R.id.service_notice_title).isEmpty() && rows(detail) >= 0);
		return detail;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Pulls a box up (next page) or down (page 1) and lets its one second delay pass. */
	private static void pull(PullToRefreshView.OnFooterRefreshListener box, boolean up) {
		// Pulling up asks for the next page through the footer listener; pulling down casts the
		// same box to the header listener, so a box passed here must implement both.
		if (up) {
			box.onFooterRefresh(null);
		} else {
			((PullToRefreshView.OnHeaderRefreshListener) box).onHeaderRefresh(null);
		}
		// Advances the main looper's clock by one second so the refresh's delayed step runs; its
		// reply still arrives from a worker thread and is awaited by the caller.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The picker's answer, as it returns it to the write screen. */
	private static void receivers(ServiceNoticeWriteActivity write, String ids, String names) {
		// The tap makes the write screen start the picker for a result; receiveResult then hands
		// back ids in str1 and names in str2 without opening the picker.
		write.findViewById(R.id.person_plus).performClick();
		shadowOf(write).receiveResult(Screens.nextStarted(write), Activity.RESULT_OK,
				new Intent().putExtra("str1", ids).putExtra("str2", names));
	}

	/** Taps one item of the sheet or dialog on top. */
	private static void tapItem(String item) {
		// Looks in the latest dialog's lLayout_content and taps each child whose text equals the
		// item, so duplicates would all be tapped.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void writeFromTheMainScreenSendsWithPicturesToTheSentBoxAndEachReceiversInbox() throws Exception {
		// Signs in through the login screen itself and opens the main screen that the login
		// starts.
		TabHostActivity main = Screens.mainScreen("13800000001", "111111");
		Activity services = Screens.tab(main, main.getTabHost(), "service_tab");
		ServiceNoticeTabActivity tab = (ServiceNoticeTabActivity) Screens.openFrom(services, R.id.service_notice);
		ServiceNoticeWriteActivity write = (ServiceNoticeWriteActivity) Screens.openFrom(tab, R.id.nav_right);

		type(write, R.id.send_content_input, "今晚八点起各单位留人值班");
		// Submitting with content but no title must be refused with a toast before any request is
		// made.
		write.findViewById(R.id.tv_right).performClick();
		toast("主题不能为空");
		type(write, R.id.send_topic_input, "防汛值班");
		receivers(write, "1002,1004", "李娜,赵敏");
		assertEquals("李娜,赵敏", text(write, R.id.receive_person_input));
		// two pictures from the gallery
		Screens.attachPicture(write, Screens.picture("a.jpg"), Screens.picture("b.jpg"));

		// Second submit, now with title, receivers and two pictures.
		write.findViewById(R.id.tv_right).performClick();
		toast("提交成功");
		// After sending, the write screen starts the notice tab with index 1, the sent box.
		Intent next = Screens.nextStarted(write);
		assertEquals(1, next.getIntExtra("index", -1));
		Activity sent = box(1);
		assertEquals(1, rows(sent));
		assertEquals("防汛值班", text(row(sent, 0), R.id.service_notice_title));
		// Both attached pictures must show in the sent row's picture grid.
		assertEquals(2, ((AdapterView<?>) row(sent, 0).findViewById(R.id.gridview3)).getAdapter().getCount());

		// Each receiver signs in with the password matching its account: the account ending in 2
		// uses 222222, the other 444444.
		for (String account : new String[] { "13800000002", "13800000004" }) {
			Screens.login(account, account.endsWith("2") ? "222222" : "444444");
			Activity inbox = box(0);
			assertEquals(1, rows(inbox));
			// getItemAtPosition(1) is row 0 because of the single header.
			assertEquals("今晚八点起各单位留人值班", ((NoticeBean) list(inbox, R.id.servieNoticeListView).getItemAtPosition(1)).getContent());
			assertEquals(View.VISIBLE, row(inbox, 0).findViewById(R.id.unread).getVisibility());
			assertEquals(2, ((AdapterView<?>) row(inbox, 0).findViewById(R.id.gridview3)).getAdapter().getCount());
		}
	}

	@Test
	public void boxesPageWithoutRepeatsSearchFromPageOneAndAnEmptyBoxSaysSo() throws Exception {
		// Posts 30 notices to 1004; only numbers 10, 20 and 30 are titled 紧急, the other 27 例行.
		for (int i = 1; i <= 30; i++) {
			post("1", (i % 10 == 0 ? "紧急" : "例行") + i, "1004");
		}
		Screens.login("13800000004", "444444");
		ServiceNoticeInActivity inbox = (ServiceNoticeInActivity) box(0);
		// The inbox's first page holds 25 rows, newest first, so 紧急30 heads it.
		assertEquals(25, rows(inbox));
		assertEquals("紧急30", text(row(inbox, 0), R.id.service_notice_title));
		pull(inbox, true);
		Screens.waitFor(() -> rows(inbox) == 30);
		// All 30 ids must differ, so the second page repeats nothing from the first.
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 30; i++) {
			ids.add(((NoticeBean) list(inbox, R.id.servieNoticeListView).getItemAtPosition(i + 1)).getNotice_id());
		}
		assertEquals(30, ids.size());
		// A third page is empty and only produces the toast.
		pull(inbox, true);
		toast("没有更多的数据");
		// the tab's search box hands its keyword to the box it shows
		inbox.loadData("紧急");
		// Searching 紧急 from page one gives exactly three rows (10, 20, 30), fewer than a page, so
		// pulling up again yields the toast.
		Screens.waitFor(() -> rows(inbox) == 3);
		pull(inbox, true);
		toast("没有更多的数据");
		// Pulling down reloads page one of the same search; the list view's count must already
		// match the cleared adapter before the reply comes back.
		pull(inbox, false);
		// the cleared rows are told to the list view before page 1 comes back
		assertEquals(list(inbox, R.id.servieNoticeListView).getAdapter().getCount(), list(inbox, R.id.servieNoticeListView).getCount());
		Screens.waitFor(() -> rows(inbox) == 3 && "紧急30".equals(text(row(inbox, 0), R.id.service_notice_title)));

		Screens.login("13800000001", "111111");
		ServiceNoticeOutActivity sent = (ServiceNoticeOutActivity) box(1);
		// The sent box pages by 10, so one pull up brings it to 20.
		assertEquals(10, rows(sent));
		pull(sent, true);
		Screens.waitFor(() -> rows(sent) == 20);
		// Coming back from a detail must not reload or shrink the rows already paged in.
		sent.onResume(); // back from a detail
		assertEquals(20, rows(sent));
		sent.loadData("紧急");
		Screens.waitFor(() -> rows(sent) == 3);

		// 1001 has only sent notices, so the drafts box loads empty and says so.
		box(2);
		toast("目前内容为空");
	}

	@Test
	public void deleteChosenOrAllRowsFromEachBoxAndNothingChosenIsRefused() throws Exception {
		for (String title : new String[] { "一", "二", "三" }) {
			post("1", title, "1004");
		}
		// Type "0" saves a draft for 1001; it never reaches 1004's inbox.
		post("0", "草稿", "1004");
		Screens.login("13800000004", "444444");
		ServiceNoticeInActivity inbox = (ServiceNoticeInActivity) box(0);
		// Ticks are shown the way the tab's edit button shows them, which also shows the delete
		// bar.
		inbox.showCheckBox(View.VISIBLE); // the tab's 编辑
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.btnView).getVisibility());
		// Deleting with nothing ticked gives an alert and sends nothing.
		inbox.findViewById(R.id.btnDelete).performClick();
		assertEquals("没有选中任何记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Rows are newest first (三, 二, 一), so row 1 is 二 and after its delete row 1 becomes 一.
		row(inbox, 1).findViewById(R.id.checkBox).performClick();
		inbox.findViewById(R.id.btnDelete).performClick();
		Screens.waitFor(() -> rows(inbox) == 2);
		assertEquals("一", text(row(inbox, 1), R.id.service_notice_title));
		assertEquals(2, held("1004", "0"));

		Screens.login("13800000001", "111111");
		// Box 1 (sent) holds the three notices and box 2 (drafts) the one draft; select-all
		// deletes each box empty on screen and on the backend.
		for (int index = 1; index <= 2; index++) {
			Activity box = box(index);
			assertEquals(index == 1 ? 3 : 1, rows(box));
			box.findViewById(R.id.btnSelectAll).performClick();
			box.findViewById(R.id.btnDelete).performClick();
			Screens.waitFor(() -> rows(box) == 0);
			assertEquals(0, held("1001", "" + index));
		}
		// The sender's deletes leave the receiver's inbox untouched.
		assertEquals(2, held("1004", "0"));

		// a batch with a notice already deleted elsewhere fails, and no row goes
		Screens.login("13800000004", "444444");
		Activity again = box(0);
		// Deletes row 1's notice behind the screen's back, directly through del_notice.json as
		// 1004.
		Screens.api(RequestJson.WEB_HOST + "del_notice.json", "1004",
				((NoticeBean) list(again, R.id.servieNoticeListView).getItemAtPosition(2)).getNotice_id(), "1");
		again.findViewById(R.id.btnSelectAll).performClick();
		again.findViewById(R.id.btnDelete).performClick();
		// The select-all batch now includes that deleted id and fails; the list keeps both rows
		// while the backend holds none.
		toast("删除信息失败");
		assertEquals(2, rows(again));
		assertEquals(0, held("1004", "0"));
	}

	@Test
	public void likeAndReplyFromTheListAndTheDetailAndTheListFollowsTheDetail() throws Exception {
		// Keeps 周一例会's id to read its counts back from the backend; the later 周二例会 becomes row 0
		// and 周一 row 1.
		String monday = post("1", "周一例会", "1004");
		post("1", "周二例会", "1004");
		Screens.login("13800000004", "444444");
		ServiceNoticeInActivity inbox = (ServiceNoticeInActivity) box(0);
		row(inbox, 1).findViewById(R.id.button_like_nums).performClick();
		toast("点赞成功");
		assertEquals("1", text(row(inbox, 1), R.id.button_like_nums));
		// A second like by the same user is refused with its own toast.
		row(inbox, 1).findViewById(R.id.button_like_nums).performClick();
		toast("您已经赞过了");
		// Tapping a row's reply count opens the shared reply bar at the bottom of the box.
		row(inbox, 1).findViewById(R.id.button_reply_nums).performClick();
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.rl_bottom).getVisibility());
		type(inbox, R.id.et_sendmessage, "收到");
		inbox.findViewById(R.id.btn_send).performClick();
		toast("回复成功");
		assertEquals("1", text(row(inbox, 1), R.id.button_reply_nums));
		assertEquals(View.VISIBLE, row(inbox, 1).findViewById(R.id.reply_content).getVisibility());
		// The backend's detail for 周一 confirms the one like and the reply 收到.
		JSONObject held = Screens.api(RequestJson.WEB_HOST + "noticedetail.json", monday, "1004").getJSONObject("body");
		assertEquals("1", held.getString("like_num"));
		assertEquals("收到", held.getJSONArray("comment_list").getJSONObject(0).getString("content"));

		ServiceNoticeDetaisActivity detail = openRow(inbox, 0);
		assertEquals("周二例会", text(detail, R.id.service_notice_title));
		detail.findViewById(R.id.button_like_nums).performClick();
		toast("点赞成功");
		assertEquals("1", text(detail, R.id.button_like_nums));
		detail.findViewById(R.id.button_like_nums).performClick();
		toast("您已经赞过了");
		type(detail, R.id.et_sendmessage, "好的");
		detail.findViewById(R.id.btn_send).performClick();
		toast("回复成功");
		// The new reply shows as one comment row in the detail.
		Screens.waitFor(() -> rows(detail) == 1);
		assertEquals("1", text(detail, R.id.button_reply_nums));
		// On resume the box takes the like and reply the detail made, without a new request being
		// awaited.
		inbox.onResume(); // back from the detail
		assertEquals("1", text(row(inbox, 0), R.id.button_like_nums));
		assertEquals("1", text(row(inbox, 0), R.id.button_reply_nums));

		// a detail opened later knows the list's like
		ServiceNoticeDetaisActivity again = openRow(inbox, 1);
		// The like made from the list is known to this detail, so liking again is refused.
		again.findViewById(R.id.button_like_nums).performClick();
		toast("您已经赞过了");
	}

	@Test
	public void theDetailShowsLikersAndCommentsIsMarkedReadDeletesOwnCommentAndReports() throws Exception {
		String id = post("1", "停电通知", "1004");
		// Attaches one picture to the notice as 1001 with type "0".
		Screens.upload(Screens.picture("c.jpg"), "1001", "0", id);
		// Gives the notice the like by 1001 that the detail later shows as a count of 1.
		Screens.api(RequestJson.WEB_HOST + "upnotice.json", "1001", id, "0");
		// 1001's comment is the one comment already present when 1004 opens the detail.
		Screens.api(RequestJson.WEB_HOST + "replynotice.json", "1001", id, "几点恢复？");

		Screens.login("13800000004", "444444");
		ServiceNoticeInActivity inbox = (ServiceNoticeInActivity) box(0);
		assertEquals(View.VISIBLE, row(inbox, 0).findViewById(R.id.unread).getVisibility());
		ServiceNoticeDetaisActivity detail = openRow(inbox, 0);
		assertEquals("张伟", text(detail, R.id.service_notice_send_first_person));
		assertEquals("赵敏", text(detail, R.id.service_notice_receive_person));
		assertEquals("1", text(detail, R.id.service_notice_attach_text));
		assertEquals(1, ((AdapterView<?>) detail.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals("1", text(detail, R.id.button_like_nums));
		// The likers' gallery and the comment list fill in after the title, so both are awaited.
		Screens.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.id_gallery)).getChildCount() == 1 && rows(detail) == 1);

		type(detail, R.id.et_sendmessage, "下午三点");
		detail.findViewById(R.id.btn_send).performClick();
		Screens.waitFor(() -> rows(detail) == 2 && "2".equals(text(detail, R.id.button_reply_nums)));
		ListView comments = list(detail, R.id.listView);
		// Two comment rows sit at positions 1 and 2 after the header; position 2 is 1001's older
		// comment, which has no delete button for 1004.
		View others = comments.getAdapter().getView(2, null, comments);
		assertEquals(View.GONE, others.findViewById(R.id.button_del).getVisibility());
		// Position 1 is 1004's own newest comment; deleting it lowers both the rows and the reply
		// count to 1.
		comments.getAdapter().getView(1, null, comments).findViewById(R.id.button_del).performClick();
		Screens.waitFor(() -> rows(detail) == 1 && "1".equals(text(detail, R.id.button_reply_nums)));
		assertEquals(1, Screens.api(RequestJson.WEB_HOST + "noticedetail.json", id, "1004").getJSONObject("body")
				.getJSONArray("comment_list").length());

		detail.findViewById(R.id.button_complain).performClick();
		// Confirms the report in the dialog the report button opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		toast("举报成功");

		// Opening the detail marked the notice read, so after a pull down the unread mark is gone.
		pull(inbox, false);
		Screens.waitFor(() -> rows(inbox) == 1 && row(inbox, 0).findViewById(R.id.unread).getVisibility() == View.GONE);
	}

	@Test
	public void aSavedDraftShowsInDraftsAndEditingItSendsIt() throws Exception {
		Screens.login("13800000001", "111111");
		ServiceNoticeWriteActivity write = Screens.open(ServiceNoticeWriteActivity.class, new Intent());
		type(write, R.id.send_topic_input, "周末加班");
		type(write, R.id.send_content_input, "待定");
		receivers(write, "1004", "赵敏");
		// Leaving the write screen offers a sheet whose 保存草稿 item saves instead of sending.
		write.findViewById(R.id.nav_left).performClick();
		tapItem("保存草稿");
		toast("提交成功");
		Intent next = Screens.nextStarted(write);
		// After saving, the tab is started on index 2, the drafts box.
		assertEquals(2, next.getIntExtra("index", -1));
		Activity drafts = box(2);
		assertEquals(1, rows(drafts));
		// Drafts have no like button, in the list or in their detail.
		assertEquals(View.GONE, row(drafts, 0).findViewById(R.id.button_like_nums).getVisibility());
		assertEquals(0, held("1004", "0"));

		ServiceNoticeDetaisActivity detail = openRow(drafts, 0);
		assertEquals(View.GONE, detail.findViewById(R.id.button_like_nums).getVisibility());
		// On a draft's detail the right button opens the write screen prefilled with the draft.
		ServiceNoticeWriteActivity edit = (ServiceNoticeWriteActivity) Screens.openFrom(detail, R.id.tv_right);
		assertEquals("周末加班", text(edit, R.id.send_topic_input));
		assertEquals("赵敏", text(edit, R.id.receive_person_input));
		type(edit, R.id.send_content_input, "周六上午九点");
		edit.findViewById(R.id.tv_right).performClick();
		toast("提交成功");
		// Sending the edited draft moves it from 1001's drafts to the sent box and delivers the
		// new content.
		assertEquals(0, held("1001", "2"));
		assertEquals(1, held("1001", "1"));
		Screens.login("13800000004", "444444");
		Activity inbox = box(0);
		assertEquals(1, rows(inbox));
		assertEquals("周六上午九点", ((NoticeBean) list(inbox, R.id.servieNoticeListView).getItemAtPosition(1)).getContent());
	}

	@Test
	public void thePickerCachesDepartmentsLoadsTheirPeopleAndReturnsTheChosen() throws Exception {
		Screens.login("13800000001", "111111");
		ServiceNoticeWriteActivity write = Screens.open(ServiceNoticeWriteActivity.class, new Intent());
		write.findViewById(R.id.person_plus).performClick();
		Intent pick = Screens.nextStarted(write);
		ServiceNoticeWritesPersonsActivity picker = (ServiceNoticeWritesPersonsActivity) Screens.open(pick);
		ListView tree = (ListView) picker.findViewById(R.id.tree_lv);
		Screens.waitFor(() -> tree.getAdapter() != null);
		// The tree starts with three departments, which are also cached through DataHelper.
		assertEquals(3, tree.getAdapter().getCount());
		assertEquals("治安支队", DataHelper.getMyNodeBeanListInfo(picker).get(2).getName());
		picker.findViewById(R.id.tv_right).performClick();
		assertEquals("没有选中任何记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// a department whose people are not loaded yet is no receiver, before and after another is opened
		View unloaded = tree.getAdapter().getView(1, null, tree).findViewById(R.id.tree_item_check);
		// Position 1 is 政治部, whose people are not loaded; ticking it selects no receiver, so
		// confirming leaves the picker open.
		unloaded.performClick();
		picker.findViewById(R.id.tv_right).performClick();
		assertFalse(picker.isFinishing());
		unloaded.performClick();

		// 市公安局办公室, then 治安支队: each gets its 警员 and 家属; then open 家属 of the first and 警员 of the second
		tree.performItemClick(null, 0, 0);
		// Expanding 市公安局办公室 adds its 警员 and 家属 groups, giving 5 items.
		Screens.waitFor(() -> tree.getAdapter().getCount() == 5);
		// Position 3 is now 政治部, still unloaded.
		View stillUnloaded = tree.getAdapter().getView(3, null, tree).findViewById(R.id.tree_item_check);
		stillUnloaded.performClick();
		picker.findViewById(R.id.tv_right).performClick();
		assertFalse(picker.isFinishing());
		stillUnloaded.performClick();
		// Position 4 is 治安支队; expanding it gives 7 items.
		tree.performItemClick(null, 4, 4);
		Screens.waitFor(() -> tree.getAdapter().getCount() == 7);
		// Position 2 is the first 家属 (adds 李娜), then position 6 is 治安支队's 警员 (adds 赵敏 and 刘洋).
		tree.performItemClick(null, 2, 2);
		tree.performItemClick(null, 6, 6);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			names.append(((Node) tree.getAdapter().getItem(i)).getName()).append(' ');
		}
		// the signed-in user is not offered
		assertEquals("市公安局办公室 警员 家属 李娜(张伟的家属) 政治部 治安支队 警员 赵敏 刘洋 家属 ", names.toString());
		// 3 departments, 4 groups and 3 people make the 10 cached nodes.
		assertEquals(10, DataHelper.getMyNodeBeanListInfo(picker).size());

		// Positions 3 and 7 are 李娜 and 赵敏.
		tree.getAdapter().getView(3, null, tree).findViewById(R.id.tree_item_check).performClick();
		tree.getAdapter().getView(7, null, tree).findViewById(R.id.tree_item_check).performClick();
		picker.findViewById(R.id.tv_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("1002,1004", result.getStringExtra("str1"));
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals("李娜,赵敏", text(write, R.id.receive_person_input));
		assertFalse(write.isFinishing());

		// 治安支队 ticked whole: its empty 家属 group is no receiver, and the notice goes out
		write.findViewById(R.id.person_plus).performClick();
		Intent repick = Screens.nextStarted(write);
		ServiceNoticeWritesPersonsActivity again = (ServiceNoticeWritesPersonsActivity) Screens.open(repick);
		ListView tree2 = (ListView) again.findViewById(R.id.tree_lv);
		Screens.waitFor(() -> tree2.getAdapter() != null);
		// In a fresh picker position 2 is 治安支队; after it expands, position 4 is its empty 家属.
		tree2.performItemClick(null, 2, 2);
		Screens.waitFor(() -> tree2.getAdapter().getCount() == 5);
		assertEquals("家属", ((Node) tree2.getAdapter().getItem(4)).getName());
		// Ticks the whole department rather than its people.
		tree2.getAdapter().getView(2, null, tree2).findViewById(R.id.tree_item_check).performClick();
		again.findViewById(R.id.tv_right).performClick();
		Intent whole = shadowOf(again).getResultIntent();
		assertEquals("1004,64258386ca6f4cad9ad0cd36a4fd2509", whole.getStringExtra("str1"));
		shadowOf(write).receiveResult(repick, Activity.RESULT_OK, whole);
		type(write, R.id.send_topic_input, "治安巡逻");
		type(write, R.id.send_content_input, "今晚巡逻");
		write.findViewById(R.id.tv_right).performClick();
		toast("提交成功");
		// The notice sent to that selection reaches 1004's inbox.
		assertEquals(1, held("1004", "0"));
	}
}
