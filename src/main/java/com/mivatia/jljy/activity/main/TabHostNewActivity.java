/*
 * Builds a four-tab screen where each tab hosts its own activity, and lets four custom bottom text
 * views switch between the tabs. onCreate creates the content intents, wires the text views to
 * onClick, then registers the tabs. onClick maps each clicked view id to a tab tag, so the tag
 * strings used in setupIntent and onClick must stay identical.
 */
package com.mivatia.jljy.activity.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.login.LoginActivity;
import com.mivatia.jljy.activity.me.MeAboutActivity;
import com.mivatia.jljy.activity.me.MeActivity;
import com.mivatia.jljy.activity.me.MeSettingActivity;

/**
 * 主界面
 * 
 *
 */
public class TabHostNewActivity extends TabActivity implements View.OnClickListener {

	// tab相关
	private TabHost mHost;
	/**
	 * Tab contents by label: message shows MeAboutActivity via mMBlogIntent, friends shows
	 * MeActivity via mInfoIntent, shopping circle shows LoginActivity via mUserInfoIntent, and me
	 * shows MeSettingActivity via mSearchIntent.
	 */
	private Intent mMBlogIntent;
	private Intent mSearchIntent;
	private Intent mInfoIntent;
	private Intent mUserInfoIntent;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView adds content, or the
		// framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tabhost_new);
		// 生成多个不同内容的intent
		mMBlogIntent = new Intent(this, MeAboutActivity.class);
		mSearchIntent = new Intent(this, MeSettingActivity.class);
		mInfoIntent = new Intent(this, MeActivity.class);

		mUserInfoIntent = new Intent(this, LoginActivity.class);

		this.initTabButton();
		this.setupIntent();
	}

	private void initTabButton() {

		// 底部导航按钮的点击监听
		TextView mMiyue = (TextView) this
				.findViewById(R.id.tab_message_text);
		mMiyue.setOnClickListener(this);


		TextView mFriend = (TextView) this
				.findViewById(R.id.tab_friends_text);
		mFriend.setOnClickListener(this);
		
		TextView mShopping = (TextView) this
				.findViewById(R.id.tab_corner_text);
		mShopping.setOnClickListener(this);

		TextView mMe = (TextView) this.findViewById(R.id.tab_me_text);
		mMe.setOnClickListener(this);
	}

	private void setupIntent() {
		// mHost must be set before buildTabSpec runs, since that method builds every spec from it;
		// onClick also switches tabs through it.
		this.mHost = this.getTabHost();
		TabHost localTabHost = this.mHost;

		// Tabs get indices 0 to 3 in the order they are added here.
		localTabHost.addTab(buildTabSpec("mblog_tab", R.string.tab_message,
				R.drawable.tab_icon_message_pressed, this.mMBlogIntent));
		localTabHost.addTab(buildTabSpec("message_tab", R.string.tab_friends,
				R.drawable.tab_icon_friend_pressed, this.mInfoIntent));
		localTabHost.addTab(buildTabSpec("userinfo_tab", R.string.tab_shopping_circle,
				R.drawable.tab_icon_shopping_pressed, this.mUserInfoIntent));
		localTabHost.addTab(buildTabSpec("search_tab", R.string.tab_me,
				R.drawable.tab_icon_me_pressed, this.mSearchIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

	
	@Override
	public void onClick(View arg0) {
		// 从arg0.getId() 获取被点击控件的ID,然后切换到相应的Activity
		switch (arg0.getId()) {
		// Each case switches by tag; for example tab_corner_text selects "userinfo_tab", the tab
		// hosting LoginActivity.
		case R.id.tab_message_text: {
			this.mHost.setCurrentTabByTag("mblog_tab");
			break;
		}
		case R.id.tab_friends_text: {
			this.mHost.setCurrentTabByTag("message_tab");
			break;
		}
		case R.id.tab_corner_text: {
			this.mHost.setCurrentTabByTag("userinfo_tab");
			break;
		}
		case R.id.tab_me_text: {
			this.mHost.setCurrentTabByTag("search_tab");
			break;
		}
		}
	}

}
