/*
 * Shows the user's notice inbox as a paged, pull-to-refresh list where the user can reply,
 * multi-select and delete, or open a notice's detail screen. Three worker threads call the JSON
 * API: MyThread fetches list pages, MyThreadReply posts a reply and DeleteThread deletes notices.
 * Each posts its result to its own Handler, and the handler updates the views and the shared list
 * the adapter draws on the UI thread. MyThread reads page and rows from the activity when it runs,
 * so callers set them before starting it. onResume merges like, reply and deletion results stored
 * through SystemTool back into the list.
 */
package com.mivatia.jljy.activity.service.notice;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.notice.ServiceNoticeAdapter;
import com.mivatia.jljy.model.CommentBean;
import com.mivatia.jljy.model.DelReply;
import com.mivatia.jljy.model.MsgCount;
import com.mivatia.jljy.model.NoticeBean;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 信息收件箱
 *
 */
public class ServiceNoticeInActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Message codes shared by all three handlers; DeleteThread sends the same values 1 to 4 as
	 * plain ints.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	private Context context;
	private Dialog mDialog = null;
	/**
	 * The one list every ServiceNoticeAdapter built here is given, so appending to or clearing it
	 * changes what the list view shows once the adapter is notified.
	 */
	private List<NoticeBean> list = new ArrayList<NoticeBean>();
	private JSONObject jsonObject;

	private ListView servieNoticeListView;
	private ServiceNoticeAdapter adapter;
	/**
	 * Row index and reply count captured by showSendMsgView, used after a successful reply to
	 * update the adapter's count map and scroll back to the row.
	 */
	private int position;
	private String reply_num;

	// 分页参数
	private String keyword = "";
	/**
	 * 1-based page index sent to the server; set to 1 before each fresh load and raised by one for
	 * each footer load.
	 */
	private Integer page;
	private Integer rows;
	private Button btn_search = null;
	private View btnView = null;
	private Button btnSelectAll = null;
	private Button btnDelete = null;
	private Button re_loading_button;
	private View re_loading_view;
	private EditText input_search;
	private String type;

	// 回复的发送者ID和对象ID
	private String postId, objectId;
	private UserBean userBean;

	// 回复
	private View rl_bottom;
	private Button btn_send;
	private String userId;
	private NoticeBean selectBean;

	private EditText et_sendmessage;

	// 异步刷新listview变量
	private PullToRefreshView pullToRefreshView;
	/**
	 * Receives MyThreadReply's result; msg.obj carries the server's message text in every case.
	 */
	private Handler myReplyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// mDialog was shown by the send button before the thread started, so it is always set
			// here.
			mDialog.dismiss();
			switch (msg.what) {

			case SUCCESS:

				// 更新评论数
				adapter.replyNumMap.put(position, reply_num);// 存储评论数的map，对其进行更新
				// Adds the new comment to selectBean's comment list for the matching notice, with
				// its text taken from the input box; this must run before the box is cleared
				// further down, or the comment would be empty.
				for (NoticeBean bean : list) {
					if (bean.getNotice_id().equals(selectBean.getNotice_id())) {

						List<CommentBean> comment_list = selectBean.getComment_list();
						CommentBean newBean = new CommentBean();
						newBean.setUsername(userBean.getUsername());
						newBean.setContent(et_sendmessage.getText().toString());
						comment_list.add(0, newBean);
					}
				}

				// The comment appears at index 0 of the list.
				adapter.updateListView(list);
				servieNoticeListView.setSelection(position);

				ToastUtil.showToast(context, (String) msg.obj);
				et_sendmessage.setText("");
				rl_bottom.setVisibility(View.GONE);
				break;
			case FAILED:
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, (String) msg.obj);
				break;

			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_notice);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		// 获取用户信息
		userBean = SystemTool.getParam(context);
		userId = userBean.getUserid();
		initViews();
		initListener();
		// These must be set before the first MyThread starts, because its run method reads page
		// and rows from these fields, not from its own copies.
		page = 1;
		rows = 25;
		type = "0";

		// Each load shows a blocking progress dialog, which the list handler dismisses when the
		// result arrives.
		mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
		MyThread thread = new MyThread(userId, keyword, type);
		thread.start();

		servieNoticeListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 按下列表时收起回复栏和软键盘
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rl_bottom.setVisibility(View.GONE);
					makeViewUnFocus(et_sendmessage);
				}
				// Returning false leaves the touch for the list, so scrolling and item clicks
				// still work after the reply bar is hidden.
				return false;
			}
		});

		// ListView OnItemClick
		servieNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// holder and the tag log are not used for the navigation below.
				ServiceNoticeAdapter.ViewHolder holder = (ServiceNoticeAdapter.ViewHolder) view.getTag();

				Log.i("servieNoticeListView", "dddd " + view.getTag());
				// getItemAtPosition goes through the list's own adapter, so the hidden header row
				// is counted and the right notice is returned.
				NoticeBean noticeBean = (NoticeBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, ServiceNoticeDetaisActivity.class);
				intent.putExtra("objectid", noticeBean.getNotice_id());
				intent.putExtra("type", "in");
				context.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and finishes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The edit button's label is put back to "编辑" on every return, since onClick uses the
		// label itself as the edit-mode state.
		btn_search.setText("编辑");

		// Each stored record names one notice by id. Only notices already in the list are updated,
		// and nothing is fetched again.
		DelReply delReply = SystemTool.getDelReply(context, "0");
		UpCount upCount = SystemTool.getUpCount(context, "notice_up");
		MsgCount msgCount = SystemTool.getMsgCount(context, "notice_reply");
		if (list != null && list.size() > 0) {

			for (NoticeBean bean : list) {
				// The detail page stores like, reply and deletion results through SystemTool; each
				// is applied to the notice it names.
				if (bean.getNotice_id().equals(upCount.getPostion())) {
					// 同步详情页的点赞状态到列表
					bean.setLike_num(upCount.getUp());
					// Marks the notice as liked by this user, together with the count copied from
					// the detail page.
					bean.setIs_like("1");

				}
				if (bean.getNotice_id().equals(msgCount.getPostion())) {
					bean.setReply_num(msgCount.getMsg());

				}
				if (bean.getNotice_id().equals(delReply.getObjectid())) {

					// replyids holds the deleted reply ids; each comment whose id occurs within
					// that string is removed.
					String replyids = delReply.getReplyids();
					List<CommentBean> comment_list = bean.getComment_list();

					// Removing through the iterator keeps the loop valid while the list shrinks;
					// calling comment_list.remove inside a for-each would throw
					// ConcurrentModificationException.
					Iterator<CommentBean> iterator = comment_list.iterator();
					while (iterator.hasNext()) {
						CommentBean cb = iterator.next();
						if (replyids.contains(cb.getCommentid())) {

							iterator.remove();
						}
					}
				}
			}

			if (adapter != null) {
				adapter.updateListView(list);
			}

		}

	}

	@Override
	protected void onDestroy() {
		// Dismissing first keeps a dialog window from outliving the activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	/**
	 * 加载数据
	 * 
	 * @param keyword
	 */
	public void loadData(String keyword) {
		// Replaces any dialog still showing, so only one progress dialog is referenced by mDialog.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
		this.keyword = keyword;
		page = 1;
		// Clearing the list and notifying the adapter empties the screen at once; since page is 1,
		// the SUCCESS case then builds a new adapter around the new rows.
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		MyThread thread = new MyThread(userId, keyword, type);
		thread.start();
	}

	/**
	 * 显示回复键盘
	 * 
	 * @param bean
	 *            被回复的NoticeBean对象，用于获取当前回复信息所在的id
	 */
	public void showSendMsgView(NoticeBean bean, int curPosition, String replyNums) {
		// The reply is sent as the current user against the chosen notice; these fields stay as
		// set until the next call, and the send button reads them.
		postId = userId;
		selectBean = bean;
		objectId = bean.getNotice_id();
		// 清空当前输入框
		et_sendmessage.setText("");
		position = curPosition;
		reply_num = replyNums;
		rl_bottom.setVisibility(View.VISIBLE);

		makeViewFocus(et_sendmessage);
	}

	/**
	 * 强制显示软键盘
	 * 
	 * @param edit
	 */
	private void makeViewFocus(EditText edit) {
		// 强制显示软键盘
		edit.requestFocus();
		// toggleSoftInput flips the keyboard's state instead of forcing it open, so this relies on
		// the keyboard being hidden when the reply bar opens.
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 强制软键盘关闭
	 * 
	 * @param edit
	 */
	private void makeViewUnFocus(EditText edit) {
		// 强制隐藏键盘
		edit.clearFocus();
		// The token comes from whichever view holds focus after clearFocus; if nothing is focused,
		// no window token exists and the hide call is skipped.
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (ServiceNoticeInActivity.this.getCurrentFocus() != null
				&& ServiceNoticeInActivity.this.getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(ServiceNoticeInActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initViews() {
		/**
		 * 信息箱
		 */
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		// Seeds the header label; onHeaderRefresh replaces it after each pull.
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());
		servieNoticeListView = (ListView) findViewById(R.id.servieNoticeListView);
		// A 1-pixel, hidden search header added as a non-selectable row; it shifts list-view
		// positions by one, while adapter.getItem indices do not count it.
		View view = getLayoutInflater().inflate(R.layout.normal_search, null);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));// 设置隐藏占位

		servieNoticeListView.addHeaderView(view, null, false);
		view.setVisibility(View.GONE);// 设置隐藏
		input_search = (EditText) findViewById(R.id.input_search);
		// The starting keyword is whatever the search box holds at layout time.
		keyword = input_search.getText().toString();
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setText("编辑");
		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);

		// 全选和删除按钮区域
		btnView = findViewById(R.id.btnView);
		btnView.setVisibility(View.GONE);

		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);

		// 回复
		rl_bottom = findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.GONE);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);

		btn_send.setOnClickListener(this);

	}

	private void initListener() {
		btn_search.setOnClickListener(this);
		// 删除和全选
		btnDelete.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		// 异步刷新
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		re_loading_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Reads the reply text at click time; the handler reads the box again on success, so the
		// box must not be edited in between.
		case R.id.btn_send:
			// 发送回复
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			MyThreadReply myThreadReply = new MyThreadReply(postId, objectId, et_sendmessage.getText().toString());
			myThreadReply.start();
			break;

		case R.id.btn_search:
			// 点击一次取反 true 变为 false
			boolean mClick = !(adapter.mClick);
			adapter.mClick = mClick;
			adapter.notifyDataSetChanged();
			if (btn_search.getText().toString().trim().equals("编辑")) {

				btn_search.setText("完成");
				btnView.setVisibility(View.VISIBLE);
			} else {

				btnView.setVisibility(View.GONE);
				btn_search.setText("编辑");
			}
			break;

		// Restarts at page 1 without clearing list, so the handler appends the fetched page to
		// whatever the list already holds.
		case R.id.re_loading_button:
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			page = 1;
			MyThread myThread = new MyThread(userId, keyword, type);
			myThread.start();
			break;

		case R.id.btnDelete:

			// The check map is keyed by adapter index; a missing key counts as unchecked.
			Map<Integer, Boolean> isSelected = adapter.getCheckMap();
			int notifySize = adapter.getCount();

			StringBuilder notice_builder = new StringBuilder();

			for (int i = 0; i < notifySize; i++) {
				// Nothing is removed in this loop, so the count stays the same and pos always
				// equals i.
				int pos = i - (notifySize - adapter.getCount());

				if (isSelected.get(i) != null && isSelected.get(i)) {

					NoticeBean newsBean = (NoticeBean) adapter.getItem(pos);
					notice_builder.append(newsBean.getNotice_id() + ",");
				}
			}

			// 删除前先判断是否有选中项
			if (notice_builder.length() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("没有选中任何记录");
				builder.show();
				break;
			}
			// Drops the trailing comma: checked notices with ids 7 and 9 give "7,9," and then
			// "7,9".
			String noticeId = notice_builder.substring(0, notice_builder.length() - 1);
			Log.i("noticeId", noticeId);
			// 调出加载圈，调后台删除接口
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			new DeleteThread(userId, noticeId).start();

			break;

		// The button label holds the state: "全选" checks every row, "全不选" unchecks them, and the
		// label then flips.
		case R.id.btnSelectAll:
			// 全选 / 全不选

			if (btnSelectAll.getText().toString().trim().equals("全选")) {
				adapter.configCheckMap(true);
				adapter.notifyDataSetChanged();
				btnSelectAll.setText("全不选");
			} else {
				adapter.configCheckMap(false);
				adapter.notifyDataSetChanged();
				btnSelectAll.setText("全选");
			}

			break;

		}
	}

	// 隐藏多选按钮的回调方法
	public void showCheckBox(int visable) {

		// Same flag flip and redraw as the edit button, but the bar's visibility is set by the
		// caller to a View visibility constant and the edit label is left unchanged.
		boolean mClick = !(adapter.mClick);
		adapter.mClick = mClick;
		adapter.notifyDataSetChanged();
		btnView.setVisibility(visable);
	}

	// 异步刷新
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second before fetching, keeping the footer animation visible; no new dialog is
		// shown, so the handler dismisses the previous one again.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				// page is raised before the request; the handler rolls a failed page back, but an
				// empty page still moves the counter forward.
				page = page + 1;
				MyThread thread = new MyThread(userId, keyword, type);
				thread.start();

			}
		}, 1000);
	}

	// 异步刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Completes the header animation and empties the list before fetching, so the
				// refreshed page replaces the old rows rather than being appended.
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				pullToRefreshView.onHeaderRefreshComplete("最近更新:" + new Date().toLocaleString());
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				page = 1;// 设置刷新第一页
				MyThread thread = new MyThread(userId, keyword, type);
				thread.start();

			}
		}, 1000);
	}

	/**
	 * 获取数据接口封装为一个线程类
	 */
	private class MyThread extends Thread {

		/**
		 * Copies of the request values taken when the thread is built; page and rows are not
		 * copied and are read when run executes.
		 */
		private String userId = "";
		private String keyWord = "";
		private String type = "";

		/**
		 * 构造方法初始化参数
		 * 
		 * @param userId
		 * @param keyWord
		 * @param type
		 */
		public MyThread(String userId, String keyWord, String type) {
			this.userId = userId;
			this.keyWord = keyWord;
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// ApiKey is the lowercase MD5 of RequestJson.ApiKey followed by the three params: user
			// "12", keyword "" and type "0" hash ApiKey + "120".
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + keyWord + type).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", keyWord);
			params.put("Param3", type);
			params.put("page", "" + String.valueOf(page));
			params.put("rows", "" + String.valueOf(rows));
			// Rows come newest first by createDate, which lets page n+1 continue where page n
			// stopped.
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", "" + params);

			try {
				String json = RequestJson.getJson(RequestJson.WEB_HOST + "noticelist.json", params,
						RequestJson.HttpMethod.POST);

				if (json != null) {
					json = json.trim();

					// A head.status of 0 means success; any other status becomes JSON_DATA_ERR,
					// and a null body or any thrown exception becomes FAILED.
					jsonObject = new JSONObject(json);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					if (status == 0) {
						WrapObjectBean wrapObjectBean = new WrapObjectBean();
						// The whole response is parsed again here to build the notice beans for
						// this page.
						List<NoticeBean> tempList = wrapObjectBean.wrapDataNoticeIn(json);

						if (tempList.size() > 0) {
							// The page goes to the UI thread, which appends it to the shared list
							// the adapter draws; a header refresh clears it first, a footer
							// refresh does not.
							handler.obtainMessage(SUCCESS, tempList).sendToTarget();
						} else {
							// 没有更多的数据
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

	/**
	 * 回复接口封装为一个线程类
	 */
	private class MyThreadReply extends Thread {
		private String postId = "";
		private String objectid = "";
		private String content = "";

		/**
		 * 构造方法初始化参数
		 * 
		 * @param postId
		 * @param objectid
		 * @param content
		 */
		public MyThreadReply(String postId, String objectid, String content) {
			super();
			this.postId = postId;
			this.objectid = objectid;
			this.content = content;
		}

		@Override
		public void run() {
			// One message is filled on every path and sent in the finally block below.
			Message message = myReplyHandler.obtainMessage();
			String item = "";

			MD5 md5 = new MD5();

			// 填充json数据
			Map<String, String> params = new HashMap<String, String>();

			// Signed like the list request, the hash input being RequestJson.ApiKey + user id +
			// notice id + reply text.
			params.put("ApiKey",
					md5.getMD5ofStr(RequestJson.ApiKey + postId + objectid + content).toLowerCase());
			params.put("Param1", postId);
			params.put("Param2", objectid);
			params.put("Param3", content);
			item = "replynotice.json";

			try {
				String json = RequestJson.getJson(RequestJson.WEB_HOST + item, params, RequestJson.HttpMethod.POST);
				if (json != null) {
					json = json.trim();
				}

				JSONObject jsonObject = new JSONObject(json);

				Integer status = jsonObject.getJSONObject("head").getInt("status");
				// head.msg is passed to the handler on both success and failure and shown as a
				// toast.
				String msg = jsonObject.getJSONObject("head").getString("msg");
				if (status == 0) {

					message.what = SUCCESS;
					message.obj = msg;
				} else {

					message.what = FAILED;
					message.obj = msg;
				}
			} catch (Exception e) {
				// Any parse or network failure ends up here; the return does not stop the finally
				// block, so the handler still gets this FAILED_NO_DATA message.
				message.what = FAILED_NO_DATA;
				message.obj = "服务端返回空值";
				return;
			} finally {
				myReplyHandler.sendMessage(message);
			}

		}
	}

	/**
	 * 异步处理数据，更新UI
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Ends the footer animation for every result, whichever kind of load started the
			// request.
			pullToRefreshView.onFooterRefreshComplete();

			switch (msg.what) {
			// 用于初始化，第一条加载
			case SUCCESS:
				mDialog.dismiss();
				// Appends the page to the shared list; for a header refresh or reload the list was
				// cleared first.
				list.addAll((List<NoticeBean>) msg.obj);
				// 加载错误图片隐藏
				re_loading_view.setVisibility(View.GONE);
				// Page 1, or a later page with no adapter yet, builds a new adapter around the
				// shared list, so rows come straight from it.
				if (page == 1 || adapter == null) {
					adapter = new ServiceNoticeAdapter(context, servieNoticeListView, list, "in");
					servieNoticeListView.setAdapter(adapter);
				} else {
					// On later pages the adapter's list is the shared list, extended above with
					// the new page.
					adapter.notifyDataSetChanged();
				}
				break;
			case FAILED:// 请求失败
				mDialog.dismiss();
				// Rolls back the page raised by a failed footer load, so the next pull asks for
				// the same page again; page 1 stays at 1.
				if (page > 1) {
					page--;
				}
				// Rebuilds the adapter around the rows already loaded, so the list keeps showing
				// them after the failure.
				adapter = new ServiceNoticeAdapter(context, servieNoticeListView, list, "in");
				servieNoticeListView.setAdapter(adapter);
				ToastUtil.showToast(context, "获取信息失败");
				break;
			case FAILED_NO_DATA:// 获取数据为空
				mDialog.dismiss();
				// An empty first page means the inbox is empty; an empty later page only means the
				// end of the list was reached.
				if (page == 1) {
					// 一开始就获取不到数据 提示首页为空
					adapter = new ServiceNoticeAdapter(context, servieNoticeListView, list, "in");
					servieNoticeListView.setAdapter(adapter);
					ToastUtil.showToast(context, "目前内容为空");
					// 没有更多的数据
				} else
					ToastUtil.showToast(context, "没有更多的数据");
				break;

			case JSON_DATA_ERR:// 服务端返回状态异常
				mDialog.dismiss();
				if (page > 1) {
					page--;
				}
				// An adapter is built only when none exists yet; the re-loading view becomes
				// visible, and the re-load button restarts from page 1.
				if (adapter == null) {
					adapter = new ServiceNoticeAdapter(context, servieNoticeListView, list, "in");
					servieNoticeListView.setAdapter(adapter);
				}
				// 加载错误图片显示
				re_loading_view.setVisibility(View.VISIBLE);
				ToastUtil.showToast(context, "获取信息失败");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Receives DeleteThread's single result code for the whole batch.
	 */
	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mDialog.dismiss();

				// 删除成功之后，刷新数据
				Map<Integer, Boolean> isSelected = adapter.getCheckMap();
				// notifySize is the count before any removal.
				int notifySize = adapter.getCount();

				for (int i = 0; i < notifySize; i++) {

					// Shifts the index by the number of rows already removed: with three rows and
					// rows 0 and 1 checked, i=0 removes pos 0, the count drops to 2, then i=1
					// gives pos 1-(3-2)=0, which is where the old row 1 now sits.
					int pos = i - (notifySize - adapter.getCount());

					if (isSelected.get(i) != null && isSelected.get(i)) {

						// The check map is keyed by original indices, so entry i is removed here;
						// this step relies on adapter.remove lowering getCount by one.
						adapter.getCheckMap().remove(i);
						adapter.remove(pos);
					}
				}

				adapter.notifyDataSetChanged();
				// Leaves edit mode in the views; the adapter's mClick flag is not changed here.
				btnView.setVisibility(View.GONE);
				btn_search.setText("编辑");
				break;

			case 2:
			case 3:
			case 4:
				mDialog.dismiss();
				ToastUtil.showToast(context, "删除信息失败");
				break;

			}
		}
	};

	// 删除通知的线程
	private class DeleteThread extends Thread {

		private String userId = "";
		private String nid = "";

		public DeleteThread(String userId, String nid) {
			super();
			this.userId = userId;
			this.nid = nid;
		}

		@Override
		public void run() {
			super.run();
			// Param3 is sent as "1" for every delete and is part of the ApiKey hash.
			String item = "1";
			// One message for the whole batch: the checked rows go only when every notice was deleted.
			int result = 1;
			MD5 md5 = new MD5();

			// 填充json数据
			Map<String, String> params = new HashMap<String, String>();

			// 按分割后的noticeid数目进行删除
			for (int i = 0; i < nid.split(",").length; i++) {

				params.put("ApiKey",
						md5.getMD5ofStr(RequestJson.ApiKey + userId + nid.split(",")[i] + item).toLowerCase());
				params.put("Param1", userId);
				params.put("Param2", nid.split(",")[i]);
				params.put("Param3", item);

				Log.i("params", "" + params);

				try {
					String json = RequestJson.getJson(RequestJson.WEB_HOST + "del_notice.json", params,
							RequestJson.HttpMethod.POST);

					if (json != null) {
						json = json.trim();

						JSONObject jsonObject = new JSONObject(json);
						Integer status = jsonObject.getJSONObject("head").getInt("status");
						if (status != 0) {
							// Failure codes overwrite each other, so the code sent is the one from
							// the last failing id; after a failure, a later success does not reset
							// it to 1.
							result = 2;
						}
					} else {
						result = 3;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = 4;
				}
			}
			// Sent once after every id has been tried.
			deleteHandler.sendEmptyMessage(result);

		}
	}

}
