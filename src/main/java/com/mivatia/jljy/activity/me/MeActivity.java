/*
 * Builds the user's personal hub screen from the UserBean returned by SystemTool.getParam, showing
 * name and account and wiring each menu row to open its own activity through onClick. onCreate
 * picks the expert or normal menu block from the user role. onResume re-reads the UserBean each
 * time the screen comes back, so the avatar and the follow entry reflect changes made in other
 * screens. The activity registers with ExitApplication in onCreate and removes itself in
 * onDestroy.
 */
package com.mivatia.jljy.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.me.focus.MeFocusBeautyActivity;
import com.mivatia.jljy.activity.me.order.MyOrderActivity;
import com.mivatia.jljy.activity.me.publish.MePublishTopicActivity;
import com.mivatia.jljy.activity.me.remark.MeSuggestionActivity;
import com.mivatia.jljy.activity.me.talk.MeSolveTalkActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;

import java.util.ArrayList;

public class MeActivity extends Activity implements View.OnClickListener{

	private Context context;
	private ImageView avatar;
	private TextView tv_header;
	private ImageView tv_left_image;
	private Button nav_left;

	/**
	 * Replaced on every onResume, while the name, account and role read from it in onCreate are
	 * not re-applied afterwards.
	 */
	private UserBean userBean;
	
	private TextView me_username;// 撬动视图上部的用户名
	private TextView me_username1;// 撬动视图上部的登陆账号
	private View me_view;// 撬动视图上部的view
	private View me_focus_view;// 撬动关注视图
	private View me_publish_view;// 撬动发布视图
	private View my_tell_view;// 撬动建议视图
	private View setting_view;// 撬动设置视图
	private View my_order_view;// 我的订单
	private View my_ask_view;// 我的咨询
	private View me_talk_view;//专家撬动对话

	private View view_normal;
	private View view_expert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.me);
		context = this;
		// Must load before the views are filled, since the labels and the role check below read
		// from it.
		userBean = SystemTool.getParam(context);
		ExitApplication.getInstance().addActivity(this);

		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("我");
		
		view_normal = findViewById(R.id.view_normal);
		view_expert = findViewById(R.id.view_expert);

		// 设置头像
		avatar = (ImageView) findViewById(R.id.avatar);
		avatar.setVisibility(View.VISIBLE);
		me_username = (TextView) findViewById(R.id.me_username);
		me_username1 = (TextView) findViewById(R.id.me_username1);

		// 设置用户名
		me_username.setText(userBean.getUsername());
		me_username1.setText("登录号：" + userBean.getAccount());

		// 隐藏左返回
		nav_left = (Button) findViewById(R.id.nav_left);
		// The header's back button is hidden and an image is shown in the same header instead.
		nav_left.setVisibility(View.GONE);
		tv_left_image = (ImageView) findViewById(R.id.tv_left_image);
		tv_left_image.setVisibility(View.VISIBLE);

		me_view = findViewById(R.id.me_view);
		me_focus_view = findViewById(R.id.me_focus_view);
		me_publish_view = findViewById(R.id.me_publish_view);
		my_tell_view = findViewById(R.id.my_tell_view);
		my_order_view = findViewById(R.id.my_order_view);
		setting_view = findViewById(R.id.setting_view);
		my_ask_view = findViewById(R.id.my_ask_view);
		me_talk_view = findViewById(R.id.me_talk_view);
		
		// Every row shares this activity as its listener, and onClick tells them apart by view id.
		me_view.setOnClickListener(this);
		me_focus_view.setOnClickListener(this);
		me_publish_view.setOnClickListener(this);
		my_tell_view.setOnClickListener(this);
		my_order_view.setOnClickListener(this);
		setting_view.setOnClickListener(this);
		my_ask_view.setOnClickListener(this);
		me_talk_view.setOnClickListener(this);

		// 我的设置
		setting_view.setVisibility(View.VISIBLE);

		// Role "3" shows the expert block and hides the normal one; any other value gives the
		// normal block, and comparing from the literal side means a null role also lands there
		// instead of throwing.
		if("3".equals(userBean.getUserrole())){//判断一下身份
			view_normal.setVisibility(View.GONE);
			view_expert.setVisibility(View.VISIBLE);
		}else{
			view_expert.setVisibility(View.GONE);
			view_normal.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 返回键退回去时的事件
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{  
	   // Back finishes this screen and consumes the key; other keys use the default handling.
	   if (keyCode == KeyEvent.KEYCODE_BACK ) 
	   { 
			finish();// 退出Activity 
	   	return true; 
	   }else{
	   	 return super.onKeyDown(keyCode, event); 
	   }  	 
	}
	
	@Override
	protected void onResume() {
		// Logs the avatar from the bean held before the refresh on the next line.
		Log.i("meactivity", "onResume " + userBean.getAvatar());
		userBean = SystemTool.getParam(context);// 更新一下头像
		// The stored avatar value is appended to RequestJson.HOST to build the address ImageLoader
		// fetches; this runs on each resume so an avatar changed elsewhere shows on return.
		ImageLoader.getInstance().displayImage(RequestJson.HOST + userBean.getAvatar(), avatar);
		
		// The follow entry is hidden for family members and married users, and shown again when a
		// changed marital status no longer hides it.
		if("1".equals(userBean.getIsfamily())){
			me_focus_view.setVisibility(View.GONE);
		}else if("已婚".equals(userBean.getMarry())){
			me_focus_view.setVisibility(View.GONE);
		}else{
			me_focus_view.setVisibility(View.VISIBLE);
		}
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("meactivity", "onPause");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log.i("meactivity", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.i("meactivity", "onStart");
		super.onStart();
	}

	@Override  
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call made in onCreate.
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	protected void onStop() {
		Log.i("meactivity", "onStop");
		
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Ids not listed below are ignored.
		switch(v.getId()){
		case R.id.avatar:
			ArrayList<String> urls = new ArrayList<String>();
			urls.add(userBean.getAvatar());
			ImageTools.imageBrower(context, 0, urls);
		// Opens the shared conversation list with flag 1 and its title packed in a Bundle; the
		// my_ask_view case opens the same activity with flag 0, so the receiving screen tells the
		// two lists apart by that flag.
		case R.id.me_talk_view:
			Intent meTalkActivity = new Intent(context, MeSolveTalkActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("flag", 1);
			mBundle.putString("title", "我解答的咨询");
			meTalkActivity.putExtras(mBundle);
			context.startActivity(meTalkActivity);
			break;
		case R.id.me_view:
			//点击上部视图,进入个人详情页面
			Intent meDetailsActivity = new Intent(context, MeDetailsActivity.class);
			context.startActivity(meDetailsActivity);
			break;
		case R.id.me_focus_view://我的关注
			Intent focusBeautyActivity = new Intent(context, MeFocusBeautyActivity.class);
			context.startActivity(focusBeautyActivity);
			break;
		case R.id.me_publish_view://我发布的话题
			Intent mePublishTopicActivity = new Intent(context, MePublishTopicActivity.class);
			context.startActivity(mePublishTopicActivity);
			break;
		case R.id.my_tell_view://我的提议
			Intent meSuggestionActivity = new Intent(context, MeSuggestionActivity.class);
			context.startActivity(meSuggestionActivity);
			break;
		case R.id.my_order_view://我的订单
			Intent myOrderActivity = new Intent(context, MyOrderActivity.class);
			context.startActivity(myOrderActivity);
			break;
		case R.id.my_ask_view://咨询留言
			Intent meAskActivity = new Intent(context, MeSolveTalkActivity.class);
			// Extras set directly on the Intent land in the same extras as the Bundle used in the
			// me_talk_view case, under the same keys.
			meAskActivity.putExtra("flag", 0);
			meAskActivity.putExtra("title", "我的咨询");
			context.startActivity(meAskActivity);
			break;
		case R.id.setting_view://我的设置
			Intent meSettingActivity = new Intent(context, MeSettingActivity.class);
			context.startActivity(meSettingActivity);
			break;
		}
		
	}
	
}
