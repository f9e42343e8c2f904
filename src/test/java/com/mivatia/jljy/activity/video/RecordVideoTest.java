/*
 * Tests the two video-recording screens under Robolectric, where the recorder is a shadow and
 * writes no data. recorded puts bytes into the recorder's file so that its path can be returned
 * and checked. PublicVideoRecActivity records while startBtn is held: releasing too soon shows a
 * toast and deletes the file, and a long enough hold lets capture_yep return the path.
 * PublicVideoActivity starts on a long press and returns the path when a long enough press is
 * released.
 */
package com.mivatia.jljy.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.me.order.MovieRecorderView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {

	private static void touch(Activity a, int action) {
		// One event with down time, event time, x, y and meta state all 0; only the action varies.
		a.findViewById(R.id.startBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** The recorder is a shadow and writes nothing: put in the file what it would have recorded. */
	private static File recorded(Activity a) throws Exception {
		File video = ((MovieRecorderView) a.findViewById(R.id.moive_rv)).getmVecordFile();
		// Four bytes are enough for the file to exist and be checked.
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24 });
		return video;
	}

	@Test
	public void holdToRecordReleaseAndConfirmReturnsTheVideo() throws Exception {
		PublicVideoRecActivity a = Robolectric.setupActivity(PublicVideoRecActivity.class);
		touch(a, MotionEvent.ACTION_DOWN);
		// The file is read while recording, so it can be shown to be deleted after the too-short
		// release.
		File tooShort = ((MovieRecorderView) a.findViewById(R.id.moive_rv)).getmVecordFile();
		touch(a, MotionEvent.ACTION_UP);
		assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
		assertFalse(tooShort.exists());

		touch(a, MotionEvent.ACTION_DOWN);
		// Three seconds of looper time between press and release make this recording long enough.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		touch(a, MotionEvent.ACTION_UP);
		ShadowLooper.idleMainLooper();
		assertEquals("视频已录制，可重新录制", ((TextView) a.findViewById(R.id.capture_tip)).getText().toString());
		// The bytes are written before confirming, because confirming returns the file's path.
		File video = recorded(a);
		a.findViewById(R.id.capture_yep).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(video.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("videoPath"));
		assertTrue(a.isFinishing());
	}

	/** PublicVideoActivity (long press): a too short video is dropped, not returned. */
	@Test
	public void longPressRecordsAndOnlyALongEnoughVideoIsReturned() throws Exception {
		PublicVideoActivity a = Robolectric.setupActivity(PublicVideoActivity.class);
		View start = a.findViewById(R.id.startBtn);
		// A release straight after the long press is too short; the screen stays open and returns
		// nothing.
		start.performLongClick();
		touch(a, MotionEvent.ACTION_UP);
		assertEquals("时间太短！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		start.performLongClick();
		Thread.sleep(2100); // it measures the press by the wall clock
		// The file must exist before the release, since the release returns at once and finishes
		// the screen.
		File video = recorded(a);
		touch(a, MotionEvent.ACTION_UP);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(video.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("videoPath"));
		// A video of the required length is kept on disk.
		assertTrue(video.exists());
		assertTrue(a.isFinishing());
	}
}
