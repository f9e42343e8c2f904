/*
 * Shows the details of one person entry that arrives as the "item" extra, loads its full record
 * from the server and lets the user open the avatar, text a phone number or write an email.
 * onCreate binds the views, shows a loading dialog and starts MainThread, which posts a signed
 * request and hands the result to myHandler on the main thread as message 1 (a parsed bean) or 2
 * (any failure). myHandler replaces item with the fetched bean, fills every view, marks the entry
 * as read and hides the contact rows unless the user follows it. MyThread and handler form a
 * second request-and-reply pair: they post a follow request and, on success, raise the shown
 * follow count, reveal the contacts and save the new count.
 */
package com.mivatia.jljy.activity.me.focus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.ImageShowActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.DontTouchBeautyBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeFocusBeautyDetailsActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Loading dialog opened in onCreate and closed by either myHandler outcome or by onDestroy.
	 */
	private Dialog mDialog = null;

	private Context context;

	private Button nav_left;

	private ImageView avatar, phone_img, mail_img;
	private TextView title, tv_header, sub_title, button_focus_nums,
			button_focus_nums_bottom;

	private TextView postion, job, desc, aqxy_desc, zoyq_desc;

	private TextView status, phone, qq, weixin, mail;

	// 联系方式区域
	private View phone_view, qq_view, weixin_view, email_view;

	/**
	 * Starts as the bean passed in the intent and is replaced by the fully loaded bean once
	 * message 1 arrives, so later clicks and the follow handler read the fetched fields.
	 */
	private DontTouchBeautyBean item;

	/**
	 * Logged-in user's id, read once in onCreate and sent as Param1 in every request.
	 */
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.me_focus_beauty_details);
		context = this;
		userId = SystemTool.getParam(context).getUserid();
		ExitApplication.getInstance().addActivity(this);
		// Must run before MainThread starts, because the request uses this bean's fc_id.
		item = (DontTouchBeautyBean) this.getIntent().getExtras().get("item");

		nav_left = (Button) this.findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		initViews();
		// The dialog stays up until myHandler gets message 1 or 2; MainThread sends exactly one of
		// them from its finally block.
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		MainThread mt = new MainThread(item.getFc_id());
		mt.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here by finishing and returning true, so super.onKeyDown never
		// sees it.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Dismissing before the activity goes away keeps the dialog window from outliving its
		// activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			// Opens the full-size avatar, whose URL is RequestJson.HOST joined with the avatar
			// path from the bean.
			if (item != null)
				ImageShowActivity.create(context, RequestJson.HOST
						+ item.getAvatar());
			break;
		case R.id.phone_img:
			sendSMS(item.getTelephone());
			break;
		case R.id.mail_img:
			sendMail(item.getEmail());
			break;
		case R.id.nav_left:
			finish();
			break;
		}
	}

	private void initViews() {

		tv_header = (TextView) this.findViewById(R.id.tv_header);
		avatar = (ImageView) this.findViewById(R.id.avatar);
		avatar.setVisibility(View.VISIBLE);
		phone_img = (ImageView) this.findViewById(R.id.phone_img);
		mail_img = (ImageView) this.findViewById(R.id.mail_img);
		avatar.setOnClickListener(this);
		phone_img.setOnClickListener(this);
		mail_img.setOnClickListener(this);

		title = (TextView) this.findViewById(R.id.title);
		sub_title = (TextView) this.findViewById(R.id.sub_title);

		button_focus_nums = (TextView) this
				.findViewById(R.id.button_focus_nums);

		postion = (TextView) this.findViewById(R.id.postion);
		job = (TextView) this.findViewById(R.id.job);
		desc = (TextView) this.findViewById(R.id.desc);
		aqxy_desc = (TextView) this.findViewById(R.id.wdsl_desc);

		zoyq_desc = (TextView) this.findViewById(R.id.zoyq_desc);

		status = (TextView) this.findViewById(R.id.status);
		phone = (TextView) this.findViewById(R.id.phone);
		qq = (TextView) this.findViewById(R.id.qq);
		weixin = (TextView) this.findViewById(R.id.weixin);
		mail = (TextView) this.findViewById(R.id.mail);

		button_focus_nums_bottom = (TextView) this
				.findViewById(R.id.button_focus_nums_bottom);

		phone_view = this.findViewById(R.id.phone_view);
		qq_view = this.findViewById(R.id.qq_view);
		weixin_view = this.findViewById(R.id.weixin_view);
		email_view = this.findViewById(R.id.email_view);

		tv_header.setText("佳人详情");
	}

	private void sendMail(String emailReciver) {
		// 调用系统发邮件
		Log.i("emailReciver", emailReciver);
		// ACTION_SENDTO with a mailto URI targets mail apps; subject and body are left empty for
		// the user.
		Intent data = new Intent(Intent.ACTION_SENDTO);
		data.setData(Uri.parse("mailto:" + emailReciver));
		data.putExtra(Intent.EXTRA_SUBJECT, "");
		data.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(data);
	}

	private void sendSMS(String phone) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("address", phone);
		sendIntent.putExtra("sms_body", "");
		sendIntent.setType("vnd.android-dir/mms-sms");
		// Starts the messaging screen with the number in the "address" extra and an empty body,
		// under request code 1002.
		startActivityForResult(sendIntent, 1002);
	}

	// 设置显示
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mDialog.dismiss();
				item = (DontTouchBeautyBean) msg.obj;
				ImageTools.showAvatarImage(avatar, item.getAvatar());
				title.setText(item.getUsername());
				// Joins sex, height, xieli and job with single spaces, for example "F 165 X Y" for
				// values F, 165, X and Y.
				sub_title.setText(item.getSex() + " " + item.getHeight() + " "
						+ item.getXieli() + " " + item.getJob());
				button_focus_nums.setText(item.getFollow_num());

				postion.setText(item.getPosition());
				job.setText(item.getCorpname());
				desc.setText(item.getDesc());

				aqxy_desc.setText(item.getAqxy_desc());
				zoyq_desc.setText(item.getZoyq_desc());

				status.setText(item.getStatus_name());
				phone.setText(item.getTelephone());
				qq.setText(item.getQq());
				weixin.setText(item.getWeixin());
				mail.setText(item.getEmail());

				// Records this entry as read for the current user under type "5".
				SystemTool systemTool = new SystemTool(context);
				systemTool.setReadedByType(userId, "5",
						item.getFc_id());

				button_focus_nums_bottom.setText(item.getFollow_num());

				// is_follow of 0 hides all four contact rows; any other number leaves them as the
				// layout shows them.
				if (Integer.parseInt(item.getIs_follow()) == 0) {
					// 未关注时隐藏联系方式
					phone_view.setVisibility(View.GONE);
					qq_view.setVisibility(View.GONE);
					weixin_view.setVisibility(View.GONE);
					email_view.setVisibility(View.GONE);
				}
				break;
			case 2:
				mDialog.dismiss();
				ToastUtil.showToast(context, "加载出错");
				break;
			}
		}

	};

	/**
	 * Background loader for one entry's details; its result always goes to myHandler.
	 */
	private class MainThread extends Thread {
		private String fid = "";

		public MainThread(String fid) {
			this.fid = fid;
		}

		@Override
		public void run() {
			super.run();
			Message mess = myHandler.obtainMessage();

			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// ApiKey is the lowercase MD5 of RequestJson.ApiKey, userId and fid joined with no
			// separator: for userId "12" and fid "7" the hashed string ends in "127".
			params.put(
					"ApiKey",
					md5.getMD5ofStr(
							RequestJson.ApiKey + userId + fid).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", fid);
			Log.i("params", "" + params);
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST
						+ "hcfldetail.json", params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					JSONObject jsonObject = new JSONObject(jsonStr);
					JSONObject jsonObjectHead = jsonObject
							.getJSONObject("head");
					Integer status = jsonObjectHead.getInt("status");
					// A head status of 0 means success; any other status, a null body or any
					// exception becomes message 2.
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						DontTouchBeautyBean obj = wob
								.wrapDataDontTouchBeautyDetail(jsonStr);
						mess.what = 1;
						mess.obj = obj;
					} else {
						mess.what = 2;
					}
				} else {
					mess.what = 2;
				}
			} catch (Exception e) {
				mess.what = 2;
				e.printStackTrace();
			} finally {
				// Sending from finally guarantees the UI thread hears back on every path, which is
				// what closes the loading dialog.
				myHandler.sendMessage(mess);
			}
		}
	}

	/**
	 * Background follow request whose outcome goes to handler, with the server's msg text or a
	 * fixed error text in obj.
	 */
	private class MyThread extends Thread {

		private String userId;
		private DontTouchBeautyBean bean;
		private String objecttype;

		public MyThread(String userId, DontTouchBeautyBean bean,
				String objecttype) {
			this.userId = userId;
			this.bean = bean;
			this.objecttype = objecttype;
		}

		public void run() {
			Message mess = handler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// Signature covers RequestJson.ApiKey, userId, the bean's fc_id and objecttype in that
			// order, matching Param1 to Param3.
			params.put("ApiKey", md5.getMD5ofStr(
					RequestJson.ApiKey + userId + bean.getFc_id() + objecttype)
					.toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", bean.getFc_id()); // 关注
			params.put("Param3", objecttype);
			String method = "follow_fcwl.json";
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST
						+ method, params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					JSONObject jsonObject = new JSONObject(jsonStr);
					JSONObject jsonObjectHead = jsonObject
							.getJSONObject("head");
					Integer status = jsonObjectHead.getInt("status");
					// Read before the status check so both outcomes carry the server's message.
					String Msg = jsonObjectHead.getString("msg");
					if (status == 0) {
						mess.what = 1;
						mess.obj = Msg;
					} else {
						mess.what = 2;
						mess.obj = Msg;
					}
				} else {
					mess.what = 2;
					mess.obj = "服务端返回空值";
				}

			} catch (Exception e) {
				mess.what = 2;
				mess.obj = "服务端返回空值";
			} finally {
				handler.sendMessage(mess);
			}
			super.run();
		}
	}

	/**
	 * Acts only on message 1; failure messages fall into default and change nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.showToast(context, "关注成功");
				// New count is the current follow_num plus one, for example "41" becomes "42",
				// shown in both count views.
				String ups = String.valueOf(Integer.parseInt(item
						.getFollow_num()) + 1);
				button_focus_nums.setText(ups);
				button_focus_nums_bottom.setText(ups);
				phone_view.setVisibility(View.VISIBLE);
				qq_view.setVisibility(View.VISIBLE);
				weixin_view.setVisibility(View.VISIBLE);
				email_view.setVisibility(View.VISIBLE);

				// 保存关注的数目
				SystemTool.saveUpCount(context, "beauty_up", item.getFc_id(),
						ups);
				break;
			default:
				break;
			}
		}
	};
}
