/*
 * Static helpers for the app: turning the literal text null into a default, turning "yyyy-MM-dd
 * HH:mm:ss" timestamps into display text, soft-keyboard and launcher intents, and save/get pairs.
 * Each pair keeps one small record in its own named SharedPreferences file and rebuilds a model
 * object, with defaults for absent keys, so each getter must use the file name and keys its saver
 * wrote. Instances also hold a Context and a Handler. Each of their set-read methods starts a
 * thread that sends a signed POST through RequestJson, reads the JSON head status and posts a
 * result Message to that Handler, which drops it.
 */
package com.mivatia.jljy.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mivatia.jljy.model.DelReply;
import com.mivatia.jljy.model.MsgCount;
import com.mivatia.jljy.model.ReadCount;
import com.mivatia.jljy.model.SendInfo;
import com.mivatia.jljy.model.UnReadBean;
import com.mivatia.jljy.model.UpCount;
import com.mivatia.jljy.model.UserBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SystemTool {

	/**
	 * Read only by sendMail and sendSMS; it is null after the no-argument constructor, so those
	 * two calls need the one-argument constructor.
	 */
	private Context context;


	public SystemTool() {
		super();
	}

	public SystemTool(Context context) {
		super();
		this.context = context;
	}

	// 调出系统主页
	public static void toHome(Context cxt) {
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the application or a service
		// start this intent. MAIN with the HOME category resolves to the launcher, so the app
		// moves to the background rather than finishing.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory("android.intent.category.HOME");
		cxt.startActivity(intent);
	}


	// 给指定电子邮箱发送邮件
	private void sendMail(String emailReciver) {
		Log.i("emailReciver", emailReciver);
		// ACTION_SENDTO with a mailto URI narrows the choice to mail apps; subject and body start
		// empty for the user to fill in.
		Intent data = new Intent(Intent.ACTION_SENDTO);
		data.setData(Uri.parse("mailto:" + emailReciver));
		data.putExtra(Intent.EXTRA_SUBJECT, "");
		data.putExtra(Intent.EXTRA_TEXT, "");
		context.startActivity(data);
	}

	// 给指定手机号码发送短信
	private void sendSMS(String phone) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("address", phone);
		// 短信内容
		sendIntent.putExtra("sms_body", "");
		// setType clears the smsto data URI set above, so the recipient travels only in the
		// address extra and the app is picked by this MIME type.
		sendIntent.setType("vnd.android-dir/mms-sms");
		context.startActivity(sendIntent);
	}

	/**
	 * null转""
	 */
	public static String null2Str(String str) {
		// The literal text "null" is treated like a real null, so both come back as the empty
		// string; any other value, blank text included, is returned unchanged.
		if (str == null)
			str = "";
		else if ("null".equals(str))
			str = "";
		return str;
	}

	/**
	 * null转指定字符串对象
	 */
	public static String null2Str(String str, String desc) {
		// Same rule as the one-argument form, but desc is returned instead of the empty string,
		// and desc may itself be null.
		if (str == null || "null".equals(str))
			str = desc;
		return str;
	}
	
	public static String getFormatDataTime(String dateTime) {
		// Parsing and reformatting with one pattern pads single-digit fields such as month or hour
		// to two digits, and since SimpleDateFormat is lenient by default, out-of-range fields
		// roll into the next unit. On ParseException the input is returned as it came.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long millionSeconds;
		try {
			millionSeconds = sdf.parse(dateTime).getTime();
			dateTime = sdf.format(millionSeconds);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateTime;

	}
	
	/**
	 * 转换为距离当前天数，若非今天则为年月日
	 */
	public static String DateConvert(String str) {
		// Stays empty if parsing fails, so unparseable input yields an empty string.
		String entime = "";
		try {
			Calendar cal = Calendar.getInstance();
			long todayMillionSeconds = cal.getTimeInMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long millionSeconds = sdf.parse(str).getTime();// 将字符串转换为毫秒
			// 一天的毫秒数
			long msPerDay = 24 * 60 * 60 * 1000;
			// 相差天数
			long diffDay = (millionSeconds - todayMillionSeconds) / msPerDay;
			// The gap is measured from the current instant, not from midnight, and integer
			// division truncates toward zero. For example, 23 hours ago gives -82800000 / 86400000
			// = 0 and takes the time branch, while 25 hours ago gives -1 and takes the date
			// branch. A future time less than 24 hours ahead also gives 0.
			int xcts = (int) diffDay;

			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			String rtime = sdf1.format(new Date(millionSeconds));// 毫秒转换为日期
			String htime = sdf2.format(new Date(millionSeconds));// 毫秒转换为时分
			// A zero offset shows only HH:mm; any other offset shows yyyy-MM-dd without the time.
			if (xcts == 0) {
				entime = htime;
			} else {
				entime = rtime;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return entime;
	}

	/**
	 * 转换为刚刚，几分钟前，几小时前，昨天.......
	 */
	public static String DateConvert1(String str) {
		// Stays empty if parsing fails.
		String msg = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long millionSeconds = sdf.parse(str).getTime();
			Date datee = new Date();

			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			String rtime = sdf1.format(new Date(millionSeconds));// 毫秒转换为日期
			String htime = sdf2.format(new Date(millionSeconds));// 毫秒转换为时分
			
			// 距现在的秒数
			long times = ((datee.getTime() - millionSeconds) / 1000);
			
			// times is whole seconds since the timestamp. Under 60 gives 刚刚, and a future
			// timestamp is negative and lands here too. Under 3600 gives minutes, under 86400
			// gives hours, under 259200 (three days) gives yesterday or the day before, and
			// anything older gives date plus minute. For example, 7500 seconds gives 7500/3600 =
			// 2, so 2小时前.
			if(times < 60){
				msg = "刚刚";
			}else if(times < 3600){
				msg = times/60 + "分钟前";
			}else if(times < 86400){
				msg = times/3600 + "小时前";
			}else if(times < 259200){
				// In this branch times runs from 86400 to 259199, so times/86400 is 1 or 2. For
				// example, 100000 seconds gives 1 and 昨天 plus HH:mm, and 200000 gives 2 and 前天.
				// The label counts elapsed 24-hour spans, not calendar days.
				if(times/86400 == 1){
					msg = "昨天" + htime;
				}else{
					msg = "前天" + htime;
				}
			}else{
				msg = rtime;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return msg;
	}

	// 显示键盘
	public static void showKeyboard(View view){
		InputMethodManager imm=(InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current keyboard state rather than forcing it open, so calling
		// this while the keyboard is already showing can hide it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 隐藏软件盘
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the given view, so the view must be attached to the window
		// whose keyboard should close.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	// 保存信息到sharedPreferences
	public static void saveParam(Context con, UserBean userInfo) {
		SharedPreferences sp = con.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// getParam reads back these same eighteen key names from user_info.
		sp.edit().putString("isfamily", userInfo.getIsfamily())
		.putString("position", userInfo.getPosition())
		.putString("birthday", userInfo.getBirthday()).putString("sex", userInfo.getSex())
		.putString("desc", userInfo.getDesc()).putString("corpid", userInfo.getCorpid())
		.putString("userid", userInfo.getUserid()).putString("job", userInfo.getJob())
		.putString("userrole", userInfo.getUserrole()).putString("corpname", userInfo.getCorpname())
		.putString("avatar", userInfo.getAvatar()).putString("username", userInfo.getUsername())
		.putString("weixin", userInfo.getWeixin()).putString("email", userInfo.getEmail())
		.putString("account", userInfo.getAccount()).putString("telephone", userInfo.getTelephone())
		.putString("qq", userInfo.getQq()).putString("marry", userInfo.getMarry()).commit();
	}

	// 从sharedPreferences取信息
	public static UserBean getParam(Context con) {
		// Missing keys default to the empty string, so fields never saved come back as "" rather
		// than null. A null field passed to saveParam acts as a removal under putString, so it
		// also comes back as "".
		UserBean userInfo = new UserBean();
		SharedPreferences sp = con.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		userInfo.setIsfamily(sp.getString("isfamily", ""));
		userInfo.setPosition(sp.getString("position", ""));
		userInfo.setBirthday(sp.getString("birthday", ""));
		userInfo.setSex(sp.getString("sex", ""));
		userInfo.setDesc(sp.getString("desc", ""));
		userInfo.setCorpid(sp.getString("corpid", ""));
		userInfo.setUserid(sp.getString("userid", ""));
		userInfo.setJob(sp.getString("job", ""));
		userInfo.setUserrole(sp.getString("userrole", ""));
		userInfo.setCorpname(sp.getString("corpname", ""));
		userInfo.setAvatar(sp.getString("avatar", ""));
		userInfo.setUsername(sp.getString("username", ""));
		userInfo.setWeixin(sp.getString("weixin", ""));
		userInfo.setEmail(sp.getString("email", ""));
		userInfo.setAccount(sp.getString("account", ""));
		userInfo.setTelephone(sp.getString("telephone", ""));
		userInfo.setQq(sp.getString("qq", ""));
		userInfo.setMarry(sp.getString("marry", ""));
		return userInfo;
	}
	
	// 保存未读目录信息
	public static void saveUnreadInfo(Context context, UnReadBean unRead){
		SharedPreferences sharedPre = context.getSharedPreferences("unread_info",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		// Stores the total and seven per-slot counts as strings; getUnreadInfo reads the same keys
		// with "0" as each default.
		editor.putString("unread_num", unRead.getUnread_num());
		editor.putString("unread_num0", unRead.getUnread_num0());
		editor.putString("unread_num1", unRead.getUnread_num1());
		editor.putString("unread_num2", unRead.getUnread_num2());
		editor.putString("unread_num3", unRead.getUnread_num3());
		editor.putString("unread_num4", unRead.getUnread_num4());
		editor.putString("unread_num5", unRead.getUnread_num5());
		editor.putString("unread_num6", unRead.getUnread_num6());
		editor.commit();
	}
	
	// 保存专家未读数
	public static void saveUnreadExpertInfo(Context context, UnReadBean unRead){
		SharedPreferences sharedPre = context.getSharedPreferences("unread_expert_info",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		// This file is separate from unread_info, so reusing the key name unread_num for an int
		// here does not clash with the string stored there.
		editor.putInt("unread_num", unRead.getUnread_expert_num());
		editor.commit();
	}
	
	// 取出专家未读数
	public static UnReadBean getUnreadExpertInfo(Context context){
		UnReadBean unRead = new UnReadBean();
		SharedPreferences sharedPre = context.getSharedPreferences("unread_expert_info",Context.MODE_PRIVATE);
		// Defaults to 0 when nothing has been saved.
		unRead.setUnread_expert_num(sharedPre.getInt("unread_num", 0));
		return unRead;
	}
	
	// 保存退出信息
	public static void saveExitInfo(Context context){
		SharedPreferences sp = context.getSharedPreferences("exit_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("exit", true);
		editor.commit();
	}
	
	// 获取退出信息
	public static boolean getExitInfo(Context context){
		SharedPreferences sp = context.getSharedPreferences("exit_info", Context.MODE_PRIVATE);
		return sp.getBoolean("exit_info", false);
	}

	// 删除列表第removed项后，按位置保存的计数随后面的项前移一位
	public static void shiftKeys(Map<Integer, String> map, int removed) {
		// A negative index means nothing was removed, so the map is left untouched.
		if (removed < 0) {
			return;
		}
		// The result goes into a fresh map first, because moving keys in place would overwrite
		// entries not yet visited, for example writing key 2 into slot 1 before the old entry 1 is
		// read.
		Map<Integer, String> shifted = new HashMap<Integer, String>();
		for (Map.Entry<Integer, String> e : map.entrySet()) {
			int key = e.getKey();
			// Keys below the removed index stay put, the removed key's entry is dropped, and
			// higher keys move down one. For example, {0:a, 1:b, 2:c} with removed 1 becomes {0:a,
			// 1:c}. An index above every key leaves the contents as they were.
			if (key < removed) {
				shifted.put(key, e.getValue());
			} else if (key > removed) {
				shifted.put(key - 1, e.getValue());
			}
		}
		// The caller's map object is refilled rather than replaced, so every existing reference to
		// it sees the shifted keys.
		map.clear();
		map.putAll(shifted);
	}
	
	// 设置当前tab
	public static void setCurrentTab(Context context, int index){
		SharedPreferences sp = context.getSharedPreferences("current_tab", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("index", index);
		editor.commit();
	}
	
	// 获取当前tab
	public static int getCurrentTab(Context context){
		SharedPreferences sp = context.getSharedPreferences("current_tab", Context.MODE_PRIVATE);
		// Returns -1 when no tab has been stored yet.
		return sp.getInt("index", -1);
	}
	
	// 保存顶信息
	public static void saveUpCount(Context context, String xmlName, String objectid, String up){
		// xmlName picks the file, and each file holds one objectid and one count, so saving for
		// another object replaces the earlier record in that file.
		SharedPreferences sp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("objectid", objectid);
		editor.putString("up", up);
		editor.commit();
	}
	
	// 获取顶信息
	public static UpCount getUpCount(Context context,String xmlName){
		SharedPreferences sp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		UpCount upCount = new UpCount();
		// The objectid goes into the setPostion field. A file never written yields objectid "" and
		// up "0".
		upCount.setPostion(sp.getString("objectid", ""));
		upCount.setUp(sp.getString("up", "0"));
		return upCount;
	}
	
	
	// 保存消息数
	public static void saveMsgCount(Context context, String xmlName, String objectid, String msg){
		// Same one-record-per-file layout as saveUpCount, with the count under msg.
		SharedPreferences sp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("objectid", objectid);
		editor.putString("msg", msg);
		editor.commit();
	}
	
	// 获取消息数
	public static MsgCount getMsgCount(Context context,String xmlName){
		SharedPreferences sp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		MsgCount msgCount = new MsgCount();
		msgCount.setPostion(sp.getString("objectid", ""));
		msgCount.setMsg(sp.getString("msg", "0"));
		return msgCount;
	}
	
	// 保存阅读数
	public static void saveReadCount(Context context, String xmlName, String objectid, String read){
		// Same one-record-per-file layout, with the count under read.
		SharedPreferences sp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("objectid", objectid);
		editor.putString("read", read);
		editor.commit();
	}
	
	// 获取阅读数
	public static ReadCount getReadCount(Context context,String xmlName){
		SharedPreferences sp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
		ReadCount readCount = new ReadCount();
		readCount.setPostion(sp.getString("objectid", ""));
		// The read count defaults to "1" when nothing is stored, where the up and message counts
		// default to "0".
		readCount.setRead(sp.getString("read", "1"));
		return readCount;
	}
	
	// 保存发送信息
	public static void saveSendInfo(Context context, String receiverId,
			String receiverName) {
		// Only one receiver is kept; each call overwrites the previous id and name.
		SharedPreferences sp = context.getSharedPreferences("send_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("receiverId", receiverId);
		editor.putString("receiverName", receiverName);
		editor.commit();
	}

	// 取信息发送信息
	public static SendInfo getSendInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("send_info",
				Context.MODE_PRIVATE);
		SendInfo sendInfo = new SendInfo();
		sendInfo.setReceiverId(sp.getString("receiverId", ""));
		sendInfo.setReceiverName(sp.getString("receiverName", ""));
		return sendInfo;
	}
	
	// 保存APP类型
	public static void saveHomeInfo(Context context, String typeId,
			String typeName) {
		SharedPreferences sp = context.getSharedPreferences("home_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("typeId", typeId);
		editor.putString("typeName", typeName);
		editor.commit();
	}

	// 取APP类型信息
	public static SendInfo getHomeInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("home_info",
				Context.MODE_PRIVATE);
		// SendInfo serves as the holder here: typeId lands in receiverId and typeName in
		// receiverName.
		SendInfo sendInfo = new SendInfo();
		sendInfo.setReceiverId(sp.getString("typeId", ""));
		sendInfo.setReceiverName(sp.getString("typeName", ""));
		return sendInfo;
	}

	// 取未读目录信息
	public static UnReadBean getUnreadInfo(Context context) {
		UnReadBean unRead = new UnReadBean();
		SharedPreferences sp = context.getSharedPreferences("unread_info",
				Context.MODE_PRIVATE);
		unRead.setUnread_num(sp.getString("unread_num", "0"));
		unRead.setUnread_num0(sp.getString("unread_num0", "0"));
		unRead.setUnread_num1(sp.getString("unread_num1", "0"));
		unRead.setUnread_num2(sp.getString("unread_num2", "0"));
		unRead.setUnread_num3(sp.getString("unread_num3", "0"));
		unRead.setUnread_num4(sp.getString("unread_num4", "0"));
		unRead.setUnread_num5(sp.getString("unread_num5", "0"));
		unRead.setUnread_num6(sp.getString("unread_num6", "0"));
		return unRead;
	}
	
	// 保存用户名密码
	public static void saveLoginInfo(Context context, String username, String password, boolean autologin){
		// A null username or password removes that key, since putString with null acts as a
		// removal.
		SharedPreferences sharedPre = context.getSharedPreferences("config",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putBoolean("autologin", autologin);
		editor.commit();
	}
	
	// 保存发布人信息
	public static void savePosterInfo(Context context, String userIds, String userNames) {
		SharedPreferences sharedPre = context.getSharedPreferences(
				"poster_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("userIds", userIds);
		editor.putString("userNames", userNames);
		editor.commit();
	}
	
	
	/**
	 * [读取布尔值]
	 * */
	public static boolean get(Context context, String name, boolean defaultValue) {
		// Uses the app's default preferences file rather than any named file above, so names
		// passed here cannot collide with those keys.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean value = prefs.getBoolean(name, defaultValue);
		return value;
	}
	
	/**
	 * [写布尔值]
	 * */
	public static boolean set(Context context, String name, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(name, value);
		// Returns commit's result, which is true when the value was written to storage.
		return editor.commit();
	}
	
	// 保存删除评论信息
	public static void saveDelReply(Context context, String objectid, String replyids, String objecttype){
		SharedPreferences sp = context.getSharedPreferences("del_reply", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("objecttype", objecttype);
		editor.putString("objectid", objectid);
		// The previous list is read before this commit, so each call appends. For example, stored
		// "3,4" plus replyids "7" becomes "3,4,7", and an empty store takes replyids as given.
		// objectid and objecttype are overwritten, while the id list keeps growing.
		DelReply delReply = getDelReply(context, objecttype);
		String e_replyids = delReply.getReplyids();
		if(e_replyids.length() == 0){
			editor.putString("replyids", replyids);
		}else{
			editor.putString("replyids", e_replyids+","+replyids);
		}
		editor.commit();
	}
	
	// 获取删除评论信息
	public static DelReply getDelReply(Context context,String objecttype){
		// Returns the single del_reply record with "" for any missing value, which saveDelReply
		// depends on for its length check.
		SharedPreferences sp = context.getSharedPreferences("del_reply", Context.MODE_PRIVATE);
		DelReply delReply = new DelReply();
		delReply.setObjecttype(sp.getString("objecttype", ""));
		delReply.setObjectid(sp.getString("objectid", ""));
		delReply.setReplyids(sp.getString("replyids", ""));
		return delReply;
	}
	
	// 请求结果不做处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every code the set-read methods send falls to default and is dropped: 1 for head
			// status 0, 2 for any other status, 3 for an exception. The Handler uses the
			// no-argument constructor, so it binds to the Looper of the thread that builds this
			// SystemTool, and that thread must have one, as the main thread does.
			switch (msg.what) {

			default:
				break;
			}
		};
	};

	/**
	 * method goes to RequestJson.getJson unchanged, so the caller supplies the full address, where
	 * the sibling methods add WEB_HOST or WEB_HOST2 to a fixed endpoint. Work runs on a new thread
	 * and the call returns at once, so the outcome only reaches the handler.
	 */
	public void setReadCount(final String userId, final String objectId,
			final String method) {

		new Thread() {
			@Override
			public void run() {
				super.run();
				// Obtained before the request so the finally block has a message to send whatever
				// happens.
				Message mess = handler.obtainMessage();
				MD5 md5 = new MD5();
				Map<String, String> params = new HashMap<String, String>();
				// The signature is the lowercased MD5 of RequestJson.ApiKey followed directly by
				// userId then objectId, with no separator, in the same order as Param1 and Param2.
				params.put("ApiKey", md5.getMD5ofStr(
						RequestJson.ApiKey + userId+objectId).toLowerCase());
				params.put("Param1", userId);
				params.put("Param2", objectId);
				try {
					String jsonStr = RequestJson.getJson(method, params,
							RequestJson.HttpMethod.POST);
					// Trimming strips whitespace around the body before parsing; a null body is
					// passed on unchanged.
					jsonStr = jsonStr == null ? jsonStr : jsonStr.trim();
					JSONObject jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					String Msg = jsonObject.getJSONObject("head").getString("msg");
					// Status 0 gives what 1 and any other status gives what 2, both carrying
					// head.msg; a missing head or field throws and becomes what 3.
					if (status == 0) {
						mess.what = 1;
						mess.obj = Msg;
					} else {
						mess.what = 2;
						mess.obj = Msg;
					}
				} catch (Exception e) {
					// Any exception is reported the same way, whether it comes from the request, a
					// null or malformed body, or a missing field.
					mess.what = 3;
					mess.obj = "服务端返回空值";
				} finally {
					// Runs on every path, so each call sends exactly one message to the handler.
					handler.sendMessage(mess);
				}
			};
		}.start();
	}
	
	/**
	 * Same flow as setReadCount, posted to WEB_HOST plus viewpolice.json.
	 */
	public void setReadCountToPolice(final String userId, final String objectId) {

		new Thread() {
			@Override
			public void run() {
				super.run();
				Message mess = handler.obtainMessage();
				MD5 md5 = new MD5();
				Map<String, String> params = new HashMap<String, String>();
				params.put("ApiKey", md5.getMD5ofStr(
						RequestJson.ApiKey + userId+objectId).toLowerCase());
				params.put("Param1", userId);
				params.put("Param2", objectId);
				String method = "viewpolice.json";
				try {
					String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST+method, params,
							RequestJson.HttpMethod.POST);
					jsonStr = jsonStr == null ? jsonStr : jsonStr.trim();
					JSONObject jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					String Msg = jsonObject.getJSONObject("head").getString("msg");
					if (status == 0) {
						mess.what = 1;
						mess.obj = Msg;
					} else {
						mess.what = 2;
						mess.obj = Msg;
					}
				} catch (Exception e) {
					mess.what = 3;
					mess.obj = "服务端返回空值";
				} finally {
					handler.sendMessage(mess);
				}
			};
		}.start();
	}
	
	/**
	 * Same flow as setReadCount, posted to WEB_HOST2 plus viewxwxj.json.
	 */
	public void setReadCountToXwxj(final String userId, final String objectId) {

		new Thread() {
			@Override
			public void run() {
				super.run();
				Message mess = handler.obtainMessage();
				MD5 md5 = new MD5();
				Map<String, String> params = new HashMap<String, String>();
				params.put("ApiKey", md5.getMD5ofStr(
						RequestJson.ApiKey + userId+objectId).toLowerCase());
				params.put("Param1", userId);
				params.put("Param2", objectId);
				String method = "viewxwxj.json";
				try {
					String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2+method, params,
							RequestJson.HttpMethod.POST);
					jsonStr = jsonStr == null ? jsonStr : jsonStr.trim();
					JSONObject jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					String Msg = jsonObject.getJSONObject("head").getString("msg");
					if (status == 0) {
						mess.what = 1;
						mess.obj = Msg;
					} else {
						mess.what = 2;
						mess.obj = Msg;
					}
				} catch (Exception e) {
					mess.what = 3;
					mess.obj = "服务端返回空值";
				} finally {
					handler.sendMessage(mess);
				}
			};
		}.start();
	}
	
	/**
	 * Same flow with only the user id: the signature is the MD5 of ApiKey plus userId, and the
	 * endpoint is WEB_HOST2 plus set_xwxjread.json.
	 */
	public void setReadedToXwxj(final String userId) {

		new Thread() {
			@Override
			public void run() {
				super.run();
				Message mess = handler.obtainMessage();
				MD5 md5 = new MD5();
				Map<String, String> params = new HashMap<String, String>();
				params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId).toLowerCase());
				params.put("Param1", userId);
				String method = "set_xwxjread.json";
				try {
					String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2+method, params,
							RequestJson.HttpMethod.POST);
					jsonStr = jsonStr == null ? jsonStr : jsonStr.trim();
					JSONObject jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					String Msg = jsonObject.getJSONObject("head").getString("msg");
					if (status == 0) {
						mess.what = 1;
						mess.obj = Msg;
					} else {
						mess.what = 2;
						mess.obj = Msg;
					}
				} catch (Exception e) {
					mess.what = 3;
					mess.obj = "服务端返回空值";
				} finally {
					handler.sendMessage(mess);
				}
			};
		}.start();
	}

	/**
	 * Three parameters, signed in the order userId, objectType, objectId to match Param1 through
	 * Param3, posted to WEB_HOST2 plus set_read.json.
	 */
	public void setReadedByType(final String userId, final String objectType, final String objectId) {

		new Thread() {
			@Override
			public void run() {
				super.run();
				Message mess = handler.obtainMessage();
				MD5 md5 = new MD5();
				Map<String, String> params = new HashMap<String, String>();
				params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId+objectType+objectId).toLowerCase());
				params.put("Param1", userId);
				params.put("Param2", objectType);
				params.put("Param3", objectId);
				String method = "set_read.json";
				try {
					String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2+method, params,
							RequestJson.HttpMethod.POST);
					jsonStr = jsonStr == null ? jsonStr : jsonStr.trim();
					JSONObject jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					String Msg = jsonObject.getJSONObject("head").getString("msg");
					if (status == 0) {
						mess.what = 1;
						mess.obj = Msg;
					} else {
						mess.what = 2;
						mess.obj = Msg;
					}
				} catch (Exception e) {
					mess.what = 3;
					mess.obj = "服务端返回空值";
				} finally {
					handler.sendMessage(mess);
				}
			};
		}.start();
	}
	
	// type为0时取屏幕宽度的一半，否则取四分之三
	public static int getWidthAndHeight(Context ctx,int type){
		DisplayMetrics display =ctx.getResources().getDisplayMetrics();
		int width = display.widthPixels;
		// Integer division runs before the multiply, so the remainder is dropped first. For
		// example, 1080 gives 270*3 = 810, and 1082 also gives 810, while type 0 with 1080 gives
		// 540. Any type other than 0, negatives included, takes the three-quarter branch.
		if(type == 0){
			width = width/2;
		}else{
			width = width/4*3;
		}
		return width;
	}
}
