package com.mivatia.jljy.activity.service.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;

import java.util.Arrays;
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
 * The notice screens, opened as their callers open them, against the stand-in (which has no
 * notice endpoints yet, so every list and detail takes its failure branch).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceNoticeTest {

	/** Logs in as the app does: userlogin.json, then SystemTool.saveParam with what it returns. */
	public static void login() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ApiKey", new MD5().getMD5ofStr(RequestJson.ApiKey + "13800000001" + "111111").toLowerCase());
		params.put("Param1", "13800000001");
		params.put("Param2", "111111");
		String json = RequestJson.getJson(RequestJson.WEB_HOST + "userlogin.json", params, RequestJson.HttpMethod.POST);
		SystemTool.saveParam(RuntimeEnvironment.getApplication(), new WrapObjectBean().wrapData(json));
	}

	/** Waits for a toast with this text, then clears the toasts seen so far. */
	public static void waitForToast(String text) {
		Screens.waitFor(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	/** The screen is up, its loading dialog is gone and it did not close itself. */
	public static void assertOpen(Activity activity) {
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	@Before
	public void setUp() throws Exception {
		Screens.startBackend();
		login();
	}

	@Test
	public void theTabAndEachOfItsBoxesOpenAndEachBoxReportsItsFailedList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceNoticeTabActivity.class).putExtra("index", 0);
		ServiceNoticeTabActivity tab = Robolectric.buildActivity(ServiceNoticeTabActivity.class, intent).setup().get();
		assertEquals("item_notice1", tab.getTabHost().getCurrentTabTag());
		assertFalse(tab.isFinishing());

		// Robolectric's TabHost does not start a tab's activity, so each box is started as the tab
		// would start it.
		for (Class<? extends Activity> box : Arrays.asList(ServiceNoticeInActivity.class,
				ServiceNoticeOutActivity.class, ServiceNoticeDraftActivity.class)) {
			Activity activity = Robolectric.buildActivity(box).setup().get();
			waitForToast("获取信息失败");
			assertOpen(activity);
		}
	}

	@Test
	public void writeOpensFromTheTabAndOpensTheReceiverPicker() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceNoticeTabActivity.class).putExtra("index", 0);
		ServiceNoticeTabActivity tab = Robolectric.buildActivity(ServiceNoticeTabActivity.class, intent).setup().get();
		tab.findViewById(R.id.nav_right).performClick();
		Intent next = Screens.nextStarted(tab);
		assertEquals(ServiceNoticeWriteActivity.class.getName(), next.getComponent().getClassName());

		ServiceNoticeWriteActivity write = Robolectric.buildActivity(ServiceNoticeWriteActivity.class, next).setup().get();
		assertEquals("张伟", ((TextView) write.findViewById(R.id.send_person_input)).getText().toString());
		write.findViewById(R.id.person_plus).performClick();
		next = Screens.nextStarted(write);
		assertEquals(ServiceNoticeWritesPersonsActivity.class.getName(), next.getComponent().getClassName());

		ServiceNoticeWritesPersonsActivity picker = Robolectric.buildActivity(ServiceNoticeWritesPersonsActivity.class, next).setup().get();
		waitForToast("获取信息失败");
		assertOpen(picker);
	}

	@Test
	public void aDraftDetailOffersEditingAndReportsTheFailedLoad() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceNoticeDetaisActivity.class)
				.putExtra("objectid", "1").putExtra("userId", "1001").putExtra("type", "draft");
		ServiceNoticeDetaisActivity detail = Robolectric.buildActivity(ServiceNoticeDetaisActivity.class, intent).setup().get();
		waitForToast("获取信息失败");
		assertOpen(detail);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_right).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.button_like_nums).getVisibility());
	}
}
