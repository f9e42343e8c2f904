package com.mivatia.jljy.activity.service.police;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.adapter.service.police.ServiceGoodPoliceTopicAdapter;
import com.mivatia.jljy.activity.service.notice.ServiceNoticeTest;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.GoodPoliceTopicBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceGoodPoliceTest {

	@Before
	public void setUp() throws Exception {
		Screens.startBackend();
		ServiceNoticeTest.login();
	}

	@Test
	public void theMenuOpensTheListOfItsTypeWhichReportsTheFailedList() {
		ServiceGoodPoliceMainActivity main = Robolectric.setupActivity(ServiceGoodPoliceMainActivity.class);
		main.findViewById(R.id.gp_button3).performClick();
		Intent next = Screens.nextStarted(main);
		assertEquals("2", next.getStringExtra("type"));

		ServiceGoodPoliceActivity list = Robolectric.buildActivity(ServiceGoodPoliceActivity.class, next).setup().get();
		ServiceNoticeTest.waitForToast("获取信息失败");
		ServiceNoticeTest.assertOpen(list);
	}

	/** The loading dialog used to stay up for good when no topics came back. */
	@Test
	public void topicsCloseTheirLoadingDialogWhenNoTopicsCome() {
		ServiceGoodPoliceTopicActivity topics = Robolectric.setupActivity(ServiceGoodPoliceTopicActivity.class);
		ServiceNoticeTest.waitForToast("没有更多的数据");
		ServiceNoticeTest.assertOpen(topics);
	}

	/** A topic row used to inflate the menu screen's layout, whose buttons are ImageButtons. */
	@Test
	public void aTopicRowShowsItsTopicsAndOpensTheListOfTheTappedOne() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<GoodPoliceTopicBean> topics = new ArrayList<GoodPoliceTopicBean>();
		for (int i = 1; i <= 2; i++) {
			GoodPoliceTopicBean topic = new GoodPoliceTopicBean();
			topic.setT_id("t" + i);
			topic.setTitle("主题" + i);
			topics.add(topic);
		}
		View row = new ServiceGoodPoliceTopicAdapter(activity, topics).getView(0, null, new ListView(activity));
		assertEquals(View.GONE, row.findViewById(R.id.gp_button1).getVisibility());
		row.findViewById(R.id.gp_button3).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ServiceGoodPoliceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("t2", next.getStringExtra("type"));
	}

	@Test
	public void theDetailOpensWithTheExtrasTheListPuts() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceGoodPoliceDetailsActivity.class)
				.putParcelableArrayListExtra("item", new ArrayList<AttachBean>())
				.putExtra("userId", "1001").putExtra("objectid", "1");
		ServiceGoodPoliceDetailsActivity detail = Robolectric.buildActivity(ServiceGoodPoliceDetailsActivity.class, intent).setup().get();
		ServiceNoticeTest.waitForToast("获取信息失败");
		ServiceNoticeTest.assertOpen(detail);
	}
}
