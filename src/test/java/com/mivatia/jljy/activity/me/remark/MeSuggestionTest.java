package com.mivatia.jljy.activity.me.remark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The me tab's suggestions (我的意见建议): write, list, detail, from the login screen on. */
@RunWith(RobolectricTestRunner.class)
public class MeSuggestionTest {

	@Before
	public void setUp() {
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	/** Logs in, opens the me tab and its 我的意见建议. */
	private static MeSuggestionActivity suggestions(String account, String password) {
		TabHostActivity main = Screens.mainScreen(account, password);
		return (MeSuggestionActivity) Screens.openFrom(Screens.tab(main, main.getTabHost(), "me_tab"), R.id.my_tell_view);
	}

	/** Posts a suggestion as user 1004 through post_yjjy.json; returns its id. */
	private static String post(String type, String title) throws Exception {
		return Screens.api(RequestJson.WEB_HOST2 + "post_yjjy.json", "1004", type, title, title + "的内容")
				.getJSONObject("head").getString("object_id");
	}

	private static ListView listView(Activity screen) {
		return (ListView) screen.findViewById(R.id.listView);
	}

	/** The list's row views (after its header), waiting until it shows this many. */
	private static View[] rows(Activity screen, int count) {
		ListView list = listView(screen);
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
		View[] rows = new View[count];
		for (int i = 0; i < count; i++) {
			rows[i] = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		}
		return rows;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void aSuggestionIsWrittenWithItsTypeAndPictureAfterTheEmptyChecks() throws Exception {
		MeSuggestionActivity mine = suggestions("13800000004", "444444");
		Screens.toast("目前内容为空");
		mine.findViewById(R.id.nav_right).performClick();
		Intent open = shadowOf(mine).getNextStartedActivityForResult().intent;
		MeSuggestionWriteActivity write = (MeSuggestionWriteActivity) Screens.open(open);
		View send = write.findViewById(R.id.tv_right);
		send.performClick();
		Screens.toast("请输入标题");
		((EditText) write.findViewById(R.id.title_input)).setText("路灯坏了");
		send.performClick();
		Screens.toast("内容不能为空");
		((EditText) write.findViewById(R.id.content_input)).setText("小区门口的路灯不亮");
		Screens.chooseInMenu(write.findViewById(R.id.type_input), "生活服务");
		Screens.attachPicture(write, Screens.picture("lamp.png"));
		send.performClick();
		Screens.toast("提交成功");
		assertTrue(write.isFinishing());
		shadowOf(mine).receiveResult(open, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		assertTrue(mine.isFinishing());

		Activity again = Screens.open(Screens.nextStarted(write));
		View row = rows(again, 1)[0];
		assertEquals("路灯坏了", text(row, R.id.title));
		assertEquals("建议类型：生活服务", text(row, R.id.sub_title));
		assertEquals("小区门口的路灯不亮", text(row, R.id.content));
		assertEquals(1, ((GridView) row.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void mySuggestionsPageSearchTakeAReplyFromALaterPageAndDelete() throws Exception {
		for (int i = 1; i <= 11; i++) {
			post("1", "建议" + i);
		}
		Screens.api(RequestJson.WEB_HOST2 + "post_yjjy.json", "1001", "1", "别人的建议", "内容");
		MeSuggestionActivity mine = suggestions("13800000004", "444444");
		assertEquals("建议11", text(rows(mine, 10)[0], R.id.title));
		mine.onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View last = rows(mine, 11)[10];
		assertEquals("建议1", text(last, R.id.title));

		last.findViewById(R.id.button_reply_nums).performClick();
		((EditText) mine.findViewById(R.id.et_sendmessage)).setText("补充一下");
		mine.findViewById(R.id.btn_send).performClick();
		Screens.toast("回复成功");
		assertEquals("1", text(rows(mine, 11)[10], R.id.button_reply_nums));

		rows(mine, 11)[0].findViewById(R.id.button_del).performClick();
		Screens.toast("删除成功");
		assertEquals("建议10", text(rows(mine, 10)[0], R.id.title));

		EditText search = (EditText) mine.findViewById(R.id.input_search);
		search.setText("建议1");
		search.onEditorAction(0);
		Screens.waitFor(() -> listView(mine).getAdapter().getCount() - 1 == 2); // 建议10, 建议1
		search.setText("别人");
		search.onEditorAction(0);
		Screens.toast("目前内容为空");
	}

	@Test
	public void theDetailShowsItsPictureTakesOneLikeAndRepliesThatItsAuthorCanDelete() throws Exception {
		String id = post("3", "界面太小");
		Screens.upload(Screens.picture("screen.png"), "1004", "4", id);
		MeSuggestionActivity mine = suggestions("13800000004", "444444");
		ListView list = listView(mine);
		list.performItemClick(rows(mine, 1)[0], list.getHeaderViewsCount(), 0);
		Activity detail = Screens.open(Screens.nextStarted(mine));
		Screens.waitFor(() -> text(detail, R.id.title).equals("界面太小"));
		assertEquals("界面太小的内容", text(detail, R.id.content));
		assertEquals(1, ((GridView) detail.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals("0", text(detail, R.id.button_like_nums));

		detail.findViewById(R.id.button_like_nums).performClick();
		Screens.toast("点赞成功");
		assertEquals("1", text(detail, R.id.button_like_nums));
		detail.findViewById(R.id.button_like_nums).performClick();
		Screens.toast("您已经赞过了");

		String[] texts = { "字再大些", "按钮也小" };
		for (int i = 0; i < texts.length; i++) {
			((EditText) detail.findViewById(R.id.et_sendmessage)).setText(texts[i]);
			detail.findViewById(R.id.btn_send).performClick();
			rows(detail, i + 1);
		}
		View[] replies = rows(detail, 2);
		assertEquals("按钮也小", text(replies[0], R.id.sub_title));
		assertEquals("界面太小的内容", text(detail, R.id.content)); // a reply leaves the post as it was
		assertEquals("2", text(detail, R.id.button_reply_nums));
		assertEquals("2", SystemTool.getMsgCount(detail, "remark_reply").getMsg()); // what the list shows on return

		replies[0].findViewById(R.id.button_del).performClick();
		rows(detail, 1);
		assertEquals("1", text(detail, R.id.button_reply_nums));
		Activity reopened = Screens.open(new Intent().setClass(detail, MeSuggestionDetailsActivity.class).putExtra("objectid", id));
		Screens.waitFor(() -> text(reopened, R.id.button_like_nums).equals("1"));
		rows(reopened, 1);
	}
}
