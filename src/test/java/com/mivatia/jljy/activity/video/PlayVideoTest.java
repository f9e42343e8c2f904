package com.mivatia.jljy.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;

import com.mivatia.jljy.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

	private static final String URL = "http://127.0.0.1/upload/7/1_video.mp4";

	/** The video player of the lists (WebViewVideoActivity, extra videoUrl): plays, pauses, plays. */
	@Test
	public void theVideoPlaysOnceReadyAndTheButtonPausesAndResumesIt() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		WebViewVideoActivity a = Robolectric.buildActivity(WebViewVideoActivity.class,
				new Intent().putExtra("videoUrl", URL)).setup().get();
		ShadowLooper.idleMainLooper();
		ImageButton button = (ImageButton) a.findViewById(R.id.mediacontroller_play_pause);
		assertEquals(View.VISIBLE, a.findViewById(R.id.playLinearLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.progressbar).getVisibility());
		assertTrue(player[0].isPlaying());

		button.performClick();
		assertFalse(player[0].isPlaying());
		assertEquals(R.drawable.mediacontroller_play_button, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertTrue(player[0].isPlaying());
		assertEquals(R.drawable.mediacontroller_pause_button, shadowOf(button.getDrawable()).getCreatedFromResId());
	}
}
