/*
 * Lets the user pick one profile value from a list passed in by the caller and saves the choice to
 * the server. The intent extras give the title, result code, field number, current value and the
 * list of options; the adapter is told the current value, and tapping a row makes that row's text
 * the value to save. Save shows a loading dialog and starts a worker thread that signs and posts
 * curData, and the main-thread handler either returns the chosen text and its row index to the
 * caller or shows a failure toast.
 */
package com.mivatia.jljy.activity.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.me.MeDetailsUpdateChooseAdapter;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeDetailsUpdateChooseActivity extends Activity {

	private static final String TAG = "MeDetailsUpdateChooseActivity";
	private Context context;
	// 成功时的返回结果
	private int resultCode = 0;
	// 传入的字段编号
	private int valueNo = 0;
	private TextView tv_right;
	private TextView tv_header;
	private Button navLeft;
	private ListView listView;

	private MeDetailsUpdateChooseAdapter adapter;
	private List<String> postLst;
	/**
	 * curData is the value that will be saved: it starts as the caller's current value and is
	 * replaced by each tapped row; item is the last tapped row.
	 */
	private String item, curData;
	/**
	 * Row of the last tap; it stays 0 if the user saves without tapping, even when curData matches
	 * another row.
	 */
	private int curIndex;

	private Dialog mDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_info_choose);
		context = this;
		ExitApplication.getInstance().addActivity(this);

		initView();

		navLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped entry is cast to String, so the list must hold strings; the adapter
				// is given the new selection and redrawn to show it.
				item = (String) parent.getItemAtPosition(position);
				curData = item;
				curIndex = position;
				adapter.setCurData(item);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Closes the loading dialog if the screen goes away during a save.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	public void initView() {

		tv_header = (TextView) findViewById(R.id.tv_header);
		navLeft = (Button) findViewById(R.id.nav_left);
		tv_right = (TextView) findViewById(R.id.tv_right);

		// Extras are required, and the list extra in particular, since its size is read directly
		// below.
		Bundle bundle = this.getIntent().getExtras();
		tv_header.setText(bundle.getString("title"));

		resultCode = bundle.getInt("resultCode");
		valueNo = bundle.getInt("valueNo");
		curData = bundle.getString("curData");
		postLst = bundle.getStringArrayList("list");

		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("保存");
		curData = bundle.getString("curData");

		listView = (ListView) findViewById(R.id.listView);

		// With an empty list no adapter is set and the slide transition is skipped; saving then
		// posts the caller's current value unchanged.
		if (postLst.size() > 0) {
			adapter = new MeDetailsUpdateChooseAdapter(context, postLst, curData);
			listView.setAdapter(adapter);
			// 进入动画
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}

		tv_right.setOnClickListener(navRightOnClickListener);

	}

	private View.OnClickListener navRightOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new Thread(runnable).start();
		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String url = "";

			MD5 md5 = new MD5();
			String userid = SystemTool.getParam(context).getUserid();
			// Signed like the free-text editor: MD5 of ApiKey, user id, field number and chosen
			// value with no separators, lowercased; a null curData is joined as the text null.
			String mds = RequestJson.ApiKey + userid + valueNo + curData;
			String token = md5.getMD5ofStr(mds);
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", token.toLowerCase());
			params.put("Param1", userid);
			params.put("Param2", valueNo + "");
			params.put("Param3", curData + "");
			try {
				url = RequestJson.WEB_HOST2 + "update_userinfo.json";
				// 获取服务器返回的json
				String result = RequestJson.getJson(url, params,
						RequestJson.HttpMethod.POST);
				// A null response, a non-zero head.status or any exception all send message 1;
				// only status 0 sends message 0.
				if (result != null) {
					result = result.trim();
					JSONObject json = new JSONObject(result);
					JSONObject head = json.getJSONObject("head");
					Integer status = head.getInt("status");
					if (status == 0) {
						// 更新信息返回成功
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * 处理更新请求的结果：0-成功后返回所选项 1-提示更新失败
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.dismiss();// 关闭遮罩等待层
			switch (msg.what) {
			case 0: // 更新信息返回成功
				// Returns the chosen text under item and its row under index on the launching
				// intent, with the caller's result code.
				Intent intent = MeDetailsUpdateChooseActivity.this.getIntent();
				intent.putExtra("item", curData);
				intent.putExtra("index", curIndex);
				setResult(resultCode, intent);
				finish();
				break;
			case 1:
				ToastUtil.showToast(context, "更新信息失败");
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen without saving the selection.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
