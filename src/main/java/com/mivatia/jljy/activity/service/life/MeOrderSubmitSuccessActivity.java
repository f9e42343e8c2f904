/*
 * Confirmation screen shown after an order is placed, offering to keep shopping or to view orders.
 * Both buttons finish it with RESULT_OK and a boolean "flag" extra, which the submit screen that
 * launched it copies into its own result: true after look_order, which also selects tab 2 and
 * opens MyOrderActivity, and false after goon_buy. The back key and the title-bar button finish
 * without setting a result.
 */
package com.mivatia.jljy.activity.service.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.me.order.MyOrderActivity;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.SystemTool;

public class MeOrderSubmitSuccessActivity extends Activity implements View.OnClickListener{
	private Context context;
	private Button nav_left;
    private TextView tv_header;
    private Button goon_buy;
    private Button look_order;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.me_order_submit_success);
	      context = this;
	      ExitApplication.getInstance().addActivity(this);
	      initViews();
  		  
  		  goon_buy.setOnClickListener(this);
  		  look_order.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishing without a result makes the caller's onActivityResult receive
			// RESULT_CANCELED, which it ignores.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(this);
	}
	
	private void initViews(){
	      nav_left = (Button) findViewById(R.id.nav_left);
	      nav_left.setOnClickListener(this);
	      tv_header = (TextView) findViewById(R.id.tv_header);
	      tv_header.setText("提交成功");
	      
	      goon_buy = (Button) findViewById(R.id.goon_buy);
	      look_order = (Button) findViewById(R.id.look_order);
	}
	
	/**   
	 * onClick 事件监听   
	 */   
    @Override   
    public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;
		case R.id.look_order:
			SystemTool.setCurrentTab(context, 2);
			Intent intent = new Intent();
			// The result is set before finish so the caller receives RESULT_OK with flag true; the
			// order list is then started from this context.
			intent.putExtra("flag", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
			Intent lookOrder = new Intent(context, MyOrderActivity.class);
			context.startActivity(lookOrder);
			break;
		case R.id.goon_buy:
			// Reuses this activity's own Intent to carry flag false back to the caller.
			setResult(Activity.RESULT_OK, getIntent().putExtra("flag", false));
			finish();
			break;
		default:
			break;
		}
    }
}
