/*
 * Shows the detail screen for one DontTouchBeautyBean. onCreate takes the bean from the intent
 * extra "item", shows a loading dialog and starts MainThread, which posts an MD5-signed request to
 * hcfldetail.json and hands the parsed bean to myHandler on the main thread. myHandler swaps in
 * the fetched bean, fills the views, marks it read and hides the contact rows while is_follow is
 * 0. The bottom counter opens a popup whose entries run MyThread against follow_fcwl.json, and
 * handler then raises the count, reveals the contact rows and saves the new count.
 */
package com.mivatia.jljy.activity.service.donttouch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.ImageShowActivity;
import com.mivatia.jljy.activity.tool.DensityUtil;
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

public class ServiceDontTouchBeautyDetailsActivity extends Activity implements OnClickListener{
	
	private ImageView avatar,phone_img,mail_img;
	private TextView title,sub_title,button_focus_nums,button_focus_nums_bottom;
	private TextView postion,job,desc,aqxy_desc,zoyq_desc,status,phone,qq,weixin,mail;
	private View phone_view,qq_view,weixin_view,email_view;
	/**
	 * Created in onCreate before the fetch starts, dismissed by myHandler on success or failure
	 * and again in onDestroy if the activity closes first.
	 */
	private Dialog mDialog = null;
	private Context context;
	/**
	 * Starts as the intent's bean, whose fc id is all the fetch needs. myHandler replaces it on
	 * success, so clicks, the popup and handler read whichever bean is current.
	 */
	private DontTouchBeautyBean item;
	private String userId;
	private Button nav_left;
	private TextView tv_header;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_focus_beauty_details);
		context = ServiceDontTouchBeautyDetailsActivity.this;
		// Read once and reused by both threads as Param1 and as part of each signature.
		userId = SystemTool.getParam(context).getUserid();
		// Registered here so the finishActivity call in onDestroy has a matching entry.
		ExitApplication.getInstance().addActivity(this);
		item = (DontTouchBeautyBean) this.getIntent().getExtras().get("item");
		nav_left = (Button) this.findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		initViews();
		// The dialog exists before the thread starts, so every message myHandler receives finds a
		// dialog to dismiss.
		mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
		new MainThread(item.getFc_id()).start();
	}
	@Override
    public void onBackPressed() {
       super.onBackPressed();

    }  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back finishes the activity at once and reports the key as handled; every other key falls
		// through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	@Override
	protected void onDestroy() {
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
			// The avatar path from the bean is joined to RequestJson.HOST to form the full image
			// address for the viewer.
			if(item!=null)
			ImageShowActivity.create(context, new StringBuilder(
					RequestJson.HOST).append(item.getAvatar()).toString());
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
		tv_header=(TextView)findViewById(R.id.tv_header);
		avatar = (ImageView) findViewById(R.id.avatar);
		avatar.setVisibility(View.VISIBLE);
		phone_img=(ImageView)findViewById(R.id.phone_img);
		mail_img=(ImageView)findViewById(R.id.mail_img);
		avatar.setOnClickListener(this);
		phone_img.setOnClickListener(this);
		mail_img.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		sub_title = (TextView) findViewById(R.id.sub_title);
		button_focus_nums = (TextView) findViewById(R.id.button_focus_nums);
		postion = (TextView) findViewById(R.id.postion);
		job = (TextView) findViewById(R.id.job);
		desc = (TextView) findViewById(R.id.desc);
		aqxy_desc = (TextView) findViewById(R.id.wdsl_desc);
		zoyq_desc = (TextView) findViewById(R.id.zoyq_desc);
		status = (TextView) findViewById(R.id.status);
		phone = (TextView) findViewById(R.id.phone);
		qq = (TextView) findViewById(R.id.qq);
		weixin = (TextView) findViewById(R.id.weixin);
		mail = (TextView) findViewById(R.id.mail);
		button_focus_nums_bottom = (TextView) findViewById(R.id.button_focus_nums_bottom);
		phone_view = findViewById(R.id.phone_view);
		qq_view = findViewById(R.id.qq_view);
		weixin_view = findViewById(R.id.weixin_view);
		email_view = findViewById(R.id.email_view);

		tv_header.setText("佳人详情");
		// A popup opens only when the current bean's is_follow is "0"; any other value just shows
		// a toast.
		button_focus_nums_bottom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (item.getIs_follow().equals("0")) {
					int[] mLocation = new int[2];
					view.getLocationOnScreen(mLocation);
					final Rect mRect = new Rect();
					mRect.set(mLocation[0], mLocation[1],
							mLocation[0] + view.getWidth(), mLocation[1]
									+ view.getHeight());
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View prView = inflater.inflate(
							R.layout.service_beauty_popwindow, null);
					// The size is 240 by 30 dp converted to pixels, and the popup takes focus.
					final PopupWindow mPw = new PopupWindow(prView, DensityUtil
							.dip2px(context, 240), DensityUtil.dip2px(context,
							30), true);
					// Giving the popup a transparent background lets outside touches dismiss it
					// along with setOutsideTouchable.
					mPw.setBackgroundDrawable(new ColorDrawable(0));
					mPw.setOutsideTouchable(true);
					mPw.setAnimationStyle(R.style.PopupAnimation);
					// show the popup to the left of the button, vertically centred on it
					mPw.showAtLocation(view, Gravity.NO_GRAVITY,
							mLocation[0] - mPw.getWidth() - 10, mLocation[1]
									- (mPw.getHeight() - view.getHeight()) / 2);
					mPw.update();
					View like = prView.findViewById(R.id.popu_like);
					View heart = prView.findViewById(R.id.popu_heart);
					View comment = prView.findViewById(R.id.popu_comment);
					// Each of the three entries closes the popup and starts a follow request with
					// objecttype "0" for the current bean.
					like.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mPw.dismiss();
							new MyThread(userId, item,"0").start();
						}
					});
					heart.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mPw.dismiss();
							new MyThread(userId, item,"0").start();
						}
					});
					comment.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mPw.dismiss();
							new MyThread(userId, item,"0").start();
						}
					});
				} else {
					ToastUtil.showToast(context, "您已经关注过了");
				}
			}
		});
	}
	private void sendMail(String emailReciver) {
		
	    Log.i("emailReciver", emailReciver);
	    // ACTION_SENDTO with a mailto URI targets mail apps. The subject and body are blank so the
	    // user writes them.
	    Intent data=new Intent(Intent.ACTION_SENDTO);
	    data.setData(Uri.parse("mailto:"+emailReciver));
	    data.putExtra(Intent.EXTRA_SUBJECT, "");
	    data.putExtra(Intent.EXTRA_TEXT, "");
	    startActivity(data);
	}
	private void sendSMS(String phone){
		 // The recipient goes in the "address" extra and the body starts empty. The result comes
		 // back under request code 1002.
		 Uri smsToUri = Uri.parse("smsto:");  
		 Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);  
		 sendIntent.putExtra("address", phone); 
		 sendIntent.putExtra("sms_body", "");  
		 sendIntent.setType("vnd.android-dir/mms-sms");  
		 startActivityForResult(sendIntent,1002);
	}
	private class MainThread extends Thread {
		private String fid = "";

		public MainThread(String fid) {
			this.fid = fid;
		}

		public void run() {
			super.run();
			// The message is taken up front so the finally block always sends one: what 1 with the
			// parsed bean, or what 2 for a null body, a non-zero head status or any exception.
			Message mess = myHandler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// request signature: md5 of the api key followed by the parameters
			params.put(
					"ApiKey",
					md5.getMD5ofStr(
							new StringBuilder(RequestJson.ApiKey).append(
									userId).append(fid).toString()).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", fid);
			Log.i("params", "" + params);
			Integer status = -1;
			String jsonStr = null;
			try {
				jsonStr = RequestJson.getJson(new StringBuilder(
						RequestJson.WEB_HOST).append("hcfldetail.json")
						.toString(), params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					JSONObject jsonObject = new JSONObject(jsonStr);
					// The head object's status decides the outcome, and 0 means success.
					status = jsonObject.getJSONObject("head").getInt("status");
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						// The whole response body, not only the head, is parsed into the returned
						// bean.
						DontTouchBeautyBean obj=wob.wrapDataDontTouchBeautyDetail(jsonStr);
						mess.what = 1;
						mess.obj = obj;
					} else {
						mess.what = 2;
					}
				} else {
					mess.what = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mess.what = 2;
			} finally {
				myHandler.sendMessage(mess);
			}
		}
	}
	private class MyThread extends Thread {
		private String userId;
		private DontTouchBeautyBean bean;
		private String objecttype;

		public MyThread(String userId, DontTouchBeautyBean bean,String objecttype) {
			this.userId = userId;
			this.bean = bean;
			this.objecttype = objecttype;
		}
		@Override
		public void run() {
			Message mess = handler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// This signature also appends objecttype, matching the three parameters sent.
			params.put(
					"ApiKey",
					md5.getMD5ofStr(
							new StringBuilder(RequestJson.ApiKey)
									.append(userId).append(bean.getFc_id())
									.append(objecttype).toString()).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", bean.getFc_id());
			params.put("Param3", objecttype);
			String method = "follow_fcwl.json";
			Integer status = -1;
			String jsonStr = null;
			String Msg;
			try {
				jsonStr = RequestJson.getJson(new StringBuilder(
						RequestJson.WEB_HOST).append(method).toString(), params,
						RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					JSONObject jsonObject = new JSONObject(jsonStr);
					status = jsonObject.getJSONObject("head").getInt("status");
					// msg is read before the status check so both outcomes carry the server's
					// text. A head without msg throws and lands in the catch branch.
					Msg = jsonObject.getJSONObject("head").getString("msg");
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
				// A parsing or network exception gives the same fallback text as a null body.
				mess.what = 2;
				mess.obj = "服务端返回空值";
			} finally {
				handler.sendMessage(mess);
			}
			super.run();
		}
	}
	
	/**
	 * Created on the main thread, so its toasts and view updates run there even though MyThread
	 * posts from a worker. Only what 1 is handled here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.showToast(context, "关注成功");
				// The new count comes from the bean's stored follow_num, not from the displayed
				// text. For example, "15" becomes "16" and goes to both counters.
				String ups=new StringBuilder(Integer.parseInt(item.getFollow_num())+1+"").toString();
				button_focus_nums.setText(ups);
				button_focus_nums_bottom.setText(ups);
				phone_view.setVisibility(View.VISIBLE);
				qq_view.setVisibility(View.VISIBLE);
				weixin_view.setVisibility(View.VISIBLE);
				email_view.setVisibility(View.VISIBLE);
				// The new count is stored under "beauty_up", keyed by the bean's fc id.
				SystemTool.saveUpCount(context, "beauty_up", item.getFc_id(),ups);
				break;
			}
		}
	};
	
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The dialog is dismissed first in both branches so a failed load does not leave
				// it on screen.
				mDialog.dismiss();
				// From here on, clicks, the follow popup and handler all read the fetched bean
				// instead of the one from the intent.
				item = (DontTouchBeautyBean) msg.obj;
				ImageTools.showAvatarImage(avatar, item.getAvatar());
				title.setText(item.getUsername());
				sub_title.setText(item.getSex() + " " + item.getHeight() + " "
						+ item.getXieli() + " " + item.getJob());
				button_focus_nums.setText(item.getFollow_num());
				postion.setText(item.getJob());
				job.setText(item.getCorpname());
				desc.setText(item.getDesc());
				aqxy_desc.setText(item.getAqxy_desc());
				zoyq_desc.setText(item.getZoyq_desc());
				status.setText(item.getStatus_name());
				phone.setText(item.getTelephone());
				qq.setText(item.getQq());
				weixin.setText(item.getWeixin());
				mail.setText(item.getEmail());
				SystemTool stool=new SystemTool(context);
				// The bean is marked read for this user under type "5".
				stool.setReadedByType(userId, "5", item.getFc_id());
				button_focus_nums_bottom.setText(item.getFollow_num());
				// The phone, QQ, WeChat and email rows stay hidden until the user follows, and
				// handler shows them after a follow succeeds.
				if(Integer.parseInt(item.getIs_follow())==0){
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
	
	
}
