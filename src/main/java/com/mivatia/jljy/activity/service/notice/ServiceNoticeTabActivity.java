/*
 * Hosts three child activities as tabs in a TabHost (received, sent and draft notice lists) and
 * drives them from a RadioGroup used as the tab bar. The starting tab comes from the launching
 * Intent's "index" extra. The search box and the 编辑/完成 toggle act on the current tab: each looks
 * up its child activity by tab tag through the LocalActivityManager, then calls its loadData or
 * showCheckBox. The right header button opens ServiceNoticeWriteActivity for a result, and an OK
 * result finishes this screen.
 */
package com.mivatia.jljy.activity.service.notice;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.SystemTool;

/**
 * 通知公告
 */
public class ServiceNoticeTabActivity extends TabActivity implements OnCheckedChangeListener, OnClickListener {

	private Context context;

	private RadioGroup radioGroup;

	private int avg_width = 0;

	private RadioButton main_in, main_out, main_draft;

	/**
	 * Static, so it can be reached through the class name. Within this class it is read by the
	 * editor listener, the click handler and the tab-switch helpers to find the current tab.
	 */
	public static TabHost tabHost;

	private TextView tv_header;
	private Button nav_left;
	private ImageButton nav_right;
	private EditText input_search;
	private TextView tv_search;
	private ImageView red_point_msg;

	/**
	 * Last searched text; it is refreshed from input_search on every editor action.
	 */
	private String keyword;
	/**
	 * Tab position picked through the radio group: 0, 1 or 2, in the order the tabs are added.
	 */
	private int index;
	private String userId;
	private String userType;
	private String total;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_notice_tab);
		context = this;
		// Registers with ExitApplication; onDestroy removes it again through finishActivity.
		ExitApplication.getInstance().addActivity(this);

		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("通知公告");
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);

		nav_right = (ImageButton) findViewById(R.id.nav_right);
		nav_right.setVisibility(View.VISIBLE);
		nav_right.setOnClickListener(this);

		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setVisibility(View.VISIBLE);
		tv_search.setOnClickListener(this);
		
		input_search = (EditText)findViewById(R.id.input_search);
		keyword = input_search.getText().toString();
		input_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Reads the text at the time of the action, not the value captured during
				// onCreate. If the current child is none of the three types, or is null, no search
				// runs.
				keyword = input_search.getText().toString();
				Activity activity = getLocalActivityManager().getActivity(
						tabHost.getCurrentTabTag());
				if (activity != null
						&& activity instanceof ServiceNoticeInActivity) {
					((ServiceNoticeInActivity) activity).loadData(keyword);
				}else if (activity != null
						&& activity instanceof ServiceNoticeOutActivity) {
					((ServiceNoticeOutActivity) activity).loadData(keyword);
				}else if (activity != null
						&& activity instanceof ServiceNoticeDraftActivity) {
					((ServiceNoticeDraftActivity) activity).loadData(keyword);
				}
				// Returning true ends the editor action here, so the search runs once.
				return true;
			}
		});
		
		// Must be assigned before the tabs are added and before either listener reads the current
		// tab tag.
		tabHost = getTabHost();
		
	    // 获取当前用户
    	UserBean info = SystemTool.getParam(context);
    	userId = info.getUserid();
    			
		// Each tag must match the tag passed to setCurrentTabWithAnim, and the add order (0, 1, 2)
		// must match the index values used below.
		TabSpec item_notice1 = tabHost.newTabSpec("item_notice1").setIndicator("item_notice1").setContent(new Intent(this, ServiceNoticeInActivity.class));
		TabSpec item_notice2 = tabHost.newTabSpec("item_notice2").setIndicator("item_notice2").setContent(new Intent(this, ServiceNoticeOutActivity.class));
		TabSpec item_notice3 = tabHost.newTabSpec("item_notice3").setIndicator("item_notice3").setContent(new Intent(this, ServiceNoticeDraftActivity.class));
	    
		tabHost.addTab(item_notice1);
		tabHost.addTab(item_notice2);
		tabHost.addTab(item_notice3);

		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		main_in = (RadioButton) findViewById(R.id.item_notice1);
		main_out = (RadioButton) findViewById(R.id.item_notice2);
		main_draft = (RadioButton) findViewById(R.id.item_notice3);
		radioGroup.setOnCheckedChangeListener(this);
		
		// Bundle.getInt returns 0 when the key is absent, so the first tab opens by default.
		int index=getIntent().getExtras().getInt("index");
		
		tabHost.setCurrentTab(index);
		int currentTab = tabHost.getCurrentTab();
		tv_search.setText("编辑");
		// For index 0 nothing more is done, so the first tab keeps the colours and icons set in
		// the layout. For 1 or 2, the chosen button turns blue, the others turn gray, and the
		// chosen button gets its _1 icon.
		if (index > 0) {
			switch (index) {
			case 1:
				main_out.setTextColor(getResources().getColorStateList(
						R.color.blue));
				main_in.setTextColor(getResources().getColorStateList(
						R.color.TextColorGray));
				main_draft.setTextColor(getResources().getColorStateList(
						R.color.TextColorGray));
				// currentTab already equals index here because setCurrentTab ran just above. With
				// index 1, the helper therefore gets (1, 1) and takes its else branch.
				setCurrentTabWithAnim(currentTab, 1, "item_notice2");
				serCurrentTabDrawableLeft(R.drawable.yijieshou_0,
						R.drawable.yifachu_1, R.drawable.caogao_0);
				break;
			case 2:
				main_draft.setTextColor(getResources().getColorStateList(
						R.color.blue));
				main_in.setTextColor(getResources().getColorStateList(
						R.color.TextColorGray));
				main_out.setTextColor(getResources().getColorStateList(
						R.color.TextColorGray));
				setCurrentTabWithAnim(currentTab, 2, "item_notice3");
				serCurrentTabDrawableLeft(R.drawable.yijieshou_0,
						R.drawable.yifachu_0, R.drawable.caogao_1);
				break;
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the write screen (request code 0) closes this tab screen.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			boolean flag = bundle.getBoolean("flag");
			finish();
		}
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Captured before the switch so the helper can compare the old and new positions.
		int currentTab = tabHost.getCurrentTab();
		// Resets the toggle label on every tab change, so the next click on it starts by showing
		// checkboxes.
		tv_search.setText("编辑");
		switch (checkedId) {
		case R.id.item_notice1:
			index = 0;
			setCurrentTabWithAnim(currentTab, 0, "item_notice1");
			serCurrentTabDrawableLeft(R.drawable.yijieshou_1,
					R.drawable.yifachu_0, R.drawable.caogao_0);
			break;
		case R.id.item_notice2:
			index = 1;
			setCurrentTabWithAnim(currentTab, 1, "item_notice2");
			serCurrentTabDrawableLeft(R.drawable.yijieshou_0,
					R.drawable.yifachu_1, R.drawable.caogao_0);
			break;
		case R.id.item_notice3:
			index = 2;
			setCurrentTabWithAnim(currentTab, 2, "item_notice3");
			serCurrentTabDrawableLeft(R.drawable.yijieshou_0,
					R.drawable.yifachu_0, R.drawable.caogao_1);
			break;
		}
	}


	/**
	 * Chooses the animation order by the direction of the move. Going from tab 2 to 0 takes the
	 * first branch; going from 0 to 2 takes the second. Both branches switch by tag first, so
	 * getCurrentView returns the newly shown tab's view.
	 */
	private void setCurrentTabWithAnim(int currentTab, int nextTab, String tag) {
		if (currentTab > nextTab) {
			tabHost.setCurrentTabByTag(tag);
			tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		} else {
			tabHost.setCurrentTabByTag(tag);
			tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		}
	}

	/**
	 * Replaces only the left compound drawable of each radio button. Callers pass the _1 resource
	 * for the selected tab and _0 for the other two.
	 */
	private void serCurrentTabDrawableLeft(int drawable_in, int drawable_out,
			int drawable_draft) {
		main_in.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(drawable_in), null, null, null);
		main_out.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(drawable_out), null, null, null);
		main_draft.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(drawable_draft), null, null, null);
	}

	/**
	 * 移动view toX表示移动距离 相对view自身
	 */
	@SuppressWarnings("unused")
	private void moveView(View view, float fromX, float toX, float fromY,
			float toY) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY,
				toY);
		animation.setDuration(200);
		// Keeps the view at its final offset once the 200 ms run ends, instead of snapping back.
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_search:
			int flag;
			// The label text itself holds the toggle state. On 编辑 the label becomes 完成 and
			// checkboxes are shown; otherwise the label returns to 编辑 and they are hidden with
			// GONE.
			String title = tv_search.getText().toString().trim();
			if (title.equals("编辑")) {
				tv_search.setText("完成");
				flag = View.VISIBLE;
			} else {
				tv_search.setText("编辑");
				flag = View.GONE;
			}
			// Same tag lookup as the search listener. If the current child is none of the three
			// types, only the label changes.
			Activity activity = getLocalActivityManager().getActivity(
					tabHost.getCurrentTabTag());
			if (activity != null
					&& activity instanceof ServiceNoticeInActivity) {
				((ServiceNoticeInActivity) activity)
						.showCheckBox(flag);
			}else if (activity != null
					&& activity instanceof ServiceNoticeOutActivity) {
				((ServiceNoticeOutActivity) activity)
						.showCheckBox(flag);
			}else if (activity != null
					&& activity instanceof ServiceNoticeDraftActivity) {
				((ServiceNoticeDraftActivity) activity)
						.showCheckBox(flag);
			}
			break;
		case R.id.nav_left:
			// Hides the soft keyboard before finishing, so it does not stay open over the previous
			// screen.
			SystemTool.hideKeyboard(v);
			finish();
			break;
		case R.id.nav_right:
			Intent intent = new Intent(context, ServiceNoticeWriteActivity.class);
			// Request code 0; onActivityResult checks only the result code, not this code.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}

	}
}
