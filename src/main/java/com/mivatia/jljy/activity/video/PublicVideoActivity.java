/*
 * Lets the user record a clip by holding a button and returns its path to the caller. A long click
 * starts recording and sets isLongClick, and the touch listener then handles the release. Clips
 * shorter than two seconds are deleted, while longer ones are returned as the videoPath result and
 * the activity finishes. A cancelled gesture deletes the file, and saving instance state stops the
 * recorder.
 */
package com.mivatia.jljy.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.me.order.MovieRecorderView;
import com.mivatia.jljy.tools.ExitApplication;

import java.io.File;

public class PublicVideoActivity extends Activity {
	/**
	 * Measured from the long click, so a 1500 ms hold after it is rejected and a 2500 ms hold is
	 * sent.
	 */
	private static final int MIN_INTERVAL_TIME = 2000;
	
	private Context context;
	// 录制视频的控件
	private MovieRecorderView movieRV;
	// 录制按钮（此处的按钮区别于视频播放的按钮）
	
	private Button startBtn;
	private long startTime;
	
	/**
	 * Touch events are ignored unless a long click has started a recording; a release clears it
	 * again.
	 */
	boolean isLongClick = false;
	String flag = "";
	private boolean isFinish = true;
	
	private String mFileName = null;	// 视频文件名;  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_video_layout);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		initViews();
		initEvents();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stops recording when the system saves state, which happens as the activity leaves the
		// foreground.
		isFinish = false;
		movieRV.stop();
	}

	/**
	 * 初始化布局控件
	 */
	private void initViews() {
		movieRV = (MovieRecorderView) findViewById(R.id.moive_rv);
		startBtn = (Button) findViewById(R.id.startBtn);
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		startBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				isLongClick = true;
				startTime = System.currentTimeMillis();
				flag = "talk";
				movieRV.record(new MovieRecorderView.OnRecordFinishListener() {

					public void onRecordFinish() {

					}
				});
				return false;
			}
		});
		startBtn.setOnTouchListener(new MyClickListener());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	class MyClickListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isLongClick) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					movieRV.stop();
					flag = "listen";
					// No file means the recorder produced nothing, so there is nothing to time or
					// delete.
					if (movieRV.getmVecordFile() == null) {
						isLongClick = false;
						break;
					}
					mFileName = movieRV.getmVecordFile().getAbsolutePath(); //先发送在取消
					
					System.out.println("抬起。。。。。。。。。。。。。。。。"+mFileName);
					isLongClick = false;
					long time = System.currentTimeMillis() - startTime;
					if (time < MIN_INTERVAL_TIME) {
						Toast.makeText(context, "时间太短！", Toast.LENGTH_SHORT).show();
						File f = new File(mFileName);
						f.delete();		
						movieRV.stop();
					} else {
						sendVideo();
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					movieRV.stop();
					System.out.println("取消。。。。。。。。。。。。。。。。"+mFileName);
					File f = movieRV.getmVecordFile();	
					if (f != null) {
						f.delete();	
					}
					break;

				default:
					break;
				}
			}
			// Returning false leaves the event to the button, whose own handling is what detects
			// the long click that starts recording.
			return false;

		}
	}

	/**
	 * 发送视频（返回视频路径）
	 * */
	private void sendVideo(){
		// The launching intent is reused as the result, carrying the absolute path under
		// videoPath.
		Intent intent = getIntent();	        
    	intent.putExtra("videoPath",mFileName); 
        setResult(RESULT_OK,intent);  
        finish(); 
	}
}
