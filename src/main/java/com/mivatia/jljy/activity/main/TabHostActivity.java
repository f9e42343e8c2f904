/*
 * Main screen with three tabs: message, service and me. The message tab opens
 * MessageExpertActivity or MessageActivity depending on the stored user role. SystemTool holds the
 * chosen tab: onCreate stores the "index" extra, each tab change stores the new tab, and onResume
 * applies the stored value, so other screens can pick the tab by writing it there. The message
 * label shows an unread count that is refreshed when the handler registered with the application
 * receives a flush code.
 */
package com.mivatia.jljy.activity.main;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.me.MeActivity;
import com.mivatia.jljy.activity.message.MessageActivity;
import com.mivatia.jljy.activity.message.MessageExpertActivity;
import com.mivatia.jljy.activity.other.MyApplication;
import com.mivatia.jljy.activity.service.ServiceActivity;
import com.mivatia.jljy.activity.tool.Const;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.SystemTool;

/**
 * 主界面：消息中心、服务、我，专家的消息中心是 MessageExpertActivity；
 * extra "index" 是打开时显示的 tab
 */
public class TabHostActivity extends TabActivity {

	private TabHost mHost;
	private TextView messageTab;
	private boolean isExpert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
		ExitApplication.getInstance().addActivity(this);
		((MyApplication) getApplication()).setTabHandler(handler);

		// Read once, so the message tab keeps the activity chosen here for this instance.
		isExpert = Const.ROLE.equals(SystemTool.getParam(this).getUserrole());
		mHost = getTabHost();
		// Kept in a field so showUnread can relabel the message tab later.
		messageTab = buildIndicator("消息");
		mHost.addTab(mHost.newTabSpec("message_tab").setIndicator(messageTab)
				.setContent(new Intent(this, isExpert ? MessageExpertActivity.class : MessageActivity.class)));
		mHost.addTab(mHost.newTabSpec("service_tab").setIndicator(buildIndicator("服务"))
				.setContent(new Intent(this, ServiceActivity.class)));
		mHost.addTab(mHost.newTabSpec("me_tab").setIndicator(buildIndicator(getString(R.string.tab_me)))
				.setContent(new Intent(this, MeActivity.class)));
		mHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Every switch, including the one caused by onResume, writes the current tab back.
				SystemTool.setCurrentTab(TabHostActivity.this, mHost.getCurrentTab());
			}
		});
		// Defaults to 0, the message tab. The tab is actually selected in onResume, which runs
		// after onCreate.
		SystemTool.setCurrentTab(this, getIntent().getIntExtra("index", 0));
		showUnread();
	}

	/**
	 * 其他界面用 SystemTool.setCurrentTab 选好的 tab，回到主界面时切换过去
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mHost.setCurrentTab(SystemTool.getCurrentTab(this));
	}

	/**
	 * 消息 tab 上显示未读数
	 */
	private void showUnread() {
		int unread;
		if (isExpert) {
			unread = SystemTool.getUnreadExpertInfo(this).getUnread_expert_num();
		} else {
			// The expert count is an int, while the normal count is a string that is parsed here.
			unread = Integer.parseInt(SystemTool.getUnreadInfo(this).getUnread_num());
		}
		// Example: 3 unread shows "消息(3)", and 0 or less shows "消息".
		messageTab.setText(unread > 0 ? "消息(" + unread + ")" : "消息");
	}

	private TextView buildIndicator(String label) {
		TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, null);
		indicator.setText(label);
		return indicator;
	}

	/**
	 * Handed to MyApplication in onCreate so that other screens can ask for a refresh of the
	 * count.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both flush codes trigger the same refresh, whichever count type applies.
			switch (msg.what) {
			case Const.FLUSH_TAB_ACTIVITY:
			case Const.FLUSH_TAB_EXPERT_ACTIVITY:
				showUnread();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes this activity off the ExitApplication list it joined in onCreate.
		ExitApplication.getInstance().finishActivity(this);
	}
}
