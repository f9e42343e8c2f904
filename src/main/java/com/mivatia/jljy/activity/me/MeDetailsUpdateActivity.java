/*
 * Edits one profile field as typed text and saves it to the server. The launching intent supplies
 * the title, hint, current value, a field number and a result code; when that result code is 300
 * the field is a date, so its start value is reformatted and a date picker opens at once and again
 * on each tap of the text box. Tapping save shows a loading dialog and starts a worker thread that
 * signs and posts the field. The thread reports back only through the handler, which closes the
 * dialog and then either returns the new text to the caller with setResult and finishes, or shows
 * a failure toast.
 */
package com.mivatia.jljy.activity.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.StringTools;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MeDetailsUpdateActivity extends Activity {

	private Context context;
	// 成功时的返回结果
	private int resultCode = 0;
	// 传入的字段编号
	private int valueNo = 0;

	private EditText edit_into;
	private TextView tv_right, tv_header;
	private Button navLeft;
	private Dialog mDialog = null;

	// 选择时间
	private Calendar calendar;
	/**
	 * Start date for the picker, set to today in onCreate; monthOfYear is zero-based as
	 * Calendar.MONTH gives it, so March is 2.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 设置布局文件
		this.setContentView(R.layout.me_details_edit);
		context = this;
		// 把Activity存入application
		ExitApplication.getInstance().addActivity(this);

		// 获取当前时间
		calendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date(); // 获取当前日期Date对象
		calendar.setTime(mydate);// 为Calendar对象设置时间为当前日期
		year = calendar.get(Calendar.YEAR); // 获取Calendar对象中的年
		monthOfYear = calendar.get(Calendar.MONTH);// 获取这个月是这一年的第几个月
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);// 获取这一天是这个月的第几天

		// Must run after the date fields are filled, because for a date field it opens the picker
		// straight away using them, and before the listeners below, because it assigns navLeft and
		// edit_into.
		initView();

		navLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemTool.hideKeyboard(v);
				finish();
			}
		});

		// 选择日期时间
		edit_into.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only date fields react to taps on the text box; other fields are edited by
				// typing.
				if (300 == resultCode) {
					showMyDate1();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissing the loading dialog here keeps it from outliving the activity when the screen
		// is closed while a save is still running.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		// Removes this activity from the application-wide list it joined in onCreate.
		ExitApplication.getInstance().finishActivity(this);
	}

	public void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("修改资料");
		navLeft = (Button) findViewById(R.id.nav_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("保存");
		edit_into = (EditText) findViewById(R.id.edit_into);

		// The caller must start this screen with extras holding title, hint, value, resultCode and
		// valueNo; absent int keys read as 0 and absent strings as null.
		Bundle bundle = this.getIntent().getExtras();
		tv_header.setText(bundle.getString("title"));
		edit_into.setHint(bundle.getString("hint"));
		edit_into.setText(bundle.getString("value"));
		resultCode = bundle.getInt("resultCode");
		valueNo = bundle.getInt("valueNo");

		tv_right.setOnClickListener(navRightOnClickListener);

		// For a date field the raw value is replaced by its formatted form and the picker is
		// opened immediately.
		if (300 == resultCode) {
			edit_into.setText(StringTools.formatDateTimeData(bundle
					.getString("value")));
			showMyDate1();
		}

	}

	private View.OnClickListener navRightOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Kept in mDialog so the handler and onDestroy can dismiss it.
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			// The request runs on a new thread; its outcome comes back only as handler message 0
			// or 1.
			new Thread(runnable).start();
		}
	};
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String url = "";

			MD5 md5 = new MD5();
			String userid = SystemTool.getParam(context).getUserid();
			// Reads the text box at save time, so whatever the user typed or picked last is what
			// gets sent.
			String item = edit_into.getText().toString();
			// The signature is the MD5 of ApiKey, user id, field number and new value joined with
			// no separators, for example ApiKey + "1001" + "3" + "abc"; it is sent lowercased
			// under ApiKey, with the three parts as Param1 to Param3.
			String mds = RequestJson.ApiKey + userid + valueNo + item;
			String token = md5.getMD5ofStr(mds);
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", token.toLowerCase());
			params.put("Param1", userid);
			params.put("Param2", valueNo + "");
			params.put("Param3", item);

			Log.e("resultCode", userid + " " + valueNo + " " + item);
			try {
				url = RequestJson.WEB_HOST2 + "update_userinfo.json";
				// 获取服务器返回的json
				String result = RequestJson.getJson(url, params,
						RequestJson.HttpMethod.POST);
				// A null response, a non-zero head.status or any exception all lead to message 1;
				// only status 0 leads to message 0.
				if (result != null) {
					result = result.trim();
					JSONObject json = new JSONObject(result);
					JSONObject head = json.getJSONObject("head");
					// getJSONObject and getInt throw when head or status is missing, and the catch
					// below turns that into a failure message.
					Integer status = head.getInt("status");
					if (status == 0) {
						// 更新信息返回成功
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * 处理更新请求的结果：0-成功后返回修改内容 1-提示更新失败
	 */
	private Handler handler = new Handler() {
		// Created on the main thread, so this runs there and may touch views and finish the
		// activity; it relies on mDialog having been set by the save click, the only path that
		// starts the thread.
		@Override
		public void handleMessage(Message msg) {
			mDialog.dismiss();// 关闭遮罩等待层
			switch (msg.what) {
			case 0: // 更新信息返回成功
				// Reuses the launching intent, adds the saved text under item, and returns it with
				// the caller's own result code so the caller can tell which field changed.
				Intent intent = MeDetailsUpdateActivity.this.getIntent();
				intent.putExtra("item", edit_into.getText().toString());
				setResult(resultCode, intent);
				finish();
				break;
			case 1:
				ToastUtil.showToast(context, "更新信息失败");
				break;
			}
		}
	};

	/**
	 * 选择日期插件
	 */
	private void showMyDate1() {

		// Opens at year, monthOfYear and dayOfMonth, which onCreate sets to today; the picked date
		// is written unpadded, so 5 March 2020 becomes 2020-3-5, and the stored fields are not
		// updated, so each reopening starts at today again.
		DatePickerDialog datePicker = new DatePickerDialog(context,
				AlertDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int mYear,
							int mMonthOfYear, int mDayOfMonth) {
						// 注意：mMonthOfYear 从0开始计数，显示时需加1
						edit_into.setText(mYear + "-" + (mMonthOfYear + 1)
								+ "-" + mDayOfMonth);
					}
				}, year, monthOfYear, dayOfMonth);
		datePicker.show();
	}

	/**
	 * 自定义选择日期layout
	 */
	private void showMyDate() {
		// Builds a picker dialog from a custom layout; on confirm it writes a zero-padded date
		// such as 2020-03-05 and stores the pick in year, monthOfYear and dayOfMonth for later
		// pickers.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		LinearLayout linear = (LinearLayout) getLayoutInflater().inflate(
				R.layout.birthday_datepicker, null);
		DatePicker datePicker = (DatePicker) linear
				.findViewById(R.id.datepicker);

		// 隐藏日历显示，只显示年月日
		datePicker.setCalendarViewShown(false); // 隐藏日历控件
		// Resets the shared calendar to now before seeding the picker, replacing the time set in
		// onCreate.
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);// 此方法要添加null参数

		builder.setView(linear);
		builder.setTitle("设置日期信息");
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer intimTime = new StringBuffer();
						intimTime.append(String.format("%d-%02d-%02d",
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));

						edit_into.setText(intimTime);

						year = datePicker.getYear();
						monthOfYear = datePicker.getMonth();
						dayOfMonth = datePicker.getDayOfMonth();

						dialog.cancel();
					}
				});
		builder.setNegativeButton("取  消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen without saving; returning true stops the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
