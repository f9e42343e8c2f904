/*
 * Sets a new password for the user named by the userid and username extras of the starting Intent.
 * onClick requires two equal non-empty entries, then a worker thread posts the userid and the new
 * password, signed with MD5, to loginResetPwd.json; handler on the main thread opens LoginActivity
 * on success or shows a failure toast. The worker reads the userid and entry fields that the main
 * thread set before starting it.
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
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {

	private TextView tv_header, tv_username;
	private Button button_reset;
	private Context context;
	private String userid, username;
	private EditText input_reset_pwd1, input_reset_pwd2;
	private JSONObject jsonObject;
	private String input_reset_pwd1_str, input_reset_pwd2_str;
	private Dialog mDialog = null;
	private static final int SUCCESS = 0x01;
	private static final int FAILED = 0x02;
	private static final int FAILED_NO_DATA = 0x03;
	private static final int JSON_DATA_ERR = 0x04;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		// The starting Intent must carry extras with userid and username; with no extras getExtras
		// returns null and the next line throws.
		Bundle bundle = getIntent().getExtras();
		userid = bundle.getString("userid");
		username = bundle.getString("username");
		initViews();
		button_reset.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean re = false;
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
		tv_username = (TextView) findViewById(R.id.tv_username);
		// Shows the username taken from the extras, set here because onCreate reads the extras
		// before calling initViews.
		tv_username.setText(username);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("重设密码");
		input_reset_pwd1 = (EditText) findViewById(R.id.input_reset_pwd1);
		input_reset_pwd2 = (EditText) findViewById(R.id.input_reset_pwd2);
		button_reset = (Button) findViewById(R.id.button_reset);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_reset:
			input_reset_pwd1_str = input_reset_pwd1.getText().toString();
			input_reset_pwd2_str = input_reset_pwd2.getText().toString();
			// Checks run in order: first entry empty, second entry empty, then mismatch, each
			// stopping at the first failure; for "abc" and "abd" only the mismatch toast appears.
			if ("".equals(input_reset_pwd1_str)) {
				ToastUtil.showToast(context, "请填写登录密码");
			} else if ("".equals(input_reset_pwd2_str)) {
				ToastUtil.showToast(context, "请填写确认登录密码");
			} else if (!input_reset_pwd1_str.equals(input_reset_pwd2_str)) {
				ToastUtil.showToast(context, "两次填写密码不一致");
			} else {
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				new Thread(runnable).start();
			}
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
			// Only the first entry is sent, which equals the second after the checks. The
			// signature hashes RequestJson.ApiKey + userid + new password, lowercased; for userid
			// "7" and password "pw" the hashed text is RequestJson.ApiKey + "7pw".
			params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey + userid+ input_reset_pwd1_str).toLowerCase());
			params.put("Param1", userid);
			params.put("Param2", input_reset_pwd1_str);
			Log.i("params", params.keySet() + "'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + "loginResetPwd.json", params,RequestJson.HttpMethod.POST);
				// A null response gives FAILED_NO_DATA; a non-zero head.status or an exception
				// gives JSON_DATA_ERR; every failure code shows the same toast.
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					if (status == 0) {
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
				mDialog.dismiss();
				// Success returns to LoginActivity with the bottom slide animation; this screen is
				// not finished here.
				Intent loginIntent = new Intent(context, LoginActivity.class);
				loginIntent.putExtra("index", 0);
				context.startActivity(loginIntent);
				overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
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
