/*
 * Exercises the me tab and the screens it leads to, logged in as different users: entries shown by
 * role, profile edits, password change, settings and logout, followed profiles, and published
 * topics. Data is seeded through Screens.api and upload before logging in, so each screen finds it
 * on its first load. Screens.login switches the stored user without using the login screen. Any
 * MeActivity or MeDetailsActivity built after that shows the new user. The helpers do the hops
 * that repeat: meTab logs in and takes the me tab, starts returns the class a tap launches, edit
 * does the whole start-for-result round trip, and rows waits for a list to reach a given size.
 */
package com.mivatia.jljy.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.SplashActivity;
import com.mivatia.jljy.activity.login.LoginActivity;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.activity.me.focus.MeFocusBeautyActivity;
import com.mivatia.jljy.activity.me.focus.MeFocusBeautyDetailsActivity;
import com.mivatia.jljy.activity.me.order.MyOrderActivity;
import com.mivatia.jljy.activity.me.publish.MePublishTopicActivity;
import com.mivatia.jljy.activity.me.remark.MeSuggestionActivity;
import com.mivatia.jljy.activity.me.talk.MeSolveTalkActivity;
import com.mivatia.jljy.activity.service.showhome.ServiceShowHomeDetailsActivity;
import com.mivatia.jljy.activity.upload.FileUpload;
import com.mivatia.jljy.tools.RequestJson;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab's jobs, from the login screen on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

	@Before
	public void setUp() {
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	/** Types the account and password into a new login screen and taps 登录. */
	private static LoginActivity loginScreen(String account, String password) {
		// Same as LoginActivityTest.login, but it returns the screen without following the intent
		// it starts.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.input_account)).setText(account);
		((EditText) login.findViewById(R.id.input_password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		return login;
	}

	/** Logs in on the login screen, opens the main screen it starts and its me tab. */
	private static MeActivity meTab(String account, String password) {
		TabHostActivity main = Screens.mainScreen(account, password);
		// Screens.tab is given the main screen, its TabHost and the tag, and the result is cast to
		// MeActivity, the me tab's screen.
		return (MeActivity) Screens.tab(main, main.getTabHost(), "me_tab");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen the tap on the view starts, by class name. */
	private static String starts(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return Screens.nextStarted(activity).getComponent().getClassName();
	}


	/** Taps a profile field, changes it on the screen it opens, saves, and hands the result back. */
	private static void edit(MeDetailsActivity details, int view, Consumer<Activity> change) {
		details.findViewById(view).performClick();
		// The field editor is started for a result. The test builds it from that intent so the
		// request code stays tied to the intent passed back below.
		Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
		Activity editor = Screens.open(intent);
		change.accept(editor);
		editor.findViewById(R.id.tv_right).performClick();
		// The result code and intent are read only after the editor has finished, since saving may
		// end only after a reply.
		Screens.waitFor(editor::isFinishing);
		// Feeds the editor's result back into MeDetailsActivity, which then updates the field
		// shown, as onActivityResult would on a device.
		shadowOf(details).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Uploads a picture for the object as the app's write screens do (FileUpload, uploadAttach.json). */
	private static void upload(String userid, String objectid) throws Exception {
		File png = File.createTempFile("pic", ".png");
		// Writes only the four-byte start of the PNG signature, not a whole image. The tests only
		// count attached pictures, so the bytes need not decode.
		Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		Screens.upload(png, userid, "1", objectid);
	}

	/** The list's rows (after its header views), waiting until it shows this many. */
	private static View[] rows(ListView list, int count) {
		// Waits for an exact count of rows after the headers, so a list that loads more rows than
		// count never meets the condition.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
		View[] rows = new View[count];
		for (int i = 0; i < count; i++) {
			// Positions are offset by the header count because the adapter of a ListView with
			// headers includes them. The null convertView builds a new row each time.
			rows[i] = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		}
		return rows;
	}

	@Test
	public void meShowsTheUserAndTheEntriesOfItsRoleAndEachOpensItsScreen() {
		MeActivity me = meTab("13800000004", "444444");
		assertEquals("赵敏", text(me, R.id.me_username));
		assertEquals("登录号：13800000004", text(me, R.id.me_username1));
		// This account is a normal user: the normal entries are visible, the expert ones are gone,
		// and the follow entry is shown.
		assertEquals(View.VISIBLE, me.findViewById(R.id.view_normal).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.view_expert).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.me_focus_view).getVisibility());
		assertEquals(MeDetailsActivity.class.getName(), starts(me, R.id.me_view));
		assertEquals(MeFocusBeautyActivity.class.getName(), starts(me, R.id.me_focus_view));
		assertEquals(MePublishTopicActivity.class.getName(), starts(me, R.id.me_publish_view));
		assertEquals(MeSuggestionActivity.class.getName(), starts(me, R.id.my_tell_view));
		assertEquals(MyOrderActivity.class.getName(), starts(me, R.id.my_order_view));
		assertEquals(MeSettingActivity.class.getName(), starts(me, R.id.setting_view));
		me.findViewById(R.id.my_ask_view).performClick();
		Intent asks = Screens.nextStarted(me);
		assertEquals(MeSolveTalkActivity.class.getName(), asks.getComponent().getClassName());
		// A normal user's ask entry opens the talk screen with flag 0. The expert's talk entry
		// below sends flag 1.
		assertEquals(0, asks.getIntExtra("flag", -1));

		// an expert gets the expert entries; a married user and a family member no follow entry
		Screens.login("13800000003", "333333");
		// A new MeActivity after Screens.login shows the entries for the user who just logged in.
		me = Robolectric.setupActivity(MeActivity.class);
		assertEquals(View.GONE, me.findViewById(R.id.view_normal).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.view_expert).getVisibility());
		me.findViewById(R.id.me_talk_view).performClick();
		assertEquals(1, Screens.nextStarted(me).getIntExtra("flag", -1));
		Screens.login("13800000001", "111111");
		assertEquals(View.GONE, Robolectric.setupActivity(MeActivity.class).findViewById(R.id.me_focus_view).getVisibility());
		Screens.login("13800000002", "222222");
		assertEquals(View.GONE, Robolectric.setupActivity(MeActivity.class).findViewById(R.id.me_focus_view).getVisibility());
	}

	@Test
	public void profileChangesAreSavedShownAndKeptAfterLoggingInAgain() {
		Screens.login("13800000004", "444444");
		// The controller is kept so the same me screen can be paused and resumed later, letting it
		// show the changed marital status.
		ActivityController<MeActivity> me = Robolectric.buildActivity(MeActivity.class).setup();
		MeDetailsActivity details = (MeDetailsActivity) Screens.openFrom(me.get(), R.id.me_view);
		assertEquals("赵敏", text(details, R.id.username_text));
		assertEquals("10001004", text(details, R.id.qq_text));

		edit(details, R.id.qq_view, editor -> ((EditText) editor.findViewById(R.id.edit_into)).setText("123456"));
		edit(details, R.id.birthday_view, editor -> {
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePickerDialog months count from zero, so month 1 here is shown as 2 in
			// "1991-2-3".
			picker.updateDate(1991, 1, 3);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle(); // the dialog posts the click
		});
		edit(details, R.id.marry_view, editor -> {
			ListView list = (ListView) editor.findViewById(R.id.listView);
			// Row 0 is married. Below, row 1 is the other choice and brings the follow entry back.
			list.performItemClick(null, 0, 0); // 已婚
		});
		assertEquals("123456", text(details, R.id.qq_text));
		assertEquals("1991-2-3", text(details, R.id.birthday_text));
		assertEquals("已婚", text(details, R.id.marry_text));
		me.pause().resume();
		// After resume, a married user no longer sees the follow entry.
		assertEquals(View.GONE, me.get().findViewById(R.id.me_focus_view).getVisibility());

		Screens.login("13800000004", "444444");
		// A new details screen after logging in again shows the saved values, so the edits reached
		// the backend and were not only kept on screen.
		details = Robolectric.setupActivity(MeDetailsActivity.class);
		assertEquals("123456", text(details, R.id.qq_text));
		assertEquals("1991-2-3", text(details, R.id.birthday_text));
		edit(details, R.id.marry_view, editor -> ((ListView) editor.findViewById(R.id.listView)).performItemClick(null, 1, 1));
		me.pause().resume();
		assertEquals(View.VISIBLE, me.get().findViewById(R.id.me_focus_view).getVisibility());
		assertEquals(MeUpdatePwdActivity.class.getName(), starts(details, R.id.update_pwd_view));
	}

	@Test
	public void aChangedPasswordLogsInAndTheOldOneNoLonger() {
		Screens.login("13800000001", "111111");
		Activity pwd = Screens.openFrom(Robolectric.setupActivity(MeDetailsActivity.class), R.id.update_pwd_view);
		// In each loop turn the click shows toasts[i], then fields[i] gets typed[i+1]. So the old
		// password is filled with 111111, the new one with 123abc, the confirm field with 123abd
		// (which gives the mismatch toast), and the confirm field again with 123abc. typed[0] is
		// never used.
		String[] typed = { "", "111111", "123abc", "123abd", "123abc" };
		String[] toasts = { "请输入原密码", "请输入新密码", "请再次输入新密码", "2次输入密码不一样" };
		int[] fields = { R.id.old_pwd, R.id.new_pwd, R.id.new_pwd_confirm, R.id.new_pwd_confirm };
		for (int i = 0; i < toasts.length; i++) {
			pwd.findViewById(R.id.button_update).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			((EditText) pwd.findViewById(fields[i])).setText(typed[i + 1]);
		}
		((EditText) pwd.findViewById(R.id.old_pwd)).setText("000000");
		// The checks above now pass, but the backend refuses the wrong old password 000000.
		pwd.findViewById(R.id.button_update).performClick();
		Screens.toast("更新信息失败");
		((EditText) pwd.findViewById(R.id.old_pwd)).setText("111111");
		pwd.findViewById(R.id.button_update).performClick();
		Screens.toast("修改密码成功");
		// A successful change closes the screen.
		assertTrue(pwd.isFinishing());

		loginScreen("13800000001", "111111");
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
		assertEquals("登录失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		// The old password now gets the failure alert, and only the new one 123abc reaches
		// TabHostActivity.
		assertEquals(TabHostActivity.class.getName(), Screens.nextStarted(loginScreen("13800000001", "123abc")).getComponent().getClassName());
	}

	@Test
	public void settingsKeepTheTogglesCheckUpgradesAndLogOutWithoutAutoLogin() {
		MeActivity me = meTab("13800000001", "111111");
		Activity settings = Screens.openFrom(me, R.id.setting_view);
		assertEquals("当前版本：v1.0", text(settings, R.id.me_update_ver));
		ToggleButton pull = (ToggleButton) settings.findViewById(R.id.tglPull);
		ToggleButton sound = (ToggleButton) settings.findViewById(R.id.tglSound);
		assertTrue(pull.isChecked() && sound.isChecked());
		pull.performClick();
		sound.performClick();
		// Reopening settings shows both toggles off, so their state outlives the screen that
		// changed it.
		settings = Screens.openFrom(me, R.id.setting_view);
		assertTrue(!((ToggleButton) settings.findViewById(R.id.tglPull)).isChecked()
				&& !((ToggleButton) settings.findViewById(R.id.tglSound)).isChecked());

		assertEquals(MeAboutActivity.class.getName(), starts(settings, R.id.me_about));
		settings.findViewById(R.id.me_grade).performClick();
		// In this test environment the grade entry ends with this toast.
		assertEquals("找不到可执行的程序", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.me_update).performClick(); // the stand-in has version 2, the app 1
		// The version check answers later, so the test waits for the upgrade dialog.
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("软件升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// A newly opened settings screen shows the 发现新版本 tip once the check has found a newer
		// version.
		assertEquals("发现新版本", text(Screens.openFrom(me, R.id.setting_view), R.id.me_update_ver_tips));

		settings.findViewById(R.id.me_exit).performClick();
		// In the exit dialog, btn_neg is the button that logs out: after it the screen finishes
		// and starts the home screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		assertTrue(settings.isFinishing());
		assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// The next start opens the login screen, with the account and no password.
		Context app = RuntimeEnvironment.getApplication();
		// The splash screen reads the "count" preference. With it set to 1, the splash goes to the
		// login screen, as the assertion below checks.
		app.getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Screens.waitFor(() -> {
			// Each poll runs one second of main-looper time, because the splash screen starts the
			// next screen only after posted work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		Activity login = Screens.open(Screens.nextStarted(splash));
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals("13800000001", text(login, R.id.input_account));
		// The account is remembered but the password field is empty, so the next start does not
		// log in by itself.
		assertEquals("", text(login, R.id.input_password));
	}
	@Test
	public void followedProfilesShowWithTheirPicturesAndUnfollowRemovesOne() throws Exception {
		String follow = RequestJson.WEB_HOST + "follow_fcwl.json";
		// User 1004 follows 5002 and 5003. User 1001's follow of 5004 must not appear in 1004's
		// list. A picture is added for 5002 only.
		Screens.api(follow, "1004", "5002", "0");
		Screens.api(follow, "1004", "5003", "0");
		Screens.api(follow, "1001", "5004", "0");
		upload("1004", "5002");
		Screens.login("13800000004", "444444");
		Activity focus = Screens.openFrom(Robolectric.setupActivity(MeActivity.class), R.id.me_focus_view);
		ListView list = (ListView) focus.findViewById(R.id.meFocusBeautyListView);
		View[] rows = rows(list, 2);
		assertEquals("刘洋", ((TextView) rows[0].findViewById(R.id.title)).getText().toString());
		assertEquals("陈静", ((TextView) rows[1].findViewById(R.id.title)).getText().toString());
		// The second row is the profile that has the uploaded picture: count 1 and one grid cell.
		assertEquals("1", ((TextView) rows[1].findViewById(R.id.button_focus_nums)).getText().toString());
		assertEquals(1, ((GridView) rows[1].findViewById(R.id.gridview)).getAdapter().getCount());

		rows[1].findViewById(R.id.button_unfocus).performClick();
		// After unfollowing, the same list shrinks to one row. A newly opened list below also has
		// one row, so the unfollow reached the backend.
		rows(list, 1);
		focus = Screens.openFrom(Robolectric.setupActivity(MeActivity.class), R.id.me_focus_view);
		list = (ListView) focus.findViewById(R.id.meFocusBeautyListView);
		list.performItemClick(rows(list, 1)[0], 0, 0);
		Activity detail = Screens.open(Screens.nextStarted(focus));
		assertEquals(MeFocusBeautyDetailsActivity.class, detail.getClass());
		// The detail fills in after its reply, so the test waits for the title before checking the
		// phone fields.
		Screens.waitFor(() -> text(detail, R.id.title).equals("刘洋"));
		assertEquals("13900000003", text(detail, R.id.phone));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.phone_view).getVisibility());
	}

	@Test
	public void myPublishedTopicsPageWithoutRepeatsDeleteAndOpenTheirDetail() throws Exception {
		String write = RequestJson.WEB_HOST + "post_swsj.json";
		String last = null;
		for (int i = 1; i <= 11; i++) {
			// Eleven topics by user 1004. last keeps the object_id of the eleventh, which is the
			// top row once the picture topic is deleted.
			last = Screens.api(write, "1004", "1", "话题" + i, "内容" + i).getJSONObject("head").getString("object_id");
		}
		Screens.api(write, "1001", "1", "别人的话题", "内容");
		// A twelfth topic by 1004, of type 2, with a picture attached. It becomes the newest row.
		upload("1004", Screens.api(write, "1004", "2", "带图的话题", "有图").getJSONObject("head").getString("object_id"));
		Screens.login("13800000004", "444444");
		MePublishTopicActivity topics = (MePublishTopicActivity) Screens.openFrom(Robolectric.setupActivity(MeActivity.class), R.id.me_publish_view);
		ListView list = (ListView) topics.findViewById(R.id.me_publish_topicListView);
		// The first page holds ten rows, newest first, so the topic with the picture leads with
		// its one grid cell.
		View[] rows = rows(list, 10);
		assertEquals("带图的话题", ((TextView) rows[0].findViewById(R.id.title)).getText().toString());
		assertEquals("赵敏", ((TextView) rows[0].findViewById(R.id.sub_title)).getText().toString());
		assertEquals(1, ((GridView) rows[0].findViewById(R.id.gridview)).getAdapter().getCount());
		// Passing null as the view, the footer refresh loads the next page. Idling the looper lets
		// that load run.
		topics.onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		rows = rows(list, 12);
		Set<String> titles = new HashSet<String>();
		for (View row : rows) {
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		// Twelve distinct titles over twelve rows means the second page repeated nothing. The
		// other user's topic is not among them.
		assertEquals(12, titles.size());
		assertTrue(!titles.contains("别人的话题"));

		// Deletes the top topic (the one with the picture), leaving 11 rows headed by the eleventh
		// plain topic.
		rows[0].findViewById(R.id.button_del).performClick();
		Screens.toast("删除成功");
		rows = rows(list, 11);
		assertEquals("话题11", ((TextView) rows[0].findViewById(R.id.title)).getText().toString());
		// The list position includes the header views, unlike the rows array.
		list.performItemClick(rows[0], list.getHeaderViewsCount(), 0);
		Intent open = Screens.nextStarted(topics);
		assertEquals(ServiceShowHomeDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(last, open.getStringExtra("objectid"));
		// Builds the detail screen to check that it opens from the objectid extra.
		Screens.open(open);
	}
}
