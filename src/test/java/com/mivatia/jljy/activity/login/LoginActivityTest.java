/*
 * Covers the login screen: a login that succeeds, a refused password, and empty fields. The two
 * package-level helpers, login and latestAlert, are also used by ForgotPasswordTest. login fills a
 * new LoginActivity and taps the button. latestAlert waits for the app's dialog and reads its
 * txt_msg text, because a refused login is reported in a dialog after the reply arrives, not in a
 * toast.
 */
package com.mivatia.jljy.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.tools.SystemTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	/** Types the account and password into a new login screen and taps 登录. */
	static LoginActivity login(String account, String password) {
		// setupActivity runs create, start and resume, so the fields exist and can be filled
		// before the click.
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.input_account)).setText(account);
		((EditText) activity.findViewById(R.id.input_password)).setText(password);
		activity.findViewById(R.id.button_login).performClick();
		return activity;
	}

	/** Waits for the alert the app shows (ToastUtil.showAlertDialog) and returns its message. */
	static String latestAlert() {
		// Both conditions are needed: a dialog without a txt_msg view is some other dialog, and
		// reading its text would throw.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
	}

	@Test
	public void loginSavesTheUserOpensTheMainScreenAndKeepsTheAccount() {
		LoginActivity activity = login("13800000001", "111111");
		Intent next = Screens.nextStarted(activity);
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		// The index extra 0 selects the first tab. The -1 default makes a missing extra fail the
		// test instead of passing by accident.
		assertEquals(0, next.getIntExtra("index", -1));
		// SystemTool.getParam reads back the user that the login stored, here user 1001.
		assertEquals("1001", SystemTool.getParam(activity).getUserid());
		assertEquals("张伟", SystemTool.getParam(activity).getUsername());

		// A second, new login screen: its account field's suggestion adapter holds exactly one
		// entry, the account just used.
		AutoCompleteTextView account = (AutoCompleteTextView) Robolectric.setupActivity(LoginActivity.class)
				.findViewById(R.id.input_account);
		assertEquals(1, account.getAdapter().getCount());
		assertEquals("13800000001", account.getAdapter().getItem(0));
	}

	@Test
	public void aWrongPasswordFails() {
		login("13800000001", "000000");
		assertEquals("登录失败", latestAlert());
	}

	@Test
	public void anEmptyFieldShowsItsOwnToast() {
		// An empty account gives its own toast and shows the account error background.
		LoginActivity activity = login("", "111111");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginusername_error_bg).getVisibility());

		// A new screen is used for the empty-password case, so the first case's error background
		// cannot carry over.
		activity = login("13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginpassword_error_bg).getVisibility());
		// No dialog, or none showing, means neither empty case reached the login-failure alert.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}
}
