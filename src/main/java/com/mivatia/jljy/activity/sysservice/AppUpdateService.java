/*
 * Started service that downloads the file named by the "verUrl" extra on a worker thread. The file
 * is saved under external storage at Global.downloadDir plus the "apkname" extra. Back on the main
 * thread it opens the package installer or shows a failure toast, and it stops itself in both
 * cases. START_NOT_STICKY means the system does not restart it after the process is killed.
 */
package com.mivatia.jljy.activity.sysservice;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.mivatia.jljy.activity.update.Global;
import com.mivatia.jljy.tools.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级服务：下载新版本apk到SD卡的Global.downloadDir，完成后打开安装界面
 */
public class AppUpdateService extends Service {

	/**
	 * Created together with the service on the main thread, so the posted result runs there, where
	 * the toast and startActivity are made.
	 */
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// appname is used only in the toasts.
		final String appname = intent.getStringExtra("appname");
		final String verUrl = intent.getStringExtra("verUrl");
		final File updateFile = new File(Environment.getExternalStorageDirectory(),
				Global.downloadDir + intent.getStringExtra("apkname"));
		ToastUtil.showToast(this, appname + "正在下载");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(verUrl, updateFile);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							install(updateFile);
						} else {
							ToastUtil.showToast(AppUpdateService.this, appname + "下载失败");
						}
						stopSelf();
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	private boolean download(String verUrl, File updateFile) {
		try {
			// Parent directories are created so FileOutputStream can open the file; the result of
			// mkdirs is not checked, and an existing directory is fine.
			updateFile.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(verUrl).openConnection();
			// With 5-second connect and read timeouts, a stalled connection throws and the
			// download ends as false.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Only HTTP 200 is accepted; any other status, e.g. 404, returns false before the file
			// is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(updateFile);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, and each chunk of up to 8192 bytes is
			// written as read.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 打开系统安装界面 */
	private void install(File updateFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the APK MIME type, which the system's package installer handles.
		intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
		// NEW_TASK is required when a Service, which has no task of its own, starts an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
