/*
 * Shows a paged list of the signed-in user's own topics, fetched from the server on a background
 * thread and drawn on the UI thread through a Handler. onCreate reads the user id, wires the
 * views, shows a loading dialog and requests page 1. A pull-down, or the retry button, reloads
 * page 1, and a pull-up asks for the next page. MyThread signs and posts the query, stores any
 * rows in the shared list field and sends a status code. The handler then either replaces or
 * extends the adapter, or rolls the page back, and tapping a row opens that topic's detail screen.
 */
package com.mivatia.jljy.activity.me.publish;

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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.me.MePublishTopicAdapter;
import com.mivatia.jljy.activity.service.showhome.ServiceShowHomeDetailsActivity;
import com.mivatia.jljy.activity.service.showhome.ServiceShowHomeWriteActivity;
import com.mivatia.jljy.model.ShowHomeBean;
import com.mivatia.jljy.model.UserBean;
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
 * 我发布的话题
 */
public class MePublishTopicActivity extends Activity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Message codes MyThread sends to handler, which chooses per code how to update the adapter,
	 * the page counter and the retry view.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	private EditText input_search;
	private Button nav_left;
	private TextView tv_header;
	private ListView listView;
	private ImageButton nav_right;

	private View topListView;

	private String keyword;
	private String type;
	private Dialog mDialog = null;

	private String userId;

	private View re_loading_view;
	private Button re_loading_button;

	private Context context;

	// 上拉刷新的布局
	private PullToRefreshView pullToRefreshView;
	/**
	 * page is 1-based and is read by MyThread on the worker thread but changed on the UI thread;
	 * rows is the page size sent as "rows".
	 */
	private Integer page;
	private Integer rows;
	private MePublishTopicAdapter adapter;
	/**
	 * Rows from the latest non-empty reply; MyThread assigns it before sending SUCCESS, and
	 * handler reads it.
	 */
	private List<ShowHomeBean> list;
	private JSONObject jsonObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.me_publish_topic);

		context = this;
		ExitApplication.getInstance().addActivity(this);

		// userId is sent as Param1 and is also part of the signed ApiKey value.
		UserBean userBean = SystemTool.getParam(context);
		userId = userBean.getUserid();
		type = "";
		
		// Must run before the lines below that use tv_header and re_loading_button, since
		// initViews is where those fields are assigned.
		initViews();

		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);

		tv_header.setText("我发布的话题");
		nav_right = (ImageButton) findViewById(R.id.nav_right);
		nav_right.setVisibility(View.GONE);
		nav_right.setOnClickListener(this);

		// keyword is read only once here and never reassigned, so every later request reuses this
		// value.
		keyword = input_search.getText().toString();

		re_loading_button.setOnClickListener(this);

		page = 1;
		rows = 10;

		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		new MyThread(keyword).start();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos counts the header view, and getItemAtPosition goes through the
				// header-wrapping adapter, so pos 1 gives the first topic.
				ShowHomeBean item = (ShowHomeBean) parent.getItemAtPosition(pos);

				// 跳转详情
				Intent intent = new Intent(context,	ServiceShowHomeDetailsActivity.class);
				intent.putParcelableArrayListExtra("item", (ArrayList) item.getAttach_list());
				intent.putExtra("userId", userId);
				intent.putExtra("objectid", item.getId());
				context.startActivity(intent);
				
				// 设置跳转动画
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		});

	}

	/**
	 * 点击返回物理键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here by finishing directly, so this key press does not reach
		// onBackPressed through super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissing first keeps a still-showing loading dialog from outliving its window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Retry resets to page 1 so that a successful reply replaces the adapter instead of
		// appending.
		case R.id.re_loading_button:
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			page = 1;
			new MyThread(keyword).start();
			break;
		case R.id.nav_left:
			finish();
			break;
		case R.id.nav_right:
			intent = new Intent(context, ServiceShowHomeWriteActivity.class);
			context.startActivity(intent);
			break;
		}
	}

	private void initViews() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);

		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

		// Initial "last updated" label; onHeaderRefresh replaces it after each pull-down.
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());

		listView = (ListView) findViewById(R.id.me_publish_topicListView);
		topListView = this.getLayoutInflater().inflate(R.layout.me_publish_topic_top, null);
		topListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// The false flag makes the header row unselectable.
		listView.addHeaderView(topListView, null, false);

		input_search = (EditText) findViewById(R.id.input_search);

		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);
	}

	private class MyThread extends Thread {
		private String keyWord = "";

		public MyThread(String keyword) {
			this.keyWord = keyword;
		}

		public void run() {
			super.run();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();

			// Signature is the lowercase MD5 of RequestJson.ApiKey + userId + keyword + type; with
			// the empty keyword and type set in onCreate, it covers only ApiKey + userId.
			params.put("ApiKey", md5.getMD5ofStr(new StringBuilder(RequestJson.ApiKey).append(	userId).append(keyWord).append(type).toString()).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", keyWord);
			params.put("Param3", type);
			params.put("page", "" + String.valueOf(page));
			params.put("rows", "" + String.valueOf(rows));
			params.put("sort", "createDate");
			params.put("order", "desc");

			Log.i("params", "" + params);

			try {
				String json = RequestJson.getJson(new StringBuilder(RequestJson.WEB_HOST).append("xwxj_mypost.json").toString(), params, RequestJson.HttpMethod.POST);
				// A null reply counts as "no data", not as an error, so it shows no retry view.
				if (json != null) {
					json = json.trim();
					jsonObject = new JSONObject(json);

					// Only head.status 0 is treated as success; any other status, or a parse
					// failure caught below, ends as JSON_DATA_ERR.
					Integer status = jsonObject.getJSONObject("head").getInt("status");

					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						List<ShowHomeBean> lst = wob.wrapDataPublishTopic(json);

						// An empty result leaves the list field holding the previous rows and
						// reports FAILED_NO_DATA.
						if (lst.size() > 0) {
							list = lst;
							handler.sendEmptyMessage(SUCCESS);
							return;
						}
						handler.sendEmptyMessage(FAILED_NO_DATA);
						return;
					}
					handler.sendEmptyMessage(JSON_DATA_ERR);
					return;
				}
				handler.sendEmptyMessage(FAILED_NO_DATA);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after an exception, since every other path returns above.
			handler.sendEmptyMessage(JSON_DATA_ERR);
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				re_loading_view.setVisibility(View.GONE);
				// Page 1 replaces the adapter, discarding earlier rows; later pages append to the
				// existing adapter, or create it when no earlier page has succeeded.
				if (page == 1 || adapter == null) {
					adapter = new MePublishTopicAdapter(context, list);
					listView.setAdapter(adapter);
				} else {
					// Appends straight into the adapter's own list field and then refreshes the
					// view.
					adapter.list.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			case FAILED:
			case FAILED_NO_DATA:
				mDialog.dismiss();
				// Undoes the increment made in onFooterRefresh; page 1 is never decremented.
				if (page > 1) {
					page--;
				}
				ToastUtil.showToast(context, "没有更多的数据");
				break;
			case JSON_DATA_ERR:
				mDialog.dismiss();
				if (page > 1) {
					page--;
				}
				// The retry view appears only on errors and is hidden again by the next SUCCESS.
				re_loading_view.setVisibility(View.VISIBLE);
				ToastUtil.showToast(context, "获取信息失败");
				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay, the footer spinner is closed before the request starts, so
		// loading is shown only through the result toast or the rows.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				// The page is advanced before the request and is rolled back when the request
				// fails or returns no rows, so a later pull asks for the same page again.
				page = page + 1;
				new MyThread(keyword).start();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting to page 1 makes a successful reply replace the whole adapter.
				pullToRefreshView.onHeaderRefreshComplete("最近更新:" + new Date().toLocaleString());
				page = 1;
				new MyThread(keyword).start();
			}
		}, 1000);
	}
}
