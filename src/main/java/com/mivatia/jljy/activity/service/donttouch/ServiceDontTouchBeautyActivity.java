/*
 * Shows a paged, keyword-filtered list of DontTouchBeautyBean rows for one user, loaded from the
 * fcwl_list.json endpoint on a background thread. onCreate reads userId from the intent, wires the
 * pull-to-refresh view and starts the first request. Header refresh, search and reload restart at
 * page 1, while footer refresh moves to the next page. Each MyThread stores its parsed rows in the
 * shared list field and sends a status code to the handler, which replaces the adapter for page 1
 * or appends to it for later pages. Clicking a row opens the details screen, and onResume copies
 * back the follow count that SystemTool holds for a row.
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

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.donttouch.ServiceDontTouchBeautyAdapter;
import com.mivatia.jljy.model.DontTouchBeautyBean;
import com.mivatia.jljy.model.UpCount;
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

/**
 * 功能描述：涨美丽
 */

public class ServiceDontTouchBeautyActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private ServiceDontTouchBeautyAdapter adapter;
	private Context context;
	private List<DontTouchBeautyBean> list;
	private JSONObject jsonObject;
	private Dialog mDialog = null;// 进度条显示
	private String keyword = "";// 模糊搜索关键词
	private ListView listView;
	/**
	 * page is 1-based and is read by MyThread when it runs, so the value at that moment decides
	 * which page is requested; rows is the page size.
	 */
	private Integer page, rows;
	private View rl_bottom;
	private static final int SUCCESS = 1;// 返回成功的意思
	private static final int FAILED = 2;// 访问失败
	private static final int FAILED_NO_DATA = 3;// 返回数据为空
	private static final int JSON_DATA_ERR = 4;// 返回数据错误
	private View re_loading_view;
	private Button re_loading_button, btn_search;
	private EditText input_search;
	private PullToRefreshView pullToRefreshView;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_donttouch_beauty);
		context = ServiceDontTouchBeautyActivity.this;
		ExitApplication.getInstance().addActivity(this);
		// The starting intent must carry extras with "userId", because getExtras() is dereferenced
		// directly; the id feeds the request, its ApiKey hash and the details screen.
		userId = getIntent().getExtras().getString("userId");
		/* 刷新组件 */
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());

		listView = (ListView) findViewById(R.id.service_donttouchListView);
		View topListView = getLayoutInflater().inflate(R.layout.normal_search,
				null);
		// The search header is one pixel high, hidden and added as non-selectable, so it takes no
		// space but still counts as list position 0.
		topListView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 1));
		listView.addHeaderView(topListView, null, false);// 给listView加上头部布局
		topListView.setVisibility(View.GONE);
		listView.setOnItemClickListener(this);

		/* 搜索界面 */
		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);
		input_search = (EditText) findViewById(R.id.input_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		re_loading_button.setOnClickListener(this);

		rl_bottom = findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.GONE);

		/* 初始化页码 */
		page = 1;
		rows = 10;
		mDialog = CusDialogFactory.showRequestDialog(context,
				this.getString(R.string.text_loading));
		new MyThread(keyword).start();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the screen here and returns true, so the default key handling,
			// including onBackPressed, does not run.
			finish();
			isTrue = true;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		//这里更新关注数量  当点击某条时转到详情获取当前详情关注数，按返回键时转回到该页面，在该页面详情关注数量也 更新一下
		UpCount beauty_upCount=SystemTool.getUpCount(this, "beauty_up");
		// Any row whose fc_id equals the stored position gets the stored follow count and is
		// marked followed; each fc_id must be non-null because equals is called on it.
		if(list!=null){
			for (DontTouchBeautyBean model : list) {
				if (model.getFc_id().equals(beauty_upCount.getPostion())) {
					model.setFollow_num(beauty_upCount.getUp());
					model.setIs_follow("1");
					
				}
			}
			
			if (adapter!=null) {
				adapter.updateListView(list);
			}
			
		}
		
	}
	
	/**
	 * 当Activity 销毁的时候
	 */
	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed if one was ever shown before the activity is torn down.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	    Log.i("onDestroy","onDestroy");
		ExitApplication.getInstance().finishActivity(this);

	}

	/**
	 * Any dialog still showing is dismissed first, so repeated calls leave only one loading dialog
	 * on screen.
	 */
	public void loadData(String keyword){
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = CusDialogFactory.showRequestDialog(context,
				this.getString(R.string.text_loading));
		// The keyword is stored so that later footer and header refreshes page through the same
		// search, from its first page.
		this.keyword = keyword;
		page = 1;
		MyThread mw=new MyThread(keyword);
		mw.start();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 模糊搜索
		case R.id.btn_search:
			// Both buttons restart from page 1 with the stored keyword and show a new loading
			// dialog before the request starts.
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context,
					this.getString(R.string.text_loading));
			MyThread wm = new MyThread(keyword);
			wm.start();
			break;
		case R.id.re_loading_button:
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context,
					this.getString(R.string.text_loading));
			MyThread m = new MyThread(keyword);
			m.start();
			break;

		default:
			break;
		}
	}

	private class MyThread extends Thread {

		private String keyWord = "";

		public MyThread(String keyWord) {
			super();
			this.keyWord = keyWord;
		}

		@Override
		public void run() {
			super.run();
			String url = "";
			MD5 md5 = new MD5();
			Map<String, String> params = null;
			params = new HashMap<String, String>();
			// ApiKey is the lowercase MD5 of RequestJson.ApiKey followed by userId and the
			// keyword, so it changes with every search; with an empty keyword only ApiKey and
			// userId are hashed.
			params.put(
					"ApiKey",
					md5.getMD5ofStr(RequestJson.ApiKey + userId + keyWord)
							.toLowerCase());
			params.put("Param1",userId);
			params.put("Param2", keyWord);
			params.put("page", "" + page);
			params.put("rows", "" + rows);
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", "" + params);
			url = RequestJson.WEB_HOST + "fcwl_list.json";
			try {
				String result = RequestJson.getJson(url, params,
						RequestJson.HttpMethod.POST);
				if (result != null) {
					result = result.trim();
					jsonObject = new JSONObject(result);
					// head.status 0 means success; any other status is reported as JSON_DATA_ERR,
					// and a null reply or any thrown exception as FAILED.
					Integer mark = jsonObject.getJSONObject("head").getInt(
							"status");
					if (mark == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						List<DontTouchBeautyBean> lst = wob
								.wrapDataDontTouchBeauty(result);
						if (lst.size() > 0) {
							// list holds only the new page at this point; the handler decides
							// whether it becomes the whole list or is appended.
							list = lst;
							handler.sendEmptyMessage(SUCCESS);
						} else {
							handler.sendEmptyMessage(FAILED_NO_DATA);
						}
					} else {
						handler.sendEmptyMessage(JSON_DATA_ERR);
					}
				} else {
					handler.sendEmptyMessage(FAILED);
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
			// The literals 1 to 4 are the values of SUCCESS, FAILED, FAILED_NO_DATA and
			// JSON_DATA_ERR.
			case 1:
				mDialog.dismiss();
				if (page == 1) {
					adapter = new ServiceDontTouchBeautyAdapter(
							ServiceDontTouchBeautyActivity.this, list);
					listView.setAdapter(adapter);
				} else {
					// The new page is appended to the adapter's own list, and list is pointed back
					// at it so onResume sees every row; after two pages of 10 rows, list holds 20
					// entries.
					adapter.list.addAll(list);
					list = adapter.list;
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
			case 3:
			case 4:
				mDialog.dismiss();
				// When page 1 fails or comes back empty, an empty adapter clears the old rows. A
				// failed later page keeps the rows already shown, steps the page number back and
				// shows a toast.
				if (page == 1) {
					list = new ArrayList<DontTouchBeautyBean>();
					adapter = new ServiceDontTouchBeautyAdapter(
							ServiceDontTouchBeautyActivity.this, list);
					listView.setAdapter(adapter);
					ToastUtil.showToast(context, "目前内容为空");
				} else {
					// Stepping back lets the next footer pull ask for the same page again; if page
					// 3 comes back empty, page returns to 2 and the next pull requests 3.
					page = page - 1;
					ToastUtil.showToast(context, "没有更多的数据");
				}
				break;
			}
		};
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one second delay the footer spinner is closed, the page number is raised by one
		// and the next page is requested.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				page=page+1;
				MyThread wm = new MyThread(keyword);
				wm.start();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The header label is refreshed with the current time, and the reload goes back to
				// page 1 so the adapter is replaced rather than appended to.
				pullToRefreshView.onHeaderRefreshComplete("最近更新:"
						+ new Date().toLocaleString());
				page = 1;
				MyThread wm = new MyThread(keyword);
				wm.start();
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition goes through the list's header-aware adapter, so the hidden header at
		// position 0 does not shift which bean is returned.
		DontTouchBeautyBean item = (DontTouchBeautyBean) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(context,
				ServiceDontTouchBeautyDetailsActivity.class);
		// The whole bean is passed as an extra, which compiles only because DontTouchBeautyBean is
		// Serializable or Parcelable.
		intent.putExtra("item", item);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
		// Called right after startActivity so the details screen slides in from the left.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
