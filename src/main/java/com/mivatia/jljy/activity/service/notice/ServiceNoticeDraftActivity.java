/*
 * Shows the user's draft notices (type "2") in a pull-to-refresh list fetched from noticelist.json
 * ten rows at a time, and lets the user check rows for batch deletion or send a reply to one
 * notice. Each network call runs on its own Thread (MyThread, DeleteThread, MyThreadReply) and
 * reports back through a matching Handler, which updates the adapter and dismisses the shared
 * loading dialog mDialog. The page counter, keyword and type feed every list request. The list
 * field is written by the fetch thread and then read by the handlers, onResume and the reply
 * handler. A reply needs showSendMsgView to run first, since it sets the notice and row that the
 * send button uses.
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for every button and as both refresh listeners of
 * pullToRefreshView, so onClick switches on view id and the refresh callbacks drive paging.
 */
public class ServiceNoticeDraftActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private EditText et_sendmessage;
	private Button btn_send;
	private Dialog mDialog = null;
	private Context context = null;
	private PullToRefreshView pullToRefreshView;
	private Button re_loading_button;
	private View re_loading_view;
	/**
	 * Search keyword sent as Param2 and hashed into ApiKey; it stays empty unless loadData sets
	 * it, and every refresh reuses it.
	 */
	private String keyword = "";
	/**
	 * One-based page number that MyThread reads when it runs, not when it is built. Header refresh
	 * and reload set it to 1, footer refresh adds 1, and the fetch handler steps it back after a
	 * failed later page.
	 */
	private Integer page;
	private Integer rows;
	private String type;
	private Button btn_search = null;
	private View btnView = null;
	private Button btnSelectAll = null;
	private Button btnDelete = null;
	/**
	 * Rows currently shown. The fetch thread replaces it with each page it gets, and the fetch
	 * handler then either hands it to a new adapter or swaps it for the adapter's combined list.
	 */
	private List<NoticeBean> list;
	private ServiceNoticeAdapter adapter;
	private JSONObject jsonObject;
	private ListView servieNoticeListView;
	/**
	 * Result codes shared by the fetch and delete handlers; the reply handler uses its own codes
	 * 1, 2 and 3.
	 */
	private static final int SUCCESS = 0x01;
	private static final int FAILED = 0x02;
	private static final int FAILED_NO_DATA = 0x03;
	private static final int JSON_DATA_ERR = 0x04;
	private String userId;
	private String postId;
	private String objectId;
	private EditText input_search;
	private View rl_bottom;
	/**
	 * Reply target row and the reply count to record for it, both set by showSendMsgView and read
	 * by myReplyHandler after a successful reply.
	 */
	private int position;
	private String reply_num;
	private NoticeBean selectBean;
	private UserBean userBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_notice);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		// userBean is dereferenced right away for the user id, and its name is used later for new
		// comments.
		userBean = SystemTool.getParam(context);
		userId = userBean.getUserid();
		initViews();
		initListener();
		// Paging must be set before the first MyThread starts, because the thread reads page and
		// rows from the activity when it runs.
		page = 1;
		rows = 10;
		//type 2 为草稿
		type = "2";
		btn_send = (Button)findViewById(R.id.btn_send);
		et_sendmessage = (EditText)findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		// First load; the fetch handler dismisses the dialog shown just above, whichever result
		// code arrives.
		new MyThread(userId, keyword,type).start();
		
		
		// 列表跳转
		servieNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				ServiceNoticeAdapter.ViewHolder tag = (ServiceNoticeAdapter.ViewHolder) view.getTag();
				Log.i("servieNoticeListView", "dddd " + view.getTag());
				// getItemAtPosition is used rather than indexing list, because the hidden header
				// view added in initViews takes list position 0, so the first notice sits at
				// position 1.
				NoticeBean item = (NoticeBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(context,
						ServiceNoticeDetaisActivity.class);
				ArrayList gallery = (ArrayList) item
						.getAttach_list();
				intent.putParcelableArrayListExtra("item", gallery);
				intent.putExtra("objectid", item.getNotice_id());
				intent.putExtra("userId", userId);
				 intent.putExtra("type", "draft");
				context.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// 按下列表时隐藏回复框
		servieNoticeListView.setOnTouchListener(new View.OnTouchListener() {
			// 0按下 1松开 2滑动
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rl_bottom.setVisibility(View.GONE);
					makeViewUnFocus(et_sendmessage);
				}
				// Returning false leaves the event to the list, so scrolling and item clicks still
				// work after the reply bar is hidden.
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The edit label is reset on every return to the screen; onClick compares this text to
		// decide which way the edit toggle goes.
		btn_search.setText("编辑");
		
		  // Like and reply counts stored under "notice_up" and "notice_reply" are matched here by
		  // notice id. A bean matching the like record gets the stored like count and is marked
		  // liked, and only a bean that does not match it can take the reply count. For example,
		  // with both records pointing to id 7, bean 7 gets the like update only.
		  UpCount notice_upCount = SystemTool.getUpCount(context, "notice_up");
		  MsgCount msgCount = SystemTool.getMsgCount(context, "notice_reply");
		  if(list != null && list.size() > 0){
			  for (NoticeBean bean : list) {
					  if (bean.getNotice_id().equals(notice_upCount.getPostion())) {	
						  bean.setLike_num(notice_upCount.getUp());	
						  bean.setIs_like("1");
					  } else if(bean.getNotice_id().equals(msgCount.getPostion())){
						  bean.setReply_num(msgCount.getMsg());
					  }
				}
			  // adapter can still be null here if the fetch handler has not yet run.
			  if (adapter != null) {
				  adapter.updateListView(list);
				}
		  }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity here and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ServiceNoticeDraftActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy, so a loading dialog still showing when the screen
		// closes is not left attached to a destroyed window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	// 显示发送框
	public void showSendMsgView(NoticeBean bean, int curPostion, String reply_nums) {
		// Records the reply target for btn_send and myReplyHandler. The poster id and notice id
		// become the request's Param1 and Param2, and the row and reply count are kept for
		// updating the list afterwards.
		selectBean = bean;
		postId = bean.getPosterid();
		objectId = bean.getNotice_id();
		et_sendmessage.setText("");
		position = curPostion;
		reply_num = reply_nums;
		makeViewFocus(et_sendmessage);
	}

	private void makeViewFocus(final EditText edit) {
		edit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) edit.getContext()
		          .getSystemService(Context.INPUT_METHOD_SERVICE);
		  // toggleSoftInput flips the keyboard's state rather than forcing it shown, so it opens
		  // the keyboard only when it is currently hidden.
		  inputManager.toggleSoftInput(0, 
		        InputMethodManager.HIDE_NOT_ALWAYS);  
	}
	

	//隐藏键盘
	private void makeViewUnFocus(final EditText edit){
		edit.clearFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);  
		// The window token comes from whatever view holds focus after clearFocus; with no focused
		// view, the keyboard is left as it is.
		if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {  
			    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		}
	}
	/**
	 * 初始化控件
	 */
	private void initViews() {

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());
		servieNoticeListView = (ListView) findViewById(R.id.servieNoticeListView);

		View topListView = getLayoutInflater().inflate(R.layout.normal_search,
				null);
		// The search header is one pixel high, hidden and added as non-selectable, so it takes no
		// visible space and cannot be clicked, but it still shifts every list position by one.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
		topListView.setLayoutParams(params);
		servieNoticeListView.addHeaderView(topListView, null, false);
		topListView.setVisibility(View.GONE);

		input_search = (EditText) findViewById(R.id.input_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setText("编辑");

		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);

		// 隐藏的按钮
		btnView = findViewById(R.id.btnView);
		// The select-all and delete bar stays hidden until edit mode is switched on.
		btnView.setVisibility(View.GONE);

		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		rl_bottom = findViewById(R.id.rl_bottom);		
		// The reply bar starts hidden, and touching the list hides it again.
		rl_bottom.setVisibility(View.GONE);
		
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		btn_search.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		re_loading_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Sends the box's current text as a reply to the notice last chosen by
			// showSendMsgView; myReplyHandler dismisses this dialog whatever the result.
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			new MyThreadReply(postId, objectId, et_sendmessage.getText().toString()).start();
			break;
		case R.id.btn_search:// 编辑
			// Edit mode needs an adapter, so the button does nothing until a fetch result has
			// created one.
			if (adapter == null) {
				break;
			}
			// mClick is the adapter's checkbox mode flag; the button label, not mClick, decides
			// whether the delete bar is shown.
			adapter.mClick = adapter.mClick ? false : true;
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
			// Reload starts over from the first page.
			page = 1;
			new MyThread(userId, keyword,type).start();
			break;
		case R.id.btnDelete:
			// The check map is keyed by row index and may hold null for rows never touched, so
			// null and false both mean unchecked. Nothing is removed in this loop, so position
			// equals i here. For example, checked rows 0 and 2 with ids 11 and 13 build "11,13,".
			Map<Integer, Boolean> map = adapter.getCheckMap();
			int count = adapter.getCount();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < count; i++) {
				int position = i - (count - adapter.getCount());
				if (map.get(i) != null && map.get(i)) {
					NoticeBean bean = (NoticeBean) adapter.getItem(position);
					sb.append(bean.getNotice_id() + ",");
				}
			}
			if (sb.length() == 0) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
				builder1.setMessage("没有选中任何记录");
				builder1.show();
				break;
			}
			// Drops the trailing comma, so "11,13," becomes "11,13"; the empty case has already
			// left the switch above.
			String noticeId = sb.substring(0, sb.length() - 1);
			Log.i("noticeId", noticeId);
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new DeleteThread(userId, noticeId).start();
			break;
		case R.id.btnSelectAll:
			if (btnSelectAll.getText().toString().trim().equals("全选")) {
				// The label text decides the direction: "全选" checks every row and flips the label
				// to "全不选", and the other label clears them.
				adapter.configCheckMap(true);
				adapter.notifyDataSetChanged();
				btnSelectAll.setText("全不选");
			} else {
				adapter.configCheckMap(false);
				adapter.notifyDataSetChanged();
				btnSelectAll.setText("全选");
			}
			break;
		default:
			break;
		}
	}

	public void loadData(String keyword) {
		// Any dialog still showing is dismissed first, so the new one does not stack on it.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		this.keyword = keyword;
		page = 1;
		new MyThread(userId, keyword,type).start();
	}

	/**
	 * showFlag is a View visibility constant such as View.VISIBLE or View.GONE, applied to the
	 * delete bar while the checkbox mode flips.
	 */
	public void showCheckBox(int showFlag) {
		adapter.mClick = !adapter.mClick;
		adapter.notifyDataSetChanged();
		btnView.setVisibility(showFlag);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay the footer spinner closes and the next page is requested; on
		// success the fetch handler appends it to the list.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				page++;
				 new MyThread(userId, keyword,type).start();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a one-second delay the header shows the new update time and the list reloads from
		// page 1, which replaces the adapter.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onHeaderRefreshComplete("最近更新:"
						+ new Date().toLocaleString());
				page = 1;
				new MyThread(userId, keyword,type).start();
			}
		}, 1000);
	}

	/**
	 * Fetches one page of notices and reports a single result code to handler. Its fields shadow
	 * the activity's userId and type, but page and rows are read from the activity when run
	 * executes.
	 */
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
			super.run();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();

			// The hash is the lowercase MD5 of the shared key followed by the same three values
			// sent as Param1 to Param3, in that order.
			params.put("ApiKey", md5.getMD5ofStr(
					RequestJson.ApiKey + userId + keyWord + type).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", keyWord);
			params.put("Param3", type);
			params.put("page", "" + String.valueOf(page));
			params.put("rows", "" + String.valueOf(rows));
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", "" + params);
			try {
				String Json = RequestJson.getJson(RequestJson.WEB_HOST
						+ "noticelist.json", params, RequestJson.HttpMethod.POST);
				// A null response counts as a network failure.
				if (Json != null) {
					Json = Json.trim();
				} else {
					handler.sendEmptyMessage(FAILED);
					return;
				}
				jsonObject = new JSONObject(Json);
				Integer status = jsonObject.getJSONObject("head").getInt(
						"status");
				// 请求成功
				if (status == 0) {
					// Status 0 in the head object means success. An empty parsed list becomes
					// FAILED_NO_DATA, so the handler can tell an empty first page from the end of
					// paging.
					WrapObjectBean wob = new WrapObjectBean();
					List<NoticeBean> lst = wob.wrapDataNoticeIn(Json);
					if (lst.size() > 0) {
						// list is written on this thread before the message is sent, and the
						// handler reads it when SUCCESS arrives.
						list = lst;
						handler.sendEmptyMessage(SUCCESS);
					} else {
						handler.sendEmptyMessage(FAILED_NO_DATA);
					}
				} else {
					handler.sendEmptyMessage(JSON_DATA_ERR);
				}
			} catch (Exception e) {
				// Any exception, including malformed JSON or a missing head or status, is reported
				// as FAILED.
				e.printStackTrace();
				handler.sendEmptyMessage(FAILED);
			}
		}
	}

	/**
	 * Created with the activity, so its messages are handled on the main thread where adapter and
	 * views can be changed; every case dismisses mDialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				re_loading_view.setVisibility(View.GONE);
				// Page 1 replaces the adapter. A later page is appended to the adapter's own list,
				// and list is pointed at that combined list so onResume and replies see every
				// loaded row; for example, 10 rows plus a second page of 10 give 20.
				if (page == 1 || adapter == null) {
					adapter = new ServiceNoticeAdapter(context,
							servieNoticeListView, list, "draft");
					servieNoticeListView.setAdapter(adapter);
				} else {
					adapter.list.addAll(list);
					list = adapter.list;
					adapter.notifyDataSetChanged();
				}
				break;
			case FAILED_NO_DATA:
				mDialog.dismiss();
				// No data on page 1 shows an empty list; on a later page the rows already shown
				// are kept.
				if (page == 1) {
					list = new ArrayList<NoticeBean>();
					adapter = new ServiceNoticeAdapter(context,
							servieNoticeListView, list, "draft");
					servieNoticeListView.setAdapter(adapter);
					ToastUtil.showToast(context, "目前内容为空");
				} else {
					ToastUtil.showToast(context, "没有更多的数据");
				}
				break;
			case FAILED:
				mDialog.dismiss();
				// A network or parse failure resets page 1 to an empty list; a failed later page
				// keeps the rows shown and is asked for again by the next pull. The reload view
				// stays as it was.
				if (page == 1) {
					list = new ArrayList<NoticeBean>();
					adapter = new ServiceNoticeAdapter(context,
							servieNoticeListView, list, "draft");
					servieNoticeListView.setAdapter(adapter);
				} else {
					page--;
				}
				ToastUtil.showToast(context, "获取信息失败");
				break;
			case JSON_DATA_ERR:
				mDialog.dismiss();
				// A non-zero status leaves the current adapter in place, or an empty one on a first
				// load, and shows the reload button.
				if (page > 1) {
					page--;
				}
				if (adapter == null) {
					adapter = new ServiceNoticeAdapter(context, servieNoticeListView, list, "draft");
					servieNoticeListView.setAdapter(adapter);
				}
				re_loading_view.setVisibility(View.VISIBLE);
				ToastUtil.showToast(context, "获取信息失败");
				break;
			}
		}
	};

	/**
	 * 删除请求接口
	 */
	private class DeleteThread extends Thread {
		private String userId = "";
		private String nid = "";

		public DeleteThread(String userId, String nid) {
			this.userId = userId;
			this.nid = nid;
		}

		public void run() {
			super.run();
			// Type "2" is hashed and sent with every delete, matching the draft list.
			String type = "2";
			MD5 md5 = new MD5();
			// The same params map is reused for each id, and every put overwrites the previous
			// id's values under the same keys.
			Map<String, String> params = new HashMap<String, String>();
			// One request goes out per comma-separated id, each with its own hash, and one message
			// to deleteHandler for the whole batch: SUCCESS only when every id was deleted.
			int result = SUCCESS;
			// nid is split again on every use; for "11,13" the loop runs twice, hashing and
			// sending 11 and then 13.
			for (int i = 0; i < nid.split(",").length; i++) {
				params.put("ApiKey", md5.getMD5ofStr(
						RequestJson.ApiKey + userId + nid.split(",")[i] + type)
						.toLowerCase());
				params.put("Param1", userId);
				params.put("Param2", nid.split(",")[i]);
				params.put("Param3", type);
				Log.i("params", "" + params);
				try {
					String Json = RequestJson.getJson(RequestJson.WEB_HOST
							+ "del_notice.json", params, RequestJson.HttpMethod.POST);
					if (Json != null) {
						Json = Json.trim();
						Integer status = new JSONObject(Json).getJSONObject(
								"head").getInt("status");

						// 请求成功
						if (status != 0) {
							// A later failure overwrites an earlier failure's code, and a later
							// success never resets it to SUCCESS.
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

	/**
	 * 删除处理逻辑
	 */

	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// SUCCESS removes every checked row and leaves edit mode.
			case SUCCESS:
				mDialog.dismiss();
				// Rows are removed while walking the original indexes, so position subtracts count
				// minus the current adapter count, which grows by one per removal. With five rows
				// and rows 1 and 3 checked, row 1 goes at position 1, then row 3 is found at 3 -
				// (5 - 4) = 2.
				Map<Integer, Boolean> map = adapter.getCheckMap();
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					int position = i - (count - adapter.getCount());
					if (map.get(i) != null && map.get(i)) {
						// The check entry is removed under its original index, the same key it was
						// read by.
						adapter.getCheckMap().remove(i);
						adapter.remove(position);
					}
				}
				adapter.notifyDataSetChanged();
				// 消除编辑状态
				btnView.setVisibility(View.GONE);
				btn_search.setText("编辑");
				break;
			case FAILED:
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
				mDialog.dismiss();
				ToastUtil.showToast(context, "删除信息失败");
				break;
			}
		}
	};

    //回复接口
    private class MyThreadReply extends Thread{
    	private String postId;
    	private String objectid;
    	private String content;

    	/**
    	 * Sends one reply; the hash covers poster id, notice id and text in the order they go out
    	 * as Param1 to Param3.
    	 */
    	public MyThreadReply(String post,String objectid,String content) {
    		this.postId = post;
    		this.objectid = objectid;
    		this.content = content;
    	}

    	@Override
    	public void run() {
    		// One message is obtained up front and always sent from the finally block. Code 1
    		// carries the server's msg on success, 2 carries it on a non-zero status, and 3
    		// carries a fixed text after any exception.
    		Message mess = myReplyHandler.obtainMessage();
    		MD5 md5 = new MD5();
    		Map<String, String> params = new HashMap<String, String>();

    		params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + postId+ objectid + content).toLowerCase());
    		params.put("Param1", postId);
    		params.put("Param2", objectid);
    		params.put("Param3", content);
    		String method = "replynotice.json";
    		try {
    			String Json = RequestJson.getJson(RequestJson.WEB_HOST + method, params, RequestJson.HttpMethod.POST);
    			// A null response reaches the JSONObject constructor, which throws, so it ends as
    			// code 3.
    			if (Json != null) {
    				Json = Json.trim();
    			}
    			JSONObject jsonObject = new JSONObject(Json);
    			Integer status = jsonObject.getJSONObject("head").getInt("status");
    			String Msg = jsonObject.getJSONObject("head").getString("msg");
    				// 请求成功
    		        if (status == 0) {
    		        	mess.what = 1;
    		        	mess.obj = Msg;
    				} else {
    					mess.what = 2;
    					mess.obj = Msg;
    				}
    		} catch (Exception e) {
    			mess.what = 3;
    			mess.obj = "服务端返回空值";
    		}finally{
    			myReplyHandler.sendMessage(mess);
    		}
    	}
    }
    
    private  Handler myReplyHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		// The dialog is dismissed for every result before the switch.
    		mDialog.dismiss();
    		switch (msg.what) {
    		case 1:
    			// Records the reply count given to showSendMsgView for the replied row, then puts
    			// a new comment with the user's name and the sent text at the head of the selected
    			// notice's comment list.
    			adapter.replyNumMap.put(position,reply_num);
    			 for (NoticeBean noticeBean : list) {
    					if(noticeBean.getNotice_id().equals(selectBean.getNotice_id())){
    						 List<CommentBean> commentLst = selectBean.getComment_list();
    						 CommentBean comment=  new CommentBean();
    						 comment.setUsername(userBean.getUsername());
    						 // The text is read before et_sendmessage is cleared below; clearing
    						 // it first would add an empty comment.
    						 comment.setContent(et_sendmessage.getText().toString());
    						 commentLst.add(0, comment);
    					}
    			}
    			
    			adapter.updateListView(list);
    			// Scrolls back to the replied row, then clears the box and hides the reply bar.
    			servieNoticeListView.setSelection(position);
    			ToastUtil.showToast(context, (String)msg.obj);
    			et_sendmessage.setText("");
    			rl_bottom.setVisibility(View.GONE);
    			break;
    		case 2:
    		case 3:
    			ToastUtil.showToast(context, (String)msg.obj);
    			break;
    		default: break;
    		}
    	}
    	
    };
    
	
}
