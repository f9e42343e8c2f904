package com.mivatia.jljy.thread;

import android.content.Context;

import com.mivatia.jljy.activity.other.MyApplication;
import com.mivatia.jljy.model.UnReadBean;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取未读数：总数 unread_num，各类 unread_num0..6（按 Const 的 *_READ 类型），
 * 保存到 unread_info 后刷新主界面的 tab；tag 不是 "refresh" 时（从列表进入详情）还通知消息列表重新加载，
 * "refresh" 是列表下拉刷新（列表已经在重新加载）或重新显示时调用
 */
public class MyThreadUnread extends Thread {

	private String userId;
	private String type;
	private Context context;
	private String tag;

	public MyThreadUnread(String userId, String type, Context context, String tag) {
		this.userId = userId;
		this.type = type;
		this.context = context;
		this.tag = tag;
	}

	@Override
	public void run() {
		MD5 md5 = new MD5();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + type).toLowerCase());
		params.put("Param1", userId);
		params.put("Param2", type);
		try {
			String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2 + "get_unread.json",
					params, RequestJson.HttpMethod.POST);
			if (jsonStr == null) {
				return;
			}
			JSONObject jsonObject = new JSONObject(jsonStr.trim());
			if (jsonObject.getJSONObject("head").getInt("status") != 0) {
				return;
			}
			JSONObject body = jsonObject.getJSONObject("body");
			UnReadBean unRead = new UnReadBean(body.optString("unread_num", "0"),
					body.optString("unread_num0", "0"), body.optString("unread_num1", "0"),
					body.optString("unread_num2", "0"), body.optString("unread_num3", "0"),
					body.optString("unread_num4", "0"), body.optString("unread_num5", "0"),
					body.optString("unread_num6", "0"));
			SystemTool.saveUnreadInfo(context, unRead);

			MyApplication application = (MyApplication) context.getApplicationContext();
			application.flushTab();
			if (!"refresh".equals(tag)) {
				application.flushMain();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
