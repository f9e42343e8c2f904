/*
 * Hosts two tabs, each an embedded ExpertActivity started with its tab tag ("tab0" or "tab1") and
 * the typeId from the launching intent. The search field's text is the keyword. reloadData reads
 * that text, finds the child activity shown in the current tab, and passes the keyword to its
 * loadData. A reload runs on resume, on an editor action in the search field, and on every tab
 * change. onCreate must read typeId and fill the label list before creatTab runs, because creatTab
 * copies both into each tab.
 */
package com.mivatia.jljy.activity.service.expert;

import android.app.Activity;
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
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.service.showhome.HorizontalListView;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.SystemTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the deprecation warnings that TabActivity and getLocalActivityManager raise.
 */
@SuppressWarnings("deprecation")
public class ExpertByTypeActivity extends TabActivity implements OnClickListener{

	private TabHost mTabhost;
	private TabWidget mTabWidget;
	/**
	 * mTabSpec, linearLayout, mtext and intent are parallel lists filled together in creatTab, so
	 * index i in each refers to the same tab.
	 */
	private List<TabSpec> mTabSpec;
	/**
	 * Tab labels in display order; creatTab reads entries 0 and 1.
	 */
	private List<String> mTabSre;
	private List<Intent> intent;
	private LayoutInflater mInflater;
	private List<LinearLayout> linearLayout;
	private List<TextView> mtext;
	private Context mContext;
	private String keyword;
	/**
	 * The typeId extra, forwarded unchanged to both tabs as "type".
	 */
	private String type;
	private String title;
	private String userId;
	private HorizontalListView hListView;
	private Button nav_left;
	private TextView tv_header;
	private EditText input_search;

	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_expert);
		mContext = this;
		mInflater= LayoutInflater.from(this);
		ExitApplication.getInstance().addActivity(this);
		// The launching intent is expected to carry extras; typeId must be read here, before
		// creatTab copies it into the tab intents.
		Bundle buddle = getIntent().getExtras();
		keyword=buddle.getString("keyword");
		type=buddle.getString("typeId");
		title=buddle.getString("title");
		UserBean userBean = SystemTool.getParam(mContext);

		userId = userBean.getUserid();
		

		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(title);
		
		mTabhost = (TabHost)findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget)findViewById(android.R.id.tabs);
		mTabSpec= new ArrayList<TabSpec>();
		linearLayout= new ArrayList<LinearLayout>();
		mtext= new ArrayList<TextView>();
		intent= new ArrayList<Intent>();

		mTabSre=new ArrayList<String>();
		mTabSre.add(mContext.getResources().getString(R.string.expert));
		mTabSre.add(mContext.getResources().getString(R.string.talk));

		creatTab();

		mTabhost.setCurrentTab(0);

		input_search = (EditText)findViewById(R.id.input_search);
		// The keyword extra is replaced by the search field's current text, so only the field's
		// text is ever sent to the tabs.
		keyword=input_search.getText().toString();
		
		input_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Returning false leaves the editor action unconsumed, so the default IME handling
				// still runs after the reload.
				reloadData();
				return false;
			}
		});
		// The listener is set after setCurrentTab(0), so selecting the first tab does not trigger
		// a reload; onResume does that instead.
		mTabhost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				Log.v("---onTabChanged---", "onTabChanged " + arg0);
				reloadData();
			}
		});
		hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
  	 	hListView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Runs on the first show after onCreate and on every return to the foreground, so the
		// visible tab refreshes with the current search text.
		reloadData();
	}
	public void creatTab(){
		// The bound of 2 matches the two labels added in onCreate.
		for (int i = 0; i < 2; i++) {
			mTabSpec.add(mTabhost.newTabSpec("tab" + i));
			linearLayout.add((LinearLayout) mInflater.inflate(R.layout.tabwidget, null));
			mtext.add((TextView) linearLayout.get(i).findViewById(R.id.tab_name));
			mtext.get(i).setText(mTabSre.get(i));
			mTabSpec.get(i).setIndicator(linearLayout.get(i));
			intent.add(new Intent(mContext,ExpertActivity.class));
			Log.v("---whty---", mTabSpec.get(i).getTag());
			Bundle buddle = new Bundle();
			// The tag ("tab0" or "tab1") tells the shared ExpertActivity class which tab it is
			// serving.
			buddle.putString("tab", mTabSpec.get(i).getTag());
			buddle.putString("type", type);		
			intent.get(i).putExtras(buddle);
			mTabSpec.get(i).setContent(intent.get(i));
			mTabhost.addTab(mTabSpec.get(i));
		}
	}
	private void reloadData() {
		keyword = input_search.getText().toString();
		// TabHost registers each intent tab's activity under its tab tag, so the tag finds the
		// child; the result is null if that tab's activity has not been created, and then nothing
		// is loaded.
		Activity currentActivity = getLocalActivityManager().getActivity(mTabhost.getCurrentTabTag());
		Log.v("---reloadData---", currentActivity + " " + mTabhost.getCurrentTabTag());
		if(currentActivity != null && currentActivity instanceof ExpertActivity){
			((ExpertActivity)currentActivity).loadData(keyword);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			// Hides the keyboard before finishing so it does not stay open over the previous
			// screen.
			SystemTool.hideKeyboard(v);
			finish();
			break;
		}
	}
}
