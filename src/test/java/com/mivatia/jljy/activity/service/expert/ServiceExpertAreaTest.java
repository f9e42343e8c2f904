/*
 * Covers the expert service screens: the home's expert and hot talk tabs with type and keyword
 * search, a talk row's like, reply and delete, the talk detail, an expert's detail with talks and
 * consultations, and the publish form. Data is seeded by posting to the backend's JSON endpoints
 * through posted, talk and Screens.api. Screens are then opened, and each list is polled with
 * Screens.waitFor until it reaches the expected row count. Tab content is reached through tab,
 * which also registers the started child in the host's LocalActivityManager. Each test is
 * bracketed by starting the backend and Screens.closeAll.
 */
package com.mivatia.jljy.activity.service.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.activity.service.ServiceExpertActivity;
import com.mivatia.jljy.model.ShowHomeTypeBean;
import com.mivatia.jljy.tools.RequestJson;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Hot experts and talks, a talk's row actions and detail, an expert's detail, publishing a talk
 * and asking an expert, on the stand-in with data posted through the screens or its endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceExpertAreaTest {

	@Before
	public void setUp() {
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}


	/** The new id of what post_ht.json / post_consult.json made with these params. */
	public static String posted(String endpoint, String... params) {
		// optJSONObject gives null when the reply has no head, which then throws here; a head
		// without object_id gives an empty string.
		return Screens.api(RequestJson.WEB_HOST3 + endpoint, params).optJSONObject("head").optString("object_id");
	}

	/** A talk of this type posted by userid; returns its id. */
	static String talk(String userid, String type, String title) {
		// The content is the title plus a fixed suffix, which the detail test reads back.
		return posted("post_ht.json", userid, type, title, title + "的内容");
	}

	/** The rows of a screen's list (without its header), -1 before it has an adapter. */
	public static int rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// Headers are subtracted so counts match the data; -1 tells "no adapter yet" apart from an
		// empty list, so a wait for 0 rows passes only after loading.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Row i of a screen's list, bound by its adapter. */
	public static View row(Activity a, int listId, int i) {
		ListView list = (ListView) a.findViewById(listId);
		// The header count is added to reach data row i, and a new view is bound on each call.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's TabHost starts no tab activity: starts the tab's one and puts it where the
	 * host's LocalActivityManager finds it, as a started tab would be.
	 */
	@SuppressWarnings("unchecked")
	static Activity tab(TabActivity host, String tag) throws Exception {
		// Reflection builds a LocalActivityRecord keyed by the tab tag with the child's intent,
		// sets its activity field to the started child and stores it in the manager's private
		// mActivities map; it depends on those private framework names existing.
		Activity child = Screens.tab(host, tabs(host), tag);
		Class<?> record = Class.forName("android.app.LocalActivityManager$LocalActivityRecord");
		Constructor<?> make = record.getDeclaredConstructor(String.class, Intent.class);
		make.setAccessible(true);
		Object r = make.newInstance(tag, child.getIntent());
		Field activity = record.getDeclaredField("activity");
		activity.setAccessible(true);
		activity.set(r, child);
		Field all = LocalActivityManager.class.getDeclaredField("mActivities");
		all.setAccessible(true);
		((Map<String, Object>) all.get(host.getLocalActivityManager())).put(tag, r);
		return child;
	}

	/** Pictures in the gallery, made for the test. */
	static ArrayList<String> pictures(Activity a, int count) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			File file = new File(a.getExternalFilesDir("gallery"), "p" + i + ".jpg");
			file.getParentFile().mkdirs();
			// try-with-resources closes the stream even if compress throws.
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	static TabHost tabs(Activity host) {
		return (TabHost) host.findViewById(android.R.id.tabhost);
	}

	/** The hot talks tab of the expert home, as 1001 (logged in) sees it. */
	static Activity hotTalks() throws Exception {
		ServiceExpertActivity home = Screens.open(ServiceExpertActivity.class, new Intent());
		tabs(home).setCurrentTab(1);
		return tab(home, "tab1");
	}

	@Test
	public void hotExpertsAndTalksFromTheMainScreenByTypeAndKeyword() throws Exception {
		// Two talks of types 1 and 2; the hot list shows the later one as row 0.
		talk("1004", "1", "夜里失眠");
		talk("1003", "2", "家庭沟通");
		TabHostActivity main = Screens.mainScreen("13800000001", "111111");
		Activity services = Screens.tab(main, main.getTabHost(), "service_tab");
		ServiceExpertActivity home = (ServiceExpertActivity) Screens.openFrom(services, R.id.service_expert);

		Activity experts = tab(home, "tab0");
		Screens.waitFor(() -> rows(experts, R.id.meOrderListView) == 1);
		assertEquals("王强", text(row(experts, R.id.meOrderListView, 0), R.id.name_text));
		tabs(home).setCurrentTab(1);
		Activity talks = tab(home, "tab1");
		Screens.waitFor(() -> rows(talks, R.id.meOrderListView) == 2);
		assertEquals("家庭沟通", text(row(talks, R.id.meOrderListView, 0), R.id.name_text));

		EditText search = (EditText) home.findViewById(R.id.input_search);
		search.setText("失眠");
		// The search runs on the editor's search action, not on typing, and narrows the talks tab
		// to the one match.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.waitFor(() -> rows(talks, R.id.meOrderListView) == 1);
		assertEquals("夜里失眠", text(row(talks, R.id.meOrderListView, 0), R.id.name_text));

		// The type strip (the stand-in's order reversed) opens that type's experts and talks.
		AdapterView<?> strip = (AdapterView<?>) home.findViewById(R.id.horizon_listview);
		// The strip lists three types; only the type-1 talk shows on the page opened from item 2,
		// so item 2 maps to type "1".
		Screens.waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 3);
		assertEquals("心理健康", ((ShowHomeTypeBean) strip.getAdapter().getItem(2)).getTitle());
		search.setText("");
		strip.performItemClick(null, 2, 2);
		ExpertByTypeActivity byType = (ExpertByTypeActivity) Screens.open(Screens.nextStarted(home));
		assertEquals("心理健康", text(byType.getWindow().getDecorView(), R.id.tv_header));
		Activity typeExperts = tab(byType, "tab0");
		Screens.waitFor(() -> rows(typeExperts, R.id.meOrderListView) == 1);
		tabs(byType).setCurrentTab(1);
		Activity typeTalks = tab(byType, "tab1");
		Screens.waitFor(() -> rows(typeTalks, R.id.meOrderListView) == 1);
		assertEquals("夜里失眠", text(row(typeTalks, R.id.meOrderListView, 0), R.id.name_text));
	}

	@Test
	public void aTalkRowIsLikedRepliedToAndDeletedByItsPoster() throws Exception {
		// The other user's talk, posted first, is row 1 and the user's own is row 0; only the own
		// row shows button_del.
		String others = talk("1004", "1", "赵敏的话题");
		String mine = talk("1001", "1", "张伟的话题");
		Screens.login("13800000001", "111111");
		Activity talks = hotTalks();
		Screens.waitFor(() -> rows(talks, R.id.meOrderListView) == 2);
		assertEquals(View.GONE, row(talks, R.id.meOrderListView, 1).findViewById(R.id.button_del).getVisibility());

		// A like and a reply from row 1 update that row and the server detail, where like_num and
		// comment_num both read "1".
		row(talks, R.id.meOrderListView, 1).findViewById(R.id.button_like_nums).performClick();
		Screens.toast("点赞成功");
		assertEquals("1", text(row(talks, R.id.meOrderListView, 1), R.id.button_like_nums));
		row(talks, R.id.meOrderListView, 1).findViewById(R.id.button_like_nums).performClick();
		Screens.toast("您已经赞过了");

		row(talks, R.id.meOrderListView, 1).findViewById(R.id.button_reply_nums).performClick();
		assertEquals(View.VISIBLE, talks.findViewById(R.id.rl_bottom).getVisibility());
		((EditText) talks.findViewById(R.id.et_sendmessage)).setText("说得好");
		talks.findViewById(R.id.btn_send).performClick();
		Screens.toast("评论成功");
		assertEquals("1", text(row(talks, R.id.meOrderListView, 1), R.id.button_reply_nums));
		JSONObject detail = Screens.api(RequestJson.WEB_HOST3 + "zxzj_ht_detail.json", "1004", others).getJSONObject("body");
		assertEquals("1", detail.getString("like_num"));
		assertEquals("1", detail.getString("comment_num"));

		View own = row(talks, R.id.meOrderListView, 0);
		assertEquals(View.VISIBLE, own.findViewById(R.id.button_del).getVisibility());
		// Deleting the own talk leaves one row, and its detail then answers with head.status 1.
		own.findViewById(R.id.button_del).performClick();
		Screens.toast("删除成功");
		assertEquals(1, rows(talks, R.id.meOrderListView));
		assertEquals(1, Screens.api(RequestJson.WEB_HOST3 + "zxzj_ht_detail.json", "1001", mine).getJSONObject("head").getInt("status"));
	}

	@Test
	public void aTalkDetailCountsItsReadsAndIsLikedCommentedAndReported() throws Exception {
		// The talk gets one like from its poster through upnotice.json with "7", so the detail's
		// like count goes from that to "2".
		Screens.api(RequestJson.WEB_HOST + "upnotice.json", "1004", talk("1004", "1", "压力大怎么办"), "7");
		Screens.login("13800000001", "111111");
		Activity talks = hotTalks();
		Screens.waitFor(() -> rows(talks, R.id.meOrderListView) == 1);
		((ListView) talks.findViewById(R.id.meOrderListView)).performItemClick(null, 0, 0);
		// The tap starts the detail from the tab's parent activity, so the intent is read from
		// talks.getParent().
		Activity detail = Screens.open(Screens.nextStarted(talks.getParent()));
		// The subtitle shows a click count of 1 once opening the detail has been counted.
		Screens.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.sub_title).equals("发布人：赵敏 点击次数：1"));
		assertEquals("压力大怎么办的内容", text(detail.getWindow().getDecorView(), R.id.content));

		// Sending with an empty box is refused with a toast.
		detail.findViewById(R.id.btn_send).performClick();
		Screens.toast("评论内容不能为空");
		detail.findViewById(R.id.button_like_nums).performClick();
		Screens.toast("点赞成功");
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.button_like_nums));
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("多运动");
		detail.findViewById(R.id.btn_send).performClick();
		Screens.toast("评论成功");
		Screens.waitFor(() -> rows(detail, R.id.listView) == 1);
		assertEquals("压力大怎么办的内容", text(detail.getWindow().getDecorView(), R.id.content));
		assertEquals("多运动", text(row(detail, R.id.listView, 0), R.id.sub_title));
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("早点睡");
		detail.findViewById(R.id.btn_send).performClick();
		Screens.waitFor(() -> rows(detail, R.id.listView) == 2);
		// Back on the list (as on its resume), the talk shows both the like and the two replies.
		((ExpertActivity) talks).reloadData();
		assertEquals("2", text(row(talks, R.id.meOrderListView, 0), R.id.button_like_nums));
		assertEquals("2", text(row(talks, R.id.meOrderListView, 0), R.id.button_reply_nums));

		// Deleting the first comment from the detail drops the list to one row and the reply
		// counter to "1".
		row(detail, R.id.listView, 0).findViewById(R.id.button_del).performClick();
		Screens.waitFor(() -> rows(detail, R.id.listView) == 1);
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.button_reply_nums));

		assertTrue(detail.findViewById(R.id.button_complain).isClickable());
		detail.findViewById(R.id.button_complain).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Screens.toast("举报成功");
	}

	@Test
	public void anExpertsDetailShowsTheExpertsTalksAndConsultationsAndAsksThem() throws Exception {
		talk("1003", "1", "王强谈睡眠");
		talk("1004", "1", "别人的话题");
		// A consultation from 1001 to expert 1003 exists beforehand, so the consult tab starts
		// with one row.
		posted("post_consult.json", "1001", "1003", "早先的咨询", "内容", "", "0");
		Screens.login("13800000001", "111111");
		ServiceExpertActivity home = Screens.open(ServiceExpertActivity.class, new Intent());
		Activity experts = tab(home, "tab0");
		Screens.waitFor(() -> rows(experts, R.id.meOrderListView) == 1);
		((ListView) experts.findViewById(R.id.meOrderListView)).performItemClick(null, 0, 0);
		// The expert row starts the details screen for a result.
		ServiceExpertDetailsActivity details = (ServiceExpertDetailsActivity) Screens.open(
				shadowOf(experts).getNextStartedActivityForResult().intent);
		Screens.waitFor(() -> text(details.getWindow().getDecorView(), R.id.name_text).equals("王强"));
		assertEquals("政治部", text(details.getWindow().getDecorView(), R.id.crop_text));
		assertEquals("心理疏导", text(details.getWindow().getDecorView(), R.id.spec_text));

		Activity expertTalks = tab(details, "tab0");
		// Only the expert's own talk is listed, not the other user's.
		Screens.waitFor(() -> rows(expertTalks, R.id.content_view) == 1);
		assertEquals("王强谈睡眠", text(row(expertTalks, R.id.content_view, 0), R.id.name_text));
		tabs(details).setCurrentTab(1);
		Activity consults = tab(details, "tab1");
		Screens.waitFor(() -> rows(consults, R.id.content_view) == 1);

		// Asking starts the write form with expertId 1003; a successful submit finishes it.
		details.findViewById(R.id.button_expert).performClick();
		Intent ask = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals("1003", ask.getStringExtra("expertId"));
		ServicePublishTalkWriteActivity write = (ServicePublishTalkWriteActivity) Screens.open(ask);
		((EditText) write.findViewById(R.id.title_input)).setText("孩子厌学");
		((EditText) write.findViewById(R.id.content_input)).setText("怎么沟通？");
		write.findViewById(R.id.tv_right).performClick();
		Screens.toast("提交成功");
		assertTrue(write.isFinishing());
		// Tab 0 is selected before the result returns; afterwards the details screen shows tab 1
		// and lists two consultations, the new one first with the unanswered state.
		tabs(details).setCurrentTab(0);
		shadowOf(details).receiveResult(ask, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		assertEquals(1, tabs(details).getCurrentTab());
		Screens.waitFor(() -> rows(consults, R.id.content_view) == 2);
		assertEquals("孩子厌学", text(row(consults, R.id.content_view, 0), R.id.title));
		assertEquals("未回复", text(row(consults, R.id.content_view, 0), R.id.button_state));
	}

	@Test
	public void aPublishedTalkWithItsPicturesShowsInHotTalks() throws Exception {
		Screens.login("13800000001", "111111");
		ServiceExpertActivity home = Screens.open(ServiceExpertActivity.class, new Intent());
		tabs(home).setCurrentTab(1);
		ServicePublishTalkWriteActivity write = (ServicePublishTalkWriteActivity) Screens.openFrom(home, R.id.nav_right);
		((EditText) write.findViewById(R.id.title_input)).setText("值班后睡不着");
		((EditText) write.findViewById(R.id.content_input)).setText("大家怎么调整？");
		// The click is retried until an AlertDialog is the latest dialog, since the type menu may
		// not appear on the first tap.
		Screens.waitFor(() -> {
			write.findViewById(R.id.type_input).performClick();
			return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog;
		});
		ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Item 2 is picked with its own item id, and the form then shows that type's title.
		menu.performItemClick(null, 2, menu.getAdapter().getItemId(2));
		assertEquals("心理健康", text(write.getWindow().getDecorView(), R.id.type_input));
		// The picture fragment's onActivityResult is called directly with request code 2 and two
		// files under "ResultImageList".
		write.getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(2, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("ResultImageList", pictures(write, 2)));
		write.findViewById(R.id.tv_right).performClick();
		Screens.toast("提交成功");
		Screens.waitFor(write::isFinishing);

		Activity talks = tab(home, "tab1");
		Screens.waitFor(() -> rows(talks, R.id.meOrderListView) == 1);
		View grid = row(talks, R.id.meOrderListView, 0).findViewById(R.id.gridview3);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, ((GridView) grid).getAdapter().getCount());
		// hotht_list.json for 1001, with an empty keyword and page "1", confirms the title and the
		// two attachments on the server.
		JSONObject body = Screens.api(RequestJson.WEB_HOST3 + "hotht_list.json", "1001", "", "1").getJSONObject("body");
		JSONObject talk = body.getJSONArray("resultlist").getJSONObject(0);
		assertEquals("值班后睡不着", talk.getString("title"));
		assertEquals(2, talk.getJSONArray("attach_list").length());
	}

	@Test
	public void hotTalksPageWithoutRepeatsAndEmptySearchesShowTheRetryView() throws Exception {
		for (int i = 1; i <= 30; i++) {
			talk("1004", "3", "话题" + i);
		}
		Screens.login("13800000001", "111111");
		ExpertActivity talks = (ExpertActivity) hotTalks();
		// The first page holds 28 of the 30 talks; one pull adds the last 2, and another finds no
		// more.
		Screens.waitFor(() -> rows(talks, R.id.meOrderListView) == 28);
		talks.onFooterRefresh(null);
		// The looper is advanced so anything the footer refresh posted with a delay runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Screens.waitFor(() -> rows(talks, R.id.meOrderListView) == 30);
		java.util.Set<String> titles = new java.util.HashSet<String>();
		for (int i = 0; i < 30; i++) {
			titles.add(text(row(talks, R.id.meOrderListView, i), R.id.name_text));
		}
		assertEquals(30, titles.size());
		talks.onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Screens.toast("没有更多的数据");
		assertEquals(30, rows(talks, R.id.meOrderListView));

		EditText search = (EditText) talks.getParent().findViewById(R.id.input_search);
		search.setText("没有这个词");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.waitFor(() -> rows(talks, R.id.meOrderListView) == 0);
		// A search matching nothing leaves 0 rows, not -1, since the adapter is set, and shows the
		// re_loading view.
		assertEquals(View.VISIBLE, talks.findViewById(R.id.re_loading).getVisibility());

		// An empty reply is refused.
		search.setText("话题30");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.waitFor(() -> rows(talks, R.id.meOrderListView) == 1);
		row(talks, R.id.meOrderListView, 0).findViewById(R.id.button_reply_nums).performClick();
		talks.findViewById(R.id.btn_send).performClick();
		Screens.toast("评论内容不能为空");
		// A cleared box lists everything again on the next pull.
		search.setText("");
		// A header refresh with the box cleared reloads the first page of 28 rows.
		talks.onHeaderRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Screens.waitFor(() -> rows(talks, R.id.meOrderListView) == 28);
	}

	@Test
	public void aTalkNeedsTitleContentAndType() throws Exception {
		Screens.login("13800000001", "111111");
		ServicePublishTalkWriteActivity write = Screens.open(ServicePublishTalkWriteActivity.class,
				new Intent().putExtra("flag", 0));
		write.findViewById(R.id.tv_right).performClick();
		Screens.toast("请输入标题");
		((EditText) write.findViewById(R.id.title_input)).setText("标题");
		write.findViewById(R.id.tv_right).performClick();
		Screens.toast("内容不能为空");
		((EditText) write.findViewById(R.id.content_input)).setText("内容");
		write.findViewById(R.id.tv_right).performClick();
		Screens.toast("提交失败");
		assertFalse(write.isFinishing());
		assertEquals(0, Screens.api(RequestJson.WEB_HOST3 + "hotht_list.json", "1001", "", "").getJSONObject("body")
				.getJSONArray("resultlist").length());
	}
}
