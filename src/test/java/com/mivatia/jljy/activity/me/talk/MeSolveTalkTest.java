package com.mivatia.jljy.activity.me.talk;

import static com.mivatia.jljy.activity.service.expert.ServiceExpertAreaTest.posted;
import static com.mivatia.jljy.activity.service.expert.ServiceExpertAreaTest.row;
import static com.mivatia.jljy.activity.service.expert.ServiceExpertAreaTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.activity.service.expert.ServicePublishTalkWriteActivity;
import com.mivatia.jljy.tools.RequestJson;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My consultations and the ones an expert answers, with their threads, from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class MeSolveTalkTest {

	@Before
	public void setUp() {
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	/** Logs in through the login screen and opens the me tab of the main screen. */
	static Activity meTab(String account, String password) {
		TabHostActivity main = Screens.mainScreen(account, password);
		return Screens.tab(main, main.getTabHost(), "me_tab");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the list's first row and opens the thread on its first window focus. */
	static Activity thread(Activity list) {
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, 1, 0);
		Intent next = Screens.nextStarted(list);
		return Robolectric.buildActivity(MeSolveTalkDetailActivity.class, next).setup().windowFocusChanged(true).get();
	}

	@Test
	public void anAnonymousQuestionIsAnsweredByTheExpertAndMarkedForTheAsker() throws Exception {
		Screens.login("13800000001", "111111");
		ServicePublishTalkWriteActivity ask = Screens.open(ServicePublishTalkWriteActivity.class,
				new Intent().putExtra("flag", 1).putExtra("expertId", "1003"));
		((EditText) ask.findViewById(R.id.title_input)).setText("总是失眠");
		((EditText) ask.findViewById(R.id.content_input)).setText("值夜班后睡不着");
		((CheckBox) ask.findViewById(R.id.talk_hidden_check)).setChecked(true);
		ask.findViewById(R.id.tv_right).performClick();
		Screens.toast("提交成功");

		Activity mine = Screens.openFrom(meTab("13800000001", "111111"), R.id.my_ask_view);
		Screens.waitFor(() -> rows(mine, R.id.listView) == 1);
		View question = row(mine, R.id.listView, 0);
		assertEquals("总是失眠", text(question, R.id.title));
		assertEquals("未回复", text(question, R.id.button_state));
		assertEquals(View.GONE, question.findViewById(R.id.unread).getVisibility());

		Activity answers = Screens.openFrom(meTab("13800000003", "333333"), R.id.me_talk_view);
		Screens.waitFor(() -> rows(answers, R.id.listView) == 1);
		assertEquals(View.VISIBLE, row(answers, R.id.listView, 0).findViewById(R.id.unread).getVisibility());
		Activity expertThread = thread(answers);
		assertEquals(1, expertThread.getIntent().getIntExtra("isanonymous", 0));
		assertEquals("总是失眠", text(expertThread.getWindow().getDecorView(), R.id.tv_header));
		Screens.waitFor(() -> rows(expertThread, R.id.listView) == 1);
		assertEquals("值夜班后睡不着", text(row(expertThread, R.id.listView, 0), R.id.tv_chatcontent));
		((EditText) expertThread.findViewById(R.id.et_sendmessage)).setText("睡前别看手机");
		expertThread.findViewById(R.id.btn_send).performClick();
		Thread.sleep(1100); // the reply is shown a second after the server stamped it
		Screens.waitFor(() -> rows(expertThread, R.id.listView) == 2);
		ShadowToast.reset();
		Screens.drag(expertThread.findViewById(R.id.refresh_view), 700, 100);
		Screens.toast("没有数据了~"); // pulling up brings its server copy in its place
		assertEquals(2, rows(expertThread, R.id.listView));
		Activity answersAgain = Screens.open(answers.getIntent());
		Screens.waitFor(() -> rows(answersAgain, R.id.listView) == 1);
		assertEquals(View.GONE, row(answersAgain, R.id.listView, 0).findViewById(R.id.unread).getVisibility());

		Activity mineAgain = Screens.openFrom(meTab("13800000001", "111111"), R.id.my_ask_view);
		Screens.waitFor(() -> rows(mineAgain, R.id.listView) == 1);
		assertEquals("已有回复", text(row(mineAgain, R.id.listView, 0), R.id.button_state));
		assertEquals(View.VISIBLE, row(mineAgain, R.id.listView, 0).findViewById(R.id.unread).getVisibility());
		Activity askerThread = thread(mineAgain);
		Screens.waitFor(() -> rows(askerThread, R.id.listView) == 2);
		assertEquals("睡前别看手机", text(row(askerThread, R.id.listView, 1), R.id.tv_chatcontent));
		// Pulling up brings the expert's newer answer in below the shown ones (the thread tells
		// messages apart by their post time, in seconds).
		Thread.sleep(1100);
		Screens.api(RequestJson.WEB_HOST3 + "reply_consult.json", "1003",
				askerThread.getIntent().getStringExtra("objectid"), "少喝咖啡");
		Screens.drag(askerThread.findViewById(R.id.refresh_view), 700, 100);
		Screens.waitFor(() -> rows(askerThread, R.id.listView) == 3);
		assertEquals("少喝咖啡", text(row(askerThread, R.id.listView, 2), R.id.tv_chatcontent));
		// The expert's answer is on the other side.
		assertTrue(((MeSolveTalkDetailChatMsgEntity) ((ListView) askerThread.findViewById(R.id.listView))
				.getAdapter().getItem(1)).getMsgType());
	}

	@Test
	public void myConsultationsPageSearchAndReloadWithoutRepeatsAndEmptyRepliesAreRefused() {
		for (int i = 1; i <= 30; i++) {
			posted("post_consult.json", "1001", "1003", "咨询" + i, "内容", "", "0");
		}
		Screens.login("13800000001", "111111");
		ActivityController<MeSolveTalkActivity> list = Robolectric.buildActivity(MeSolveTalkActivity.class,
				new Intent().putExtra("flag", 0).putExtra("title", "我的咨询")).setup();
		MeSolveTalkActivity mine = list.get();
		Screens.waitFor(() -> rows(mine, R.id.listView) == 23);
		mine.onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Screens.waitFor(() -> rows(mine, R.id.listView) == 30);
		assertEquals("咨询1", text(row(mine, R.id.listView, 29), R.id.title));
		list.pause().resume();
		Screens.waitFor(() -> rows(mine, R.id.listView) == 23);
		assertEquals("咨询30", text(row(mine, R.id.listView, 0), R.id.title));

		((EditText) mine.findViewById(R.id.input_search)).setText("咨询7");
		mine.findViewById(R.id.btn_search).performClick();
		Screens.waitFor(() -> rows(mine, R.id.listView) == 1);

		Activity thread = thread(mine);
		Screens.waitFor(() -> rows(thread, R.id.listView) == 1);
		thread.findViewById(R.id.btn_send).performClick();
		Screens.toast("回复内容不能为空");
		assertEquals(1, rows(thread, R.id.listView));
		assertFalse(thread.isFinishing());

		// A search that finds nothing empties the list.
		((EditText) mine.findViewById(R.id.input_search)).setText("没有这个词");
		mine.findViewById(R.id.btn_search).performClick();
		Screens.waitFor(() -> rows(mine, R.id.listView) == 0);
	}
}
