/*
 * Paged post list with a category strip, keyword search, pull-to-refresh and a new-comments tip.
 * Each load starts a MyThread, which signs a request from the shared fields userId, type, keyword,
 * page and rows. The thread stores the fetched page in list and the count in unread_num, then
 * sends one of four codes to handler. The handler dismisses the dialog, updates the tip, and
 * replaces the adapter on page 1 or appends on later pages. Categories load once through
 * MyTypeThread, which fills lst and signals handlerType to build the strip. Search, category tap,
 * publish result and the retry button all reset page to 1; the footer pull increments it.
 */
package com.mivatia.jljy.activity.service.showhome;

import android.annotation.SuppressLint;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.showhome.ServiceShowHomeAdapter;
import com.mivatia.jljy.custom.PopWindowDialog;
import com.mivatia.jljy.model.MsgCount;
import com.mivatia.jljy.model.ShowHomeBean;
import com.mivatia.jljy.model.ShowHomeTypeBean;
import com.mivatia.jljy.model.UpCount;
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
 * 秀我秀家列表：顶部分类条筛选，分页加载，行内点赞、删除、回复（回复框 PopWindowDialog）；右上角发布，
 * 有新评论时显示提示条，点击进入评论列表
 */
public class ServiceShowHomeActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	/**
	 * FAILED_NO_DATA means status 0 with an empty page, and JSON_DATA_ERR means a non-zero status.
	 * FAILED covers a null reply or any exception.
	 */
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	private Context context;
	private TextView tv_header;
	private Button nav_left;
	private ImageButton nav_right;
	private TextView comment_tip;
	private View re_loading_view;
	private Button re_loading_button;
	private PullToRefreshView pullToRefreshView;
	private ListView listView;
	private HorizontalListView hListView;
	private HorizontalListViewAdapter hListViewAdapter;

	private ServiceShowHomeAdapter adapter;
	/**
	 * Holds the page most recently fetched by MyThread; the handler either builds a new adapter
	 * from it or appends it to adapter.list.
	 */
	private List<ShowHomeBean> list;
	// 分类
	private List<ShowHomeTypeBean> lst = new ArrayList<ShowHomeTypeBean>();
	private UserBean userBean;
	private String userId;
	// 分类id，空为全部
	private String type;
	// 搜索关键字
	private String keyword = "";
	/**
	 * 1-based page number. It is written on the main thread and read by MyThread when building the
	 * request, and lowered again when a later page fails.
	 */
	private Integer page;
	private Integer rows;
	// 我的帖子的未读评论数
	private int unread_num;
	private Dialog mDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_show_home);
		context = this;
		ExitApplication.getInstance().addActivity(this);

		userBean = SystemTool.getParam(context);
		userId = userBean.getUserid();
		// Initial state: all categories, first page, 10 rows per page.
		type = "";
		page = 1;
		rows = 10;

		initViews();
		tv_header.setText("秀我秀家");

		// One dialog covers both first requests, but only MyThread's handler dismisses it.
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		new MyThread().start();
		// The two requests run in parallel and report to separate handlers, so either the list or
		// the strip can appear first.
		new MyTypeThread().start();

		// 进入详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShowHomeBean item = (ShowHomeBean) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(context,
						ServiceShowHomeDetailsActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("objectid", item.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// 搜索：从第一页按关键字重新加载
		((TextView) findViewById(R.id.input_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyword is kept in a field because MyThread reads it on every later request,
				// footer loads included; clearing the box clears the search.
				keyword = v.getText().toString();
				page = 1;
				mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading));
				new MyThread().start();
				return true;
			}
		});

		// 按分类筛选，再点一次已选中的分类则显示全部
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String t_id = lst.get(position).getT_id();
				// For example, with type "" a tap on a category with id "7" sets type "7" and
				// highlights it. Tapping it again sets "" and passes -1 to the adapter.
				type = t_id.equals(type) ? "" : t_id;
				hListViewAdapter.setSelectIndex("".equals(type) ? -1 : position);
				// Triggers HorizontalListView's data observer, which rebuilds the strip's children
				// so the new colours show.
				hListViewAdapter.notifyDataSetChanged();
				page = 1;
				mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading));
				new MyThread().start();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 同步详情页保存的点赞数和评论数
		UpCount upCount = SystemTool.getUpCount(context, "home_up");
		MsgCount msgCount = SystemTool.getMsgCount(context, "home_reply");
		if (adapter != null) {
			for (ShowHomeBean bean : adapter.list) {
				if (bean.getId().equals(upCount.getPostion())) {
					bean.setLike_num(upCount.getUp());
					bean.setIs_like("1");
				}
				if (bean.getId().equals(msgCount.getPostion())) {
					bean.setReply_num(msgCount.getMsg());
				}
			}
			adapter.updateListView();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed so the dialog is not left attached to the closing window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发布成功后从第一页重新加载
		if (resultCode == RESULT_OK && data != null
				&& data.getBooleanExtra("flag", false)) {
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThread().start();
		}
	}

	private void initViews() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_right = (ImageButton) findViewById(R.id.nav_right);
		comment_tip = (TextView) findViewById(R.id.comment_tip);
		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);
		hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		listView = (ListView) findViewById(R.id.listView);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());

		nav_left.setOnClickListener(this);
		nav_right.setOnClickListener(this);
		comment_tip.setOnClickListener(this);
		re_loading_button.setOnClickListener(this);
	}

	/**
	 * 回复框，由列表适配器的回复按钮调用；回复成功（"1"）时该帖评论数加一
	 */
	public void showSendMsgView(final ShowHomeBean bean, int curPostion) {
		PopWindowDialog dialog = new PopWindowDialog(context, new PopWindowDialog.OnSureClickListener() {
			@Override
			public void getText(String str) {
				if ("1".equals(str)) {
					// reply_num is a decimal string, so it is parsed, incremented and stored back,
					// e.g. "4" becomes "5".
					bean.setReply_num(String.valueOf(Integer.parseInt(bean.getReply_num()) + 1));
					adapter.updateListView();
				}
			}
		});
		// Tells the dialog which post the reply belongs to.
		dialog.setObjId(bean.getId());
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.nav_left:
			// Hides the keyboard the search box may have opened before leaving.
			SystemTool.hideKeyboard(v);
			finish();
			break;
		case R.id.nav_right:
			// 发布，成功时返回 flag=true
			intent = new Intent(context, ServiceShowHomeWriteActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.comment_tip:
			// 评论列表一页取未读条数，打开后即标为已读
			intent = new Intent(context, ServiceShowHomeCommentsActivity.class);
			intent.putExtra("unread_num", unread_num);
			startActivity(intent);
			// The tip is hidden at once and reappears only if a later reply still reports a
			// positive unread_num.
			comment_tip.setVisibility(View.GONE);
			break;
		case R.id.re_loading_button:
			// The retry button restarts from the first page with the current category and keyword.
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThread().start();
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay the footer is closed and page is raised before the thread
		// starts, so MyThread asks for the next page.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				page = page + 1;
				new MyThread().start();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onHeaderRefreshComplete("最近更新:"
						+ new Date().toLocaleString());
				// The header pull reloads page 1 with the current category and keyword.
				page = 1;
				new MyThread().start();
			}
		}, 1000);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			// The tip is refreshed on every reply, failures included, from the last unread_num the
			// worker stored.
			comment_tip.setText(unread_num + "条新评论");
			comment_tip.setVisibility(unread_num > 0 ? View.VISIBLE : View.GONE);
			switch (msg.what) {
			case SUCCESS:
				re_loading_view.setVisibility(View.GONE);
				// 第一页新建适配器，以后的页追加
				if (page == 1 || adapter == null) {
					adapter = new ServiceShowHomeAdapter(context, list);
					listView.setAdapter(adapter);
				} else {
					adapter.list.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			case FAILED_NO_DATA:
				// An empty first page installs an empty adapter so rows from an earlier filter or
				// search disappear. An empty later page keeps the existing rows and only reports
				// the end.
				if (page == 1) {
					list = new ArrayList<ShowHomeBean>();
					adapter = new ServiceShowHomeAdapter(context, list);
					listView.setAdapter(adapter);
					ToastUtil.showToast(context, "目前内容为空");
				} else {
					ToastUtil.showToast(context, "没有更多的数据");
				}
				break;
			case FAILED:
				// 失败的那一页下次上拉再取
				if (page > 1) {
					page--;
				}
				ToastUtil.showToast(context, "获取信息失败");
				break;
			case JSON_DATA_ERR:
				if (page > 1) {
					page--;
				}
				// Unlike FAILED, a non-zero status also shows the retry view; its button reloads
				// from page 1.
				re_loading_view.setVisibility(View.VISIBLE);
				ToastUtil.showToast(context, "获取信息失败");
				break;
			}
		}
	};

	/**
	 * 取一页帖子：Param1 用户id，Param2 分类id（空为全部），Param3 关键字；回复的 body.unread_num 为未读评论数
	 */
	private class MyThread extends Thread {
		@Override
		public void run() {
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// The signature is the lowercase MD5 of ApiKey + userId + type + keyword,
			// concatenated; page, rows, sort and order are not signed. With type "" and keyword ""
			// it signs ApiKey + userId alone.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + type + keyword).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", type);
			params.put("Param3", keyword);
			params.put("page", String.valueOf(page));
			params.put("rows", String.valueOf(rows));
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", "" + params);
			try {
				String json = RequestJson.getJson(RequestJson.WEB_HOST + "xwxj_list.json",
						params, RequestJson.HttpMethod.POST);
				if (json != null) {
					json = json.trim();
					JSONObject jsonObject = new JSONObject(json);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					if (status == 0) {
						// optInt gives 0 when the field is missing, which hides the tip.
						unread_num = jsonObject.getJSONObject("body").optInt("unread_num");
						List<ShowHomeBean> lst = new WrapObjectBean().wrapDataShowHome(json);
						if (lst.size() > 0) {
							// The page is stored before the message is sent, so the handler reads
							// this page.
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
				// Any exception, parse errors included, is reported as FAILED, not JSON_DATA_ERR.
				handler.sendEmptyMessage(FAILED);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handlerType = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Built only after lst has been filled. Until then the strip has no adapter and no
			// items to tap.
			hListViewAdapter = new HorizontalListViewAdapter(context, lst);
			hListView.setAdapter(hListViewAdapter);
		}
	};

	/**
	 * 取分类；失败时分类条留空
	 */
	private class MyTypeThread extends Thread {
		@Override
		public void run() {
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// Signed with ApiKey + userId only; one page of up to 100 categories is requested.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId).toLowerCase());
			params.put("Param1", userId);
			params.put("page", "1");
			params.put("rows", "100");
			params.put("sort", "createDate");
			params.put("order", "desc");
			try {
				String json = RequestJson.getJson(RequestJson.WEB_HOST + "xwxj_type_list.json",
						params, RequestJson.HttpMethod.POST);
				if (json != null) {
					json = json.trim();
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getJSONObject("head").getInt("status") == 0) {
						lst = new WrapObjectBean().wrapDataShowHomeType(json);
						handlerType.sendEmptyMessage(SUCCESS);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
