package com.mivatia.jljy.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 举报：userId 举报人，objectType 信息类型（0通知/话题，1晒晒家，2牵手喜讯，3脱单宣言，5好民警），objectId 信息id
 * 接口名称: complain.json 请求方式: post，结果以提示显示
 */
public class MyThreadComplain extends Thread {
	private String userId;
	private String objectType;
	private String objectId;
	private Context context;

	public MyThreadComplain(String userId, String objectType, String objectId, Context context) {
		this.userId = userId;
		this.objectType = objectType;
		this.objectId = objectId;
		this.context = context;
	}

	// 在创建线程的主线程上显示结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ToastUtil.showToast(context, (String) msg.obj);
		}
	};

	@Override
	public void run() {
		Message mess = handler.obtainMessage();
		MD5 md5 = new MD5();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + objectType + objectId).toLowerCase());
		params.put("Param1", userId);
		params.put("Param2", objectType);
		params.put("Param3", objectId);
		Log.i("params", params + "");
		try {
			String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + "complain.json", params, RequestJson.HttpMethod.POST);
			jsonStr = jsonStr == null ? jsonStr : jsonStr.trim();
			JSONObject jsonObject = new JSONObject(jsonStr);
			Integer status = jsonObject.getJSONObject("head").getInt("status");
			String Msg = jsonObject.getJSONObject("head").getString("msg");
			mess.what = status == 0 ? 1 : 2;
			mess.obj = Msg;
		} catch (Exception e) {
			mess.what = 3;
			mess.obj = "举报失败";
		} finally {
			handler.sendMessage(mess);
		}
	}
}
