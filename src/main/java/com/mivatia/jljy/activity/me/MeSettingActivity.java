/*
 * Shows the settings screen: the installed version and whether a newer one is known, toggles for
 * push delivery and push sound, and rows for upgrading, about, rating in an app store and logging
 * out. Both toggles start from saved preferences, on by default, and each change updates the JPush
 * service and writes the new state back, so the screen reopens with the user's last choice. Row
 * clicks and the back button are all routed through the single onClick switch.
 */
package com.mivatia.jljy.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.update.ClientAppUpgrade;
import com.mivatia.jljy.activity.update.Global;
import com.mivatia.jljy.custom.iosdialog.widget.AlertDialog;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

public class MeSettingActivity extends InstrumentedActivity implements
		View.OnClickListener {

	private Context context;
	private Button nav_left;
	private TextView tv_header, me_update_ver, me_update_ver_tips;
	private ToggleButton tglPull, tglSound;
	private View me_update, me_exit, me_about, me_grade;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.me_setting);
		context = this;
		ExitApplication.getInstance().addActivity(this); // 把Activity存入application

		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("设置");

		tglPull = (ToggleButton) findViewById(R.id.tglPull);
		tglSound = (ToggleButton) findViewById(R.id.tglSound);

		me_update_ver = (TextView) findViewById(R.id.me_update_ver);
		me_update_ver_tips = (TextView) findViewById(R.id.me_update_ver_tips);
		me_update = findViewById(R.id.me_update);
		me_exit = findViewById(R.id.me_exit);
		me_about = findViewById(R.id.me_about);
		me_grade = findViewById(R.id.me_grade);

		me_update.setOnClickListener(this);
		me_exit.setOnClickListener(this);
		me_about.setOnClickListener(this);
		me_grade.setOnClickListener(this);

		me_update_ver.setText("当前版本：v" + Global.localVersionName);
		// Reads static values in Global; a new version is reported only when the server version
		// number is strictly greater than the installed one, so equal numbers show as up to date.
		if (Global.serverVersion > Global.localVersion) {
			me_update_ver_tips.setText("发现新版本");
		} else {
			me_update_ver_tips.setText("已是最新版本");
		}

		// 此处获得选择框的状态(true／false),默认为true
		boolean isPull = SystemTool.get(this, "pull", true);
		tglPull.setChecked(isPull);
		boolean isSound = SystemTool.get(this, "sound", true);
		tglSound.setChecked(isSound);

		// 开启或停止推送服务
		tglPull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// buttonView.isChecked() matches isChecked here; setting the same state again does
				// not fire this listener a second time, because the state does not change.
				if (buttonView.isChecked()) {
					buttonView.setChecked(true);
					JPushInterface.resumePush(getApplicationContext());
					// Saved under pull, the key read when the screen opens, after push has been
					// resumed or stopped.
					SystemTool.set(context, "pull", true);
				} else {
					buttonView.setChecked(false);

					JPushInterface.stopPush(getApplicationContext());
					SystemTool.set(context, "pull", false);
				}
			}
		});

		// 开启或关闭推送声音（通过设置静默时段）
		tglSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.isChecked()) {
					buttonView.setChecked(true);
					// Silence from 23:59 to 0:00 makes the quiet window as short as possible, while
					// 0:00 to 23:59 covers nearly the whole day: turning sound on sets the narrow
					// window and turning it off sets the wide one.
					JPushInterface.setSilenceTime(getApplicationContext(), 23,
							59, 0, 0);
					// Saved under sound, the key read when the screen opens.
					SystemTool.set(context, "sound", true);
				} else {
					buttonView.setChecked(false);
					JPushInterface.setSilenceTime(getApplicationContext(), 0,
							0, 23, 59);
					SystemTool.set(context, "sound", false);
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the application-wide list it joined in onCreate.
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_update:
			// Upgrade handling is handed to a new ClientAppUpgrade on each tap.
			ClientAppUpgrade upgrade = new ClientAppUpgrade(context);
			upgrade.update();
			break;
		case R.id.me_about:
			Intent meAboutActivity = new Intent(context, MeAboutActivity.class);
			context.startActivity(meAboutActivity);
			break;

		case R.id.me_grade:
			// Opens this app's store page through the market scheme; resolveActivity checks that
			// some installed app can handle it, and if none can a toast is shown instead of
			// calling startActivity.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (it.resolveActivity(getPackageManager()) != null) {
			startActivity(it);
			} else {
				ToastUtil.showToast(context, "找不到可执行的程序");
			}
			break;
		case R.id.me_exit:
			// In this dialog the confirm action sits on the negative button and cancel on the
			// positive one; the cancel listener is empty.
			new AlertDialog(context).builder().setCancelable(true).setTitle("提示")
					.setMsg("注销登录")
					.setNegativeButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Logout reads the stored user name from the config preferences and
							// re-saves login info with that name, an empty string and false, then
							// asks ExitApplication to exit and SystemTool to go home.
							SharedPreferences pref = context
									.getSharedPreferences("config",
											Context.MODE_PRIVATE);
							String userName = pref.getString("username", "");
							SystemTool.saveLoginInfo(context, userName, "",
									false);

							ExitApplication.getInstance().exit(context);
							SystemTool.toHome(context);
						}
					}).setPositiveButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

						}
					}).show();

			break;
		// The header's back button closes settings like the back key does.
		case R.id.nav_left:
			finish();
			break;
		}
	}
}
