/*
 * Drives the com.test harness classes against the backend and then opens the app's list screens
 * under Robolectric. Each test checks that what the harness posted shows up there. Before every
 * test the backend is started and user 1001 logs in; after it, every opened screen is closed. One
 * test posts a batch of feed posts and checks the count through the API and the first page the
 * feed shows. The other posts a declaration, hand news and a feed post with one picture, then
 * finds each as the first row of its screen.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchHandActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchOffActivity;
import com.mivatia.jljy.activity.service.showhome.ServiceShowHomeActivity;
import com.mivatia.jljy.activity.service.showhome.ServiceShowHomeTest;
import com.mivatia.jljy.model.DontTouchHandBean;
import com.mivatia.jljy.model.DontTouchOffBean;
import com.mivatia.jljy.model.ShowHomeBean;
import com.mivatia.jljy.tools.RequestJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dev harness (com.test) posting to the running stand-in, and the app's screens showing what it posted. */
@RunWith(RobolectricTestRunner.class)
public class HarnessTest {

	/**
	 * Runs before each test, so each one starts logged in.
	 */
	@Before
	public void setUp() {
		Screens.startBackend();
		Screens.login("13800000001", "111111"); // 张伟, 1001
	}

	@After
	public void tearDown() {
		// Closes the screens so a later test does not see a previous test's activities.
		Screens.closeAll();
	}

	/** The item the list screen shows first (its list view has a header row). */
	private static Object firstRow(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.service_donttouchListView);
		// The header row takes position 0, so a count of 2 means exactly one item; getItem(1)
		// below returns it.
		Screens.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 2);
		return view.getAdapter().getItem(1);
	}

	@Test
	public void testHomeMainPostsFiftyPostsThatShowInTheFeed() throws Exception {
		TestHome.main(new String[0]);
		// The list call with user 1001 and an empty keyword must return all fifty posts.
		assertEquals(50, Screens.api(RequestJson.WEB_HOST + "xwxj_list.json", "1001", "")
				.getJSONObject("body").getJSONArray("resultlist").length());
		Activity feed = Screens.open(ServiceShowHomeActivity.class, new Intent());
		// The feed's first page holds ten posts, newest first, so it runs from post 49 down to
		// post 40.
		Screens.waitFor(() -> ServiceShowHomeTest.titles(feed).size() == 10);
		assertEquals("秀我秀家49", ServiceShowHomeTest.titles(feed).get(0));
		assertEquals("秀我秀家40", ServiceShowHomeTest.titles(feed).get(9));
	}

	@Test
	public void testOffHandAndUploadPostWhatTheAppListsThem() throws Exception {
		// Each sendHome returns the new item's id; an empty object id makes the declaration have
		// no profile.
		String off = new TestOff(RequestJson.WEB_HOST, "1001", "", "脱单宣言", "想找个伴").sendHome();
		String hand = new TestHand(RequestJson.WEB_HOST, "1001", "5001", "我们牵手了").sendHome();
		String post = new TestHome(RequestJson.WEB_HOST, "1001", "1", "有图", "").sendHome();
		// The picture is attached under the id of the feed post just created.
		TestUpload upload = new TestUpload(RequestJson.WEB_HOST, "1001", "1", post);
		upload.addFile(Screens.picture("harness.png"));
		assertEquals("", upload.sendUpload());

		// Both list screens read the viewer from the userId extra.
		Intent intent = new Intent().putExtra("userId", "1001");
		DontTouchOffBean offRow = (DontTouchOffBean) firstRow(Screens.open(ServiceDontTouchOffActivity.class, intent));
		assertEquals(off, offRow.getT_id());
		assertEquals("想找个伴", offRow.getDesc());
		DontTouchHandBean handRow = (DontTouchHandBean) firstRow(Screens.open(ServiceDontTouchHandActivity.class, intent));
		assertEquals(hand, handRow.getT_id());
		assertEquals("我们牵手了", handRow.getDesc());
		Activity feed = Screens.open(ServiceShowHomeActivity.class, new Intent());
		// Only the one post from this test is expected in the feed.
		Screens.waitFor(() -> ServiceShowHomeTest.titles(feed).size() == 1);
		ListAdapter rows = ((ListView) feed.findViewById(R.id.listView)).getAdapter();
		assertEquals(post, ((ShowHomeBean) rows.getItem(0)).getId());
		assertEquals(1, ((ShowHomeBean) rows.getItem(0)).getAttach_list().size());
		// The attachment's content_url must end with the uploaded file's name.
		assertTrue(((ShowHomeBean) rows.getItem(0)).getAttach_list().get(0).getContent_url().endsWith("harness.png"));
	}
}
