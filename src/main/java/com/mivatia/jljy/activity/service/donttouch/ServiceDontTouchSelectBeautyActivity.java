/*
 * Shows a searchable, pull-to-refresh list of records fetched page by page from a server, and
 * returns the one row the user picked to the calling screen. onCreate, the search and reload
 * buttons, and both pull gestures each start a MyThread, which posts the request, parses the reply
 * and sends one of four codes to the handler. The handler runs on the main thread and either
 * rebuilds the adapter, appends to it or leaves it as it is. The fields page, keyword, list and
 * mDialog are shared between the worker thread and the handler, so page must be set before a
 * thread starts.
 */
package com.mivatia.jljy.activity.service.donttouch;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.donttouch.ServiceDontTouchSelectBeautyAdapter;
import com.mivatia.jljy.model.DontTouchBeautyWriteBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceDontTouchSelectBeautyActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private Context context;
	private TextView tv_header;
	private TextView tv_right;
	private Button nav_left;
	private PullToRefreshView pullToRefreshView;
	private View rl_bottom;
	private ListView listView;
	private View re_loading_view;
	private Button re_loading_button;
	private EditText input_search;
	private Button btn_search;
	private ServiceDontTouchSelectBeautyAdapter adapter;
	private List<DontTouchBeautyWriteBean> list;
	private JSONObject jsonObject;
	private Dialog mDialog = null;
	/**
	 * Message codes sent by MyThread and handled in handler.handleMessage.
	 */
	private static final int SUCCESS = 1;// 成功
	private static final int FAILED_NO_DATA = 3;// 成功,但无数据返回
	private static final int JSON_DATA_ERR = 4;// 服务器返回错误状态
	private static final int FAILED = 2;
	private String keyword;
	private Integer page;// 页码
	private Integer rows;// 每页条数
	/**
	 * MyThread sends the keyword request for 1 and the request without a keyword for 2; for any
	 * other value the URL gets no endpoint suffix.
	 */
	private int index;// 列表类型
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_donttouch);
		context = this;

		ExitApplication.getInstance().addActivity(ServiceDontTouchSelectBeautyActivity.this);

		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		userId = SystemTool.getParam(context).getUserid();
		Bundle bundle = getIntent().getExtras();

		// The caller must pass extras with the keys "index" and "hearder" spelled as here; getInt
		// gives 0 when "index" is missing.
		index = bundle.getInt("index");
		tv_header.setText(bundle.getString("hearder"));

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(TextView.VISIBLE);
		tv_right.setText("确定");
		tv_right.setOnClickListener(this);

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());

		listView = (ListView) findViewById(R.id.service_donttouchListView);

		View topListView = this.getLayoutInflater().inflate(R.layout.normal_search, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		topListView.setLayoutParams(lp);
		// The search row is added as a non-selectable header, so it takes no clicks and shifts the
		// ListView positions by one.
		listView.addHeaderView(topListView, null, false);
		listView.setOnItemClickListener(this);

		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);
		input_search = (EditText) findViewById(R.id.input_search);
		// The first load uses whatever text the search field holds at creation.
		keyword = input_search.getText().toString();
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		rl_bottom = findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.GONE);

		re_loading_button.setOnClickListener(this);

		/**
		 * 下拉加载
		 */
		page = 1;
		// Every request asks for 10 rows; page starts at 1 and goes up by one on each pull-up.
		rows = 10;
		// ...数据请求
		mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
		// The dialog is shown before the thread starts, and every handler outcome dismisses it.
		new MyThread(keyword).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing here sets no result, so the caller gets RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Closes a loading dialog that is still showing when the screen goes away.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(ServiceDontTouchSelectBeautyActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			// The new text is stored in keyword so that later pulls and reloads repeat this
			// search.
			keyword = input_search.getText().toString();
			new MyThread(keyword).start();
			break;
		case R.id.re_loading_button:
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			// Reload keeps the last searched keyword and starts again from page 1.
			new MyThread(keyword).start();	
			break;
		case R.id.nav_left:
			this.finish();
			
			break;
		case R.id.tv_right:
			// A result is set only when exactly one item is selected; with zero or two selections
			// the screen closes without objectid or objectname.
			if (adapter != null && adapter.beSelectedData.size() == 1) {
				DontTouchBeautyWriteBean bean = adapter.beSelectedData.get(0);
				// Reuses the incoming intent, so the caller's extras go back together with the two
				// new ones.
				Intent intent = getIntent();
				intent.putExtra("objectid", bean.getId());
				intent.putExtra("objectname", bean.getUsername());
				setResult(RESULT_OK, intent);
			}
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// No new dialog is shown for pulls; the handler's dismiss acts on the last dialog created.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullToRefreshView.onHeaderRefreshComplete("最近更新:" + new Date().toLocaleString());
				page = 1;
				new MyThread(keyword).start();// hander通知
			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				// Raised before the request starts; on FAILED or JSON_DATA_ERR the handler lowers
				// it again, e.g. 2 becomes 3, then back to 2.
				page = page + 1;
				new MyThread(keyword).start();// hander通知
			}
		}, 1000);
	}

	private class MyThread extends Thread {
		/**
		 * Captured when the thread is built, so editing the field later does not change a request
		 * already running.
		 */
		private String keyWord = "";

		public MyThread(String keyWord) {
			this.keyWord = keyWord;
		}

		@Override
		public void run() {
			super.run();
			MD5 MD5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			String url = "";
			params.put("Param1", userId);// userid
			// page and rows are read from the shared fields when the thread runs, not when it is
			// created.
			params.put("page", "" + page);// 页数
			params.put("rows", "" + rows);// 每页条数
			params.put("sort", "createDate");// 排序字段
			params.put("order", "desc");
			if (index == 1) {
				params.put("Param2", keyWord);// 关键字
				params.put("ApiKey",
						MD5.getMD5ofStr(RequestJson.ApiKey + userId + keyWord).toLowerCase());  
				url = "fcwl_list.json";

			} else if (index == 2) {
				params.put("ApiKey", MD5.getMD5ofStr(RequestJson.ApiKey + userId).toLowerCase());
				url = "my_post_qsxx.json";
			}

			Log.i("params", "" + params);
			try {
				String json = RequestJson.getJson(RequestJson.WEB_HOST + url, params, RequestJson.HttpMethod.POST);
				if (json != null) {// 成功
					json = json.trim();
					jsonObject = new JSONObject(json);// ..转化json
					// A missing "head" or "status" throws and ends up as FAILED; any status other
					// than 0 becomes JSON_DATA_ERR.
					int ret = jsonObject.getJSONObject("head").getInt("status");
					if (ret == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						List<DontTouchBeautyWriteBean> list3 = wob.wrapDataDontTouchBeautyWrite(json, index);// 解析json数据
						if (list3.size() > 0) {
							// list is replaced only when the reply holds rows, and it is assigned
							// before SUCCESS is sent so the handler reads the new rows.
							list = list3;
							handler.sendEmptyMessage(SUCCESS);// 成功
						} else {
							handler.sendEmptyMessage(FAILED_NO_DATA);
						}
					} else {
						handler.sendEmptyMessage(JSON_DATA_ERR);
					}
				} else {
					handler.sendEmptyMessage(FAILED);// 失败
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAILED);
			}

		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				re_loading_view.setVisibility(View.GONE);
				// 清除缓存后重载listview显示所有item
				if (page == 1 || adapter == null) {
					// Page 1 replaces the adapter, dropping earlier rows and any selection held by
					// the old adapter.
					adapter = new ServiceDontTouchSelectBeautyAdapter(context, list);
					listView.setAdapter(adapter);
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				} else {
					// Appending uses the adapter from an earlier load; when none exists yet, the
					// branch above creates it instead.
					adapter.list.addAll(list);
					adapter.notifyDataSetChanged();

				}

				break;
			// FAILED replaces the adapter with an empty list only on page 1; on later pages the
			// rows already shown stay and the page number is lowered so the next pull-up retries it.
			case FAILED:// 失败
				mDialog.dismiss();
				if (page == 1) {
					list = new ArrayList<DontTouchBeautyWriteBean>();
					adapter = new ServiceDontTouchSelectBeautyAdapter(context, list);
					listView.setAdapter(adapter);
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				} else {
					page = page - 1;
				}
				ToastUtil.showToast(context, "没有更多的数据");

				break;
			// On page 1 the list is cleared; on later pages both the rows shown and the raised
			// page value stay as they are.
			case FAILED_NO_DATA:// 成功,但无数据返回
				mDialog.dismiss();
				if (page == 1) {
					list = new ArrayList<DontTouchBeautyWriteBean>();
					adapter = new ServiceDontTouchSelectBeautyAdapter(context, list);
					listView.setAdapter(adapter);
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				}
				ToastUtil.showToast(context, "没有更多的数据");
				break;
			case JSON_DATA_ERR:// 服务器返回错误状态
				mDialog.dismiss();
				// Lowered only above 1 so page never drops below 1; the reload button then lets
				// the user retry.
				if (page > 1) {
					page = page - 1;
				}
				re_loading_view.setVisibility(View.VISIBLE);
				ToastUtil.showToast(context, "获取信息失败");
				break;
			}

		};
	};

	/**
	 * Row clicks do nothing here; onClick reads the chosen row from adapter.beSelectedData.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
