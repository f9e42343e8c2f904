/*
 * Drives WebViewVideoActivity through Robolectric's ShadowMediaPlayer. It registers media for two
 * URLs with no preparation delay and with a 1000 ms delay. A create listener captures each player
 * so that its state can be read. The test checks playback starting once prepared, the play/pause
 * button toggling both the player and its icon, release on destroy, and that a screen closed
 * during preparation never starts playing.
 */
package com.mivatia.jljy.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.mivatia.jljy.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

	/**
	 * Two URLs so each can be registered with its own media info: URL with no preparation delay,
	 * SLOW with 1000 ms.
	 */
	private static final String URL = "http://127.0.0.1/upload/7/1_video.mp4";
	private static final String SLOW = "http://127.0.0.1/upload/8/1_video.mp4";

	/**
	 * The video player of the lists (WebViewVideoActivity, extra videoUrl): plays, pauses, plays;
	 * closing the screen releases it, and one closed while loading does not start once ready.
	 */
	@Test
	public void theVideoPlaysOnceReadyAndTheButtonPausesAndResumesIt() {
		// MediaInfo takes the duration, 10000 ms, and the preparation delay, here 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// The listener stores each new player, so after the second screen opens, player[0] is that
		// screen's player.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		ActivityController<WebViewVideoActivity> screen = Robolectric.buildActivity(WebViewVideoActivity.class,
				new Intent().putExtra("videoUrl", URL)).setup();
		WebViewVideoActivity a = screen.get();
		// With zero delay, idling runs the prepared callback, which starts playback and hides the
		// progress bar.
		ShadowLooper.idleMainLooper();
		ImageButton button = (ImageButton) a.findViewById(R.id.mediacontroller_play_pause);
		assertEquals(View.VISIBLE, a.findViewById(R.id.playLinearLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.progressbar).getVisibility());
		assertTrue(player[0].isPlaying());

		button.performClick();
		assertFalse(player[0].isPlaying());
		// The icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.mediacontroller_play_button, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertTrue(player[0].isPlaying());
		assertEquals(R.drawable.mediacontroller_pause_button, shadowOf(button.getDrawable()).getCreatedFromResId());

		// a paused player is released with its screen
		button.performClick();
		screen.pause().stop().destroy();
		// Destroying the screen releases the player, which leaves it in state END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());

		// back while the video still loads: it does not start once ready
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SLOW), new ShadowMediaPlayer.MediaInfo(10000, 1000));
		ActivityController<WebViewVideoActivity> slow = Robolectric.buildActivity(WebViewVideoActivity.class,
				new Intent().putExtra("videoUrl", SLOW)).setup();
		// Back arrives while SLOW is still preparing, so the screen finishes before the player is
		// ready.
		slow.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(slow.get().isFinishing());
		// Advancing the clock one second reaches the 1000 ms delay, so the prepared callback fires
		// after the screen has finished.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(player[0].isPlaying());
		slow.pause().stop().destroy();
		// The player of the closed screen is released too.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}
}
