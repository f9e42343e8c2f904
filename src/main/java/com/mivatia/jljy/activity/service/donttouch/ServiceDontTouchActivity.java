/*
 * Lists five sample DontTouchBeautyBean entries and opens a detail screen for the one tapped,
 * passing the bean as an intent extra. The activity adds itself to ExitApplication in onCreate and
 * removes itself in onDestroy, and the back key finishes it directly.
 */
package com.mivatia.jljy.activity.service.donttouch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.donttouch.ServiceDontTouchBeautyAdapter;
import com.mivatia.jljy.model.DontTouchBeautyBean;
import com.mivatia.jljy.tools.ExitApplication;

import java.util.ArrayList;
import java.util.List;

public class ServiceDontTouchActivity extends Activity implements View.OnClickListener{

	private ListView service_donttouchListView;
	private Context context;
	private ServiceDontTouchBeautyAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_donttouch);
		
		context = ServiceDontTouchActivity.this;
		ExitApplication.getInstance().addActivity(this);
		service_donttouchListView = (ListView)findViewById(R.id.service_donttouchListView);
		List<DontTouchBeautyBean> lst = new ArrayList<DontTouchBeautyBean>();
		// Builds five entries named "E001" + i, so i = 3 gives "E0013" and the names run from
		// "E0010" to "E0014".
		for(int i=0;i<5;i++){
			 DontTouchBeautyBean entity = new DontTouchBeautyBean();
			 entity.setUsername("E001"+i);
			 lst.add(entity);
		}
		adapter = new ServiceDontTouchBeautyAdapter(context, lst);
		service_donttouchListView.setAdapter(adapter);
		service_donttouchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item2,
					int position, long id) {
				
				// The cast relies on the adapter returning DontTouchBeautyBean objects from
				// getItemAtPosition.
				DontTouchBeautyBean entity = (DontTouchBeautyBean) parent
						.getItemAtPosition(position);
				/** 佳人详情页面操作赋予参数 */
				Intent handDetails = new Intent(context,ServiceDontTouchBeautyDetailsActivity.class);
				// The bean travels whole under the "item" key, which Intent allows only for
				// Serializable or Parcelable values.
				handDetails.putExtra("item", entity);
				
				context.startActivity(handDetails);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// -- 判断返回键是否被点击
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		// Pairs with the addActivity call in onCreate so ExitApplication stops holding this
		// finished activity.
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		
	}
}
