package com.mivatia.jljy.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.tool.ImageTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageViewersTest {

	/** Writes a PNG of this size and returns its file:// address. */
	static String picture(String name, int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// The quality value 100 is ignored for PNG, which is lossless. The bitmap is blank, and
		// only its size matters.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return "file://" + file.getAbsolutePath();
	}

	/** Waits until the image view shows a loaded picture of this width. */
	static void waitForPicture(final ImageView view, final int width) {
		Screens.waitFor(() -> {
			Drawable d = view.getDrawable();
			// Only a BitmapDrawable of the expected width counts, so an empty view or another
			// picture keeps the wait going.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
		});
	}

	/** The page the pager shows now. */
	static ImageView shownPage(ViewPager viewPager) {
		// Page positions mean nothing before layout, hence the wait for a width.
		Screens.waitFor(() -> viewPager.getWidth() > 0);
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the scroll offset. For example,
			// with pages one pager width w apart, page 1 starts at w when scrollX is w.
			if (viewPager.getChildAt(i).getLeft() == viewPager.getScrollX()) {
				return (ImageView) viewPager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	@Test
	public void showsOnePictureAndAnyTouchClosesIt() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		ImageShowActivity.create(host, picture("one.png", 64, 48));
		Intent started = shadowOf(host).getNextStartedActivity();
		ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, started).setup().get();

		waitForPicture((ImageView) show.findViewById(R.id.imageView), 64);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10) is enough to close the viewer.
		show.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(show.isFinishing());
	}

	@Test
	public void pagesThroughSeveralPicturesStartingAtTheTappedOne() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList(
				picture("p0.png", 30, 20), picture("p1.png", 31, 20), picture("p2.png", 32, 20)));
		// Index 1 opens the pager on the second picture. The indicator counts from one, so it
		// shows "2/3" and the page shown has width 31.
		ImageTools.imageBrower(host, 1, urls);
		Intent started = shadowOf(host).getNextStartedActivity();
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, started).setup().get();

		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals(1, viewPager.getCurrentItem());
		assertEquals("2/3", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
		waitForPicture(shownPage(viewPager), 31);
		viewPager.setCurrentItem(2);
		// Moving to index 2 changes the indicator to "3/3" straight away, with no wait.
		assertEquals("3/3", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
	}
}
