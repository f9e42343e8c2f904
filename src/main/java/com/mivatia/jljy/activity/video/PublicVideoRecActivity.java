/*
 * Records a clip while the shoot button is held and returns its path when the user confirms.
 * Pressing starts the recorder. Releasing after more than one counted second, or the recorder's
 * own finish callback, posts to handler, whose finishActivity stops the recorder on the main
 * thread and invites a new take; a shorter hold deletes the file and stops at once. The confirm
 * image returns the file as the videoPath result, and the cancel text stops the recorder if state
 * has not been saved, then closes. isFinish is cleared in onSaveInstanceState so that later stops
 * do not repeat the one made there.
 */
package com.mivatia.jljy.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.me.order.MovieRecorderView;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.ToastUtil;

import java.io.File;

/**
 * 录像界面
 * 
 */
public class PublicVideoRecActivity extends Activity {

	private Context context;
	private ImageView capture_rec;				//图片
	private ImageView capture_yep;				//图片
	private TextView capture_tip;				//提示文字
	private TextView capture_cancel;			//关闭视频录制
	private MovieRecorderView mRecorderView; 	//视频录制View
	private Button mShootBtn;					//录制按钮

	private boolean isFinish = true;
	private String mFileName = null;	// 视频文件名;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_video_layout);
		context = this;
		ExitApplication.getInstance().addActivity(this);

		capture_rec = (ImageView) findViewById(R.id.capture_rec);		//显示录制框
		capture_yep = (ImageView) findViewById(R.id.capture_yep);		//确定
		capture_tip = (TextView) findViewById(R.id.capture_tip);		//提示
		capture_cancel = (TextView) findViewById(R.id.capture_cancel);
		mRecorderView = (MovieRecorderView) findViewById(R.id.moive_rv);
		mShootBtn = (Button) findViewById(R.id.startBtn);
		
		mShootBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					capture_rec.setImageResource(R.drawable.capture_rec_blink);
					capture_tip.setText("松开按钮即停止");

					mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {

						@Override
						public void onRecordFinish() {
							handler.sendEmptyMessage(1); // 录像回调不在主线程，交给handler处理
						}
					});

				} else if (event.getAction() == MotionEvent.ACTION_UP){
					capture_rec.setImageResource(R.drawable.capture_rec_base);
					//视频时间大于1秒
					if (mRecorderView.getTimeCount() > 1) {
						handler.sendEmptyMessage(1); // 交给handler处理
					} else {
						//删除视频
						if (mRecorderView.getmVecordFile() != null)
							mRecorderView.getmVecordFile().delete();
							
						mRecorderView.stop(); //先放，再停止（保存到file中后，就可以转化成可播放状态）
						Toast.makeText(PublicVideoRecActivity.this, "视频录制时间太短",
								Toast.LENGTH_SHORT).show();
					}
				}
				// Consuming every event means the button's own click and long-click handling never
				// runs, so recording is driven only by the down and up events here.
				return true;
			}
		});

		capture_yep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendVideo();							
			}
		});

		capture_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isFinish)
					mRecorderView.stop();
				finish();
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so finishActivity runs there whatever the
	 * message value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			finishActivity();
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		isFinish = false;
		mRecorderView.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/****************************************** 录制事件　********************************************/

	private void finishActivity(){
		if (isFinish){
			// A missing file means recording never started, so the screen closes instead of
			// offering a retake.
			if (mRecorderView.getmVecordFile() == null){
				ToastUtil.showToast(context, "摄像头不可用");
				finish();
				return;
			}
			mRecorderView.stop(); //先放，再停止（保存到file中后，就可以转化成可播放状态）
			capture_tip.setText("视频已录制，可重新录制");
		}
	}

	/**
	 * 发送视频（返回视频路径）
	 * */
	private void sendVideo(){
        File videoFile = mRecorderView.getmVecordFile();
        // Example: a 0-byte file, or no file at all, shows the prompt to record first instead of
        // returning.
        if (videoFile != null && videoFile.exists() && videoFile.isFile() && videoFile.length() > 0){
	        mFileName = videoFile.getAbsolutePath(); //先发送在取消
	        System.out.println("视频地址。。。。。。。。。。。。。。。。"+mFileName);
	        
	        Intent intent = getIntent();	        
	    	intent.putExtra("videoPath",mFileName); 
	        setResult(RESULT_OK,intent);  
	        finish();  
        } else{
        	ToastUtil.showAlertDialog(context, "请先录制视频");
        }
	}
	
	
	
	/**************************************** 摄像头获取 ********************************************/

	/**检查设备是否存在摄像头 */
	private boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**获取默认的摄像头ID*/
	private int getDefaultCameraId() {
		// The loop does not stop at a match, so the highest-numbered back camera wins. For
		// example, cameras front then back give 1, a lone front camera gives 0 by fallback, and no
		// cameras give -1 with a toast.
		int defaultId = -1;
		// Find the total number of cameras available
		int mNumberOfCameras = Camera.getNumberOfCameras();
		// Find the ID of the default camera
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < mNumberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				defaultId = i;
			}
		}
		if (-1 == defaultId) {
			if (mNumberOfCameras > 0) {
				defaultId = 0;
			} else {
				Toast.makeText(getApplicationContext(), "没有摄像头", Toast.LENGTH_LONG).show();
			}
		}
		return defaultId;
	}

	/**
	 * Callback pair for a finished shot, with the file path and a second count on success and no
	 * arguments on failure.
	 */
	public interface OnShootCompletionListener {
		public void OnShootSuccess(String path, int second);

		public void OnShootFailure();
	}
}
