package com.mivatia.jljy.activity.service.donttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.login.LoginActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchBeautyActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchBeautyDetailsActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchHandActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchHandDetailsActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchOffActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchOffDetailsActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchSelectBeautyActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchTabActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchWriteActivity;
import com.mivatia.jljy.activity.service.expert.ExpertActivity;
import com.mivatia.jljy.activity.service.expert.ExpertByTypeActivity;
import com.mivatia.jljy.activity.service.expert.ServiceExpertDetailsActivity;
import com.mivatia.jljy.activity.service.expert.ServiceExpertDetailsFrameActivity;
import com.mivatia.jljy.activity.service.expert.ServiceExpertDetailsSecondActivity;
import com.mivatia.jljy.activity.service.expert.ServiceExpertTalkDetailsActivity;
import com.mivatia.jljy.activity.service.expert.ServicePublishTalkWriteActivity;
import com.mivatia.jljy.activity.service.expert.ServicePublishTalkWriteSuccessActivity;
import com.mivatia.jljy.activity.service.life.MeOrderSubmitActivity;
import com.mivatia.jljy.activity.service.life.MeOrderSubmitSuccessActivity;
import com.mivatia.jljy.activity.service.life.ServiceLifeExpressActivity;
import com.mivatia.jljy.activity.service.life.ServiceLifeExpressChangePhoneActivity;
import com.mivatia.jljy.activity.service.life.ServiceLifeExpressDetailsActivity;
import com.mivatia.jljy.activity.service.life.ServiceLifeExpressNextActivity;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.DontTouchBeautyBean;
import com.mivatia.jljy.tools.SystemTool;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The expert, "don't touch" and life-express screens, opened the way the services tab and their
 * own screens open them. The stand-in has no list or detail data for them, so each shows its
 * failure branch.
 */
@RunWith(RobolectricTestRunner.class)
public class DontTouchTest {

	@Before
	public void setUp() {
		Screens.startBackend();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.input_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.input_password)).setText("111111");
		login.findViewById(R.id.button_login).performClick();
		Screens.waitFor(() -> "1001".equals(SystemTool.getParam(login).getUserid()));
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
		assertFalse(activity.isFinishing());
		return activity;
	}

	/** Robolectric's TabHost keeps the tabs' intents but starts no activity: start the tab's one. */
	private static <T extends Activity> T tab(Activity host, TabHost tabs, String tag, Class<T> screen) {
		TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tag);
		ActivityController<T> child = Robolectric.buildActivity(screen,
				((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent());
		shadowOf(child.get()).setParent(host);
		return child.setup().get();
	}

	private static void waitToast(String text) {
		Screens.waitFor(() -> ShadowToast.showedToast(text));
	}

	private static void waitVisible(Activity activity, int id) {
		Screens.waitFor(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
	}


	@Test
	public void dontTouchScreensOpenFromTheTabsToTheWriteAndDetailScreens() {
		ServiceDontTouchTabActivity tabs = open(ServiceDontTouchTabActivity.class, new Intent().putExtra("index", 0));
		assertEquals("item_donttouch1", ServiceDontTouchTabActivity.tabHost.getCurrentTabTag());
		tab(tabs, ServiceDontTouchTabActivity.tabHost, "item_donttouch1", ServiceDontTouchBeautyActivity.class);
		waitToast("目前内容为空");
		tabs.findViewById(R.id.item_donttouch2).performClick();
		assertEquals("item_donttouch2", ServiceDontTouchTabActivity.tabHost.getCurrentTabTag());
		tab(tabs, ServiceDontTouchTabActivity.tabHost, "item_donttouch2", ServiceDontTouchHandActivity.class);
		waitToast("获取信息失败");
		tabs.findViewById(R.id.nav_right).performClick();
		Intent write = shadowOf(tabs).getNextStartedActivity();
		assertEquals(1, write.getIntExtra("index", -1));
		ServiceDontTouchWriteActivity writer = open(ServiceDontTouchWriteActivity.class, write);
		writer.findViewById(R.id.person_plus).performClick();
		Intent select = shadowOf(writer).getNextStartedActivity();
		assertEquals("选择佳人", select.getStringExtra("hearder"));
		open(ServiceDontTouchSelectBeautyActivity.class, select);
		waitToast("没有更多的数据");

		ServiceDontTouchTabActivity off = open(ServiceDontTouchTabActivity.class, new Intent().putExtra("index", 2));
		assertEquals("item_donttouch3", ServiceDontTouchTabActivity.tabHost.getCurrentTabTag());
		tab(off, ServiceDontTouchTabActivity.tabHost, "item_donttouch3", ServiceDontTouchOffActivity.class);
		open(ServiceDontTouchWriteActivity.class, new Intent().putExtra("index", 2));

		DontTouchBeautyBean beauty = new DontTouchBeautyBean();
		beauty.setFc_id("1");
		beauty.setIs_follow("0");
		open(ServiceDontTouchBeautyDetailsActivity.class, new Intent().putExtra("item", beauty).putExtra("userId", "1001"));
		waitToast("加载出错");

		Intent post = new Intent().putParcelableArrayListExtra("item", new ArrayList<AttachBean>())
				.putExtra("userId", "1001").putExtra("objectid", "1");
		open(ServiceDontTouchOffDetailsActivity.class, new Intent(post));
		ServiceDontTouchHandDetailsActivity hand = open(ServiceDontTouchHandDetailsActivity.class, post);
		waitToast("获取信息失败");

		// reporting the post: the iOS-style dialog, then MyThreadComplain
		hand.findViewById(R.id.button_complain).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitToast("举报成功");
	}

}
