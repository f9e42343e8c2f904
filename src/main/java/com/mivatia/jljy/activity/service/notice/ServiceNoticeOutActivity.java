/*
 * Lists notices from the noticelist.json endpoint page by page and lets the user open one, reply
 * to one, or check several and delete them. Each network call runs on its own Thread. It writes
 * results into shared fields such as list and posts a what-code to one of three Handlers, which
 * update the views on the main thread. Paging state lives in page and keyword: onCreate, the
 * reload button, loadData and the two pull-to-refresh callbacks reset or advance it before
 * starting a fetch. A reply needs showSendMsgView first, because it records the notice and row
 * that the send button and the reply handler later read.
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
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.notice.ServiceNoticeAdapter;
import com.mivatia.jljy.activity.adapter.service.notice.ServiceNoticeAdapter.ViewHolder;
import com.mivatia.jljy.model.CommentBean;
import com.mivatia.jljy.model.MsgCount;
import com.mivatia.jljy.model.NoticeBean;
import com.mivatia.jljy.model.UpCount;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView.OnFooterRefreshListener;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView.OnHeaderRefreshListener;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.RequestJson.HttpMethod;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceNoticeOutActivity extends Activity implements OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {
	/**
	 * The loading dialog currently showing. Each request replaces it, and every handler branch
	 * dismisses it.
	 */
	private Dialog mDialog = null;
	private Context context;
	/**
	 * What-codes shared by all three handlers. The fetch, delete and reply threads each give them
	 * their own meaning.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;
	private PullToRefreshView pullToRefreshView;
	private View re_loading_view;
	private Button re_loading_button;
	private ListView servieNoticeListView;
	private EditText input_search;
	private Button btn_search, btn_send;
	private Button btnDelete, btnSelectAll;
	private View btnView;
	private EditText et_sendmessage;
	/**
	 * Written by the fetch thread on its background thread. It is only read within that same run.
	 */
	private JSONObject jsonObject;
	/**
	 * Holds the rows shown. The fetch thread replaces it with each fetched page before posting
	 * SUCCESS, and the handler then either builds an adapter on it or appends it.
	 */
	private List<NoticeBean> list;
	private ServiceNoticeAdapter adapter;
	/**
	 * Requested page number, starting at 1. It is read by MyThread at run time, so the value it
	 * sends is whatever this field holds when the thread runs.
	 */
	private Integer page;
	private Integer rows;
	private UserBean userBean;
	private String type;
	/**
	 * Starts empty, so the first fetch and its ApiKey hash use an empty keyword until loadData
	 * sets one.
	 */
	private String keyword = "";
	private String userId;
	// reply
	private View rl_bottom;
	/**
	 * Reply target set by showSendMsgView. btn_send and myReplyHandler read these fields, so a
	 * send before any showSendMsgView call uses whatever they hold then.
	 */
	private String postId;
	private String objectId;
	private NoticeBean selectBean;
	private int position;
	private String reply_num;
	private void initViews() {
		// Looks up views and hides the search header, reply bar and edit buttons until they are
		// needed.
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());
		servieNoticeListView = (ListView) findViewById(R.id.servieNoticeListView);

		// The header is one pixel high, hidden and not selectable. It still counts as list
		// position zero, so clicks resolve items through parent.getItemAtPosition.
		View topListView = this.getLayoutInflater().inflate(R.layout.normal_search,
				null);
		topListView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		servieNoticeListView.addHeaderView(topListView, null, false);
		topListView.setVisibility(View.GONE);
		rl_bottom = this.findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.GONE);
		input_search = (EditText) findViewById(R.id.input_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		// The search button is reused as the edit-mode toggle, and its label text is what onClick
		// tests.
		btn_search.setText("编辑");
		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);
		btnView = findViewById(R.id.btnView);
		btnView.setVisibility(View.GONE);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
	}

	private void initListener() {
		btn_search.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		re_loading_button.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the logged-in user before the views are set up, because every request is signed
		// with userId. The first fetch then starts with page 1, 10 rows and type "1".
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_notice);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		userBean = SystemTool.getParam(context);
		userId = userBean.getUserid();
		initViews();
		initListener();

		page = 1;
		rows = 10;
		type = "1";
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		new MyThread(userId, keyword, type).start();
		servieNoticeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();// 获取ViewHolder实例
				Log.i("servieNoticeListView", "dddd " + view.getTag());
				// Resolves the item through the parent so the hidden header row is skipped when
				// mapping the position.
				NoticeBean item = (NoticeBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(context,
						ServiceNoticeDetaisActivity.class);
				intent.putParcelableArrayListExtra("item",
						(ArrayList<? extends Parcelable>) item.getAttach_list());
				intent.putExtra("objectid", item.getNotice_id());
				intent.putExtra("userId", userId);
				intent.putExtra("type", "out");
				context.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		});

		servieNoticeListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a touch-down acts: it closes the reply bar and keyboard. Returning false
				// still lets the list scroll and handle item clicks.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rl_bottom.setVisibility(View.GONE);
					makeViewUnFocus(et_sendmessage);
				}
				return false;
			}
		});
	}

	public void onBackPressed() {

		super.onBackPressed();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key finishes the activity and consumes the event. Other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		// On return from the detail screen, the edit label is reset and counts stored under the
		// two keys are applied.
		super.onResume();
		btn_search.setText("编辑");
		UpCount noticeUp = SystemTool.getUpCount(context, "notice_up");
		MsgCount noticeMsg = SystemTool.getMsgCount(context, "notice_reply");

		// Applies counts saved under "notice_up" and "notice_reply" to the notices they name.
		if (list != null && list.size() > 0) {
			for (NoticeBean noticeBean : list) {
				if (noticeBean.getNotice_id().equals(noticeUp.getPostion())) {
					noticeBean.setLike_num(noticeUp.getUp());
					noticeBean.setIs_like("1");
				}
				if (noticeBean.getNotice_id().equals(noticeMsg.getPostion())) {
					noticeBean.setReply_num(noticeMsg.getMsg());
				}
			}
			if (adapter != null)
				adapter.updateListView(list);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps a still-showing dialog from outliving its window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	/**
	 * Opens the reply bar for one notice and stores what MyThreadReply and myReplyHandler need:
	 * the poster (the current user), the notice id, the row used for scrolling and replyNumMap,
	 * and the reply count text.
	 */
	public void showSendMsgView(NoticeBean noticeBean, int positions,
			String reply) {
		postId = userId;
		selectBean = noticeBean;
		objectId = noticeBean.getNotice_id();
		et_sendmessage.setText("");
		position = positions;
		reply_num = reply;
		rl_bottom.setVisibility(View.VISIBLE);
		makeViewFocus(et_sendmessage);
	}

	/**
	 * 显示键盘
	 */
	private void makeViewFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard, so a keyboard that is already open is closed by this
		// call.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏键盘
	 */
	private void makeViewUnFocus(EditText edit) {
		edit.clearFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token comes from whatever view now holds focus. If clearFocus left no focused view,
		// the keyboard is not hidden here.
		if (ServiceNoticeOutActivity.this.getCurrentFocus() != null) {
			if (ServiceNoticeOutActivity.this.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(ServiceNoticeOutActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// Edit mode needs an adapter, which exists only after the first fetch result is
			// handled.
			if (adapter == null)
				break;
			// Flips the adapter's checkbox mode. The button label, not a field, records which
			// state the screen is in.
			adapter.mClick = !adapter.mClick;
			adapter.notifyDataSetChanged();
			if (btn_search.getText().toString().trim().equals("编辑")) {
				btn_search.setText("完成");
				btnView.setVisibility(View.VISIBLE);
			} else {
				btnView.setVisibility(View.GONE);
				btn_search.setText("编辑");
			}
			break;
		case R.id.re_loading_button:
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			// Reloading always restarts from the first page with the current keyword.
			page = 1;
			new MyThread(userId, keyword, type).start();
			break;
		case R.id.btn_send:
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThreadReply(postId, objectId, et_sendmessage.getText()
					.toString()).start();
			break;
		case R.id.btnDelete:
			// Collects the checked notice ids. Since nothing is removed in this loop, count minus
			// getCount is zero and position equals i.
			Map<Integer, Boolean> map = adapter.getCheckMap();
			int count = adapter.getCount();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < count; i++) {
				int position = i - (count - adapter.getCount());// 转换后对应的position
				// 判断是否在选中Map中
				if (map.get(i) != null && map.get(i)) {
					NoticeBean bean = (NoticeBean) adapter.getItem(position);
					sb.append(bean.getNotice_id() + ",");
				}
			}
			if (sb.length() == 0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setMessage("没有选中任何记录");
				dialog.show();
			} else {
				// Drops the trailing comma: checked ids a and b become "a,b".
				String noticeId = sb.substring(0, sb.length() - 1);
				Log.i("noticeId", noticeId);
				mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading));
				new DeleteThread(userId, noticeId).start();
			}
			break;
		case R.id.btnSelectAll:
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

	/**
	 * Replaces the keyword used by later requests, including paging, and loads its first page.
	 */
	public void loadData(String keyWord) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		keyword = keyWord;
		page = 1;
		new MyThread(userId, keyword, type).start();
	}

	public void showCheckBox(int bLook) {
		// bLook is passed straight to setVisibility, so callers give a View visibility constant.
		adapter.mClick = !adapter.mClick;
		adapter.notifyDataSetChanged();
		btnView.setVisibility(bLook);
	}

	/**
	 * 接收消息Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				re_loading_view.setVisibility(View.GONE);
				// The first page, or a page arriving before any adapter exists, gets a fresh
				// adapter on the fetched list.
				if (page == 1 || adapter == null) {
					adapter = new ServiceNoticeAdapter(context,
							servieNoticeListView, list, "out");
					servieNoticeListView.setAdapter(adapter);
				} else {
					// Later pages are appended to the adapter's own list, which the field list
					// then names again, so it holds everything shown.
					adapter.list.addAll(list);
					list = adapter.list;
					adapter.notifyDataSetChanged();
				}
				break;
			// A failed first page replaces the list with an empty one; a failed later page keeps
			// the current items and is asked for again by the next pull.
			case FAILED:
				mDialog.dismiss();
				if (page == 1) {
					list = new ArrayList<NoticeBean>();
					adapter = new ServiceNoticeAdapter(context, servieNoticeListView,
							list, "out");
					servieNoticeListView.setAdapter(adapter);
				} else {
					// Moves page back, so the next footer pull asks for the same page again.
					page--;
				}
				ToastUtil.showToast(context, "获取信息失败");
				break;
			// An empty first page clears the list. An empty later page keeps the rows and leaves
			// page at the number that was asked for.
			case FAILED_NO_DATA:
				mDialog.dismiss();
				if (page == 1) {
					list = new ArrayList<NoticeBean>();
					adapter = new ServiceNoticeAdapter(context,
							servieNoticeListView, list, "out");
					servieNoticeListView.setAdapter(adapter);
					ToastUtil.showToast(context, "目前内容为空");
				} else {
					ToastUtil.showToast(context, "没有更多的数据");
				}
				break;
			case JSON_DATA_ERR:
				mDialog.dismiss();
				// A non-zero status shows the reload view. Its button restarts from page 1.
				if (page > 1) {
					page--;
				}
				if (adapter == null) {
					adapter = new ServiceNoticeAdapter(context, servieNoticeListView, list, "out");
					servieNoticeListView.setAdapter(adapter);
				}
				re_loading_view.setVisibility(View.VISIBLE);
				ToastUtil.showToast(context, "获取信息失败");
				break;
			}
		}
	};

	private class MyThread extends Thread {
		private String userId = "";
		private String keyWord = "";
		private String type = "";

		public MyThread(String userId, String keyWord, String type) {
			this.userId = userId;
			this.keyWord = keyWord;
			this.type = type;
		}

		@Override
		public void run() {
			// Builds a signed request. ApiKey is the lower-case MD5 of the shared key followed by
			// the user id, keyword and type, in that order, so changing any Param changes the
			// signature.
			super.run();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// ApiKey + Param1 + Param2 + Param3
			params.put(
					"ApiKey",
					md5.getMD5ofStr(
							RequestJson.ApiKey + userId + keyWord
									+ type).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", keyWord);
			params.put("Param3", type);
			params.put("page", "" + String.valueOf(page));
			params.put("rows", "" + String.valueOf(rows));
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", "" + params);
			String method = "noticelist.json";
			try {
				String jsonData = RequestJson.getJson(
						RequestJson.WEB_HOST + method, params, HttpMethod.POST);
				// Outcomes: a null body or any exception posts FAILED, a non-zero head status
				// posts JSON_DATA_ERR, status 0 with no notices posts FAILED_NO_DATA, and
				// otherwise the parsed notices are stored in list before SUCCESS is posted.
				if (jsonData != null) {
					jsonData = jsonData.trim();
					jsonObject = new JSONObject(jsonData);
					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						List<NoticeBean> lst = wob.wrapDataNoticeIn(jsonData);
						if (lst.size() > 0) {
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

	private class DeleteThread extends Thread {
		private String userId = "";
		private String nid = "";

		public DeleteThread(String userId, String nid) {
			this.userId = userId;
			this.nid = nid;
		}

		@Override
		public void run() {
			super.run();
			// Param3 is fixed at "0" for deletes. The same params map is reused, and each id
			// overwrites all four keys.
			String type = "0";
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// One request is sent per id and one message for the whole batch: the checked rows go
			// only when every notice was deleted.
			int result = SUCCESS;
			// The id string is split again on every pass. For "a,b,c", three requests go out with
			// Param2 a, then b, then c.
			for (int i = 0; i < nid.split(",").length; i++) {
				// ApiKey + Param1 + Param2 + Param3
				params.put(
						"ApiKey",
						md5.getMD5ofStr(
								RequestJson.ApiKey + userId
										+ nid.split(",")[i] + type).toLowerCase());
				params.put("Param1", userId);
				params.put("Param2", nid.split(",")[i]);
				params.put("Param3", type);
				Log.i("params", "" + params);
				String method = "del_notice.json";
				try {
					String jsonData = RequestJson.getJson(RequestJson.WEB_HOST
							+ method, params, HttpMethod.POST);
					if (jsonData != null) {
						jsonData = jsonData.trim();
						JSONObject jsonObject = new JSONObject(jsonData);
						Integer status = jsonObject.getJSONObject("head").getInt(
								"status");
						// Result is never reset to SUCCESS after a failure, so the code posted is
						// the last failure met. For example, a bad status on the second id and an
						// exception on the third gives JSON_DATA_ERR.
						if (status != 0) {
							result = FAILED;
						}

					} else {
						result = FAILED_NO_DATA;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = JSON_DATA_ERR;
				}
			}
			deleteHandler.sendEmptyMessage(result);
			
		}
	}

	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				// Removes the checked rows. When each remove lowers getCount by one, count minus
				// getCount equals the rows already removed. With rows 1 and 3 of 5 checked, row 1
				// goes at position 1, then original row 3 is found at position 2.
				Map<Integer, Boolean> map = adapter.getCheckMap();
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					int position = i
							- (count - adapter.getCount());// 转换后对应的position
					// 判断是否在选中Map中
					if (map.get(i) != null && map.get(i)) {
						adapter.getCheckMap().remove(i);
						adapter.remove(position);
					}
				}
				adapter.notifyDataSetChanged();
				// After a delete the screen leaves edit mode, which matches the state the edit
				// button expects.
				btnView.setVisibility(View.GONE);
				btn_search.setText("编辑");
				break;
			case FAILED_NO_DATA:
			case FAILED:
			case JSON_DATA_ERR:
				mDialog.dismiss();
				ToastUtil.showToast(context, "删除信息失败");
				break;
			}

		}
	};

	private Handler myReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome first closes the loading dialog. The msg.obj text is the server's head
			// message, or a fixed text on an exception.
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				String obj=(String) msg.obj;
				// Records the new reply count for the row chosen in showSendMsgView. Then the
				// reply text, still in the input field, is added as the newest comment of the
				// matching notice.
				adapter.replyNumMap.put(position, reply_num);
				for (NoticeBean noticeBean : list) {
					if(noticeBean.getNotice_id().equals(selectBean.getNotice_id())){
						List<CommentBean> comment_list=selectBean.getComment_list();
						CommentBean commentBean=new CommentBean();
						commentBean.setUsername(userBean.getUsername());
						commentBean.setContent(et_sendmessage
								.getText().toString());
						comment_list.add(0, commentBean);
					}
				}
				adapter.updateListView(list);

				servieNoticeListView.setSelection(position);
				ToastUtil.showToast(context, obj);
				// The input is cleared only after its text has been copied into the new comment.
				et_sendmessage.setText("");
				rl_bottom.setVisibility(View.GONE);
				break;
			case FAILED:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			}

		}
	};

	private class MyThreadReply extends Thread {
		private String postId;
		private String objectid;
		private String content;

		public MyThreadReply(String postId, String objectid, String content) {
			this.postId = postId;
			this.objectid = objectid;
			this.content = content;
		}

		public void run() {
			// The message is obtained first so the finally block can always send it. Parse
			// failures, and any other exception, become FAILED_NO_DATA.
			Message mess = myReplyHandler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// Signed like the other calls: MD5 of the shared key with the poster id, notice id and
			// content, lower-cased.
			params.put(
					"ApiKey",
					md5.getMD5ofStr(
							RequestJson.ApiKey + postId + objectid + content).toLowerCase());
			params.put("Param1", postId);
			params.put("Param2", objectid);
			params.put("Param3", content);
			String method = "replynotice.json";// 回复接口
			try {
				String json = RequestJson.getJson(RequestJson.WEB_HOST + method,
						params, HttpMethod.POST);
				if (json != null) {
					json = json.trim();
				}
				JSONObject jsonObject = new JSONObject(json);
				Integer status = jsonObject.getJSONObject("head").getInt("status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");
				// status 0：成功
				if (status == 0) {
					mess.what = SUCCESS;
					mess.obj = Msg;
				} else {
					mess.what = FAILED;
					mess.obj = Msg;
				}
			} catch (Exception e) {
				mess.what = FAILED_NO_DATA;
				mess.obj = "服务端返回空值";
			} finally {
				myReplyHandler.sendMessage(mess);
			}
		}
	}

	/**
	 * After a one-second delay on the UI thread, ends the footer animation, advances page and
	 * fetches it. A SUCCESS result then appends to the current rows.
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				page = page + 1;
				new MyThread(userId, keyword, type).start();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After the same delay, stamps the header with the current time and refetches page 1,
		// which replaces the adapter.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onHeaderRefreshComplete("最近更新:"
						+ new Date().toLocaleString());
				page = 1;
				new MyThread(userId, keyword, type).start();
			}
		}, 1000);
	}

}
