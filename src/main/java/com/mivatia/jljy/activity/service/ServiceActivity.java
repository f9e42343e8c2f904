/*
 * Service tab screen: six text entries each open a service screen, and five of their labels carry
 * unread counts taken from SystemTool.getUnreadInfo. The labels are refreshed on every onResume
 * and whenever a FLUSH_TAB_SERVICE_ACTIVITY message reaches the handler that onCreate hands to the
 * application object. The "非诚勿扰" entry sums three counters (num2, num3, num5). The life entry's
 * label is never changed.
 */
package com.mivatia.jljy.activity.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.MyApplication;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchTabActivity;
import com.mivatia.jljy.activity.service.life.ServiceLifeExpressActivity;
import com.mivatia.jljy.activity.service.notice.ServiceNoticeTabActivity;
import com.mivatia.jljy.activity.service.police.ServiceGoodPoliceMainActivity;
import com.mivatia.jljy.activity.service.showhome.ServiceShowHomeActivity;
import com.mivatia.jljy.activity.tool.Const;
import com.mivatia.jljy.model.UnReadBean;
import com.mivatia.jljy.tools.SystemTool;

/**
 * 服务 tab：进入各项服务，并显示各项的未读数（未读数按 Const 的 *_READ 类型存在 unread_num0..6）
 */
public class ServiceActivity extends Activity implements View.OnClickListener {

	private TextView service_notice, service_police, service_showhome, service_donttouch,
			service_expert, service_life;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_main);
		service_notice = (TextView) findViewById(R.id.service_notice);
		service_police = (TextView) findViewById(R.id.service_police);
		service_showhome = (TextView) findViewById(R.id.service_showhome);
		service_donttouch = (TextView) findViewById(R.id.service_donttouch);
		service_expert = (TextView) findViewById(R.id.service_expert);
		service_life = (TextView) findViewById(R.id.service_life);
		service_notice.setOnClickListener(this);
		service_police.setOnClickListener(this);
		service_showhome.setOnClickListener(this);
		service_donttouch.setOnClickListener(this);
		service_expert.setOnClickListener(this);
		service_life.setOnClickListener(this);
		((MyApplication) getApplication()).setTabServiceHandler(handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUnread();
	}

	private void showUnread() {
		// Writes to views, so it is called only from onResume and from the handler, both on the
		// main thread.
		UnReadBean unRead = SystemTool.getUnreadInfo(this);
		setCount(service_notice, "通知公告", unRead.getUnread_num0());
		setCount(service_police, "好警", unRead.getUnread_num1());
		setCount(service_showhome, "秀我秀家", unRead.getUnread_num4());
		setCount(service_donttouch, "非诚勿扰", unRead.getUnread_num2(), unRead.getUnread_num3(),
				unRead.getUnread_num5());
		setCount(service_expert, "民警之家", unRead.getUnread_num6());
	}

	/**
	 * Each count is a decimal string and Integer.parseInt throws on anything else. For example,
	 * "2", "0", "3" sum to 5 and show "非诚勿扰(5)", while all zeros leave the bare name.
	 */
	private void setCount(TextView view, String name, String... counts) {
		int count = 0;
		for (String c : counts) {
			count += Integer.parseInt(c);
		}
		view.setText(count > 0 ? name + "(" + count + ")" : name);
	}

	/**
	 * Handed to the application object in onCreate so other code can ask this tab to re-read its
	 * counts; the work runs on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Const.FLUSH_TAB_SERVICE_ACTIVITY) {
				showUnread();
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.service_notice:
			intent = new Intent(this, ServiceNoticeTabActivity.class);
			intent.putExtra("index", 0);
			break;
		case R.id.service_police:
			intent = new Intent(this, ServiceGoodPoliceMainActivity.class);
			break;
		case R.id.service_showhome:
			intent = new Intent(this, ServiceShowHomeActivity.class);
			break;
		case R.id.service_donttouch:
			intent = new Intent(this, ServiceDontTouchTabActivity.class);
			intent.putExtra("index", 0);
			break;
		case R.id.service_expert:
			intent = new Intent(this, ServiceExpertActivity.class);
			break;
		case R.id.service_life:
			intent = new Intent(this, ServiceLifeExpressActivity.class);
			break;
		// Ids other than the six return without starting anything, so intent is never null at
		// startActivity.
		default:
			return;
		}
		startActivity(intent);
	}
}
