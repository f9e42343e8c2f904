/*
 * Plays a video, taken from the videoUrl extra, in portrait through a VideoPlayer that receives
 * the surface, progress bar, seek bar and layout. The pause button toggles playback and swaps its
 * icon, and the seek bar seeks when released. Both the back key and onDestroy clear the player's
 * activity reference and stop it.
 */
package com.mivatia.jljy.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.tools.ExitApplication;

public class PublicVideoPlayActivity extends Activity {

	private VideoPlayer player;

	private ProgressBar progressbar;
	private SurfaceView surfaceView;
	private SeekBar skbProgress;
	private ImageButton mPauseButton;

	private Activity activity;
	private Context context;
	private View playLinearLayout;

	private String videoUrl;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);

		activity = this;
		context = this;

		ExitApplication.getInstance().addActivity(this);

		// 竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// getExtras() is read without a check, so the activity must be started with extras
		// containing videoUrl.
		videoUrl = getIntent().getExtras().getString("videoUrl");
		
		playLinearLayout = findViewById(R.id.playLinearLayout);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		mPauseButton = (ImageButton) this.findViewById(R.id.mediacontroller_play_pause);
		mPauseButton.setOnClickListener(new ClickEvent());
		progressbar = (ProgressBar) this.findViewById(R.id.progressbar);
		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		// 初始化播放器
		player = new VideoPlayer(activity, progressbar, surfaceView, skbProgress, videoUrl, playLinearLayout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PublicVideoPlayActivity.this.finish();
			if (player != null) {
				// The reference is cleared before stopping so the player no longer points at a
				// finishing activity.
				player.activity = null;//去除activity的引用操作
				if (player.isPlaying()) {
					player.stop();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(this);
		if (player != null) {
			player.activity = null;//去除activity的引用操作
			player.stop();
		}
	}

	/**
	 * 更新播放状态
	 */
	private void updatePausePlay() {
		if (mPauseButton == null) {
			return;
		}

		if (player.isPlaying()) {
			mPauseButton.setImageResource(R.drawable.mediacontroller_pause_button);
		} else {
			mPauseButton.setImageResource(R.drawable.mediacontroller_play_button);
		}
	}

	private void doPauseResume() {
		if (player.isPlaying()) {
			player.pause();
		} else {
			player.play();
		}
		// Refreshes the image after the toggle so it reflects the state just set.
		updatePausePlay();
	}

	class ClickEvent implements android.view.View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Only the pause button is handled, though the listener receives any view it is
			// attached to.
			if (arg0 == mPauseButton) {
				doPauseResume();
			}
		}
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target position in milliseconds, kept until the user lets go of the bar.
		 */
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Scales bar progress to the media duration. For example, progress 50 of max 100 on a
			// 120000 ms video gives 60000; multiplying first keeps the precision that integer
			// division would lose.
			this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking only on release avoids a seek for every intermediate drag position.
			player.mediaPlayer.seekTo(progress);
		}
	}
}
