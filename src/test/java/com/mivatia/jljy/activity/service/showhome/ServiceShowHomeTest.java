package com.mivatia.jljy.activity.service.showhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.service.notice.ServiceNoticeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceShowHomeTest {

	@Before
	public void setUp() throws Exception {
		Screens.startBackend();
		ServiceNoticeTest.login();
	}

	@Test
	public void theFeedReportsItsFailedListOpensWriteAndReloadsAfterAPost() {
		ServiceShowHomeActivity feed = Robolectric.setupActivity(ServiceShowHomeActivity.class);
		ServiceNoticeTest.waitForToast("获取信息失败");
		ServiceNoticeTest.assertOpen(feed);
		assertEquals(View.GONE, feed.findViewById(R.id.comment_tip).getVisibility());

		feed.findViewById(R.id.nav_right).performClick();
		Intent next = Screens.nextStarted(feed);
		assertEquals(ServiceShowHomeWriteActivity.class.getName(), next.getComponent().getClassName());
		ServiceShowHomeWriteActivity write = Robolectric.buildActivity(ServiceShowHomeWriteActivity.class, next).setup().get();
		ServiceNoticeTest.assertOpen(write);

		shadowOf(feed).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("flag", true));
		ServiceNoticeTest.waitForToast("获取信息失败");
		ServiceNoticeTest.assertOpen(feed);
	}

	@Test
	public void theDetailAndTheCommentsOpenWithTheirCallersExtras() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceShowHomeDetailsActivity.class)
				.putExtra("userId", "1001").putExtra("objectid", "1");
		ServiceShowHomeDetailsActivity detail = Robolectric.buildActivity(ServiceShowHomeDetailsActivity.class, intent).setup().get();
		ServiceNoticeTest.waitForToast("获取信息失败");
		ServiceNoticeTest.assertOpen(detail);

		intent = new Intent(RuntimeEnvironment.getApplication(), ServiceShowHomeCommentsActivity.class).putExtra("unread_num", 3);
		ServiceShowHomeCommentsActivity comments = Robolectric.buildActivity(ServiceShowHomeCommentsActivity.class, intent).setup().get();
		ServiceNoticeTest.assertOpen(comments);
	}
}
