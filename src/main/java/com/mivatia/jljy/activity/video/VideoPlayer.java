/*
 * Streams a video URL into a SurfaceView. prepareAsync starts in the constructor. onPrepared hides
 * the progress bar, shows the play controls, starts playback and begins a once-a-second seek bar
 * refresh on the main-thread Handler. The prepared flag is shared by these callbacks: set when
 * ready, cleared by stop(), and checked before the player is touched.
 */
package com.mivatia.jljy.activity.video;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

/**
 * 网络视频播放：准备好后自动播放，进度条每秒更新
 */
public class VideoPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener {

	/**
	 * Public so callers can clear it; with it null, onPrepared and the progress refresh return
	 * without touching views.
	 */
	public Activity activity;
	public MediaPlayer mediaPlayer;

	private ProgressBar progressbar;
	private SeekBar skbProgress;
	private View playLayout;
	private boolean prepared = false;
	private Handler handler = new Handler();

	public VideoPlayer(Activity activity, ProgressBar progressbar, SurfaceView surfaceView,
			SeekBar skbProgress, String url, View playLayout) {
		this.activity = activity;
		this.progressbar = progressbar;
		this.skbProgress = skbProgress;
		this.playLayout = playLayout;
		surfaceView.getHolder().addCallback(this);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		try {
			mediaPlayer.setDataSource(url);
			// Preparation finishes later in onPrepared. If setDataSource throws, the error is
			// printed and onPrepared is never called.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (activity == null || !prepared) {
				return;
			}
			int duration = mediaPlayer.getDuration();
			if (duration > 0 && !skbProgress.isPressed()) {
				// The seek bar is skipped while pressed, so the refresh does not fight the user's
				// drag. Example: max 100, position 30000 ms, duration 120000 ms gives
				// 100*30000/120000 = 25.
				skbProgress.setProgress(skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration);
			}
			// Reschedules itself each second. The chain ends at the first run after prepared goes
			// false or activity is cleared.
			handler.postDelayed(this, 1000);
		}
	};

	public boolean isPlaying() {
		// Checks prepared first so no player call is made after stop() has released it.
		return prepared && mediaPlayer.isPlaying();
	}

	public void play() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		// The flag is cleared before release so a pending progress refresh returns instead of
		// querying the released player.
		prepared = false;
		mediaPlayer.release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (activity == null) {
			return;
		}
		prepared = true;
		progressbar.setVisibility(View.GONE);
		playLayout.setVisibility(View.VISIBLE);
		mp.start();
		handler.post(updateProgress);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// percent is 0 to 100 and is mapped onto the bar's range; 40 percent on a max of 1000
		// gives 400.
		skbProgress.setSecondaryProgress(percent * skbProgress.getMax() / 100);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Attaches the display whenever the surface is (re)created; until then, playback has no
		// picture.
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
