package com.mivatia.jljy.activity.me.order;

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
public class MyOrderTest {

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
	public void reloadingTheFirstOrdersTabLeavesNoLoadingDialogOpen() throws Exception {
		login("13800000004", "444444");
		// MyOrderActivity starts the tab and at once reloads it from its onResume.
		TabContent tab = (TabContent) open(new Intent(RuntimeEnvironment.getApplication(), TabContent.class)
				.putExtra("tab", "tab0"));
		tab.loadData("");
		Screens.waitFor(() -> ShadowToast.shownToastCount() == 2);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

}
