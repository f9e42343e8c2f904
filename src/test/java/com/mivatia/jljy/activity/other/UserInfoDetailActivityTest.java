/*
 * Opens UserInfoDetailActivity the way callers do, through its static create on a plain activity,
 * against the backend from Screens.startBackend. A known user id fills the name, unit and phone
 * views with their labelled text, and an unknown id shows the failure toast. Every test is
 * bracketed by starting the backend and Screens.closeAll.
 */
package com.mivatia.jljy.activity.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDetailActivityTest {

	@Before
	public void setUp() {
		Screens.startBackend();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	private static Activity open(String userId) {
		// create needs a launching activity; the intent it starts is taken from that activity's
		// shadow and used to build the real screen, so any extras create set reach it.
		Activity from = Robolectric.setupActivity(Activity.class);
		UserInfoDetailActivity.create(from, userId);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(UserInfoDetailActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheUsersDetailsFromTheServer() {
		Activity a = open("1003");
		Screens.waitFor(() -> text(a, R.id.user_name).length() > 0);
		assertEquals("王强", text(a, R.id.user_name));
		assertEquals("单位：政治部", text(a, R.id.user_corp));
		assertEquals("电话：13800000003", text(a, R.id.user_phone));
	}

	@Test
	public void anUnknownUserReportsTheFailure() {
		open("9999");
		Screens.waitFor(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
