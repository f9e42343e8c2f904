/*
 * Lists express items of one type, taken from the starting intent, with keyword search, paging and
 * pull-to-refresh. Every load starts a MyThread that posts the current page, rows, keyword, type
 * and user to shkc_list.json. The thread stores parsed items in the shared list field and reports
 * the outcome to handler through integer codes. On SUCCESS, handler either replaces the adapter or
 * appends to it, then restarts a once-per-second TimerTask. Each tick goes through mHandler and
 * advances every row's server time by one second. The page field is shared state: callers set or
 * bump it before starting a thread, and handler rolls it back when a later page comes back empty
 * or fails.
 */
package com.mivatia.jljy.activity.service.life;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.life.ServiceLifeExpressAdapter;
import com.mivatia.jljy.activity.tool.AnimateFirstDisplayListener;
import com.mivatia.jljy.model.LifeExpressBean;
import com.mivatia.jljy.model.MsgCount;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.StringTools;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ServiceLifeExpressNextActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * SUCCESS serves two purposes: handler uses it for a finished load, and mHandler uses it for
	 * each timer tick.
	 */
	private final static int SUCCESS = 1;

	private final static int FAILED = 2;

	private final static int FAILED_NO_DATA = 3;

	private final static int JSON_DATA_ERR = 4;

	// 上下文内容
	private Context context;
	// 头布局元素
	private Button nav_left;// 顶部左转按钮
	private ImageButton nav_right; // 顶部右转按钮
	private TextView tv_header; // 头标题

	private Dialog mDialog = null;

	// json返回数据封装
	private JSONObject jsonObject;
	// 定义adapter
	private ServiceLifeExpressAdapter adapter;
	// 定义list
	private List<LifeExpressBean> list;

	// 类型
	private String type;

	// 关键字（标题）
	private String keyword;
	// 用户信息
	private String userId;
	// 页数
	private Integer page;
	// 输出条数
	private Integer rows;

	// 发送数据
	private EditText et_sendmessage;
	// 发送按钮
	private Button btn_send;
	private int position;
	// 底部发送回复视图
	private View rl_bottom;
	private EditText input_search;
	// 控件对象
	private ListView listView;
	// 控制原布局的视图
	private View cus_view;
	// 上下拉刷新部分
	private PullToRefreshView pullToRefreshView;
	// 重新加载对象
	private Button re_loading_button;
	// 重新加载视图
	private View re_loading_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_life_express);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		// 获取值
		UserBean userBean = SystemTool.getParam(context);
		userId = userBean.getUserid();
		// 获取传递值
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry the "type" and "title" extras. Type is sent as Param3 and
		// hashed into ApiKey, and title becomes the header text.
		type = bundle.getString("type");

		// 控件
		initViews();

		/* 加载顶部导航栏 */
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header.setText(bundle.getString("title"));
		nav_right = (ImageButton) findViewById(R.id.nav_right);
		nav_right.setVisibility(View.GONE);
		nav_right.setOnClickListener(this);

		keyword = input_search.getText().toString();

		// 上下拉事件
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());
		// 重新加载
		re_loading_button.setOnClickListener(this);

		// 设置是第几页
		page = 1;
		// 输出条数
		rows = 28;

		// 发送数据
		rl_bottom = findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.GONE);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);

		// The dialog is dismissed in every handler branch, so each load shows it until its thread
		// reports back.
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));

		MyThread myThread = new MyThread(keyword);
		myThread.start();

		// 点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				LifeExpressBean item = (LifeExpressBean) parent
						.getItemAtPosition(position);

				Intent intent = new Intent(context,
						ServiceLifeExpressDetailsActivity.class);
				// The item's s_id is passed to the details screen as "objectid". Because the
				// header view is added, getItemAtPosition is used so the header offset is
				// accounted for.
				intent.putExtra("objectid", item.getS_id());
				context.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out); // 加载动画
			}
		});

		// ListView的触碰事件
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_UP) {
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				}
				// Returning false leaves the touch unconsumed, so list scrolling and item clicks
				// behave normally.
				return false;
			}
		});

		// 搜索功能
		input_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// A search always restarts at page 1 with the box's current text. Any open dialog
				// is dismissed first so only one is kept in mDialog.
				keyword = input_search.getText().toString();

				page = 1;
				if (mDialog != null) {
					mDialog.dismiss();
				}
				mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading));
				MyThread myThread = new MyThread(keyword);
				myThread.start();
				// Returning false lets the keyboard's default editor action continue.
				return false;
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Clears the static set of already displayed images before leaving.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows whose s_id equals the stored "life_shop" count's position get that count's message
		// as their saled_num, and the adapter is refreshed. Nothing is done while no items are
		// loaded.
		MsgCount life_shopCount = SystemTool.getMsgCount(context, "life_shop");
		if (list == null || list.size() <= 0)
			return;
		for (LifeExpressBean simpleShopBean : list) {
			if (simpleShopBean.getS_id().equals(life_shopCount.getPostion()))
				simpleShopBean.setSaled_num(life_shopCount.getMsg());
		}
		if (adapter != null)
			adapter.updateListView(list);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the window. Cancelling the timer below
		// also stops the per-second ticks.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_loading_button:
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			// Reload reuses the last keyword and restarts from page 1.
			page = 1;
			MyThread myThread = new MyThread(keyword);
			myThread.start();
			break;
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;
		default:
			break;
		}
	}

	private void initViews() {
		/* 加载顶部导航栏 */
		tv_header = (TextView) findViewById(R.id.tv_header);
		listView = (ListView) findViewById(R.id.listView);

		topListView = getLayoutInflater().inflate(
				R.layout.service_life_express_top, null);
		topListView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// The header is added before any adapter is set and is marked not selectable, so tapping
		// it does not reach the item click listener.
		listView.addHeaderView(topListView, null, false);

		cus_view = findViewById(R.id.cus_view);
		cus_view.setVisibility(View.GONE);
		input_search = (EditText) findViewById(R.id.input_search);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After a one-second delay the footer spinner is closed and the next page is
				// requested with the box's current text.
				pullToRefreshView.onFooterRefreshComplete();
				// page is bumped before the request; on an empty or failed result the handler rolls
				// it back, so the next pull asks for the same page again.
				page = page + 1;
				keyword = input_search.getText().toString();
				MyThread myThread = new MyThread(keyword);
				myThread.start();
			}
		}, 1000);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onHeaderRefreshComplete("最近更新:"
						+ new Date().toLocaleString());
				// Pulling down always reloads from page 1, which makes the handler replace the
				// adapter instead of appending.
				page = 1;
				keyword = input_search.getText().toString();
				MyThread myThread = new MyThread(keyword);
				myThread.start();
			}
		}, 1000);
	}

	// 另开线程
	private class MyThread extends Thread {
		/**
		 * The keyword is captured when the thread is created, so editing the box later does not
		 * change this request. Page and rows, however, are read from the activity fields when the
		 * thread runs.
		 */
		private String keyWord = "";

		public MyThread(String keyWord) {
			this.keyWord = keyWord;
		}

		@Override
		public void run() {
			super.run();
			MD5 md5 = new MD5();

			Map<String, String> params = new HashMap<String, String>();

			// 接口参数：参数1：userId,参数2：搜索关键字，参数3：type
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId
					+ keyWord + type).toLowerCase());

			params.put("Param1", userId);
			params.put("Param2", keyWord);
			params.put("Param3", type);
			params.put("page", "" + String.valueOf(page));
			params.put("rows", "" + String.valueOf(rows));
			params.put("sort", "createDate");
			params.put("order", "desc");

			Log.i("params", params + "");

			try {
				String url = RequestJson.WEB_HOST3 + "shkc_list.json";
				String backResult = RequestJson.getJson(url, params,
						RequestJson.HttpMethod.POST);
				if (backResult != null) {
					backResult = backResult.trim();
					jsonObject = new JSONObject(backResult);
					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");
					// 正常返回
					if (status == 0) {
						WrapObjectBean wop = new WrapObjectBean();
						// 开始解析数据
						List<LifeExpressBean> list2 = wop
								.wrapDataLifeExpress(backResult);
						// Only a non-empty parsed page replaces the shared list field. An empty
						// page or a null response reports FAILED_NO_DATA, while a non-zero status
						// or any exception reports JSON_DATA_ERR.
						if (list2.size() > 0) {
							list = list2;
							handler.sendEmptyMessage(SUCCESS);
						} else {
							handler.sendEmptyMessage(FAILED_NO_DATA);
						}
					} else { // 返回状态异常
						handler.sendEmptyMessage(JSON_DATA_ERR);
					}
				} else {
					handler.sendEmptyMessage(FAILED_NO_DATA);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(JSON_DATA_ERR);
			}
		}
	}

	private TimerTask timerTask;
	private Timer timer = new Timer();
	private View topListView;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				// The adapter's list holds every loaded page, so all rows tick.
				for (int i = 0; i < adapter.list.size(); i++) {
					// Each tick parses the row's server time to milliseconds, adds 1000 and
					// formats it back, so a row showing some time advances by one second per tick.
					long dateTime = StringTools.getSpecilMillis(adapter.list.get(i)
							.getServerTime());
					dateTime += 1000;
					adapter.list.get(i).setServerTime(
							StringTools.makeDateTime(StringTools
									.getDateTime(dateTime)));
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS: // 数据获取成功
				mDialog.dismiss();
				re_loading_view.setVisibility(View.GONE);
				// Page 1 builds a fresh adapter; later pages append to the existing one, or build
				// one if no adapter has been created yet.
				if (page == 1 || adapter == null) { // 第一页
					// 原始无数据，待添加数据
					adapter = new ServiceLifeExpressAdapter(context, list);
					listView.setAdapter(adapter);

				} else { // 第二页或是第三页
					// The new page is appended to the adapter's list, then the field points at
					// that combined list, so onResume's sale-count update covers every loaded
					// page.
					adapter.list.addAll(list);
					list = adapter.list;
					adapter.notifyDataSetChanged();

				}
				// 停止上一次的计时任务，避免每秒多次累加
				if (timerTask != null)
					timerTask.cancel();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						Message message = Message.obtain();
						message.what = SUCCESS;
						mHandler.sendMessage(message);
					}
				};
				// Starts ticking after one second and repeats every second until it is cancelled
				// here or the timer is cancelled in onDestroy; after onDestroy nothing is scheduled.
				if (timer != null)
					timer.schedule(timerTask, 1000, 1000);
				break;
			case FAILED:
			case FAILED_NO_DATA: // 无数据的情况
				mDialog.dismiss();
				// On page 1 the list is replaced by an empty adapter. On a later page the bumped
				// page is undone: for example, a pull from page 2 that returns nothing sets page
				// back to 1.
				if (page == 1) { // 第一页时
					list = new ArrayList<LifeExpressBean>();
					adapter = new ServiceLifeExpressAdapter(context, list);
					listView.setAdapter(adapter);
					ToastUtil.showToast(context, "目前内容为空");
				} else { // page > 1 的时候
					page--;
					ToastUtil.showToast(context, "没有更多的数据");
				}
				break;
			case JSON_DATA_ERR: // 严重信息处理错误
				mDialog.dismiss();
				// Page 1 is never decremented, so a retry after an error still asks for page 1.
				if (page > 1) {
					page--;
				}
				// Only a parse or status error shows the reload view; a later success hides it
				// again.
				re_loading_view.setVisibility(View.VISIBLE);
				ToastUtil.showToast(context, "获取信息失败");
				break;
			}
		}
	};
}
