package com.mivatia.jljy.activity.service.expert;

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
import com.mivatia.jljy.activity.service.ServiceExpertActivity;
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
public class ServiceExpertAreaTest {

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
	public void expertScreensOpenAndShowTheirEmptyLists() {
		ServiceExpertActivity expert = open(ServiceExpertActivity.class, new Intent());
		TabHost tabs = (TabHost) expert.findViewById(android.R.id.tabhost);
		waitVisible(tab(expert, tabs, "tab0", ExpertActivity.class), R.id.re_loading);
		tabs.setCurrentTab(1);
		waitVisible(tab(expert, tabs, "tab1", ExpertActivity.class), R.id.re_loading);
		expert.findViewById(R.id.nav_right).performClick();
		Intent write = shadowOf(expert).getNextStartedActivity();
		assertEquals(0, write.getIntExtra("flag", -1));
		assertEquals("发布话题", ((TextView) open(ServicePublishTalkWriteActivity.class, write)
				.findViewById(R.id.tv_header)).getText().toString());

		ExpertByTypeActivity byType = open(ExpertByTypeActivity.class, new Intent()
				.putExtra("keyword", "").putExtra("typeId", "1").putExtra("title", "心理"));
		assertEquals(View.GONE, byType.findViewById(R.id.horizon_listview).getVisibility());
		waitVisible(tab(byType, (TabHost) byType.findViewById(android.R.id.tabhost), "tab0", ExpertActivity.class),
				R.id.re_loading);

		ServiceExpertDetailsActivity details = open(ServiceExpertDetailsActivity.class,
				new Intent().putExtra("objectid", "1"));
		TabHost detailTabs = (TabHost) details.findViewById(android.R.id.tabhost);
		waitVisible(tab(details, detailTabs, "tab0", ServiceExpertDetailsSecondActivity.class), R.id.re_loading);
		tab(details, detailTabs, "tab1", ServiceExpertDetailsSecondActivity.class);
		details.findViewById(R.id.button_expert).performClick();
		Intent ask = shadowOf(details).getNextStartedActivity();
		assertEquals(1, ask.getIntExtra("flag", -1));
		assertEquals("发起咨询", ((TextView) open(ServicePublishTalkWriteActivity.class, ask)
				.findViewById(R.id.tv_header)).getText().toString());

		open(ServiceExpertTalkDetailsActivity.class,
				new Intent().putExtra("objectid", "1"));
		waitToast("获取信息失败");
		waitToast("获取评论信息失败");

		open(ServicePublishTalkWriteSuccessActivity.class, new Intent());
		open(ServiceExpertDetailsFrameActivity.class, new Intent().putExtra("objectid", "1"));
		waitToast("获取话题失败");
	}


}
