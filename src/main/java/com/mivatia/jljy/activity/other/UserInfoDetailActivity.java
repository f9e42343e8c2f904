/*
 * Loads one user's profile by id on a background thread and fills the profile screen on the main
 * thread. onCreate shows a loading dialog and starts the runnable. The runnable sends the handler
 * either a SUCCESS message carrying a UserBean or a FAILED message. The handler dismisses the
 * dialog and then fills the text views or shows a toast. mDialog also acts as a "screen still
 * open" flag: onDestroy clears it, so a reply that arrives late is ignored.
 */
package com.mivatia.jljy.activity.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户资料界面（extra userId）
 */
public class UserInfoDetailActivity extends Activity {

	private static final int SUCCESS = 1;
	private static final int FAILED = 2;

	private Context context;
	private Dialog mDialog;
	private String userId;

	/**
	 * Launch helper; the id travels in the "userId" extra that onCreate reads back.
	 */
	public static void create(Context context, String userId) {
		Intent intent = new Intent(context, UserInfoDetailActivity.class);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_detail);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		userId = getIntent().getStringExtra("userId");

		((TextView) findViewById(R.id.tv_header)).setText("个人资料");
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog must exist before the thread starts, because the handler returns early when
		// mDialog is null.
		mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
		new Thread(runnable).start();
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(this);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// The request signature is the lowercase MD5 of RequestJson.ApiKey followed by the
			// user id, the same id that is sent as Param1.
			params.put("ApiKey", new MD5().getMD5ofStr(RequestJson.ApiKey + userId).toLowerCase());
			params.put("Param1", userId);
			// The message starts as FAILED and becomes SUCCESS only when the reply parses and
			// head.status is 0. A null reply, any other status or any exception all end in exactly
			// one FAILED message.
			Message msg = handler.obtainMessage(FAILED);
			try {
				String json = RequestJson.getJson(RequestJson.WEB_HOST + "userinfo.json", params,
						RequestJson.HttpMethod.POST);
				if (json != null && new JSONObject(json).getJSONObject("head").getInt("status") == 0) {
					msg.what = SUCCESS;
					// The object built here is cast to UserBean in the handler.
					msg.obj = new WrapObjectBean().wrapData(json);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy sets mDialog to null, so a reply that arrives after the screen has closed
			// is dropped instead of touching its views.
			if (mDialog == null) {
				return;
			}
			mDialog.dismiss();
			if (msg.what == SUCCESS) {
				UserBean user = (UserBean) msg.obj;
				// The avatar value is appended to RequestJson.HOST to form the image address.
				ImageLoader.getInstance().displayImage(RequestJson.HOST + user.getAvatar(),
						(ImageView) findViewById(R.id.user_avatar));
				((TextView) findViewById(R.id.user_name)).setText(user.getUsername());
				((TextView) findViewById(R.id.user_sex)).setText("性别：" + user.getSex());
				((TextView) findViewById(R.id.user_corp)).setText("单位：" + user.getCorpname());
				((TextView) findViewById(R.id.user_job)).setText("职务：" + user.getPosition() + " " + user.getJob());
				((TextView) findViewById(R.id.user_phone)).setText("电话：" + user.getTelephone());
				((TextView) findViewById(R.id.user_email)).setText("邮箱：" + user.getEmail());
				((TextView) findViewById(R.id.user_desc)).setText("简介：" + user.getDesc());
			} else {
				ToastUtil.showToast(context, "获取信息失败");
			}
		}
	};
}
