/*
 * Signs a user in: the screen collects an account and password, a background thread posts them
 * with an MD5 signature to userlogin.json, and a main-thread Handler turns the result into
 * navigation or an error dialog. Text watchers toggle the clear buttons and error highlights, and
 * onClick checks both fields before starting the request. onResume refills the fields from the
 * "config" preferences and starts the same request itself when the stored autologin flag is set.
 * On success the parsed user and the credentials are handed to SystemTool and the account goes
 * into the login history, which feeds the account dropdown the next time the activity is created.
 */
package com.mivatia.jljy.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.custom.iosdialog.widget.AlertDialog;
import com.mivatia.jljy.db.DataHelper;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private TextView tv_header;
	private Button button_login;
	private TextView tv_find_passwd;
	private AutoCompleteTextView input_account;
	private EditText input_password;
	private Button navLeft;
	private View include_nav;
	private JSONObject jsonObject;
	private Context context;
	private Dialog mDialog = null;
	private ImageView login_name_clear_btn, login_pwd_clear_btn;
	private View loginusername_error_bg, loginpassword_error_bg;
	private String input_account_str;// 登录名
	private String input_password_str;// 密码
	private boolean autologin;// 自动登录标识
	
	/**
	 * Result codes the worker thread sends to handler; FAILED, FAILED_NO_DATA and JSON_DATA_ERR
	 * all end in the same failure dialog.
	 */
	private static final int SUCCESS = 0x01;
	private static final int FAILED = 0x02;
	private static final int FAILED_NO_DATA = 0x03;
	private static final int JSON_DATA_ERR = 0x04;
	
	/**
	 * Past account names from DataHelper, used as the suggestions of the account field's dropdown.
	 */
	private List<String> list = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		context = this;
		// Paired with finishActivity in onDestroy, so ExitApplication tracks this activity only
		// while it exists.
		ExitApplication.getInstance().addActivity(this);
		include_nav = findViewById(R.id.include_nav);
		include_nav.setVisibility(View.GONE);
		navLeft = (Button) findViewById(R.id.nav_left);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("登录");
		// Loaded before the adapter below is built from it; rows that insertLoginHis adds later
		// reach the dropdown only when the activity is created again.
		list = DataHelper.getLoginHis(context);
		
		tv_find_passwd = (TextView) findViewById(R.id.find_passwd);
		tv_find_passwd.setOnClickListener(this);
		button_login = (Button) findViewById(R.id.button_login);
		button_login.setOnClickListener(this);
		navLeft.setOnClickListener(this);
		button_login = (Button) findViewById(R.id.button_login);
		button_login.setOnClickListener(this);
		input_account = (AutoCompleteTextView) findViewById(R.id.input_account);
		input_password = (EditText) findViewById(R.id.input_password);
		login_name_clear_btn = (ImageView) findViewById(R.id.login_name_clear_btn);
		login_pwd_clear_btn = (ImageView) findViewById(R.id.login_pwd_clear_btn);
		loginusername_error_bg = findViewById(R.id.loginusername_error_bg);
		loginpassword_error_bg = findViewById(R.id.loginpassword_error_bg);
		// Typing shows the clear button and hides the error highlight that onClick shows for an
		// empty account; emptying the field hides the clear button again.
		input_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					login_name_clear_btn.setVisibility(View.VISIBLE);
					loginusername_error_bg.setVisibility(View.GONE);
				} else {
					login_name_clear_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		login_name_clear_btn.setOnClickListener(this);
		login_pwd_clear_btn.setOnClickListener(this);
		input_account.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,list));
		// Same behaviour for the password field, with its own clear button and error highlight.
		input_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					login_pwd_clear_btn.setVisibility(View.VISIBLE);
					loginpassword_error_bg.setVisibility(View.GONE);
				} else {
					login_pwd_clear_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean exit = SystemTool.getExitInfo(context);// 从登录注册界面退出时不执行自动登录
		if (exit) {
			ExitApplication.getInstance().exit(context);
		} else {
			// Stored values go into both the views and the _str fields, because the request
			// runnable reads the fields, not the views; a missing key yields an empty string.
			SharedPreferences sharedPre = context.getSharedPreferences(
					"config", Context.MODE_PRIVATE);
			String username = sharedPre.getString("username", "");
			String password = sharedPre.getString("password", "");
			input_account.setText(username);
			input_password.setText(password);
			input_account_str = username;
			input_password_str = password;
			autologin = sharedPre.getBoolean("autologin", false);
			// Autologin skips the empty-field checks of onClick and sends whatever was stored; an
			// earlier dialog is dismissed first so it is not left showing when mDialog is
			// replaced.
			if (autologin) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				new Thread(runnable).start();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean re = false;
		// Back asks for confirmation instead of closing: confirming calls SystemTool.toHome,
		// cancelling does nothing, and returning true consumes the key so the default back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog(context).builder().setCancelable(true).setTitle("提示")
			.setMsg("退出登录")
			.setNegativeButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SystemTool.toHome(context);
				}
			}).setPositiveButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			re = true;
		} else {
			re = super.onKeyDown(keyCode, event);
		}
		return re;
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the window goes away so the loading dialog is not left attached to a
		// destroyed activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_name_clear_btn:
			input_account.setText("");
			break;
		case R.id.login_pwd_clear_btn:
			input_password.setText("");
			break;
		// The account is checked before the password, so only the first empty field gets a toast
		// and a red highlight; the request starts only when both are non-empty.
		case R.id.button_login:
			input_account_str = input_account.getText().toString();
			input_password_str = input_password.getText().toString();
			if ("".equals(input_account_str)) {
				ToastUtil.showToast(context, "请输入手机号");
				loginusername_error_bg.setVisibility(View.VISIBLE);
			} else if ("".equals(input_password_str)) {
				ToastUtil.showToast(context, "请输入密码");
				loginpassword_error_bg.setVisibility(View.VISIBLE);
			} else {
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				new Thread(runnable).start();
			}
			break;
		// Opens MatchActivity with index 0, sliding in from the bottom.
		case R.id.find_passwd: {
			Intent mainIntent = new Intent(context,MatchActivity.class);
			mainIntent.putExtra("index", 0);
			context.startActivity(mainIntent);
			overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
			break;
		}
		case R.id.nav_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread started from onClick or onResume and reports back only through
	 * handler, since views must be changed on the main thread. The ApiKey signature is the
	 * lowercased MD5 of RequestJson.ApiKey followed by account and password; for account "u1" and
	 * password "p2" the hashed text is RequestJson.ApiKey + "u1p2".
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey",
					md5.getMD5ofStr(
							RequestJson.ApiKey + input_account_str + input_password_str)
							.toLowerCase());
			params.put("Param1", input_account_str);
			params.put("Param2", input_password_str);
			Log.i("params", params.keySet()+"'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + "userlogin.json",params, RequestJson.HttpMethod.POST);
				// A null response maps to FAILED; a body whose head.status is not 0 maps to
				// FAILED_NO_DATA; a parse error or a missing head lands in the catch and also maps
				// to FAILED.
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						UserBean userInfo = wob.wrapData(jsonStr);
						// The user, the credentials and the history row are all written before
						// SUCCESS is sent, that is before TabHostActivity starts.
						SystemTool.saveParam(context, userInfo);
						//记录登录历史
						SystemTool.saveLoginInfo(context, input_account_str,input_password_str, true);
						DataHelper.insertLoginHis(context, input_account_str, input_password_str);
						handler.sendEmptyMessage(SUCCESS);
					} else {
						handler.sendEmptyMessage(FAILED_NO_DATA);
					}
				} else {
					handler.sendEmptyMessage(FAILED);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAILED);
			}
		}
	};
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; mDialog is set before each worker thread starts and is dismissed in every handled
	 * case.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				// LoginActivity is not finished here and stays in the back stack under
				// TabHostActivity.
				Intent mainIntent = new Intent(context,TabHostActivity.class);
				mainIntent.putExtra("index", 0);
				context.startActivity(mainIntent);
				break;
			case FAILED:
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
				mDialog.dismiss();
				ToastUtil.showAlertDialog(context, "登录失败");
				break;
			default:
				break;
			}
		}
	};
}
