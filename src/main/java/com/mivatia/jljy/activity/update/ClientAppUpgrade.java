/*
 * Checks a server for a newer app build and offers to install it. updateDialog (with a loading
 * dialog) or update (silently) runs the runnable on a new thread, which fetches the update URL and
 * parses the JSON. On a head status of 0 it stores the body's URL, version code and force flag in
 * fields and posts message 1. The handler, on the thread that built this object, closes the
 * dialog, copies those fields into Global and calls checkVersion. checkVersion then either prompts
 * to start AppUpdateService or deletes a leftover download.
 */
package com.mivatia.jljy.activity.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.sysservice.AppUpdateService;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ClientAppUpgrade {
	private Context context;
	private Dialog mDialog;
	private JSONObject jsonObject;
	private String verUrl; // 最新版本的下载地址
	private String desc; // 保存最新版本说明
	private String appname; // 保存最新版本的应用名称
	private String apkname; // 保存最新版本的APK名字
	private Integer verForce;	//强制升级标记
	private String verName;
	private Integer verCode;

	public ClientAppUpgrade(Context context) {
		this.context = context;
	}

	/**
	 * Any exception posts -1, which only closes the loading dialog; this includes an empty reply
	 * that fails to parse as JSON.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				Message msg = new Message();
				String verInfo = getVersionInfo(RequestJson.WEB_HOST_UPDATE);
				Log.i("verInfo", verInfo + " "+RequestJson.WEB_HOST_UPDATE);
				jsonObject = new JSONObject(verInfo);
				if (jsonObject != null) {
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					if (status == 0) {
						Log.i("verInfo", verInfo+" "+status);
						
						jsonObject = jsonObject.getJSONObject("body");
						appname = "警乐警园";
						apkname = "Jljypro.apk";
						
						verUrl = jsonObject.getString("AndroidUrl");
						desc = "";
						// optInt yields 0 when the key is absent, and 0 does not exceed a local
						// version of 0 or more in checkVersion, so no prompt is shown.
						verCode = jsonObject.optInt("AndroidVersion");
						verForce = jsonObject.optInt("AndroidForce");
						verName = "";
						
						msg.what = 1;
						msg.getData().putString("msg", "");
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	};

	/**
	 * The no-argument Handler uses the Looper of the constructing thread, so this object must be
	 * built on a thread with a Looper, normally the UI thread, for the dialogs to run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mDialog != null){
				mDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				msg.getData().getString("msg");
				Global.apkName = apkname;
				Global.serverVersion = verCode;
				Global.serverUrl = verUrl;
				Global.serverForce = verForce;
				checkVersion();
				Log.i("verInfo", Global.serverVersion+" "+Global.localVersion);
				break;
			}
		}
	};

	/**
	 * Reads the whole response body line by line as GB2312 with 5-second connect and read
	 * timeouts. On a protocol or IO error, or an empty entity, it returns whatever was collected,
	 * possibly an empty string.
	 */
	public static String getVersionInfo(String url) {
		StringBuilder sb = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpResponse response;
		try {
			HttpGet get = new HttpGet(url);
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// 从实体中取得数据(得到网络的输入流)
				InputStream is = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "GB2312"), 8192);
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				reader.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * 检查软件是否有更新版本
	 */
	public void checkVersion() {
		// Example: local 3 and server 5 show the prompt; local 5 and server 5 delete any stale APK
		// instead.
		if (Global.localVersion < Global.serverVersion) {
			// 发现新版本，提示用户更新
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("软件升级")
					.setMessage(
							"发现新版本,建议立即更新使用.\r\n" + desc)
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							// 开启更新服务AppUpdateService
							Intent updateIntent = new Intent(context,AppUpdateService.class);
							updateIntent.putExtra("appname", appname);
							updateIntent.putExtra("apkname", apkname);
							updateIntent.putExtra("verUrl", verUrl);
							updateIntent.putExtra("verForce", verForce);
							context.startService(updateIntent);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// With verForce 1 the update is mandatory, so declining saves exit
							// info and closes the app.
							if(verForce==1){
								SystemTool.saveExitInfo(context);	//保存退出信息
								ExitApplication.getInstance().exit(context);
							}
						}
					});
			alert.create().show();
		}else {
			cheanUpdateFile();
			// mDialog is set only by updateDialog, so the up-to-date toast appears for a manual
			// check and not after update().
			if(mDialog != null){
				ToastUtil.showToast(context, "当前已经是最新版本。");
			}
		}
	}
	
	/**
	 * 删除更新文件
	 * */
	private void cheanUpdateFile(){
		// Resolves to the external storage root plus Global.downloadDir and apkname, for example
		// app/download/Jljypro.apk under that root.
		File updateFile = new File(Environment.getExternalStorageDirectory(),
				Global.downloadDir + apkname);
		if (updateFile.exists()) {
			updateFile.delete();
		}
	}
	
	/**
	 * 显示更新等待对话框
	 * */
	public void updateDialog(){
		mDialog = CusDialogFactory.showRequestDialog(context, context.getString(R.string.text_loading));
		new Thread(runnable).start();
	}
	
	
	
	/**
	 * 不显示对话框，直接检查更新
	 * */
	public void update(){			
		new Thread(runnable).start();
	}

	
	/**
	 * 获取主机端口
	 * */
	private int getHostPort() {
		// URL.getPort returns -1 when the URL names no port, replacing 8080, so 8080 remains only
		// when HOST is malformed.
		int port = 8080; // 端口
		try {
			URL hp = new URL(RequestJson.HOST);
			hp.getDefaultPort(); // 协议端口
			port = hp.getPort();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return port;
	}
}
