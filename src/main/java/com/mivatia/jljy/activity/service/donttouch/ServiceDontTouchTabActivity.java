/*
 * Hosts three content screens in a TabHost, each started with the logged-in user's id, and
 * switches among them from a radio group whose buttons get new left icons on each switch. onCreate
 * reads the user id before initViews builds the tabs, then selects the tab given by the "index"
 * extra. The search box passes its text to whichever tab activity is showing. The right header
 * button, hidden on the first tab, opens a write screen with the current index, and a RESULT_OK
 * from that screen closes this one.
 */
package com.mivatia.jljy.activity.service.donttouch;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.SystemTool;

public class ServiceDontTouchTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private final static String TAG = "ServiceDontTouchTabActivity";
	private RadioGroup radioGroup;
	/**
	 * Static and public, so it is shared by every instance and reachable from other classes; tab
	 * positions 0 to 2 map to the tags item_donttouch1 to item_donttouch3 added in initViews.
	 */
	public static TabHost tabHost;
	
	private RadioButton item_donttouch1;
	private RadioButton item_donttouch2;
	private RadioButton item_donttouch3;
	
	private String keyword;
	private EditText input_search;
	
	private Context context;
	private String userId;
	
	/**
	 * Position of the selected tab, 0 to 2, sent to the write screen as the "index" extra; it
	 * stays 0 unless onCreate or onCheckedChanged changes it.
	 */
	private int index;
	
	private Button nav_left;
	private TextView tv_header;
	private ImageButton nav_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_donttouch_tab);
		this.context = this;
		ExitApplication.getInstance().addActivity(this);
		// The user id must be read before initViews, since each tab's Intent carries it as the
		// "userId" extra.
		UserBean bean = SystemTool.getParam(context);
		userId = bean.getUserid();
		initViews();
		
		Bundle bundle = this.getIntent().getExtras();
		// Expected to be 0, 1 or 2. For 0 nothing below runs, so the first-tab state left by
		// initViews stands: header button hidden and index 0. For example, tag 2 shows the header
		// button, turns the third label red and gives it the annouce2 icon.
		int tag = bundle.getInt("index");
		tabHost.setCurrentTab(tag);
		int currentTab = tabHost.getCurrentTab();
		if(tag > 0) {
			switch (tag) {
			case 1:
				index = 1;
				nav_right.setVisibility(View.VISIBLE);
				item_donttouch1.setTextColor(getResources().getColorStateList(R.color.blue));
				item_donttouch2.setTextColor(getResources().getColorStateList(R.color.red));
				item_donttouch3.setTextColor(getResources().getColorStateList(R.color.blue));
				// The radio buttons are only styled here, never checked, so onCheckedChanged does
				// not run for the starting tab.
				setCurrentTabWithAnim(currentTab, 1, "item_donttouch2");
				serCurrentTabDrawableLeft(R.drawable.fcwr_qsxx_beauty1, R.drawable.fcwr_qsxx_hand2, R.drawable.fcwr_qsxx_annouce1);
				break;
			case 2:
				index = 2;
				nav_right.setVisibility(View.VISIBLE);
				item_donttouch1.setTextColor(getResources().getColorStateList(R.color.blue));
				item_donttouch2.setTextColor(getResources().getColorStateList(R.color.blue));
				item_donttouch3.setTextColor(getResources().getColorStateList(R.color.red));
				setCurrentTabWithAnim(currentTab, 2, "item_donttouch3");
				serCurrentTabDrawableLeft(R.drawable.fcwr_qsxx_beauty1, R.drawable.fcwr_qsxx_hand1, R.drawable.fcwr_qsxx_annouce2);
				break;
			default:
				break;
			}
		}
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
		// Only a RESULT_OK from the write screen started in onClick closes this activity; other
		// results leave it open.
		if(resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			boolean flag = bundle.getBoolean("flag");
			finish();
		}
	}
	
	private void initViews()
	{
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("非诚勿扰");
		
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		nav_right = (ImageButton) findViewById(R.id.nav_right);
		nav_right.setVisibility(View.GONE);
		nav_right.setOnClickListener(this);
		
		input_search = (EditText) findViewById(R.id.input_search);
		// Read once here; the editor listener reads the text again on each action.
		keyword = input_search.getText().toString();
		input_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	keyword = input_search.getText().toString();
            	// Child activities are keyed by their tab tag, so this finds the screen now
            	// showing; if it is none of the three types, the search does nothing. Returning
            	// false leaves the default handling of the editor action in place.
            	Activity activity = getLocalActivityManager().getActivity(tabHost.getCurrentTabTag());
            	if(activity != null && activity instanceof ServiceDontTouchBeautyActivity) {
                	((ServiceDontTouchBeautyActivity)activity).loadData(keyword);
            	} else if(activity != null && activity instanceof ServiceDontTouchHandActivity) {
            		((ServiceDontTouchHandActivity)activity).loadData(keyword);
            	} else if(activity != null && activity instanceof ServiceDontTouchOffActivity) {
            		((ServiceDontTouchOffActivity)activity).loadData(keyword);
            	}
                return false;
            }
        });
		
		// The order in which tabs are added fixes the position-to-tag mapping that onCreate and
		// onCheckedChanged rely on.
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("item_donttouch1")  
	            .setIndicator("佳人")
	            .setContent(new Intent(this,   
	            		ServiceDontTouchBeautyActivity.class).putExtra("userId", userId)));  
		tabHost.addTab(tabHost.newTabSpec("item_donttouch2")  
	            .setIndicator("牵手喜讯")
	            .setContent(new Intent(this,   
	            		ServiceDontTouchHandActivity.class).putExtra("userId", userId)));
		tabHost.addTab(tabHost.newTabSpec("item_donttouch3")  
	            .setIndicator("脱单宣言")
	            .setContent(new Intent(this,   
	            		ServiceDontTouchOffActivity.class).putExtra("userId", userId))); 
		tabHost.setCurrentTabByTag("item_donttouch1");
		// Runs after the first tab is selected, so that tab gets the highlighted background.
		updateTab(tabHost);
		        
		// The radio buttons are looked up last; they are only used after initViews returns.
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(this);
		item_donttouch1 = (RadioButton) findViewById(R.id.item_donttouch1);
		item_donttouch2 = (RadioButton) findViewById(R.id.item_donttouch2);
		item_donttouch3 = (RadioButton) findViewById(R.id.item_donttouch3);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int currentTab = tabHost.getCurrentTab();  
		Log.i("currentTab", currentTab + " , " + checkedId);
		
		// Each case sets index, shows the header button on every tab but the first, switches the
		// tab and swaps in the highlighted icon for the chosen button. For example,
		// item_donttouch2 gives index 1 and the hand2 icon. Unlike onCreate, this sets no text
		// colors.
		switch (checkedId) {
		case R.id.item_donttouch1:
			index = 0;
			nav_right.setVisibility(View.GONE);
			setCurrentTabWithAnim(currentTab, 0, "item_donttouch1");
			serCurrentTabDrawableLeft(R.drawable.fcwr_qsxx_beauty2, R.drawable.fcwr_qsxx_hand1, R.drawable.fcwr_qsxx_annouce1);
			break;
		case R.id.item_donttouch2:
			index = 1;
			nav_right.setVisibility(View.VISIBLE);
			setCurrentTabWithAnim(currentTab, 1, "item_donttouch2");
			serCurrentTabDrawableLeft(R.drawable.fcwr_qsxx_beauty1, R.drawable.fcwr_qsxx_hand2, R.drawable.fcwr_qsxx_annouce1);
			break;
		case R.id.item_donttouch3:
			index = 2;
			nav_right.setVisibility(View.VISIBLE);
			setCurrentTabWithAnim(currentTab, 2, "item_donttouch3");
			serCurrentTabDrawableLeft(R.drawable.fcwr_qsxx_beauty1, R.drawable.fcwr_qsxx_hand1, R.drawable.fcwr_qsxx_annouce2);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back closes this activity and returns true, so the key is consumed; other keys go to the
		// default handler.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	/**
	 * Sets the left icon of buttons 1 to 3 in that order; callers pass the highlighted version for
	 * the selected button and the plain version for the others.
	 */
	private void serCurrentTabDrawableLeft(int id1, int id2, int id3) {
		item_donttouch1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(id1), null, null, null); 
		item_donttouch2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(id2), null, null, null); 
		item_donttouch3.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(id3), null, null, null); 
	}

	/**
	 * Switches by tag; the same call is made whichever way currentTab compares with index, so the
	 * result depends only on tabTag.
	 */
	private void setCurrentTabWithAnim(int currentTab, int index, String tabTag) {
		if(currentTab > index) {  
        	tabHost.setCurrentTabByTag(tabTag);  
        } else {  
        	tabHost.setCurrentTabByTag(tabTag);  
        }
	}
	
	/**
	 * Slides v by the given deltas over 200 ms.
	 */
	public void moveFrontBg(View v, float FromXDelta, float ToXDelta,float FromYDelta, float ToYDelta) {
		TranslateAnimation myAnimation_Tran;   
        myAnimation_Tran = new TranslateAnimation(FromXDelta, ToXDelta, FromYDelta, ToYDelta);  
        myAnimation_Tran.setDuration(200);  
        myAnimation_Tran.setFillAfter(true);// True:图片停在动画结束位置  
        v.startAnimation(myAnimation_Tran);  
	}
	
	/**
	 * Restyles every indicator: title at size 18, centered, serif italic. The current tab gets the
	 * blue background and tab_indicator_text color, and the others get the subtitle bar background
	 * with dark gray text. Each indicator must hold a TextView with the id android.R.id.title.
	 */
	private void updateTab(TabHost tabhost) 
    {
		for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) {
			View view = tabhost.getTabWidget().getChildAt(i);
			TextView tv = (TextView)tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(Typeface.SERIF, Typeface.ITALIC);
			if(tabhost.getCurrentTab() == i) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_bg));
				tv.setTextColor(this.getResources().getColorStateList(android.R.color.tab_indicator_text));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.subtitle_bar_bg));
				tv.setTextColor(this.getResources().getColorStateList(android.R.color.darker_gray));
			}
		}
    }
	/**
	 * On each change, selects the tab by its id again and restyles the indicators through
	 * updateTab.
	 */
	class OnTabChangedListener implements TabHost.OnTabChangeListener {  
		public void onTabChanged(String tabId) {  
			tabHost.setCurrentTabByTag(tabId);  
			Log.i(TAG, "tabid " + tabId + "curreny after: " +  tabHost.getCurrentTabTag());
			updateTab(tabHost);  
	    }  
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
        	// Hides the keyboard before the screen closes.
        	SystemTool.hideKeyboard(v);
        	finish();
            break;   
        // Request code 0; onActivityResult handles the reply and finishes this screen on
        // RESULT_OK.
        case R.id.nav_right:
           	Intent it = new Intent(context, ServiceDontTouchWriteActivity.class);
           	it.putExtra("index", index);
           	startActivityForResult(it, 0);
           	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out); 
           	break;
        default:
            break;
		}
	}
}
