/*
 * Exercises the show-home feed, its detail, write and new-comments screens under Robolectric,
 * against a backend started before each test with user 1001 logged in. Posts and replies are
 * seeded straight through the JSON endpoints with xwxj and reply. Screens are then opened through
 * Screens and polled with waitFor until their adapters show the data. listed reads the feed
 * endpoint again to confirm that a click changed the server's state as well as the row. Every test
 * relies on setUp running before any call, and on tearDown closing all screens so none outlives
 * its test.
 */
package com.mivatia.jljy.activity.service.showhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.model.ShowHomeBean;
import com.mivatia.jljy.model.ShowHomeReplyBean;
import com.mivatia.jljy.model.ShowHomeTypeBean;
import com.mivatia.jljy.tools.RequestJson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The show-home screens on posts made through them or their endpoints (types: backend/seed-showhome.json). */
@RunWith(RobolectricTestRunner.class)
public class ServiceShowHomeTest {

	@Before
	public void setUp() {
		Screens.startBackend();
		Screens.login("13800000001", "111111"); // 张伟, 1001
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	/** A post by this user, of this type; returns its id. */
	static String xwxj(String userid, String type, String title) throws Exception {
		// The content is always the title plus "的内容", which the detail test reads back as "海边的内容".
		// The returned id is head.object_id, and org.json's getString throws if that key is
		// absent, so a refused post fails here.
		return Screens.api(RequestJson.WEB_HOST + "post_swsj.json", userid, type, title, title + "的内容")
				.getJSONObject("head").getString("object_id");
	}

	static void reply(String userid, String id, String content) throws Exception {
		// A status other than 0 fails the test while seeding, rather than later on a screen.
		assertEquals(0, Screens.api(RequestJson.WEB_HOST + "replyswsj.json", userid, id, content).getJSONObject("head").getInt("status"));
	}

	/** The feed's reply to 1001: the post with this id (null if none) or, for id null, the body. */
	static JSONObject listed(String id) throws Exception {
		// The request is always made as user 1001, so is_like, is_read and unread_num are that
		// user's view of the post.
		JSONObject body = Screens.api(RequestJson.WEB_HOST + "xwxj_list.json", "1001", "").getJSONObject("body");
		JSONArray rows = body.getJSONArray("resultlist");
		for (int i = 0; i < rows.length(); i++) {
			// For id null, equals(null) is false on every row, so the loop falls through and the
			// body is returned instead of a row.
			if (rows.getJSONObject(i).getString("x_id").equals(id)) {
				return rows.getJSONObject(i);
			}
		}
		return id == null ? body : null;
	}

	static ListView listView(Activity screen) {
		return (ListView) screen.findViewById(R.id.listView);
	}

	/** The titles of the feed's rows. */
	public static List<String> titles(Activity feed) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = listView(feed).getAdapter();
		// The null check sits in the loop condition. Before the feed has loaded, this returns an
		// empty list instead of throwing, so waitFor can keep polling.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			titles.add(((ShowHomeBean) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	/** The row's view as the adapter binds it now. */
	static View row(Activity screen, int row) {
		// Passing a null convertView builds a fresh row on each call, so the row always shows the
		// adapter's current data. A row held from before a click would still show the old counts.
		return listView(screen).getAdapter().getView(row, null, listView(screen));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static ServiceShowHomeActivity feed() {
		return Screens.open(ServiceShowHomeActivity.class, new Intent());
	}

	@Test
	public void theFeedListsAllPostsNewestFirstByTypeKeywordAndPage() throws Exception {
		// With 12 posts, even i is posted by 1004 and odd i by 1001. Only 帖子0–2 (i < 3) get type
		// 2; the rest get type 1.
		for (int i = 0; i < 12; i++) {
			xwxj(i % 2 == 0 ? "1004" : "1001", i < 3 ? "2" : "1", "帖子" + i);
		}
		TabHostActivity main = Screens.open(TabHostActivity.class, new Intent());
		Activity services = Screens.tab(main, main.getTabHost(), "service_tab");
		ServiceShowHomeActivity feed = (ServiceShowHomeActivity) Screens.openFrom(services, R.id.service_showhome);
		Screens.waitFor(() -> titles(feed).size() == 10);
		// Newest first puts 帖子11 at the top. Row 1 is 帖子10, an even i, so its poster is user
		// 1004's name.
		assertEquals("帖子11", titles(feed).get(0));
		assertEquals("赵敏", ((ShowHomeBean) listView(feed).getAdapter().getItem(1)).getPoster());
		// Page 2 fills the list to 12 rows and page 3 adds none, which raises the no-more-data
		// toast. idleFor lets the footer refresh's delayed main-thread tasks run.
		for (int page = 2; page <= 3; page++) {
			feed.onFooterRefresh(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Screens.waitFor(() -> titles(feed).size() == 12);
		}
		Screens.toast("没有更多的数据");
		// Rows 8 to 11 are the four oldest posts, in reverse order of posting.
		assertEquals(Arrays.asList("帖子3", "帖子2", "帖子1", "帖子0"), titles(feed).subList(8, 12));

		HorizontalListView types = (HorizontalListView) feed.findViewById(R.id.horizon_listview);
		Screens.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 5);
		int food = 0;
		// The index is found by title rather than fixed, so the order of the five types does not
		// matter. Selecting 晒美食 leaves exactly the three type-2 posts.
		while (!((ShowHomeTypeBean) types.getAdapter().getItem(food)).getTitle().equals("晒美食")) {
			food++;
		}
		types.performItemClick(null, food, food);
		Screens.waitFor(() -> titles(feed).equals(Arrays.asList("帖子2", "帖子1", "帖子0")));
		types.performItemClick(null, food, food); // again: all types
		// Clearing the type reloads the first page of 10 rows.
		Screens.waitFor(() -> titles(feed).size() == 10);

		EditText search = (EditText) feed.findViewById(R.id.input_search);
		search.setText("帖子1");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The keyword matches each title containing 帖子1: 帖子11, 帖子10 and 帖子1, still newest first.
		Screens.waitFor(() -> titles(feed).equals(Arrays.asList("帖子11", "帖子10", "帖子1")));
	}

	@Test
	public void aRowIsLikedRepliedToDeletedByItsPosterAndOpensItsDetail() throws Exception {
		String mine = xwxj("1001", "1", "我的帖子");
		String hers = xwxj("1004", "1", "她的帖子");
		ServiceShowHomeActivity feed = feed();
		// hers was posted last, so it is row 0.
		Screens.waitFor(() -> titles(feed).equals(Arrays.asList("她的帖子", "我的帖子")));
		// Row 0 belongs to 1004, so the delete button is hidden from the logged-in 1001.
		assertEquals(View.GONE, row(feed, 0).findViewById(R.id.button_del).getVisibility());

		row(feed, 0).findViewById(R.id.button_like_nums).performClick();
		Screens.toast("点赞成功");
		assertEquals("1", text(row(feed, 0), R.id.button_like_nums));
		row(feed, 0).findViewById(R.id.button_reply_nums).performClick();
		// The reply button opens a dialog holding the reply field and the send button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.reply_msg)).setText("真好看");
		dialog.findViewById(R.id.reply_send).performClick();
		Screens.toast("回复成功");
		assertFalse(dialog.isShowing());
		assertEquals("1", text(row(feed, 0), R.id.button_reply_nums));
		// The feed endpoint must show the like and the reply too, not only the row's counts.
		JSONObject listed = listed(hers);
		assertEquals("1", listed.getString("is_like"));
		assertEquals("真好看", listed.getJSONArray("comment_list").getJSONObject(0).getString("content"));

		// Row 1 is 1001's own post, so its delete button shows.
		assertEquals(View.VISIBLE, row(feed, 1).findViewById(R.id.button_del).getVisibility());
		row(feed, 1).findViewById(R.id.button_del).performClick();
		Screens.toast("删除成功");
		assertEquals(Arrays.asList("她的帖子"), titles(feed));
		// Once deleted, the post is gone from the feed reply, so listed finds no row.
		assertNull(listed(mine));

		listView(feed).performItemClick(row(feed, 0), 0, 0);
		// The item click only records the intent it starts, so nextStarted takes that intent and
		// Screens.open launches it.
		ServiceShowHomeDetailsActivity detail = (ServiceShowHomeDetailsActivity) Screens.open(Screens.nextStarted(feed));
		Screens.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.title).equals("她的帖子"));
	}

	@Test
	public void theDetailShowsPicturesLikersAndCommentsAndTakesLikeReplyDeleteAndReport() throws Exception {
		// 1004 posts one picture and one reply, so the detail should show one gallery child and a
		// reply count of 1.
		String id = xwxj("1004", "3", "海边");
		Screens.upload(Screens.picture("sea.png"), "1004", "1", id);
		Screens.api(RequestJson.WEB_HOST + "upnotice.json", "1004", id, "5");
		reply("1004", id, "第一条");

		// As the comments screen opens it: no userId extra.
		Activity detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ServiceShowHomeDetailsActivity.class)
				.putExtra("objectid", id));
		View top = detail.getWindow().getDecorView();
		// The title, reply count and gallery arrive asynchronously, so all three are polled
		// together.
		Screens.waitFor(() -> text(top, R.id.title).equals("海边") && text(top, R.id.button_reply_nums).equals("1")
				&& ((LinearLayout) detail.findViewById(R.id.id_gallery)).getChildCount() == 1);
		assertTrue(text(top, R.id.sub_title).startsWith("发布人：赵敏 浏览："));
		GridView pictures = (GridView) detail.findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		assertEquals(1, pictures.getAdapter().getCount());
		// Opening the detail marks the post read for 1001 and raises view_num from 0 to 1 on the
		// server.
		Screens.waitFor(() -> listed(id).getString("is_read").equals("1") && listed(id).getString("view_num").equals("1"));

		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("我也想去");
		detail.findViewById(R.id.btn_send).performClick();
		Screens.toast("回复成功");
		// Sending a reply lifts the count from 1 to 2.
		Screens.waitFor(() -> text(top, R.id.button_reply_nums).equals("2"));
		assertEquals("海边的内容", text(top, R.id.content));
		detail.findViewById(R.id.button_like_nums).performClick();
		Screens.toast("点赞成功");
		assertEquals("2", text(top, R.id.button_like_nums));
		assertEquals("1", listed(id).getString("is_like"));

		// Row 1 is expected to hold 1001's reply, so it carries a delete button.
		View myComment = listView(detail).getAdapter().getView(1, null, listView(detail)); // 0 is the post
		assertEquals(View.VISIBLE, myComment.findViewById(R.id.button_del).getVisibility());
		myComment.findViewById(R.id.button_del).performClick();
		// Deleting the reply brings the count back to 1, on screen and on the server.
		Screens.waitFor(() -> text(top, R.id.button_reply_nums).equals("1"));
		assertEquals("1", listed(id).getString("reply_num"));

		detail.findViewById(R.id.button_complain).performClick();
		// Reporting goes through a confirm dialog; btn_pos confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Screens.toast("举报成功");

		String clip = xwxj("1004", "3", "短片");
		// A second post whose only attachment is an .mp4 file.
		Screens.upload(Screens.picture("clip.mp4"), "1004", "1", clip); // any bytes: the name makes it the video
		Activity video = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ServiceShowHomeDetailsActivity.class)
				.putExtra("objectid", clip));
		// With a video attachment, the detail shows the video layout and hides the picture grid.
		Screens.waitFor(() -> video.findViewById(R.id.video_view_layput).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, video.findViewById(R.id.gridview3).getVisibility());
	}

	@Test
	public void aPostIsWrittenWithItsPictureAfterTheEmptyChecks() throws Exception {
		ServiceShowHomeActivity feed = feed();
		// A new user's feed starts empty and says so.
		Screens.toast("目前内容为空");
		ServiceShowHomeWriteActivity write = (ServiceShowHomeWriteActivity) Screens.openFrom(feed, R.id.nav_right);
		View send = write.findViewById(R.id.tv_right);
		// Each press checks the first empty field, in the order title, type, content. The toast
		// names the field that is missing.
		send.performClick();
		Screens.toast("请输入标题");
		((EditText) write.findViewById(R.id.title_input)).setText("全家福");
		send.performClick();
		Screens.toast("请选择类型");
		Screens.chooseInMenu(write.findViewById(R.id.type_input), "晒家庭");
		assertEquals("晒家庭", text(write.getWindow().getDecorView(), R.id.type_input));
		send.performClick();
		Screens.toast("内容不能为空");
		((EditText) write.findViewById(R.id.content_input)).setText("一家人");

		Screens.attachPicture(write, Screens.picture("family.png"));
		send.performClick();
		Screens.toast("提交成功");
		// A successful submit finishes the writer.
		assertTrue(write.isFinishing());

		// Robolectric does not pass results between activities by itself. The writer's result code
		// and intent are handed to the feed by hand so that it reloads.
		shadowOf(feed).receiveResult(shadowOf(feed).getNextStartedActivityForResult().intent,
				shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		Screens.waitFor(() -> titles(feed).equals(Arrays.asList("全家福")));
		ShowHomeBean post = (ShowHomeBean) listView(feed).getAdapter().getItem(0);
		assertEquals("一家人", post.getContent());
		// The attached picture must reach the post, so its row shows the grid.
		assertEquals(1, post.getAttach_list().size());
		assertEquals(View.VISIBLE, row(feed, 0).findViewById(R.id.gridview).getVisibility());
	}

	@Test
	public void newCommentsOnMyPostsOpenTheirListWhichMarksThemRead() throws Exception {
		// Three replies, one of them by the post's own author.
		String mine = xwxj("1001", "1", "我家小院");
		reply("1004", mine, "花真好");
		reply("1003", mine, "学习了");
		reply("1001", mine, "谢谢"); // my own: not new
		ServiceShowHomeActivity feed = feed();
		TextView tip = (TextView) feed.findViewById(R.id.comment_tip);
		Screens.waitFor(() -> tip.getVisibility() == View.VISIBLE);
		// The tip counts only the two replies from others.
		assertEquals("2条新评论", tip.getText().toString());

		Activity comments = Screens.openFrom(feed, R.id.comment_tip);
		Screens.waitFor(() -> listView(comments).getAdapter() != null && listView(comments).getAdapter().getCount() == 2);
		ShowHomeReplyBean newest = (ShowHomeReplyBean) listView(comments).getAdapter().getItem(0);
		// The list is newest first, so 1003's reply comes before 1004's.
		assertEquals("学习了", newest.getContent());
		assertEquals("我家小院", newest.getObject_title());
		// Opening the list resets unread_num on the server. listed(null) returns the body that
		// carries that count.
		Screens.waitFor(() -> listed(null).getInt("unread_num") == 0);

		listView(comments).performItemClick(null, 0, 0);
		// A comment row opens the detail of the post it belongs to, through the objectid extra.
		assertEquals(mine, Screens.nextStarted(comments).getStringExtra("objectid"));
	}
}
