/*
 * Shows a static about screen whose header text is set in code and whose back button closes it.
 * The activity registers itself with the ExitApplication singleton in onCreate and removes itself
 * in onDestroy, so those two calls must stay paired.
 */
package com.mivatia.jljy.activity.me;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.tools.ExitApplication;

public class MeAboutActivity extends Activity implements View.OnClickListener{

	private Button navLeft;
	private TextView tv_header;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_abont);
		context = this;
		ExitApplication.getInstance().addActivity(this);

		navLeft = (Button)findViewById(R.id.nav_left);
		navLeft.setOnClickListener(this);
		
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("关于我们");
		
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 返回键退回去时的事件
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{  
	   // Returning true after finish() marks the back key as consumed; any other key falls through
	   // to the default handling.
	   if (keyCode == KeyEvent.KEYCODE_BACK ) 
	   { 
			finish();// 退出Activity 
	   	return true; 
	   }else{
	   	 return super.onKeyDown(keyCode, event); 
	   }  	 
	}
	
	@Override  
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		// Undoes the addActivity call made in onCreate.
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.nav_left://点击返回，关闭当前页面
				finish();
				break;
		}
		
	}
	
}
