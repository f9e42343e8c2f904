/*
 * Shows the home screen of the good-police section. Each of six image buttons opens
 * ServiceGoodPoliceActivity with its own type string, "0" for gp_button1 up to "5" for gp_button6.
 * The topic button opens ServiceGoodPoliceTopicActivity, and the left nav button closes the
 * screen. The activity registers with ExitApplication on create and is removed from it on destroy.
 */
package com.mivatia.jljy.activity.service.police;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.tools.ExitApplication;

public class ServiceGoodPoliceMainActivity extends Activity implements
		View.OnClickListener {

	private Context context;

	/** 项目的标题 **/
	private TextView tv_header;

	private Button nav_left;

	/**
	 * Category buttons; each one passes a different type to the list screen.
	 */
	private ImageButton button1, button2, button3, button4, button5, button6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_good_police_main);
		context = this;

		ExitApplication.getInstance().addActivity(this);

		tv_header = (TextView) findViewById(R.id.tv_header);
		// 修改标题
		tv_header.setText("好警首页");

		nav_left = (Button) findViewById(R.id.nav_left);

		button1 = (ImageButton) findViewById(R.id.gp_button1);
		button2 = (ImageButton) findViewById(R.id.gp_button2);
		button3 = (ImageButton) findViewById(R.id.gp_button3);
		button4 = (ImageButton) findViewById(R.id.gp_button4);
		button5 = (ImageButton) findViewById(R.id.gp_button5);
		button6 = (ImageButton) findViewById(R.id.gp_button6);

		nav_left.setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		// The topic entry shares this listener and is told apart by its id in onClick.
		findViewById(R.id.gp_topic).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// The back key is consumed: the screen finishes and true is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.i("onDestroy", "onDestroy");

		// Pairs with addActivity in onCreate.
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// 列表页以字符串读取type
		switch (v.getId()) {
		case R.id.gp_button1:
			// No topic extra is passed, so the list screen's topic is null and it searches with
			// the text in its own input box.
			intent = new Intent(context, ServiceGoodPoliceActivity.class);
			intent.putExtra("type", "0");
			context.startActivity(intent);
			break;
		case R.id.gp_button2:
			intent = new Intent(context, ServiceGoodPoliceActivity.class);
			intent.putExtra("type", "1");
			context.startActivity(intent);
			break;
		case R.id.gp_button3:
			intent = new Intent(context, ServiceGoodPoliceActivity.class);
			intent.putExtra("type", "2");
			context.startActivity(intent);
			break;
		case R.id.gp_button4:
			intent = new Intent(context, ServiceGoodPoliceActivity.class);
			intent.putExtra("type", "3");
			context.startActivity(intent);
			break;
		case R.id.gp_button5:
			intent = new Intent(context, ServiceGoodPoliceActivity.class);
			intent.putExtra("type", "4");
			context.startActivity(intent);
			break;
		case R.id.gp_button6:
			intent = new Intent(context, ServiceGoodPoliceActivity.class);
			intent.putExtra("type", "5");
			context.startActivity(intent);
			break;
		case R.id.gp_topic:
			// The topic screen gets no extras.
			context.startActivity(new Intent(context, ServiceGoodPoliceTopicActivity.class));
			break;
		// The left nav button closes only this screen.
		case R.id.nav_left:
			finish();
			break;

		default:
			break;
		}
	}

}
