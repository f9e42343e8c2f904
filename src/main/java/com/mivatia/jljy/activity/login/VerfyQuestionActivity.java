/*
 * Checks a user's answer to a verification question with the server. When the reply's head status
 * is 0, it opens ResetPasswordActivity with the userid and username taken from the launching
 * intent's extras. A button click validates the answer, shows a loading dialog and starts a worker
 * thread. The runnable makes the blocking POST and reports back only by posting a message code.
 * The handler receives that code on the UI thread, dismisses the dialog, and either navigates or
 * shows a failure toast.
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

/**
 * 验证问题界面
 *
 *
 */
public class VerfyQuestionActivity extends Activity implements View.OnClickListener {

	private EditText input_verfy_name;

	private TextView tv_header;
	private Button button_verfy;

	private Context context;

	/**
	 * Message codes the worker thread posts to the handler; every code other than SUCCESS ends in
	 * the same dialog dismissal and failure toast.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	private String input_verfy_name_str;

	// Dialog
	private Dialog mDialog = null;

	private String username;
	private String userid;
	private JSONObject jsonObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verfy_question);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		// Get data
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras; getExtras() returns null otherwise and this line
		// throws.
		userid = bundle.getString("userid");
		username = bundle.getString("username");
		initViews();
		button_verfy.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 获取按下键时的键值
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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
		tv_header.setText("验证问题");
		input_verfy_name = (EditText) findViewById(R.id.input_verfy_name);
		button_verfy = (Button) findViewById(R.id.button_verfy);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_verfy:
			// 获取填写的验证问题
			input_verfy_name_str = input_verfy_name.getText().toString();
			// 判断验证问题是否为空
			if ("".equals(input_verfy_name_str)) {
				ToastUtil.showToast(context, "请填写验证问题");
			} else {
				// The dialog is shown before the thread starts, so mDialog is set by the time the
				// handler dismisses it for any outcome.
				mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading));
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
			// The signature is the lowercase hex MD5 of ApiKey + userid + answer concatenated; the
			// same userid and answer also travel as Param1 and Param2.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userid
					+ input_verfy_name_str).toLowerCase());
			params.put("Param1", userid);
			params.put("Param2", input_verfy_name_str);
			Log.i("params", params.keySet() + "'");
			try {
				String json = RequestJson.getJson(RequestJson.WEB_HOST
						+ "loginCheck.json", params, RequestJson.HttpMethod.POST);
				// A null body gives FAILED_NO_DATA; a non-zero status, a malformed body or a
				// missing head/status (a JSONException) all give JSON_DATA_ERR.
				if (json != null) {

					json = json.trim();
					jsonObject = new JSONObject(json);
					Integer husrid = jsonObject.getJSONObject("head").getInt(
							"status");
					if (husrid == 0) {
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

	/**
	 * Created as a field while the activity is built on the main thread, so it binds to the main
	 * looper and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				Intent intent = new Intent(context,
						ResetPasswordActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("username", username);
				context.startActivity(intent);
				break;
			case FAILED_NO_DATA:
			case FAILED:
			case JSON_DATA_ERR:
				mDialog.dismiss();
				ToastUtil.showToast(context, "获取信息失败");
				break;
			default:
				break;
			}
		};
	};
}
