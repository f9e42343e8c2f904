/*
 * Confirmation screen shown after a submission. The header back button and the "continue asking"
 * button just close it, while the view button closes it with an OK result, selects tab 2 and opens
 * MeSolveTalkActivity with a "my consultations" title.
 */
package com.mivatia.jljy.activity.service.expert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.me.talk.MeSolveTalkActivity;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.SystemTool;

public class ServicePublishTalkWriteSuccessActivity extends Activity implements
		View.OnClickListener {

	// 页面控件声明
	private Button nav_left;
	private TextView tv_header;
	private Button goto_ask;
	private Button look_ask;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_expert_write_success);

		context = this;

		// Registered with ExitApplication here and removed again in onDestroy.
		ExitApplication.getInstance().addActivity(this);

		initViews();
		goto_ask.setOnClickListener(this);
		look_ask.setOnClickListener(this);

	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(this);
	}

	private void initViews() {
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("提交成功");
		goto_ask = (Button) findViewById(R.id.goto_ask);
		look_ask = (Button) findViewById(R.id.look_ask);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;
		case R.id.goto_ask:
			finish();
			break;
		case R.id.look_ask:
			// Gives the caller the same result as a successful consultation on the publish screen:
			// tab 2, RESULT_OK and flag true.
			SystemTool.setCurrentTab(context, 2);
			Intent intent = new Intent();
			intent.putExtra("flag", true);

			setResult(Activity.RESULT_OK, intent);
			finish();

			// finish() only schedules closing, so context can still launch the next screen, which
			// gets flag 0 and the title.
			Intent meAskActivity = new Intent(context,
					MeSolveTalkActivity.class);
			meAskActivity.putExtra("flag", 0);
			meAskActivity.putExtra("title", "我的咨询");
			context.startActivity(meAskActivity);
			break;
		default:
			break;
		}
	}
}
