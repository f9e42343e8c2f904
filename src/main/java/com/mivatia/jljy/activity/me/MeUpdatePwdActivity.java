/*
 * Lets the signed-in user change their password. onClick checks the three fields on the UI thread,
 * then shows a loading dialog and starts a worker thread that posts the user id, old password and
 * new password to the modify_pwd endpoint. The worker reads the field texts but reports back only
 * through handler: it sends 0 when the reply's head.status is 0, and 1 for any other status, a
 * null reply or an exception. handler runs on the main thread, closes the dialog, and either
 * finishes the activity or shows a failure toast. The activity registers with ExitApplication in
 * onCreate and removes itself in onDestroy.
 */
package com.mivatia.jljy.activity.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeUpdatePwdActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Loading dialog shown while the request runs. handler dismisses it when the result arrives,
	 * and onDestroy dismisses it again if it is set.
	 */
	private Dialog mDialog = null;
	
	private Context context;
	
	private Button navLeft;	
	private TextView tv_header;	
    private Button button_update;
    private EditText old_pwd;
    private EditText new_pwd;
    private EditText new_pwd_confirm;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_update_password);
		context = this;
		// Paired with finishActivity in onDestroy.
		ExitApplication.getInstance().addActivity(this);
		/********************** 自定义TITLE start **********************/
		navLeft = (Button)findViewById(R.id.nav_left);
		navLeft.setOnClickListener(this);
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_header.setText("修改密码");
		/********************** 自定义TITLE end *********************/
		
		button_update = (Button)this.findViewById(R.id.button_update);
		button_update.setOnClickListener(this);
		
		old_pwd = (EditText)this.findViewById(R.id.old_pwd);
		new_pwd = (EditText)this.findViewById(R.id.new_pwd);
		new_pwd_confirm = (EditText)this.findViewById(R.id.new_pwd_confirm);
	}	
	/**
	  * 点击实体返回键时处理
	  */
	 @Override
	 public void onBackPressed() {
		 super.onBackPressed();
	 }

	 /**
	  * 返回键按下时处理
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // The back key closes the activity here and returns true, so the event counts as
		   // handled.
		   if (keyCode == KeyEvent.KEYCODE_BACK) {
		    finish();
		    return true;
		   }
		   
		   return super.onKeyDown(keyCode, event);
	 }

	 /**
	  * On Dstory
	  */
	 @Override
	 protected void onDestroy() {
	  if (mDialog != null) {
	  	mDialog.dismiss();
	  }
	  super.onDestroy();
	  Log.i("onDestroy", "onDestroy");
	  ExitApplication.getInstance().finishActivity(this);
	 }
	 
	 /**
	  * 点击事件
	  */
	 @Override
	 public void onClick(View view) {
	  switch (view.getId()) {
	  case R.id.button_update:
			// Checks run in order and stop at the first failure. Each empty field shows its own
			// hint as the toast. Only an exact empty string counts as empty, so a field holding
			// just spaces passes.
			if("".equals(old_pwd.getText().toString())){
				ToastUtil.showToast(context, old_pwd.getHint().toString());
			}else if("".equals(new_pwd.getText().toString())){
				ToastUtil.showToast(context, new_pwd.getHint().toString());
			}else if("".equals(new_pwd_confirm.getText().toString())){
				ToastUtil.showToast(context, new_pwd_confirm.getHint().toString());
			}else if(!new_pwd.getText().toString().equals(new_pwd_confirm.getText().toString())){
				ToastUtil.showToast(context, "2次输入密码不一样");
				new_pwd_confirm.setFocusable(true);
			}else{
				// The dialog is stored in mDialog before the thread starts, because handler
				// dismisses it without checking when the result comes back.
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			    new Thread(runnable).start();
			}			
			break;
		case R.id.nav_left:
			finish();
			break;
		default:
			break;
		}
	 }
	 
	 /**
	  * Runs on the worker thread started from onClick, so the field texts are read at send time.
	  */
	 private Runnable runnable = new Runnable() {
			public void run() {
				MD5 md5 = new MD5();
				String userId = SystemTool.getParam(context).getUserid();
				String old_pwd_str = old_pwd.getText().toString();
				String new_pwd_str = new_pwd.getText().toString();				

				Map<String, String> paramMap = new HashMap<String, String>();
				// ApiKey is the lowercase MD5 of RequestJson.ApiKey, userId, the old password and
				// the new password, joined in that order with no separators. The same three user
				// values are also sent as Param1 to Param3.
				paramMap.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userId+old_pwd_str+new_pwd_str).toLowerCase());
				paramMap.put("Param1", userId);
				paramMap.put("Param2", old_pwd_str);
				paramMap.put("Param3", new_pwd_str);
				
				try {
					//获取API结果JSON
					String strResult = RequestJson.getJson(RequestJson.WEB_HOST2+ "modify_pwd.json", paramMap, RequestJson.HttpMethod.POST);//提交方式可以在这里设置
					// A null reply, a non-zero head.status, a missing head or status, or
					// unparsable JSON all end as message 1. Only status 0 sends message 0.
					if(strResult != null)
				    {
						strResult = strResult.trim();
						JSONObject jsonObject = new JSONObject(strResult); // 创建jsonObject对象
						//生成返回状态信息
						JSONObject json_head = jsonObject.getJSONObject("head");
						Integer head_status = json_head.getInt("status");
						//判断状态
						if(head_status == 0)
				        {				        	
							handler.sendEmptyMessage(0);
				        }else{
				        	handler.sendEmptyMessage(1);
				        }				
					}else{
						handler.sendEmptyMessage(1);
					}						
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		};
			 
		/**
		 * Created as a field while the activity is built on the main thread, so handleMessage runs
		 * there and may touch views and finish the activity.
		 */
		private Handler handler = new Handler() {	
			@Override
			public void handleMessage(Message msg) {	
				// The dialog closes for both outcomes. On success the activity finishes. On
				// failure it stays open with the fields as typed, so the user can try again.
				mDialog.dismiss();//Loading画面关闭
				switch(msg.what)
				{
					case 0:
						ToastUtil.showToast(context, "修改密码成功");
						finish();
					    break;
					case 1:
						ToastUtil.showToast(context, "更新信息失败");
					    break;
				}
			}	
	};	 
}
