package com.mivatia.jljy.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanvozo.multiimageselector.MultiImageSelectorActivity;
import com.mivatia.jljy.activity.login.LoginActivity;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.activity.upload.FileUpload;

import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

/**
 * What the screen tests share: the backend stand-in, and waiting for a screen's worker thread
 * while the main looper runs what it posts.
 */
public final class Screens {

	/** The screens opened through open() and tab() since the backend was started, for closeAll(). */
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	private Screens() {
	}

	/** Starts the stand-in (once per JVM, before RequestJson is read) with its seed data. */
	public static void startBackend() {
		StubServer.start();
		StubServer.reset();
		opened.clear();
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

	/** Posts to the stand-in as the app does (ApiKey = md5(key + Param1..N)); returns the reply. */
	public static JSONObject api(String url, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		StringBuilder key = new StringBuilder(RequestJson.ApiKey);
		for (int i = 0; i < params.length; i++) {
			map.put("Param" + (i + 1), params[i]);
			key.append(params[i]);
		}
		map.put("ApiKey", new MD5().getMD5ofStr(key.toString()).toLowerCase());
		try {
			return new JSONObject(RequestJson.getJson(url, map, RequestJson.HttpMethod.POST));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Uploads the file for the object as the app's write screens do (FileUpload, uploadAttach.json). */
	public static void upload(File file, String userid, String type, String objectid) {
		FileUpload upload = new FileUpload(RequestJson.WEB_HOST + "uploadAttach.json");
		upload.addFile(file);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ApiKey", new MD5().getMD5ofStr(RequestJson.ApiKey + userid + type + objectid).toLowerCase());
		params.put("Param1", userid);
		params.put("Param2", type);
		params.put("Param3", objectid);
		try {
			upload.upload(params);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in through the login screen and opens the main screen it starts. */
	public static TabHostActivity mainScreen(String account, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((TextView) login.findViewById(R.id.input_account)).setText(account);
		((TextView) login.findViewById(R.id.input_password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		return open(TabHostActivity.class, nextStarted(login));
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
		ActivityController<T> controller = Robolectric.buildActivity(screen,
				intent.setClass(RuntimeEnvironment.getApplication(), screen));
		opened.add(controller);
		T activity = controller.setup().get();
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
			opened.add(child);
			return child.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits for the screens' worker threads (each a plain new Thread, so named Thread-N) to end, so
	 * that none posts its result into the next test, whose start runs what the main looper holds
	 * before Robolectric has set it up. Then destroys the screens this test opened, so that what
	 * they run on their own (a countdown's timer) stops too.
	 */
	/** Drags a finger over the view from fromY to toY, as a user pulls a list down or up. */
	public static void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Waits until no request thread the screens started is still running. */
	public static void waitForRequests() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Thread-")));
	}

	public static void closeAll() {
		waitForRequests();
		for (ActivityController<? extends Activity> controller : opened) {
			controller.pause().stop().destroy();
		}
		opened.clear();
	}

	/** Waits for this toast. */
	public static void toast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Taps the view until the context menu it opens has items (they come from a request), then chooses this one. */
	public static void chooseInMenu(View view, String title) {
		waitFor(() -> {
			view.performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getAdapter().getItem(i).toString().equals(title)) {
				menu.performItemClick(null, i, i);
			}
		}
	}

	/** A small PNG under this name in the gallery folder (external storage mounted). */
	public static File picture(String name) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("gallery"), name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		return file;
	}

	/** Adds the pictures through a write screen's attachment fragment: its "+", 相册, then the gallery's answer. */
	public static void attachPicture(Activity write, File... pictures) {
		ViewGroup tiles = (ViewGroup) write.findViewById(R.id.selected_image);
		tiles.getChildAt(0).findViewById(R.id.imgv_item_image).performClick();
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		for (int i = 0; i < sheet.getChildCount(); i++) {
			if (((TextView) sheet.getChildAt(i)).getText().toString().equals("相册")) {
				sheet.getChildAt(i).performClick();
			}
		}
		ArrayList<String> picked = new ArrayList<String>();
		for (File picture : pictures) {
			picked.add(picture.getAbsolutePath());
		}
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(MultiImageSelectorActivity.OUT_RESULT_IMAGE_LIST, picked));
	}
}
