package com.mivatia.jljy.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

/**
 * What the screen tests share: the backend stand-in, and waiting for a screen's worker thread
 * while the main looper runs what it posts.
 */
public final class Screens {

	private Screens() {
	}

	/** Starts the stand-in (once per JVM, before RequestJson is read) with its seed data. */
	public static void startBackend() {
		StubServer.start();
		StubServer.reset();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}

	/** Waits until the activity starts another one, and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in as LoginActivity does: userlogin.json, then SystemTool.saveParam. */
	public static void login(String account, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ApiKey", new MD5().getMD5ofStr(RequestJson.ApiKey + account + password).toLowerCase());
		params.put("Param1", account);
		params.put("Param2", password);
		try {
			String json = RequestJson.getJson(RequestJson.WEB_HOST + "userlogin.json", params,
					RequestJson.HttpMethod.POST);
			SystemTool.saveParam(RuntimeEnvironment.getApplication(), new WrapObjectBean().wrapData(json));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the screen the intent names and checks that it stays open. */
	public static Activity open(Intent intent) {
		try {
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts this screen with the intent's extras and checks that it stays open. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
				.setup().get();
		assertFalse(screen.getSimpleName(), activity.isFinishing());
		return activity;
	}

	/** Taps a view and opens the screen it starts. */
	public static Activity openFrom(Activity from, int id) {
		from.findViewById(id).performClick();
		return open(nextStarted(from));
	}

	/** Robolectric's TabHost keeps the tabs' intents but starts no activity: starts the tab's one. */
	public static Activity tab(Activity host, TabHost tabs, String tag) {
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		try {
			ActivityController<? extends Activity> child = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			shadowOf(child.get()).setParent(host);
			return child.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for this toast. */
	public static void toast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}
}
