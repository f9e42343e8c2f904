/*
 * Checks a user by name and phone: onClick validates both fields, a worker thread posts them with
 * an MD5 signature to login.json, and handler, on the main thread, either opens
 * VerfyQuestionActivity with the returned user's id and name or shows a failure toast. The worker
 * and handler share the _str inputs, the parsed userInfo and mDialog. The back key closes the
 * screen and the login link opens LoginActivity.
 */
package com.mivatia.jljy.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MatchActivity extends Activity implements View.OnClickListener {
	private TextView tv_header;
	private Button button_match;
	private Context context;
	private Button nav_left;
	private EditText input_match_name, input_match_phone;
	private TextView login;
	/**
	 * Assigned by the worker thread on success before SUCCESS is posted, then read by handler to
	 * pass userid and username on.
	 */
	private UserBean userInfo;
	private String input_match_name_str;
	private String input_match_phone_str;
	private JSONObject jsonObject;
	private Dialog mDialog = null;
	private static final int SUCCESS = 0x01;
	private static final int FAILED = 0x02;
	private static final int FAILED_NO_DATA = 0x03;
	private static final int JSON_DATA_ERR = 0x04;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matche);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		initViews();
		button_match.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean re = false;
		// Back finishes directly, with no confirmation, and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			re = true;
		} else {
			re = super.onKeyDown(keyCode, event);
		}
		return re;
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(this);
	}

	private void initViews() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("登录");
		input_match_name = (EditText)findViewById(R.id.input_match_name);
		input_match_phone = (EditText)findViewById(R.id.input_match_phone);
		login = (TextView)findViewById(R.id.login);
		button_match = (Button) findViewById(R.id.button_match);
		nav_left = (Button) findViewById(R.id.nav_left);
		// The navigation back button is hidden, so leaving goes through the login link, the back
		// key or a successful match.
		nav_left.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_match:
			input_match_name_str = input_match_name.getText().toString();
			input_match_phone_str = input_match_phone.getText().toString();
			// Both fields must be non-empty; either empty one gives the same toast and no request
			// is sent.
			if ("".equals(input_match_name_str)) {
				ToastUtil.showToast(context, "匹配信息不能为空");
			} else if ("".equals(input_match_phone_str)) {
				ToastUtil.showToast(context, "匹配信息不能为空");
			} else {
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				new Thread(runnable).start();
			}
			break;
		case R.id.login:
			Intent loginIntent = new Intent(context,LoginActivity.class);
			loginIntent.putExtra("index", 0);
			context.startActivity(loginIntent);
			overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
			break;
		default:
			break;
		}
	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// The signature is the lowercased MD5 of RequestJson.ApiKey + name + phone; for name
			// "Li" and phone "100" the hashed text is RequestJson.ApiKey + "Li100". Param1 carries
			// the name and Param2 the phone.
			params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey + input_match_name_str + input_match_phone_str).toLowerCase());
			params.put("Param1", input_match_name_str);
			params.put("Param2", input_match_phone_str);
			Log.i("params", params + "'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + "login.json", params, RequestJson.HttpMethod.POST);
				// A null response gives FAILED_NO_DATA; a non-zero head.status or any exception
				// gives JSON_DATA_ERR; every failure code ends in the same toast.
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						userInfo = wob.wrapData(jsonStr);
						handler.sendEmptyMessage(SUCCESS);
					} else {
						handler.sendEmptyMessage(JSON_DATA_ERR);
					}
				} else {
					handler.sendEmptyMessage(FAILED_NO_DATA);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(JSON_DATA_ERR);
			}
		}
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// The dialog shown in onClick is dismissed before the next screen opens; this
				// activity stays in the back stack.
				mDialog.dismiss();
				Intent questionActivity = new Intent(context, VerfyQuestionActivity.class);
				questionActivity.putExtra("userid", userInfo.getUserid());
				questionActivity.putExtra("username",userInfo.getUsername());
				context.startActivity(questionActivity);
				break;
			case FAILED:
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
				mDialog.dismiss();
				ToastUtil.showToast(context, "获取信息失败");
				break;
			default:
				break;
			}
		}
	};

}
