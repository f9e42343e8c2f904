/*
 * Shows the signed-in user's message list, fetched page by page on a background MyThread whose
 * result code is posted to handler, which either builds a new adapter for page 1 or appends to the
 * existing one for later pages. The header pull, the search button, the keyboard search key, the
 * retry button and message 10000 on flushHandler all reset page to 1, while a footer pull advances
 * it. Tapping an item marks it read locally and opens a detail screen chosen by its msg_type. On
 * resume, refreshRedTips copies like, reply and read values saved through SystemTool into the
 * matching list items. Replies typed into the bottom bar go through MyThreadReply to an endpoint
 * picked by msg_type, and myReplyHandler reports the result.
 */
package com.mivatia.jljy.activity.message;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.message.MessageAdapter;
import com.mivatia.jljy.activity.other.MyApplication;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchHandDetailsActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchOffDetailsActivity;
import com.mivatia.jljy.activity.service.notice.ServiceNoticeDetaisActivity;
import com.mivatia.jljy.activity.service.police.ServiceGoodPoliceDetailsActivity;
import com.mivatia.jljy.activity.service.showhome.ServiceShowHomeDetailsActivity;
import com.mivatia.jljy.model.MessageBean;
import com.mivatia.jljy.model.MsgCount;
import com.mivatia.jljy.model.ReadCount;
import com.mivatia.jljy.model.UnReadBean;
import com.mivatia.jljy.model.UpCount;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView.OnFooterRefreshListener;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView.OnHeaderRefreshListener;
import com.mivatia.jljy.thread.MyThreadUnread;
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

/**
 * Implements the click and both pull-to-refresh listener interfaces itself, so every button and
 * refresh callback below lands on this one object.
 */
public class MessageActivity extends Activity implements OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {
	/**
	 * Result codes shared by handler and myReplyHandler; the background threads set them and the
	 * handlers switch on them.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;
	private Context context;
	private MessageAdapter adapter;
	private String userId, userRole;
	private TextView tv_header;
	private Button nav_left;
	private PullToRefreshView pullToRefreshView;
	private ListView listView;
	private Dialog mDialog = null;
	/**
	 * Holds the most recently fetched page: on page 1 it is passed to a new MessageAdapter, and on
	 * later pages its items are added to adapter.list.
	 */
	private List<MessageBean> mlistData = new ArrayList<MessageBean>();
	private JSONObject jsonObject;
	private EditText input_search;
	private String keyword;
	private Button btn_search;
	private View rl_tab, rl_bottom;
	private Button btn_send;
	private EditText et_sendmessage;
	private UserBean userBean;
	/**
	 * Set by showSendMsgView and read later when btn_send starts MyThreadReply and when
	 * myReplyHandler records a successful reply.
	 */
	private String postId, objectId, type, reply_num;
	private View re_loading_view;
	private Button re_loading_button;
	private ImageView tv_left_image;
	/**
	 * List position given to showSendMsgView; myReplyHandler uses it as the key in
	 * adapter.replyNumMap.
	 */
	private int position;
	/**
	 * Page is 1-based and is read by MyThread when it builds the request; rows is set once to 28
	 * in onCreate.
	 */
	private Integer page;
    private Integer rows;
    private MyApplication application;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		application = (MyApplication) getApplication();
        // Hands flushHandler to the application object, so code that holds it can send message
        // 10000 to trigger loadData.
        application.setMainHandler(flushHandler);
		// userId from this bean is sent as Param1 and is hashed into every ApiKey this screen
		// builds.
		userBean = SystemTool.getParam(context);
		userId = userBean.getUserid();
		userRole = userBean.getUserrole();
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("消息");
		tv_header.setOnClickListener(this);
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setVisibility(View.GONE);
		tv_left_image = (ImageView) findViewById(R.id.tv_left_image);
		tv_left_image.setVisibility(View.VISIBLE);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		listView = (ListView) findViewById(R.id.messageListView);
		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// 设置更新时间
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());

		// The search bar is added as a list header with isSelectable false, so it scrolls with the
		// messages and is never reported as a clicked item.
		View topListView = getLayoutInflater().inflate(
				R.layout.normal_search, null);
		topListView
				.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(topListView, null, false);

		input_search = (EditText) findViewById(R.id.input_search);
		// The first load uses whatever text the search field holds at creation.
		keyword = input_search.getText().toString();
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		rl_tab = findViewById(R.id.rl_tab);
		rl_bottom = findViewById(R.id.rl_bottom);
		// The tab row and the reply bar start hidden; only showSendMsgView makes rl_bottom visible
		// again.
		rl_tab.setVisibility(View.GONE);
		rl_bottom.setVisibility(View.GONE);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);
		re_loading_button.setOnClickListener(this);
		page = 1;
        rows = 28;
		// This dialog is dismissed by handler whatever result code the first MyThread sends.
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		new MyThread(keyword).start();
		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition is used instead of indexing mlistData because the search
				// header occupies position 0 and shifts every item down by one.
				MessageBean item = (MessageBean) parent
						.getItemAtPosition(position);
				String is_read = item.getIs_read();
				Log.i("info_l", item.getObject_id() + " " + is_read);
				// Only an item whose is_read is "0" starts a MyThreadUnread; items that are
				// already read skip it.
				if ("0".equals(is_read)) {
					MyThreadUnread myThreadUnread = new MyThreadUnread(userId,
							"", context, "");
					myThreadUnread.start();
				}
				// Every bean in mlistData with the tapped object_id is set to "1". After footer
				// loads, mlistData holds only the last fetched page.
				if (mlistData != null) {
					for (MessageBean bean : mlistData) {
						if (bean.getObject_id().equals(item.getObject_id())) {
							bean.setIs_read("1");
						}
					}
				}
				Intent intent = null;
				// The msg_type codes "0" to "4" choose the detail screen, and the same codes
				// choose the reply endpoint in MyThreadReply.
				if ("0".equals(item.getMsg_type())) {
					intent = new Intent(MessageActivity.this,
							ServiceNoticeDetaisActivity.class);
				} else if ("1".equals(item.getMsg_type())) {
					intent = new Intent(MessageActivity.this,
							ServiceGoodPoliceDetailsActivity.class);
				} else if ("2".equals(item.getMsg_type())) {
					intent = new Intent(MessageActivity.this,
							ServiceDontTouchHandDetailsActivity.class);
				} else if ("3".equals(item.getMsg_type())) {
					intent = new Intent(MessageActivity.this,
							ServiceDontTouchOffDetailsActivity.class);
				} else if ("4".equals(item.getMsg_type())) {
					intent = new Intent(MessageActivity.this,
							ServiceShowHomeDetailsActivity.class);
				}

				// The detail screen receives the item's attachment list under "item", plus its
				// object id and the user id, and is started with request code 0.
				intent.putParcelableArrayListExtra("item",
						(ArrayList<? extends Parcelable>) item.getAttach_list());
				intent.putExtra("objectid", item.getObject_id());
				intent.putExtra("userId", userId);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
			}
		});
		// 点击其他选择
		listView.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rl_bottom.setVisibility(View.GONE);
				makeViewUnFocus(et_sendmessage);
				if ((event.getAction() == MotionEvent.ACTION_MOVE)
						|| (event.getAction() == MotionEvent.ACTION_UP)) {

				}
				return false;
			}

		});
		// 输入键盘 的搜索按钮
		input_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Rereads the search text, restarts at page 1 and replaces any dialog still
				// showing before fetching; returning false lets the editor's own action run too.
				keyword = input_search.getText().toString();
				page = 1;
				if (mDialog != null) {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("message", "onResume message ");
		refreshRedTips();
		// Counts again on showing and on coming back from a detail screen, which has marked its item read.
		new MyThreadUnread(userId, "", context, "refresh").start();
	}

	/**
	 * Reads five categories of saved values (notice, police, hand, off, home), each holding an up,
	 * reply and read record tied to one object id through getPostion, and applies them to the
	 * beans currently shown.
	 */
	public void refreshRedTips() {
		Log.i("message", "refreshRedTips message " + adapter + " " + mlistData
				+ " " + mlistData.size());
		UpCount notice_upCount = SystemTool.getUpCount(context,
				"notice_up");
		MsgCount notice_msgCount = SystemTool.getMsgCount(context,
				"notice_reply");
		ReadCount notice_readCount = SystemTool.getReadCount(context,
				"notice_read");

		UpCount police_upCount = SystemTool.getUpCount(context,
				"police_up");
		MsgCount police_msgCount = SystemTool.getMsgCount(context,
				"police_reply");
		ReadCount police_readCount = SystemTool.getReadCount(context,
				"police_read");

		UpCount hand_upCount = SystemTool.getUpCount(context,
				"hand_up");
		MsgCount hand_msgCount = SystemTool.getMsgCount(context,
				"hand_reply");
		ReadCount hand_readCount = SystemTool.getReadCount(context,
				"hand_read");

		UpCount off_upCount = SystemTool.getUpCount(context,
				"off_up");
		MsgCount off_msgCount = SystemTool.getMsgCount(context,
				"off_reply");
		ReadCount off_readCount = SystemTool.getReadCount(context,
				"off_read");

		UpCount home_upCount = SystemTool.getUpCount(context,
				"home_up");
		MsgCount home_msgCount = SystemTool.getMsgCount(context,
				"home_reply");
		ReadCount home_readCount = SystemTool.getReadCount(context,
				"home_read");

		// Uses the adapter's list when an adapter exists, which after footer loads holds every
		// page shown; before the first result arrives it falls back to the field.
		List<MessageBean> mlistData = adapter != null ? adapter.list : this.mlistData;
		// A null or empty list leaves everything unchanged and skips the redraw.
		if (mlistData != null && mlistData.size() > 0) {
			for (MessageBean bean : mlistData) {
				// Within a category at most one record applies, checked in the order like, reply,
				// read. For example, if notice_up and notice_reply both point at id "12", bean 12
				// gets only the like count and is_like "1".
				if (bean.getObject_id().equals(notice_upCount.getPostion())) {
					bean.setLike_num(notice_upCount.getUp());
					bean.setIs_like("1");
				} else if (bean.getObject_id().equals(
						notice_msgCount.getPostion())) {
					bean.setReply_num(notice_msgCount.getMsg());
				} else if (bean.getObject_id().equals(
						notice_readCount.getPostion())) {
					bean.setIs_read(notice_readCount.getRead());
				}

				if (bean.getObject_id().equals(police_upCount.getPostion())) {
					bean.setLike_num(police_upCount.getUp());
					bean.setIs_like("1");
				} else if (bean.getObject_id().equals(
						police_msgCount.getPostion())) {
					bean.setReply_num(police_msgCount.getMsg());
				} else if (bean.getObject_id().equals(
						police_readCount.getPostion())) {
					bean.setIs_read(police_readCount.getRead());
				}

				if (bean.getObject_id().equals(hand_upCount.getPostion())) {
					bean.setLike_num(hand_upCount.getUp());
					bean.setIs_like("1");
				} else if (bean.getObject_id()
						.equals(hand_msgCount.getPostion())) {
					bean.setReply_num(hand_msgCount.getMsg());
				} else if (bean.getObject_id().equals(
						hand_readCount.getPostion())) {
					bean.setIs_read(hand_readCount.getRead());
				}

				if (bean.getObject_id().equals(off_upCount.getPostion())) {
					bean.setLike_num(off_upCount.getUp());
					bean.setIs_like("1");
				} else if (bean.getObject_id().equals(off_msgCount.getPostion())) {
					bean.setReply_num(off_msgCount.getMsg());
				} else if (bean.getObject_id().equals(off_readCount.getPostion())) {
					bean.setIs_read(off_readCount.getRead());
				}

				if (bean.getObject_id().equals(home_upCount.getPostion())) {
					bean.setLike_num(home_upCount.getUp());
					bean.setIs_like("1");
				} else if (bean.getObject_id().equals(home_msgCount.getPostion())) {
					bean.setReply_num(home_msgCount.getMsg());
				} else if (bean.getObject_id().equals(home_readCount.getPostion())) {
					bean.setIs_read(home_readCount.getRead());
				}
			}
			// Passes the same, now-updated list back so the adapter redraws.
			if (adapter != null) {
				adapter.updateListView(mlistData);
			}

		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("message", "onStart message ");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("message", "onPause message ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("message", "onStop message ");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("message", "onRestart message ");
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away, so a request still in flight does
		// not leave it attached to a finished activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("message", "onDestroy message ");
		// Removes this screen from the ExitApplication registry, matching addActivity in onCreate.
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen directly and consumes the event, so it does not reach
		// onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	// 收到刷新通知(10000)后重新加载
	Handler flushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000:
                   loadData();
                    break;
            }
            super.handleMessage(msg);
        }
    };
	/**
	 * Clears mlistData and reads the stored unread info. unread_num must parse as an integer: zero
	 * or more reloads page 1 with the current search text, and a negative value skips the reload.
	 * No dialog is opened here.
	 */
	public void loadData() {
		mlistData = new ArrayList<MessageBean>();
		UnReadBean readBean = SystemTool.getUnreadInfo(context);
		Log.i("loaddata", readBean.getUnread_num());
		if (Integer.parseInt(readBean.getUnread_num()) >= 0) {
			keyword = input_search.getText().toString();
			page = 1;
			new MyThread(keyword).start();
		}
	}

	/**
	 * Runs on the main thread after MyThreadReply. It always dismisses the dialog and hides the
	 * reply bar; only SUCCESS clears the input and records the reply count.
	 */
	private Handler myReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			rl_bottom.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context, (String) msg.obj);
				et_sendmessage.setText("");
				rl_bottom.setVisibility(View.GONE);
				// The stored count is the reply_nums value given to showSendMsgView, not a number
				// returned by the server.
				adapter.replyNumMap.put(position, reply_num);
				adapter.updateListView();
				break;
			case FAILED_NO_DATA:
			case FAILED:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Sends one reply. ApiKey is the lowercase MD5 of RequestJson.ApiKey followed by the parameter
	 * values in order. For type "2", it hashes ApiKey+postId+"0"+objectid+content and sends "0" as
	 * Param2; type "3" uses the same endpoint with "1". Any other type keeps replynotice.json and
	 * sends no parameters.
	 */
	private class MyThreadReply extends Thread {
		private String type;
		private String postId;
		private String objectid;
		private String content;

		public MyThreadReply(String type, String postId, String objectid,
				String content) {
			this.type = type;
			this.postId = postId;
			this.objectid = objectid;
			this.content = content;
		}

		@Override
		public void run() {
			Message mess = myReplyHandler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			String method = "replynotice.json";
			if ("0".equals(type)) {
				params.put("ApiKey", md5.getMD5ofStr(
						RequestJson.ApiKey + postId + objectid + content)
						.toLowerCase());
				params.put("Param1", postId);
				params.put("Param2", objectid);
				params.put("Param3", content);
			} else if ("1".equals(type)) {
				method = "replypolice.json";
				params.put("ApiKey", md5.getMD5ofStr(
						RequestJson.ApiKey + postId + objectid + content)
						.toLowerCase());
				params.put("Param1", postId);
				params.put("Param2", objectid);
				params.put("Param3", content);
			} else if ("2".equals(type)) {
				method = "replyxstd.json";
				params.put("ApiKey", md5.getMD5ofStr(
						RequestJson.ApiKey + postId + "0" + objectid + content)
						.toLowerCase());
				params.put("Param1", postId);
				params.put("Param2", "0");
				params.put("Param3", objectid);
				params.put("Param4", content);
			} else if ("3".equals(type)) {
				method = "replyxstd.json";
				params.put("ApiKey", md5.getMD5ofStr(
						RequestJson.ApiKey + postId + "1" + objectid + content)
						.toLowerCase());
				params.put("Param1", postId);
				params.put("Param2", "1");
				params.put("Param3", objectid);
				params.put("Param4", content);
			} else if ("4".equals(type)) {
				method = "replyswsj.json";
				params.put("ApiKey", md5.getMD5ofStr(
						RequestJson.ApiKey + postId + objectid + content)
						.toLowerCase());
				params.put("Param1", postId);
				params.put("Param2", objectid);
				params.put("Param3", content);
			}
			// A null or unparseable response, or one without head, throws and becomes
			// FAILED_NO_DATA; the finally block posts the message on every path, so the dialog is
			// always dismissed.
			try {
				String jsonStr = RequestJson.getJson(
						RequestJson.WEB_HOST + method, params,
						HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head")
						.getInt("status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");
				// Status 0 means success; in both cases the server's head.msg is what the toast
				// shows.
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
	 * Runs on the main thread and reads page at handling time to decide whether the result
	 * replaces the list or extends it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				re_loading_view.setVisibility(View.GONE);
				// On page 1, a fresh adapter replaces the old one. On later pages, the new page's
				// beans are added to the existing adapter.list.
				if (page.intValue() == 1) { // 刷新
					adapter = new MessageAdapter(context, mlistData);
					listView.setAdapter(adapter);
				} else { // 加载更多
					adapter.list.addAll(mlistData);
					adapter.notifyDataSetChanged();
				}
				break;
			case JSON_DATA_ERR:
			case FAILED_NO_DATA:
			case FAILED:
				mDialog.dismiss();
				// Only a failed first page clears the list and shows the retry view; a failed
				// later page keeps the rows already shown.
				if (page.intValue() == 1) {
					mlistData = new ArrayList<MessageBean>();
					adapter = new MessageAdapter(context, mlistData);
					listView.setAdapter(adapter);
					re_loading_view.setVisibility(View.VISIBLE);
				}
				ToastUtil.showToast(context, "没有有效数据");
				// A failed later page steps the page counter back one so the next footer pull asks
				// for the same page again.
				if (page.intValue() > 1) {
					page--;
				}
				break;
			}
		}
	};

	/**
	 * Moves focus to the reply box and toggles the soft keyboard so the user can type right away.
	 */
	private void makeViewFocus(final EditText edit, int position) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		edit.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 100);
	}

	/**
	 * Focus moves to the box first, then the keyboard is hidden using the focused window's token;
	 * without a focused view or token, nothing is hidden.
	 */
	private void makeViewUnFocus(final EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Remembers which bean a reply is for: postId is the current user id, and type and objectId
	 * come from the bean. It then opens the reply bar with an empty input.
	 */
	public void showSendMsgView(MessageBean bean, int curPostion, String reply_nums) {
		postId = userId;
		objectId = bean.getObject_id();
		type = bean.getMsg_type();
		et_sendmessage.setText("");
		position = curPostion;
		reply_num = reply_nums;
		rl_bottom.setVisibility(View.VISIBLE);
		makeViewFocus(et_sendmessage, position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_loading_button:
			// Retry reuses the last stored keyword, while the search button below rereads the
			// field first.
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThread(keyword).start();
			break;
		case R.id.btn_search:
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			keyword = input_search.getText().toString();
			new MyThread(keyword).start();
			break;

		case R.id.btn_send:
			// Sends the typed text with the type, postId and objectId saved by the last
			// showSendMsgView call.
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThreadReply(type, postId, objectId, et_sendmessage.getText()
					.toString()).start();
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay it shows the dialog, ends the footer animation and requests the
		// next page. For example, page 2 becomes 3 before MyThread reads it.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading));
				pullToRefreshView.onFooterRefreshComplete();
				// Page advances before the request; the failure branch in the handler steps it
				// back when a later page fails.
				page++;
				MyThread thread = new MyThread(keyword);
				thread.start();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a one-second delay it stamps the update time, resets to page 1 and fetches again,
		// and also starts a MyThreadUnread with "refresh".
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading));
				// 设置更新时间
				pullToRefreshView.onHeaderRefreshComplete("最近更新:"
						+ new Date().toLocaleString());
				mlistData = new ArrayList<MessageBean>();
				page = 1;
				MyThread thread = new MyThread(keyword);
				thread.start();
				MyThreadUnread myThreadUnread = new MyThreadUnread(userId, "",
						context, "refresh");
				myThreadUnread.start();
			}
		}, 1000);
	}

	/**
	 * Fetches one page of messages. ApiKey is the lowercase MD5 of ApiKey+userId+keyWord, and
	 * results are sorted by createDate descending. Status 0 with beans gives SUCCESS; status 0
	 * with none gives FAILED_NO_DATA; another status gives JSON_DATA_ERR; a null body or any
	 * exception gives FAILED.
	 */
	private class MyThread extends Thread {

		private String keyWord = "";

		public MyThread(String keyWord) {
			this.keyWord = keyWord;
		}

		@Override
		public void run() {
			super.run();

			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put(
					"ApiKey",
					md5.getMD5ofStr(RequestJson.ApiKey + userId + keyWord)
							.toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", keyWord);
			// page and rows are sent as decimal strings; with page 2 the request carries page "2"
			// and rows "28".
			params.put("page", "" + String.valueOf(page));
			params.put("rows", "" + String.valueOf(rows));
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", "" + params);
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST
						+ "homeMessage.json", params, HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");

					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						// wrapDataMessage receives the raw JSON together with the current page and
						// the user bean.
						List<MessageBean> datas = wob.wrapDataMessage(jsonStr,
								page, userBean);
						if (datas.size() > 0) {
							// mlistData is replaced by the fetched page only when it is non-empty;
							// a failed first page is cleared by the handler.
							mlistData = datas;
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
}
