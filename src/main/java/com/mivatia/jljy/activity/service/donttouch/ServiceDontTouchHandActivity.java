/*
 * Shows a paged, searchable list of posts fetched from the server, and lets the user reply to one
 * post from a bottom input bar. Requests run on background threads (MyThread for list pages,
 * MyThreadReply for replies). Each thread posts a result code to a Handler on the main thread,
 * which dismisses the loading dialog and rebuilds or extends the adapter. The page and list fields
 * are shared between those threads and the handlers. Callers must set page before starting
 * MyThread, and showSendMsgView must run before the send button so the reply target is known.
 */
package com.mivatia.jljy.activity.service.donttouch;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.donttouch.ServiceDontTouchHandAdapter;
import com.mivatia.jljy.model.CommentBean;
import com.mivatia.jljy.model.DontTouchHandBean;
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

public class ServiceDontTouchHandActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * 继承OnHeaderRefreshListener、OnFooterRefreshListener。实现刷新、加载时间回调
	 */
	private static final int SUCCESS = 1;
	/**
	 * Result codes used by both handlers; MyThreadReply sends the literals 1, 2 and 3, which match
	 * SUCCESS, FAILED and FAILED_NO_DATA.
	 */
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;
	/**
	 * Rows shown by the adapter; MyThread overwrites it with only the newly fetched page, and the
	 * SUCCESS branch turns it back into the full list for later pages.
	 */
	private List<DontTouchHandBean> list;
	private ListView listView;
	private ServiceDontTouchHandAdapter adapter;
	private Context context;
	private UserBean userBean;
	private PullToRefreshView pullToRefreshView;
	private Dialog mDialog = null;
	private Button btn_search, re_loading_button, btn_send;
	private EditText input_search, et_sendmessage;
	private String keyword = "";
	private JSONObject jsonObject;
	/**
	 * page is 1-based and rows stays 10, so page 3 asks for rows 21 to 30; footer refresh raises
	 * page and a failed later page lowers it again.
	 */
	private Integer page, rows;
	private View re_loading_view, rl_bottom;
	/**
	 * postId is set to userId when a reply starts; reply_num and position are the values the reply
	 * handler writes into the adapter's reply map.
	 */
	private String userId, reply_num, postId, objectId;
	private int position;
	private DontTouchHandBean selectBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_donttouch_beauty);
		context = this;
		/** 把每一个加入到集合中 ，创建时加入，销毁时移除 **/
		ExitApplication.getInstance().addActivity(this);
		userBean = SystemTool.getParam(context);
		// The starting Intent must carry extras with a userId string, because it is sent and
		// signed with every request.
		userId = getIntent().getExtras().getString("userId");
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());
		listView = (ListView) findViewById(R.id.service_donttouchListView);
		// An almost invisible, non-selectable header takes list position 0, so getItemAtPosition
		// in onItemClick already skips it and returns the first post at position 1.
		View topListView = getLayoutInflater().inflate(R.layout.normal_search,
				null);
		topListView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 1));
		listView.addHeaderView(topListView, null, false);
		topListView.setVisibility(View.GONE);
		listView.setOnItemClickListener(this);
		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);
		input_search = (EditText) findViewById(R.id.input_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		re_loading_button.setOnClickListener(this);
		page = 1;
		rows = 10;
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);
		rl_bottom = findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.GONE);
		// The dialog is shown before the first fetch; every handler branch dismisses it.
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		new MyThread(keyword).start();

		// A finger-down anywhere on the list hides the reply bar and keyboard; returning false
		// leaves scrolling and item clicks working.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("触摸..");
				if (event.getAction() == MotionEvent.ACTION_MOVE) // 移动...
				{
					System.out.println("MOVE");
				} else if (event.getAction() == MotionEvent.ACTION_UP) // 松开...
				{
					System.out.println("up");
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) // 按下...
				{
					System.out.println("down");
					rl_bottom.setVisibility(View.GONE);
					makeViewUnFocus(et_sendmessage);
				}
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts are read under the keys hand_up and hand_reply and matched to posts by t_id.
		UpCount hand_upCount = SystemTool.getUpCount(context, "hand_up");
		MsgCount hand_msgCount = SystemTool.getMsgCount(context, "hand_reply");
		// Nothing is merged until a fetch has filled the list.
		if (list != null && list.size() > 0) {

			for (DontTouchHandBean bean : list) {
				// Both counts are saved by the detail screen under the post's t_id.
				if (bean.getT_id().equals(hand_upCount.getPostion())) {
					bean.setLike_num(hand_upCount.getUp());
					bean.setIs_like("1");
				}
				if (bean.getT_id().equals(hand_msgCount.getPostion())) {
					bean.setComment_num(hand_msgCount.getMsg());
				}
			}
			// 点赞次数变化后更新界面
			if (adapter != null) {
				adapter.updateListView(list);
			}
		}
	}

	/** Activity 销毁 **/
	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before the Activity is torn down so it does not outlive
		// its window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this); // 销毁时从集合中移除
	}

	/**
	 * The ApiKey parameter is the lowercase MD5 of RequestJson.ApiKey + userId + keyword. A status
	 * of 0 with rows gives SUCCESS; 0 with no rows gives FAILED_NO_DATA; any other status gives
	 * JSON_DATA_ERR; a null response or any exception gives FAILED.
	 */
	private class MyThread extends Thread {
		/**
		 * The keyword is fixed when the thread is built, but page and rows are read from the
		 * Activity when the request is made.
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
			params.put("ApiKey", md5.getMD5ofStr(
					RequestJson.ApiKey + userId + keyWord).toLowerCase());// ApiKey
			params.put("Param1", userId); // 用户id
			params.put("Param2", keyWord); // 搜索关键字
			params.put("page", "" + String.valueOf(page));
			params.put("rows", "" + String.valueOf(rows));
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", "" + params);
			try {
				String ss = RequestJson.getJson(RequestJson.WEB_HOST
						+ "qsxx_list.json", params, RequestJson.HttpMethod.POST);
				String jsonStr = null;
				if (ss != null) {
					jsonStr = ss.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");

					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						List<DontTouchHandBean> lst = wob
								.wrapDataDontTouchHand(jsonStr);
						if (lst.size() > 0) {
							// list is replaced on this background thread before the message is
							// sent, so the handler sees the new page.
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

	/**
	 * For page 1 a new adapter is built on the fetched rows; for later pages the rows are appended
	 * to the existing adapter, which must already exist.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				// 当前页为第一页
				if (page == 1) {
					// 初始化adpter
					adapter = new ServiceDontTouchHandAdapter(context, list);
					listView.setAdapter(adapter);
				} else {
					// 把帖子列表添加到list中
					adapter.list.addAll(list);
					// After appending, list again refers to every shown row, so onResume and the
					// reply handler see all posts.
					list = adapter.list;
					// 刷新帖子
					adapter.notifyDataSetChanged();
				}
				break;
			case FAILED:
			case JSON_DATA_ERR:
				mDialog.dismiss();
				// A failure on the first page clears the list; on a later page the rows already
				// shown are kept and the page number is stepped back.
				if (page == 1) {
					list = new ArrayList<DontTouchHandBean>();
					adapter = new ServiceDontTouchHandAdapter(context, list);
					listView.setAdapter(adapter);
				} else {
					// Stepping back lets the next footer pull ask for the same page again: page 3
					// fails, page becomes 2, and the next pull requests 3.
					page = page - 1;
				}
				ToastUtil.showToast(context, "获取信息失败");
				break;
			case FAILED_NO_DATA:
				mDialog.dismiss();
				// An empty later page keeps its page number, so after page 4 comes back empty the
				// next pull asks for page 5.
				if (page == 1) {
					list = new ArrayList<DontTouchHandBean>();
					adapter = new ServiceDontTouchHandAdapter(context, list);
					listView.setAdapter(adapter);
					ToastUtil.showToast(context, "目前内容为空");
				} else {
					ToastUtil.showToast(context, "没有更多的数据");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Any showing dialog is replaced, and the keyword is kept so later refreshes, search and
	 * reload repeat the same query from page 1.
	 */
	public void loadData(String keyword) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		this.keyword = keyword;
		page = 1;
		new MyThread(keyword).start();
	}

	/**
	 * Records which post the reply targets and the list position and reply count to store on
	 * success, then shows the input bar with an empty field.
	 */
	public void showSendMsgView(DontTouchHandBean bean, int curPostion,
			String reply_nums) {
		selectBean = bean;
		postId = userId;
		objectId = bean.getT_id();
		et_sendmessage.setText("");
		position = curPostion;
		reply_num = reply_nums;
		rl_bottom.setVisibility(View.VISIBLE);
		makeViewFocus(et_sendmessage);
	}

	/**
	 * toggleSoftInput switches the keyboard state, so it hides the keyboard if it is already open.
	 */
	private void makeViewFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 切换软键盘显示状态
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Focus is requested first so getCurrentFocus has a window token to hide the keyboard from.
	 */
	private void makeViewUnFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 不强制隐藏软键盘，未必成功
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(ServiceDontTouchHandActivity.this
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Send uses the postId and objectId set by showSendMsgView. Search and reload both restart at
	 * page 1 with the stored keyword field rather than reading input_search.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThreadReply(postId, objectId, et_sendmessage.getText()
					.toString()).start();
			break;
		// 点击搜索
		case R.id.btn_search:
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThread(keyword).start();
			break;
		case R.id.re_loading_button:
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThread(keyword).start();
			break;
		}
	}

	/**
	 * After a one-second delay the footer animation ends and the next page is fetched; no new
	 * dialog is shown here.
	 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				page = page + 1;
				new MyThread(keyword).start();
			}
		}, 1000);
	}

	/**
	 * Resets to page 1, so a SUCCESS rebuilds the adapter instead of appending.
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onHeaderRefreshComplete("最近更新:"
						+ new Date().toLocaleString());
				page = 1;
				new MyThread(keyword).start();
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DontTouchHandBean item = (DontTouchHandBean) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(context,
				ServiceDontTouchHandDetailsActivity.class);
		// The cast requires getAttach_list to return an ArrayList of Parcelable items at run time.
		intent.putParcelableArrayListExtra("item",(ArrayList<? extends Parcelable>) item.getAttach_list());
		intent.putExtra("userId", userId);
		intent.putExtra("objectid", item.getT_id());
		context.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 提交手部回复内容 接口名称: replyxstd.json 请求方式: post
	 * 参数: postId 登录的用户id, objectid 手部请求的ID, content 回复具体内容
	 */
	private class MyThreadReply extends Thread {
		private String postId, objectid, content;

		public MyThreadReply(String postId, String objectid, String content) {
			this.postId = postId;
			this.objectid = objectid;
			this.content = content;
		}

		@Override
		public void run() {
			Message mess = myReplyHandler.obtainMessage();
			MD5 md5 = new MD5();
			String type = "0";
			Map<String, String> params = new HashMap<String, String>();
			params.put(
					"ApiKey",
					md5.getMD5ofStr(
							RequestJson.ApiKey + postId + type + objectid
									+ content).toLowerCase());
			params.put("Param1", postId); // 用户id
			params.put("Param2", type);
			params.put("Param3", objectid);
			params.put("Param4", content);
			String method = "replyxstd.json";
			try {
				String ss = RequestJson.getJson(RequestJson.WEB_HOST + method,
						params, RequestJson.HttpMethod.POST);
				String jsonStr = null;
				if (ss != null) {
					jsonStr = ss.trim();
				}
				// A null response makes this parse throw, which lands in the catch with code 3.
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt(
						"status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");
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
				// Sending in finally means each run posts exactly one message, so the dialog is
				// always dismissed.
				myReplyHandler.sendMessage(mess);
			}
		}

	};

	/**
	 * Every result dismisses the dialog. On success the reply count is stored under the saved
	 * position, and a local comment is added to the front of selectBean's comment list for each
	 * row whose t_id matches. The list is then redrawn and the input cleared.
	 */
	private Handler myReplyHandler = new Handler() {
		// 处理发送内容任务返回的结果
		@Override
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				adapter.replyNumMap.put(position, reply_num);
				// 更新该手部详情的回复数量
				// 列表中匹配，匹配后更新数据

				for (DontTouchHandBean bean : list) {
					if (bean.getT_id().equals(selectBean.getT_id())) {
						Log.i("handid", bean.getT_id() + " " + selectBean.getT_id());
						List<CommentBean> commentLst = selectBean
								.getComment_list();
						CommentBean comment = new CommentBean();
						comment.setUsername(userBean.getUsername());
						// The comment text is read from the input field here, so clearing it must
						// stay after this loop.
						comment.setContent(et_sendmessage.getText().toString());
						commentLst.add(0, comment);
					}
				}
				adapter.updateListView(list);
				ToastUtil.showToast(context, (String) msg.obj);
				et_sendmessage.setText("");
				rl_bottom.setVisibility(View.GONE);
				break;
			case FAILED:
			case FAILED_NO_DATA:
				// Codes 2 and 3 show the message carried in msg.obj and leave the input bar open
				// with its text.
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

}
