/*
 * Hosts four tabs that each run MatchActivity and switches between them from a radio group,
 * animating the change. onCreate registers tabs tagged radio_button0 to radio_button3 and attaches
 * the listeners. onCheckedChanged maps the checked radio id to a target index and tag, then passes
 * the current index to setCurrentTabWithAnim, which picks the animation order by comparing the
 * two. Back key-down events are swallowed in dispatchKeyEvent.
 */
package com.mivatia.jljy.activity.main;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.login.MatchActivity;

/**
 * 使赛事界面切换时出现动画
 *
 */
public class TabHostSFActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Static, so it refers to the TabHost of whichever instance ran onCreate last and outlives
	 * that activity.
	 */
	public static TabHost tabHost;
	private RadioGroup radioGroup;

	private RadioButton radio0;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tabhost_sf);
		context = this;
		// 获得TabHost对象.
		tabHost = this.getTabHost();
		// All four tabs start MatchActivity with the same plain intent; only the tag tells them
		// apart, and onCheckedChanged passes these same tag strings.
		tabHost.addTab(tabHost.newTabSpec("radio_button0").setIndicator("radio_button0")
				.setContent(new Intent(this, MatchActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("radio_button1").setIndicator("radio_button1")
				.setContent(new Intent(this, MatchActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("radio_button2").setIndicator("radio_button2")
				.setContent(new Intent(this, MatchActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("radio_button3").setIndicator("radio_button3")
				.setContent(new Intent(this, MatchActivity.class)));

		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);

		// Switching is driven by the checked-change listener; the click listeners only log the
		// view id.
		radioGroup.setOnCheckedChangeListener(this);
		radio0.setOnClickListener(this);
		radio1.setOnClickListener(this);
		radio2.setOnClickListener(this);
		radio3.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 获取按下键时的键值
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		//赛事界面切换动画
		int now_tab = tabHost.getCurrentTab();
		Log.i("tab", checkedId+" "+now_tab);
		switch (checkedId) {
		case R.id.radio0:
			setCurrentTabWithAnim(now_tab, 0, "radio_button0");
			break;
		case R.id.radio1:
			setCurrentTabWithAnim(now_tab, 1, "radio_button1");
			break;
		case R.id.radio2:
			setCurrentTabWithAnim(now_tab, 2, "radio_button2");
			break;
		case R.id.radio3:
			setCurrentTabWithAnim(now_tab, 3, "radio_button3");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Log.i("view", v.getId() + " ");
	}

	/**
	 * Example: going from tab 2 to tab 0, now_tab > pred_tab, so the old view plays push_left_out.
	 * After the tag switch, getCurrentView returns the new tab, which plays push_left_in. Going
	 * from 0 to 3, or reselecting the same tab, takes the else branch with the two animations
	 * swapped.
	 */
	private void setCurrentTabWithAnim(int now_tab, int pred_tab, String radio_button) {
		if (now_tab > pred_tab) {
			tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			tabHost.setCurrentTabByTag(radio_button);
			tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		} else {
			tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			tabHost.setCurrentTabByTag(radio_button);
			tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Returning true for a back key-down stops the event before super.dispatchKeyEvent, so the
		// back key does not reach the default handling from here.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 捕获返回键
				return true;// 不在让系统处理
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
