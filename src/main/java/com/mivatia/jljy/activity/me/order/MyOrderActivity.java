/*
 * Shows the user's orders as four tabs, each hosting a TabContent activity that is told its own
 * tab tag ("tab0" to "tab3") through the "tab" extra. onCreate fills the four label strings before
 * creatTab builds the tabs from them. It then wires the search box and tab changes to reloadData.
 * reloadData also runs on every resume; it reads the current search text and hands it to whichever
 * TabContent the current tab shows, so the filter follows the user across tabs.
 */
package com.mivatia.jljy.activity.me.order;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.tools.SystemTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyOrderActivity extends TabActivity implements OnClickListener {
	private Context context;
	private List<LinearLayout> linearLayout;
	private LayoutInflater mInflater;
	private List<String> mTabSre;
	private List<TabSpec> mTabSpec;
	private List<TextView> mtext;
	private TabHost mTabhost;
	private TabWidget mTabWidget;
	private Context mContext;
	private List<Intent> intent;
	private JSONObject jsonObject;
	private EditText input_search;
	private String keyword;

	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	private TextView tv_header; // 标题
	private Button nav_left; // 左侧按钮
	private Dialog mDialog = null;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_order);
		mContext = MyOrderActivity.this;
		mInflater = LayoutInflater.from(MyOrderActivity.this);
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("我的订单");
		mTabhost = (TabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mTabSpec = new ArrayList<TabSpec>();
		linearLayout = new ArrayList<LinearLayout>();
		mtext = new ArrayList<TextView>();
		intent = new ArrayList<Intent>();
		mTabSre = new ArrayList<String>();
		// The order of these adds sets the tab order, and creatTab reads entries 0 to 3 by index,
		// so all four must be added before it runs.
		mTabSre.add(mContext.getResources().getString(R.string.all));
		mTabSre.add(mContext.getResources().getString(R.string.off_pay));
		mTabSre.add(mContext.getResources().getString(R.string.off_judge));
		mTabSre.add(mContext.getResources().getString(R.string.judge));
		creatTab();
		mTabhost.setCurrentTab(0);

		input_search = (EditText) findViewById(R.id.input_search);
		// 获取搜索框的值
		keyword = input_search.getText().toString();
		// 监听搜索框
		input_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Any editor action on the search box, such as the keyboard's search key, reloads
				// the current tab with the box's text; returning false lets default handling
				// continue.
				reloadData();
				return false;
			}
		});
		mTabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {

				Log.v("---onTabChanged---", "onTabChanged " + arg0);
				// A tab change reloads the newly shown tab so that it picks up the current search
				// text.
				reloadData();
			}
		});
		mTabhost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.v("---onTabChanged---", "onTabChanged");

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the current tab when the user comes back from
		// another screen.
		reloadData();
	}

	/**
	 * Builds four tabs in parallel lists that are filled in the same pass, so index i of mTabSpec,
	 * linearLayout, mtext and intent all belong to tab i.
	 */
	public void creatTab() {

		for (int i = 0; i < 4; i++) {
			mTabSpec.add(mTabhost.newTabSpec("tab" + i));
			linearLayout.add((LinearLayout) mInflater.inflate(R.layout.tabwidget, null));
			mtext.add((TextView) linearLayout.get(i).findViewById(R.id.tab_name));
			mtext.get(i).setText(mTabSre.get(i));
			mTabSpec.get(i).setIndicator(linearLayout.get(i));
			intent.add(new Intent(mContext, TabContent.class));
			Log.v("---whty---", mTabSpec.get(i).getTag());
			Bundle buddle = new Bundle();
			// The tag, for example "tab2" for the third tab, is the only extra TabContent
			// receives, and it is also the key reloadData uses to find that tab's activity.
			buddle.putString("tab", mTabSpec.get(i).getTag());
			intent.get(i).putExtras(buddle);
			mTabSpec.get(i).setContent(intent.get(i));
			mTabhost.addTab(mTabSpec.get(i));
		}

	}

	private void reloadData() {
		keyword = input_search.getText().toString();
		// The local activity manager keys embedded activities by tab tag and returns null for a
		// tab whose activity is not running; the check below skips that case.
		Activity currentActivity = getLocalActivityManager().getActivity(mTabhost.getCurrentTabTag());
		Log.v("---reloadData---", currentActivity + " " + mTabhost.getCurrentTabTag());
		if (currentActivity != null && currentActivity instanceof TabContent) {
			((TabContent) currentActivity).loadData(keyword);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			/**
			 * 关闭软键盘
			 */
			SystemTool.hideKeyboard(v);
			finish();
			break;
		}
	}
}
