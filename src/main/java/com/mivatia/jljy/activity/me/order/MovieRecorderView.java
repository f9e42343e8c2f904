/*
 * SurfaceView that opens the default camera for preview when its surface appears and records MP4
 * video from it with MediaRecorder. record starts a once-per-second timer on the view's Handler,
 * and after RECORD_MAX_TIME ticks the timer stops recording and calls the listener. stop ends a
 * recording and locks the camera again, while releaseCamera, which runs when the surface is
 * destroyed, frees the camera.
 */
package com.mivatia.jljy.activity.me.order;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

/**
 * 视频录制View：摄像头预览，record()开始录制到SD卡，每秒计时，到最长时间自动停止并回调
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {

	private static final int RECORD_MAX_TIME = 10; // 最长录制时间（秒）

	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private File mVecordFile;
	private int mTimeCount;
	private OnRecordFinishListener mOnRecordFinishListener;
	/**
	 * Bound to the looper of the constructing thread, where the timer ticks run.
	 */
	private Handler handler = new Handler();

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// Example: the tenth tick makes mTimeCount 10, which ends recording; every earlier
			// tick posts itself again.
			mTimeCount++;
			if (mTimeCount >= RECORD_MAX_TIME) {
				stop();
				if (mOnRecordFinishListener != null) {
					mOnRecordFinishListener.onRecordFinish();
				}
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * 开始录制，摄像头不可用时getmVecordFile()为null
	 */
	public void record(OnRecordFinishListener onRecordFinishListener) {
		// Ends any recording in progress first so two recorders never share the camera.
		stop();
		mOnRecordFinishListener = onRecordFinishListener;
		mTimeCount = 0;
		try {
			openCamera();
			File dir = new File(Environment.getExternalStorageDirectory(), "jljy/video");
			dir.mkdirs();
			// createTempFile gives a unique name that starts with "recording" and ends with
			// ".mp4", under jljy/video on external storage.
			mVecordFile = File.createTempFile("recording", ".mp4", dir);

			// The camera must be unlocked before MediaRecorder can take it through setCamera.
			mCamera.unlock();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setCamera(mCamera);
			// MediaRecorder needs this order: sources first, then the output format, then
			// encoders, size and file, then prepare and start.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setVideoSize(640, 480);
			// Writes a 90° rotation hint, matching the 90° preview rotation.
			mMediaRecorder.setOrientationHint(90);
			mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
			mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			handler.postDelayed(timeRunnable, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure this releases the recorder and then the camera, and nulls the file so
			// callers can detect the failure.
			stop();
			releaseCamera();
			mVecordFile = null;
		}
	}

	/**
	 * 停止录制（未录制时无操作）
	 */
	public void stop() {
		// Cancels the timer first so that no tick fires after stopping.
		handler.removeCallbacks(timeRunnable);
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace(); // 刚开始就停止时没有数据
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
			// Relocks the camera so preview can use it again. mCamera is non-null here because a
			// recorder only exists after openCamera.
			mCamera.lock();
		}
	}

	public File getmVecordFile() {
		return mVecordFile;
	}

	/** 已录制的秒数 */
	public int getTimeCount() {
		return mTimeCount;
	}

	private void openCamera() throws Exception {
		// Reuses an already open camera, so surfaceCreated and record can both call this.
		if (mCamera == null) {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			openCamera();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops recording before releasing the camera, which the recorder is still using.
		stop();
		releaseCamera();
	}

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}
}
