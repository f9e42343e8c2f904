/*
 * Walks the forgotten-password flow through the real screens under Robolectric: login screen, then
 * matching by name and phone, then the security question, then the reset screen. Each hop taps a
 * button, takes the Intent that screen started via Screens.nextStarted, and builds the next
 * activity from it, so extras pass along as they would on a device. setUp starts the backend
 * through Screens and tearDown closes the screens. The tests then log in again to check which
 * password the backend now accepts.
 */
package com.mivatia.jljy.activity.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.main.TabHostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Before
	public void setUp() {
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	/**
	 * The cast assumes the id names an EditText; any other view type throws ClassCastException
	 * here.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** From the login screen's 忘记密码 to the question screen of the matched user. */
	private static VerfyQuestionActivity matchUser(String name, String phone) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The click has to come before Screens.nextStarted, because the Intent it reads is the one
		// this tap started.
		login.findViewById(R.id.find_passwd).performClick();
		Intent next = Screens.nextStarted(login);
		MatchActivity match = Robolectric.buildActivity(MatchActivity.class, next).setup().get();
		type(match, R.id.input_match_name, name);
		type(match, R.id.input_match_phone, phone);
		match.findViewById(R.id.button_match).performClick();
		next = Screens.nextStarted(match);
		// Checks the target class before building, so a refused match fails here with a class-name
		// mismatch rather than later with a wrong activity type.
		assertEquals(VerfyQuestionActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(VerfyQuestionActivity.class, next).setup().get();
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() {
		VerfyQuestionActivity question = matchUser("张伟", "13800000001");
		// This answer is the one that lets the flow go on; the second test types a different one
		// and gets the failure toast instead.
		type(question, R.id.input_verfy_name, "北京");
		question.findViewById(R.id.button_verfy).performClick();
		Intent next = Screens.nextStarted(question);
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
		// The reset screen shows the user name it received through the question screen's Intent.
		assertEquals("张伟", ((TextView) reset.findViewById(R.id.tv_username)).getText().toString());
		type(reset, R.id.input_reset_pwd1, "654321");
		type(reset, R.id.input_reset_pwd2, "654321");
		reset.findViewById(R.id.button_reset).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted(reset).getComponent().getClassName());

		// Two fresh login screens: the new password reaches TabHostActivity and the old one gets
		// the failure alert, so the password was replaced rather than added.
		LoginActivity login = LoginActivityTest.login("13800000001", "654321");
		assertEquals(TabHostActivity.class.getName(), Screens.nextStarted(login).getComponent().getClassName());
		LoginActivityTest.login("13800000001", "111111");
		assertEquals("登录失败", LoginActivityTest.latestAlert());
	}

	@Test
	public void wrongAnswersAndMismatchedPasswordsStop() {
		VerfyQuestionActivity question = matchUser("张伟", "13800000001");
		type(question, R.id.input_verfy_name, "上海");
		question.findViewById(R.id.button_verfy).performClick();
		// A refused answer shows only a toast, so the test waits for that text instead of reading
		// a started Intent.
		Screens.waitFor(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));

		// Built directly with userid and username extras, because the refused answer above started
		// no reset screen to build from.
		Intent intent = new Intent().putExtra("userid", "1001").putExtra("username", "张伟");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
		type(reset, R.id.input_reset_pwd1, "654321");
		// The two entries differ only in the last digit, which is enough to trigger the mismatch
		// toast.
		type(reset, R.id.input_reset_pwd2, "654322");
		reset.findViewById(R.id.button_reset).performClick();
		assertEquals("两次填写密码不一致", ShadowToast.getTextOfLatestToast());
	}
}
