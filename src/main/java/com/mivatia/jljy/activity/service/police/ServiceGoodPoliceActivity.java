/*
 * Lists good-police entries of one type, loaded page by page from nice_policeman.json, and lets
 * the user search, pull down to reload, pull up for more rows, open an entry's details and post a
 * comment on it. List requests run on MyThread workers, which sign their parameters with an MD5
 * key and post the result to handler on the main thread. handler then either replaces the adapter
 * (page 1) or appends to it, and steps page back after a failure. Comments go through
 * MyThreadReply to replypolice.json, and myReplyHandler adds the new comment to the chosen row.
 * The send bar stays hidden until showSendMsgView has set postId, objectId, selectBean and
 * position and shown it.
 */
package com.mivatia.jljy.activity.service.police;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.police.ServiceGoodPoliceAdapter;
import com.mivatia.jljy.model.CommentBean;
import com.mivatia.jljy.model.GoodPoliceBean;
import com.mivatia.jljy.model.MsgCount;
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

public class ServiceGoodPoliceActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Set to this activity in onCreate and used for dialogs, toasts, adapters and intents.
	 */
	private Context context;
	private PullToRefreshView pullToRefreshView;

	/** 顶部标题 **/
	private TextView tv_header;

	/** 关键字 **/
	private EditText input_search;

	/** 加载出错时显示的重新加载界面 **/
	private View re_loading_view;

	/** 重新加载按钮 **/
	private Button re_loading_button;

	/** 返回按钮 **/
	private Button nav_left;

	private ListView listView;

	private ServiceGoodPoliceAdapter adapter;

	/**
	 * Rows of the latest load; after a later page is appended it is the same object as
	 * adapter.list, so onResume edits the rows on screen.
	 */
	private List<GoodPoliceBean> list;

	/**
	 * Written by each MyThread while it parses a response and read only inside that run.
	 */
	private JSONObject jsonObject;

	/**
	 * 1-based page of the latest list request: search, reload, pull-down and onResume reset it to
	 * 1, and pull-up raises it.
	 */
	private Integer page;

	/**
	 * Page size sent with every list request, set to 10 in onCreate.
	 */
	private Integer rows;

	/**
	 * Search text for the next request: topic while one is set, otherwise the input box text.
	 */
	private String keyword;

	/**
	 * Keyword from the launching intent; it is cleared once the user submits a search, so onResume
	 * then reads the input box.
	 */
	private String topic;

	/**
	 * Current user's id from the stored UserBean; sent as Param1, passed to the details screen and
	 * used as the comment poster.
	 */
	private String userId;

	/** 类型 **/
	private String type;

	private UserBean userBean;

	/** 对话框 **/
	private Dialog mDialog = null;

	/**
	 * What codes for handler: SUCCESS and FAILED_NO_DATA carry the requested page in arg1, while
	 * FAILED and JSON_DATA_ERR carry none.
	 */
	private static final int SUCCESS = 1;

	private static final int FAILED = 2;

	private static final int FAILED_NO_DATA = 3;

	private static final int JSON_DATA_ERR = 4;

	/**
	 * 处理回值的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread, so list and adapter are only touched here, after the worker
		// thread has passed its result in the message. Every branch dismisses mDialog, so each
		// request must have shown a dialog first.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				re_loading_view.setVisibility(View.GONE);
				list = (List<GoodPoliceBean>) msg.obj;
				// 第一次进来的化,直接直接赋值
				if (msg.arg1 == 1 || adapter == null) {
					adapter = new ServiceGoodPoliceAdapter(context, list);
					listView.setAdapter(adapter);
				} else {
					// A later page is appended to the adapter's own list, and list is pointed at
					// it; for example, 10 rows already shown plus a 10-row page 2 gives 20 rows.
					adapter.list.addAll(list);
					list = adapter.list;
					adapter.notifyDataSetChanged();
				}

				break;
			case FAILED:
				mDialog.dismiss();
				// A failed later page is asked for again by the next pull.
				if (page > 1) {
					page--;
				}
				ToastUtil.showToast(context, "获取信息失败");
				break;
			case FAILED_NO_DATA:
				mDialog.dismiss();
				// Only an empty first page clears the screen; an empty later page keeps the rows
				// already shown.
				if (msg.arg1 == 1) {
					list = new ArrayList<GoodPoliceBean>();
					adapter = new ServiceGoodPoliceAdapter(context, list);
					listView.setAdapter(adapter);
				}
				ToastUtil.showToast(context, "没有有效的数据");
				break;
			case JSON_DATA_ERR:
				mDialog.dismiss();
				if (page > 1) {
					page--;
				}
				// A non-zero head status shows the reload view, whose button asks for page 1
				// again.
				re_loading_view.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_good_police);
		context = this;

		ExitApplication.getInstance().addActivity(this);
		// 加载user信息
		userBean = SystemTool.getParam(context);
		userId = userBean.getUserid();

		// 获取intent里面的内容
		Bundle bundle = getIntent().getExtras();

		// type comes as a string, "0" to "5" from ServiceGoodPoliceMainActivity, and is sent as
		// Param2 and signed into ApiKey.
		type = bundle.getString("type");

		topic = bundle.getString("topic");

		// 初始化控件
		initViews();

		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);

		tv_header.setText("好警展示");

		keyword = input_search.getText().toString();

		// 赋值关键字
		if (topic != null) {
			keyword = topic;
			input_search.setText(keyword);
		}

		// 设置下拉刷新的监听器
		pullToRefreshView.setOnHeaderRefreshListener(this);

		// 设置上拉刷新的监听器
		pullToRefreshView.setOnFooterRefreshListener(this);

		// 设置刷新栏目的最后更新时间
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());

		re_loading_button.setOnClickListener(this);

		// Set before onResume, which runs next and starts the first request; MyThread reads page
		// when it is built.
		page = 1;

		rows = 10;
		// Dismissed by handler when the first request, started in onResume, answers.
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));

		// ListView单条点击响应
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				GoodPoliceBean item = (GoodPoliceBean) parent
						.getItemAtPosition(position);

				// 跳转到详情页
				Intent intent = new Intent(context,
						ServiceGoodPoliceDetailsActivity.class);

				// 传人文件集合
				intent.putParcelableArrayListExtra("item",
						(ArrayList) item.getAttach_list());

				// 传人userId
				intent.putExtra("userId", userId);

				// 传人警员ID
				intent.putExtra("objectid", item.getPolice_id());

				context.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

		});

		// Move and up do nothing, and a touch down hides the comment bar and the keyboard;
		// returning false leaves scrolling and item clicks to the ListView.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rl_bottom.setVisibility(View.GONE);
					makeViewUnFocus(et_sendmessage);
				}
				return false;
			}
		});

		// 绑定EditText的事件
		input_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Submitting a search drops topic, so this load and later onResume loads
						// use the typed text, starting again from page 1.
						keyword = input_search.getText().toString();
						topic = null;

						page = 1;

						// Any dialog still showing is closed first, because mDialog is about to be
						// replaced and handler dismisses only the one the field holds.
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						mDialog = CusDialogFactory.showRequestDialog(context,
								getString(R.string.text_loading));

						new MyThread(keyword).start();

						return false;
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// The back key is consumed: the screen finishes and true is returned, so it is not passed
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads from page 1 on every resume, including the first one after onCreate.
		// Until a search is typed, topic replaces the typed keyword here.
		page = 1;

		// 赋值关键字
		if (topic != null) {
			keyword = topic;

		} else {
			keyword = input_search.getText().toString();
		}
		// 请求网络数据
		new MyThread(keyword).start();

		// 读取本地保存的点赞和评论计数
		UpCount good_upCount = SystemTool.getUpCount(context, "police_up");

		MsgCount good_msgCount = SystemTool.getMsgCount(context, "police_reply");

		// Applies the like and reply counts stored locally, while another screen was open, to the
		// rows now in memory. One bean may match both counts.
		if (list != null && list.size() > 0) {
			for (GoodPoliceBean bean : list) {
				if (bean.getPolice_id().equals(good_upCount.getPostion())) {
					bean.setLike_num(good_upCount.getUp());
					bean.setIs_like("1");
				}
				if (bean.getPolice_id().equals(
						good_msgCount.getPostion())) {
					bean.setReply_num(good_msgCount.getMsg());
				}
			}
			if (adapter != null) {
				adapter.updateListView(list);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closing the dialog here keeps it from outliving the activity's window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();

		Log.i("onDestroy", "onDestroy");

		// Pairs with addActivity in onCreate.
		ExitApplication.getInstance().finishActivity(this);
	}

	/**
	 * Row chosen in showSendMsgView; on a successful reply, the new comment is added to its
	 * comment list.
	 */
	private GoodPoliceBean selectBean;

	/**
	 * 显示发送消息界面
	 * 
	 */
	public void showSendMsgView(GoodPoliceBean fb, int curPostion,
			String reply_nums) {
		// 传入所在的对象
		selectBean = fb;
		// 赋值ID,使其能传入线程中
		postId = userId;
		// These ids are what MyThreadReply signs and sends when the send button is pressed.
		objectId = fb.getPolice_id();

		// 清除缓存数据
		et_sendmessage.setText("");
		// 更新页面数据
		this.position = curPostion;
		// position is later used to key adapter.replyNumMap when the reply succeeds.
		this.reply_num = reply_nums;

		rl_bottom.setVisibility(View.VISIBLE);
		makeViewFocus(et_sendmessage);

	}

	/**
	 * toggleSoftInput flips the keyboard's state, so it opens the keyboard when it is hidden.
	 */
	private void makeViewFocus(EditText edit) {

		edit.requestFocus();

		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	private void makeViewUnFocus(EditText edit) {

		edit.requestFocus();

		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hides the keyboard through the focused view's window token; the checks skip hiding when
		// no view holds focus or it has no token.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	// 输入框中内容
	private EditText et_sendmessage;

	// 发表评论信息按钮
	private Button btn_send;

	/**
	 * Comment bar holding et_sendmessage and btn_send; hidden in initViews and on any touch down
	 * on the list.
	 */
	private View rl_bottom;

	/**
	 * Set by showSendMsgView and handed to MyThreadReply on send.
	 */
	private String postId;

	private String objectId;

	/**
	 * Only written to the log after a successful reply.
	 */
	private String reply_num;

	/**
	 * Row index from showSendMsgView, which the list scrolls back to after a successful reply.
	 */
	private int position;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发送评论
		case R.id.btn_send:

			// The text is read when send is clicked, so later edits do not change what is posted.
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			// 提交发送的内容
			new MyThreadReply(postId, objectId, et_sendmessage.getText()
					.toString()).start();

			break;

		case R.id.re_loading_button:

			// Reload keeps the current keyword and starts over at page 1.
			page = 1;

			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThread(keyword).start();

			break;

		case R.id.nav_left:

			// The keyboard is hidden before the screen finishes.
			SystemTool.hideKeyboard(v);

			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Every view field that onCreate uses is assigned here, so this runs before onCreate
		// touches any of them.
		tv_header = (TextView) findViewById(R.id.tv_header);
		input_search = (EditText) findViewById(R.id.input_search);
		listView = (ListView) findViewById(R.id.listView);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);

		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);

		rl_bottom = findViewById(R.id.rl_bottom);
		// The comment bar starts hidden until showSendMsgView opens it.
		rl_bottom.setVisibility(View.GONE);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);

		btn_send.setOnClickListener(this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 上拉刷新配置
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// After a one-second delay the footer closes and page is raised before MyThread is
				// built, so the thread captures the new value; for example, page 1 becomes 2.
				pullToRefreshView.onFooterRefreshComplete();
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
				// Pull-down stamps the header with the current time and reloads page 1, which
				// replaces the adapter.
				pullToRefreshView.onHeaderRefreshComplete("最近更新:"
						+ new Date().toLocaleString());
				page = 1;
				new MyThread(keyword).start();
			}
		}, 1000);
	}

	/**
	 * 请求网络获取数据
	 * 
	 * 
	 */
	private class MyThread extends Thread {

		private String keyWord = "";

		/** The page is captured when the thread is built. */
		private final int requestPage = page;

		public MyThread(String keyWord) {
			this.keyWord = keyWord;
		}

		@Override
		public void run() {
			super.run();

			MD5 md5 = new MD5();

			Map<String, String> params = new HashMap<String, String>();

			// ApiKey is the lowercase MD5 of RequestJson.ApiKey followed by userId, type and
			// keyWord, the same three values sent as Param1 to Param3.
			params.put(
					"ApiKey",
					md5.getMD5ofStr(
							RequestJson.ApiKey + userId + type + keyWord)
							.toLowerCase());

			params.put("Param1", userId);
			params.put("Param2", type);

			params.put("Param3", keyWord);

			// page is the value captured when the thread was built, so a later refresh does not
			// change which page gets requested.
			params.put("page", "" + String.valueOf(requestPage));

			params.put("rows", "" + String.valueOf(rows));

			// Newest entries come first.
			params.put("sort", "createDate");

			params.put("order", "desc");

			Log.i("params", "" + params);

			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST
						+ "nice_policeman.json", params,
						RequestJson.HttpMethod.POST);

				// A null body is sent as FAILED, and a body that fails to parse also ends in
				// FAILED through the catch.
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();

					jsonObject = new JSONObject(jsonStr);

					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");

					// Status 0 in head means success; any other status becomes JSON_DATA_ERR,
					// which shows the reload view.
					if (status == 0) {
						// 成功
						WrapObjectBean wob = new WrapObjectBean();

						List<GoodPoliceBean> lst = wob
								.wrapDataGoodPolice(jsonStr);

						// 返回空数组时按无数据处理
						if (lst.size() > 0) {
							// list is handed to the handler in the message with its page, and it
							// is only replaced when the result is non-empty.
							handler.obtainMessage(SUCCESS, requestPage, 0, lst)
									.sendToTarget();
						} else {
							handler.obtainMessage(FAILED_NO_DATA, requestPage, 0)
									.sendToTarget();
						}

					} else {
						// No page goes with these messages, so handler steps back the shared page
						// field instead.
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

	private Handler myReplyHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Each reply outcome closes the dialog that the send button opened.
			mDialog.dismiss();

			switch (msg.what) {
			case 1: {

				// replyNumMap gets the chosen row's reply count, as selectBean holds it now, at
				// that row's position.
				Log.i("police", reply_num);
				// 更新评论数目图标
				adapter.replyNumMap.put(position,
						selectBean.getReply_num());

				// 加入到list中
				for (GoodPoliceBean bean : adapter.list) {

					// For a row with the same police id, a comment made of the current user's name
					// and the text still in et_sendmessage is put first in selectBean's comment
					// list.
					if (bean.getPolice_id().equals(selectBean.getPolice_id())) {
						List<CommentBean> commentLst = selectBean
								.getComment_list();

						CommentBean comment = new CommentBean();
						comment.setUsername(userBean.getUsername());
						comment.setContent(et_sendmessage.getText().toString());

						commentLst.add(0, comment);
					}
				}

				adapter.updateListView();

				// Scrolls back to the row that was commented on.
				listView.setSelection(position);

				ToastUtil.showToast(context, (String) msg.obj);

				// Cleared only after the comment above was built from it, so the inserted comment
				// keeps the posted text.
				et_sendmessage.setText("");

			}
				break;
			// 2 carries the server's head.msg, and 3 carries the fixed text set in the catch.
			case 2: // error
			case 3:

				ToastUtil.showToast(context, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * 发送网络请求
	 * 
	 */
	private class MyThreadReply extends Thread {

		private String postId;
		private String objectid;
		private String content;

		public MyThreadReply(String postId, String objectid, String content) {
			this.postId = postId;
			this.objectid = objectid;
			this.content = content;
		}

		@Override
		public void run() {
			// The message is obtained up front so that the finally block can send it whatever
			// happens.
			Message mess = myReplyHandler.obtainMessage();
			String method;

			MD5 md5 = new MD5();

			Map<String, String> params = new HashMap<String, String>();

			// Signed like the list request: the MD5 of RequestJson.ApiKey plus poster id, police
			// id and content, lowercased.
			params.put(
					"ApiKey",
					md5.getMD5ofStr(
							RequestJson.ApiKey + postId + objectid + content)
							.toLowerCase());

			params.put("Param1", postId);
			params.put("Param2", objectid);
			params.put("Param3", content);

			method = "replypolice.json";

			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST
						+ method, params, RequestJson.HttpMethod.POST);

				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}

				// A null body is not handled apart: new JSONObject(null) throws, so it ends in the
				// catch as what 3.
				JSONObject jsonObject = new JSONObject(jsonStr);

				Integer status = jsonObject.getJSONObject("head").getInt(
						"status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");
				// Status 0 gives what 1 and any other status gives what 2; both carry head.msg for
				// the toast.
				if (status == 0) {
					// 成功
					mess.what = 1;
					mess.obj = Msg;
				} else {
					mess.what = 2;
					mess.obj = Msg;
				}

			} catch (Exception e) {
				mess.what = 3;
				mess.obj = "服务端返回空值";
			} finally {
				myReplyHandler.sendMessage(mess);
			}
		}
	}
}
