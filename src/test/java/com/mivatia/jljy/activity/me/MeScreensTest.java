package com.mivatia.jljy.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.activity.me.focus.MeFocusBeautyDetailsActivity;
import com.mivatia.jljy.activity.me.order.MyOrderCommentActivity;
import com.mivatia.jljy.activity.me.order.TabContent;
import com.mivatia.jljy.activity.me.remark.MeSuggestionDetailsActivity;
import com.mivatia.jljy.activity.me.talk.MeSolveTalkDetailActivity;
import com.mivatia.jljy.activity.message.MessageActivity;
import com.mivatia.jljy.activity.message.MessageExpertActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchHandDetailsActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchOffDetailsActivity;
import com.mivatia.jljy.activity.service.expert.ServiceExpertTalkDetailsActivity;
import com.mivatia.jljy.activity.service.notice.ServiceNoticeDetaisActivity;
import com.mivatia.jljy.activity.service.police.ServiceGoodPoliceDetailsActivity;
import com.mivatia.jljy.activity.service.showhome.ServiceShowHomeDetailsActivity;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.DontTouchBeautyBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The "me" tab and the message centre against the backend stand-in, which does not answer their
 * lists yet: each screen opens the way its caller opens it and handles the failed load.
 */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

	@Before
	public void setUp() {
		Screens.startBackend();
	}

	/** Logs in as LoginActivity does: userlogin.json, then SystemTool.saveParam. */
	static void login(String account, String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ApiKey", new MD5().getMD5ofStr(RequestJson.ApiKey + account + password).toLowerCase());
		params.put("Param1", account);
		params.put("Param2", password);
		String json = RequestJson.getJson(RequestJson.WEB_HOST + "userlogin.json", params,
				RequestJson.HttpMethod.POST);
		SystemTool.saveParam(RuntimeEnvironment.getApplication(), new WrapObjectBean().wrapData(json));
	}

	/** Starts the screen the intent names and checks that it stays open. */
	static Activity open(Intent intent) throws Exception {
		Activity screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
		return screen;
	}

	/** Taps a view and opens the screen it starts. */
	static Activity openFrom(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return open(Screens.nextStarted(from));
	}

	/**
	 * Opens the main screen and the message centre its first tab shows (Robolectric's TabHost
	 * does not start tab activities, so it is started from the tab's intent).
	 */
	static Activity openMessageTab() throws Exception {
		TabHostActivity main = Robolectric.buildActivity(TabHostActivity.class,
				new Intent().putExtra("index", 0)).setup().get();
		return open(shadowOf(shadowOf(main.getTabHost()).getSpecByTag("message_tab")).getContentAsIntent());
	}

	/** Waits for the toast a failed load shows. */
	static void failedWith(String toast) {
		Screens.waitFor(() -> ShadowToast.showedToast(toast));
		ShadowToast.reset();
	}

	@Test
	public void meOpensEachEntryAndTheScreensTheyOpen() throws Exception {
		login("13800000004", "444444");
		MeActivity me = Robolectric.setupActivity(MeActivity.class);
		assertEquals("赵敏", ((TextView) me.findViewById(R.id.me_username)).getText().toString());
		assertEquals(View.VISIBLE, me.findViewById(R.id.me_focus_view).getVisibility());

		Activity details = openFrom(me, R.id.me_view);
		assertEquals("1990-11-08", ((TextView) details.findViewById(R.id.birthday_text)).getText().toString());
		openFrom(details, R.id.sex_view);
		openFrom(details, R.id.birthday_view);
		openFrom(details, R.id.telephone_view);
		openFrom(details, R.id.update_pwd_view);

		Activity focus = openFrom(me, R.id.me_focus_view);
		failedWith("没有更多的数据");
		DontTouchBeautyBean beauty = new DontTouchBeautyBean();
		beauty.setFc_id("1");
		open(new Intent(focus, MeFocusBeautyDetailsActivity.class).putExtra("item", beauty));
		failedWith("加载出错");

		openFrom(me, R.id.me_publish_view);
		failedWith("没有更多的数据");

		Activity suggestions = openFrom(me, R.id.my_tell_view);
		failedWith("目前内容为空");
		openFrom(suggestions, R.id.nav_right);
		open(new Intent(suggestions, MeSuggestionDetailsActivity.class).putExtra("objectid", "1"));
		failedWith("获取信息失败");

		Activity orders = openFrom(me, R.id.my_order_view);
		// Its tabs, each labelled as its indicator: 全部, 待付款, 待评价, 已评价.
		int[] labels = { R.string.all, R.string.off_pay, R.string.off_judge, R.string.judge };
		for (int i = 0; i < 4; i++) {
			Activity tab = open(new Intent(orders, TabContent.class).putExtra("tab", "tab" + i));
			assertEquals(tab.getString(labels[i]), ((TextView) tab.findViewById(R.id.TextView)).getText().toString());
			failedWith("目前内容为空");
		}
		open(new Intent(orders, MyOrderCommentActivity.class).putExtra("pic", "").putExtra("orderid", "1")
				.putExtra("productnname", "米").putExtra("price", "9.9").putExtra("buynum", "1")
				.putExtra("posttime", "2024-01-01 10:00:00").putExtra("level", "0"));

		Activity settings = openFrom(me, R.id.setting_view);
		openFrom(settings, R.id.me_about);

		Activity asks = openFrom(me, R.id.my_ask_view);
		failedWith("没有更多的数据");
		// It loads on its first window focus.
		Robolectric.buildActivity(MeSolveTalkDetailActivity.class, new Intent(asks, MeSolveTalkDetailActivity.class)
				.putExtra("objectname", "问题").putExtra("objectbody", "内容").putExtra("objectid", "1")
				.putExtra("isanonymous", 0).putExtra("avatar", "").putExtra("postid", "1004"))
				.setup().windowFocusChanged(true);
		failedWith("获取信息失败");
		openFrom(me, R.id.me_talk_view);
		failedWith("没有更多的数据");
	}




	@Test
	public void anEditedFieldIsShownAndSaved() throws Exception {
		login("13800000004", "444444");
		MeDetailsActivity details = Robolectric.setupActivity(MeDetailsActivity.class);
		details.findViewById(R.id.qq_view).performClick();
		Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(MeDetailsUpdateActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("10001004", edit.getStringExtra("value"));

		shadowOf(details).receiveResult(edit, edit.getIntExtra("resultCode", 0),
				new Intent(edit).putExtra("item", "123456"));
		assertEquals("123456", ((TextView) details.findViewById(R.id.qq_text)).getText().toString());
		assertEquals("123456", SystemTool.getParam(details).getQq());
	}
}
