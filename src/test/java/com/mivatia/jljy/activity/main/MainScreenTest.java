/*
 * Checks the tabbed main screen reached by logging in: what each tab opens, where each service
 * entry leads, what an expert sees in messages and unread counts, two other TabHost screens, and
 * the tab chosen on resume. Tab specs are read through Robolectric's TabHost shadow. openTab then
 * builds the activity named in a tab's content intent, so each tab's screen can be driven like any
 * other activity. Data is posted to the backend before the expert logs in, so the counts exist on
 * the first load.
 */
package com.mivatia.jljy.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.me.MeActivity;
import com.mivatia.jljy.activity.message.MessageActivity;
import com.mivatia.jljy.activity.message.MessageExpertActivity;
import com.mivatia.jljy.activity.service.ServiceActivity;
import com.mivatia.jljy.activity.service.ServiceExpertActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchTabActivity;
import com.mivatia.jljy.activity.service.life.ServiceLifeExpressActivity;
import com.mivatia.jljy.activity.service.notice.ServiceNoticeTabActivity;
import com.mivatia.jljy.activity.service.police.ServiceGoodPoliceMainActivity;
import com.mivatia.jljy.activity.service.showhome.ServiceShowHomeActivity;
import com.mivatia.jljy.tools.SystemTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}


	private static TabHost.TabSpec tab(TabHostActivity main, String tag) {
		return shadowOf(main.getTabHost()).getSpecByTag(tag);
	}

	/** Opens the screen that the tab shows, from the tab's content intent. */
	private static Activity openTab(TabHostActivity main, String tag) throws Exception {
		Intent content = shadowOf(tab(main, tag)).getContentAsIntent();
		// The class is looked up by the component name in the intent. asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> type = Class.forName(content.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, content).setup().get();
	}

	@Test
	public void everyTabOpensAndEveryServiceOpensItsScreen() throws Exception {
		TabHostActivity main = Screens.mainScreen("13800000001", "111111");
		assertEquals(MessageActivity.class, openTab(main, "message_tab").getClass());
		assertEquals(MeActivity.class, openTab(main, "me_tab").getClass());
		Activity services = openTab(main, "service_tab");
		assertEquals(ServiceActivity.class, services.getClass());

		// entries and screens are parallel arrays: tapping entries[i] must start screens[i]. A new
		// service needs an entry at the same index in both.
		int[] entries = { R.id.service_notice, R.id.service_police, R.id.service_showhome,
				R.id.service_donttouch, R.id.service_expert, R.id.service_life };
		Class<?>[] screens = { ServiceNoticeTabActivity.class, ServiceGoodPoliceMainActivity.class,
				ServiceShowHomeActivity.class, ServiceDontTouchTabActivity.class,
				ServiceExpertActivity.class, ServiceLifeExpressActivity.class };
		for (int i = 0; i < entries.length; i++) {
			services.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own intent only.
			Intent next = shadowOf(services).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next)
					.setup().get();
			// The screen must not have finished itself during create, start and resume.
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void anExpertGetsTheExpertMessageCentreAndUnreadCountsShow() throws Exception {
		// Posts a consultation from user 1001 addressed to 1003 and a post_swsj entry. The account
		// logged in below therefore sees one message, and 秀我秀家 shows an unread count of one.
		com.mivatia.jljy.activity.message.MessageCentreTest.post(com.mivatia.jljy.tools.RequestJson.WEB_HOST3 + "post_consult.json",
				"1001", "1003", "睡不好", "最近失眠", "", "0");
		com.mivatia.jljy.activity.message.MessageCentreTest.post(com.mivatia.jljy.tools.RequestJson.WEB_HOST + "post_swsj.json",
				"1001", "1", "我家小院", "种了花");
		TabHostActivity main = Screens.mainScreen("13800000003", "333333");
		Activity messages = openTab(main, "message_tab");
		assertEquals(MessageExpertActivity.class, messages.getClass());
		TextView messageTab = (TextView) shadowOf(tab(main, "message_tab")).getIndicatorAsView();
		// The tab indicator's count is filled in after a reply arrives, so the test waits for the
		// text instead of asserting it at once.
		Screens.waitFor(() -> messageTab.getText().toString().equals("消息(1)"));

		// Pulling the list down also asks the stand-in for the unread counts the services tab shows.
		((MessageExpertActivity) messages).onHeaderRefresh(null);
		// Runs the main-looper work posted within one second, so the refresh started above can go
		// through.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// unread_num4 is the stored count that the 秀我秀家 entry shows, as the assertion after
		// opening the services tab confirms.
		Screens.waitFor(() -> "1".equals(SystemTool.getUnreadInfo(main).getUnread_num4()));
		Activity services = openTab(main, "service_tab");
		assertEquals("秀我秀家(1)", ((TextView) services.findViewById(R.id.service_showhome)).getText().toString());
		assertEquals("消息(1)", messageTab.getText().toString());
	}

	@Test
	public void theDemoShellsOpen() {
		TabHostNewActivity tabHostNew = Robolectric.setupActivity(TabHostNewActivity.class);
		// In TabHostNewActivity, tapping the tab_me_text view selects the tab tagged search_tab.
		tabHostNew.findViewById(R.id.tab_me_text).performClick();
		assertEquals("search_tab", tabHostNew.getTabHost().getCurrentTabTag());
		TabHostSFActivity tabHostSF = Robolectric.setupActivity(TabHostSFActivity.class);
		assertNotNull(shadowOf(tabHostSF.getTabHost()).getSpecByTag("radio_button3"));
	}

	@Test
	public void aTabChosenElsewhereShowsWhenTheMainScreenResumes() {
		TabHostActivity main = Screens.mainScreen("13800000001", "111111");
		assertEquals(0, main.getTabHost().getCurrentTab());
		// Stores tab 2 through SystemTool. Calling onResume directly then moves the TabHost from
		// tab 0 to tab 2.
		SystemTool.setCurrentTab(main, 2);
		main.onResume();
		assertEquals(2, main.getTabHost().getCurrentTab());
	}
}
