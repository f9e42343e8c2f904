/*
 * Shows a single phone-number field and hands the entered number back to the activity that opened
 * it, then closes. A tap on the change button with a non-empty field puts the trimmed text in the
 * "result" extra, sets result code 1001 and finishes. The activity registers itself with
 * ExitApplication on create and removes itself on destroy. It also holds a background Runnable
 * that posts to loginResetPwd.json and reports the outcome to a Handler through the four integer
 * message codes.
 */
package com.mivatia.jljy.activity.service.life;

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
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServiceLifeExpressChangePhoneActivity extends Activity implements
		View.OnClickListener {

	private final static int SUCCESS = 1;

	private final static int FAILED = 2;

	private final static int FAILED_NO_DATA = 3;

	private final static int JSON_DATA_ERR = 4;

	// 上下文内容
	private Context context;
	// 头布局元素
	private Button nav_left;// 顶部左转按钮
	private TextView tv_header; // 头标题

	private Dialog mDialog = null;

	private EditText phone_change;
	private Button button_change;
	// 电话号码
	private String phone_change_str;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_life_express_change_phone);
		context = this;
		// Paired with finishActivity in onDestroy, so ExitApplication tracks this screen only
		// while it is alive.
		ExitApplication.getInstance().addActivity(this);
		initViews();
		button_change.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed here: the activity finishes and true is returned without
		// calling the superclass, so no result is set and the caller sees a cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(this);
	}

	private void initViews() {
		/* 加载顶部导航栏 */
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("修改手机号码");
		phone_change = (EditText) findViewById(R.id.phone_change);
		button_change = (Button) findViewById(R.id.button_change);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_change:
			phone_change_str = phone_change.getText().toString();
			// The emptiness check uses the untrimmed text, so input of only spaces passes and
			// returns the trimmed value "" to the caller.
			if (!"".equals(phone_change_str)) {
				String result = phone_change.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("result", result); // 将手机号码回传回去
				// A caller started for result receives code 1001 and reads the number from the
				// "result" extra.
				setResult(1001, intent);
				finish();

			} else {
				ToastUtil.showToast(context, "请输入手机号码");
			}
			break;
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;
		default:
			break;
		}
	}

	private JSONObject jsonObject;

	/**
	 * Posts an empty parameter map. Status 0 in the "head" object sends SUCCESS, any other status
	 * or any exception sends JSON_DATA_ERR, and a null response sends FAILED_NO_DATA.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			MD5 md5 = new MD5();

			Map<String, String> params = new HashMap<String, String>();

			Log.i("params", params + "'");

			try {
				String url = RequestJson.WEB_HOST + "loginResetPwd.json";
				String backResult = RequestJson.getJson(url, params,
						RequestJson.HttpMethod.POST);
				if (backResult != null) {
					backResult = backResult.trim();
					jsonObject = new JSONObject(backResult);
					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");
					// 正常返回
					if (status == 0) {
						handler.sendEmptyMessage(SUCCESS);
					} else { // 返回状态异常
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
			case SUCCESS: // 请求成功
				mDialog.dismiss();
				break;
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
			case FAILED:
				mDialog.dismiss();
				break;
			}
		}
	};

}
