/*
 * Shows a paged, searchable list of posts for the userId passed in the launching Intent, and lets
 * the user reply to a post from a bottom input bar. Loads run on a MyThread worker, which stores
 * the parsed page in the shared list field and sends a status code to the main-thread handler. For
 * page 1 the handler builds a fresh adapter, and for later pages it appends to the existing one.
 * Replies go through MyThreadReply and myReplyHandler, which insert the new comment locally on
 * success, and onResume merges stored like and reply counts into the loaded rows.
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
import com.mivatia.jljy.activity.adapter.service.donttouch.ServiceDontTouchOffAdapter;
import com.mivatia.jljy.model.CommentBean;
import com.mivatia.jljy.model.DontTouchOffBean;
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

/**
 * 别碰我列表
 */
public class ServiceDontTouchOffActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Message codes shared by both handlers; MyThreadReply sends the raw values 1, 2 and 3, so
	 * myReplyHandler reads them as SUCCESS, FAILED and FAILED_NO_DATA.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	private Dialog mDialog = null;

	private PullToRefreshView pullToRefreshView;
	private Button re_loading_button;
	private Button btn_search;
	private Button btn_send;
	private EditText et_sendmessage;

	/**
	 * page is 1-based, reset to 1 by every fresh load and read by the worker thread when it builds
	 * the request; rows is the page size, set to 10 in onCreate.
	 */
	private Integer page;
	private Integer rows;

	private Context context;
	private ListView listView;

	private View re_loading_view;

	/**
	 * Rows shown; the worker replaces it with only the newly fetched page, and for later pages the
	 * handler appends that page to the adapter and points this field back at the adapter's full
	 * list.
	 */
	private List<DontTouchOffBean> list;

	private JSONObject jsonObject;
	private ServiceDontTouchOffAdapter adapter;
	private UserBean userBean;

	private EditText input_search;

	/**
	 * Sent as Param2 and hashed into ApiKey on every load; only loadData assigns it.
	 */
	private String keyword = "";
	/**
	 * Reply target fields, captured by showSendMsgView and read later by the send button and
	 * myReplyHandler.
	 */
	private String postId;
	private String objectId;
	private View rl_bottom;
	private DontTouchOffBean selectBean;

	private int position;

	private String userId;

	private String reply_num;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_donttouch_beauty);
		context = ServiceDontTouchOffActivity.this;
		ExitApplication.getInstance().addActivity(this);

		userBean = SystemTool.getParam(context);
		Bundle bundle = getIntent().getExtras();
		// The launching Intent must carry extras; getExtras returns null when there are none, and
		// this call would then throw.
		userId = bundle.getString("userId");

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());

		listView = (ListView) findViewById(R.id.service_donttouchListView);
		// A header one pixel tall, hidden and not selectable; it shifts adapter positions by one,
		// which getItemAtPosition in onItemClick accounts for.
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

		// First load uses the empty keyword; the dialog is dismissed by the handler whatever the
		// outcome.
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		new MyThread(keyword).start();

		// Pressing the list hides the reply bar and keyboard; returning false leaves scrolling and
		// item clicks to the list.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					System.out.println("MOVE");
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					System.out.println("up");
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
		boolean result = false;
		// Back is consumed here and finishes the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 处理事件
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

		UpCount off_upCount = SystemTool.getUpCount(context, "off_up");

		MsgCount off_msgCount = SystemTool.getMsgCount(context, "off_reply");

		// onResume also runs right after onCreate, while list is still null, so the merge only
		// happens on later returns; for example, a row whose t_id equals the stored up position
		// takes getUp as like_num and is marked liked.
		if (list != null && list.size() > 0) {
			for (DontTouchOffBean bean : list) {
				// Both counts are saved by the detail screen under the post's t_id.
				if (bean.getT_id().equals(off_upCount.getPostion())) { // 首次赞
					bean.setLike_num(off_upCount.getUp());
					bean.setIs_like("1");
				}
				if (bean.getT_id().equals(off_msgCount.getPostion())) { // 留言数
					bean.setComment_num(off_msgCount.getMsg());
				}
			}

			if (adapter != null) {
				adapter.updateListView(list);
			}
		}
	}

	@Override
	protected void onDestroy() {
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
		// The old dialog is dismissed first so only one is tracked in mDialog.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));

		this.keyword = keyword;
		page = 1;
		new MyThread(keyword).start();
	}

	public void showSendMsgView(DontTouchOffBean bean, int curPostion,
			String reply_nums) {
		this.selectBean = bean;
		// postId is this screen's userId and objectId is the post's t_id; both are saved now
		// because the send button reads them later.
		this.postId = userId;
		this.objectId = bean.getT_id();
		et_sendmessage.setText("");
		this.position = curPostion;
		this.reply_num = reply_nums;
		rl_bottom.setVisibility(View.VISIBLE);
		makeViewFocus(et_sendmessage);
	}

	private void makeViewFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}

	private void makeViewUnFocus(EditText edit) {
		// The keyboard is hidden through the focused view's window token, and skipped when there
		// is no focused view or token.
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void onClick(View btn) {
		switch (btn.getId()) {
		// Reload and search both restart at page 1 with the stored keyword.
		case R.id.re_loading_button:
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThread(keyword).start();

			break;
		case R.id.btn_search:
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThread(keyword).start();
			break;
		case R.id.btn_send:
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			// The message text is read at click time and passed into the thread.
			new MyThreadReply(postId, objectId, et_sendmessage.getText()
					.toString()).start();
			break;
		default:
			break;
		}
	}

	/**
	 * 多线程请求网络
	 * 
	 */
	private class MyThread extends Thread {
		/**
		 * The keyword is fixed at construction, but page is read from the activity when run
		 * executes.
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

			String param3 = "createDate";
			String param4 = "desc";

			// Lowercase MD5 of the API key, userId and keyword joined with no separator; paging
			// and sort parameters are not part of the hash.
			String ApiKey = md5.getMD5ofStr(
					RequestJson.ApiKey + userId + keyWord).toLowerCase();
			params.put("ApiKey", ApiKey);

			params.put("Param1", userId);
			params.put("Param2", keyWord);

			params.put("page", "" + String.valueOf(page));
			params.put("rows", "" + String.valueOf(rows));
			params.put("sort", param3);
			params.put("order", param4);

			Log.i("params", "" + params);
			// 调用接口子函数
			try {
				String url = RequestJson.WEB_HOST + "tdxy_list.json";
				String json = RequestJson.getJson(url, params,
						RequestJson.HttpMethod.POST);
				// A null response means the request itself failed.
				if (json != null) {
					json = json.trim();
				} else {
					// 通信失败
					handler.sendEmptyMessage(FAILED);
					return;
				}
				jsonObject = new JSONObject(json);
				Integer status = jsonObject.getJSONObject("head").getInt(
						"status");
				// 服务器返回结果出现信息
				if (status == 0) {
					// 获得JSON数据
					// json方式数据
					WrapObjectBean wob = new WrapObjectBean();
					// Only a non-empty page replaces list, and it is assigned before SUCCESS is
					// sent so the handler sees it.
					List<DontTouchOffBean> lst = wob.wrapDataDontTouchOff(json);
					if (lst.size() > 0) {
						list = lst;
						handler.sendEmptyMessage(SUCCESS);
					} else {
						handler.sendEmptyMessage(FAILED_NO_DATA);
					}
				} else {
					handler.sendEmptyMessage(JSON_DATA_ERR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAILED);
			}
		}
	}

	/**
	 * Created on the main thread during construction, so all list and adapter updates run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message mess) {
			switch (mess.what) {
			case SUCCESS:
				mDialog.dismiss();
				// Example: page 2 returns 10 rows while the adapter holds 10; addAll makes 20 and
				// list again refers to all 20.
				if (page.intValue() == 1) {
					adapter = new ServiceDontTouchOffAdapter(context, list);
					listView.setAdapter(adapter);
				} else {
					adapter.list.addAll(list);
					list = adapter.list;
					adapter.notifyDataSetChanged();
				}

				break;
			case FAILED_NO_DATA:
				mDialog.dismiss();
				// An empty later page keeps the shown rows and leaves page at its current value.
				if (page.intValue() == 1) {
					list = new ArrayList<DontTouchOffBean>();
					adapter = new ServiceDontTouchOffAdapter(context, list);
					listView.setAdapter(adapter);
					ToastUtil.showToast(context, "目前内容为空");
				} else {
					ToastUtil.showToast(context, "没有更多的数据");
				}
				break;
			case JSON_DATA_ERR:
			// Both a server status other than 0 and a failed request or parse clear the list to
			// empty on the first page; on a later page the rows already shown are kept and the
			// page number is stepped back.
			case FAILED:
				mDialog.dismiss();
				if (page.intValue() == 1) {
					list = new ArrayList<DontTouchOffBean>();
					adapter = new ServiceDontTouchOffAdapter(context, list);
					listView.setAdapter(adapter);
				} else {
					// Example: a pull-up moves page from 2 to 3; if that request fails, page
					// returns to 2, so the next pull-up asks for 3 again.
					page = page - 1;
				}
				ToastUtil.showToast(context, "获取信息失败");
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

		@Override
		public void run() {
			// The message is sent exactly once, from the finally block.
			Message mess = myReplyHandler.obtainMessage();
			MD5 md5 = new MD5();

			String Method = "replyxstd.json";
			String type = "1";

			Map<String, String> params = new HashMap<String, String>();
			// Hash of the API key, postId, the type "1", objectid and content joined with no
			// separator.
			String ApiKey = md5.getMD5ofStr(
					RequestJson.ApiKey + postId + type + objectid + content)
					.toLowerCase();
			params.put("ApiKey", ApiKey);
			params.put("Param1", postId);
			params.put("Param2", type);
			params.put("Param3", objectid);
			params.put("Param4", content);

			JSONObject jsonObject = null;
			String json = null;
			String url = RequestJson.WEB_HOST + Method;

			try {
				json = RequestJson.getJson(url, params, RequestJson.HttpMethod.POST);
				if (json != null) {
					json = json.trim();
				}

				// A null or unparsable body, or one without a head object, ends in the catch with
				// code 3.
				jsonObject = new JSONObject(json);
				Integer status = jsonObject.getJSONObject("head").getInt(
						"status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");

				// 服务器返回结果出现信息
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
			} finally {
				myReplyHandler.sendMessage(mess);
			}
		}
	}

	private Handler myReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message mess) {
			// The dialog is dismissed for every code before the switch.
			mDialog.dismiss();
			switch (mess.what) {
			case SUCCESS:
				// Keyed by the list position passed to showSendMsgView, holding the reply count
				// passed with it.
				adapter.replyNumMap.put(position, reply_num);

				// The comment is prepended to selectBean's comment list and built from the input
				// text, which must be read before the field is cleared below.
				for (DontTouchOffBean bean : list) {
					if (bean.getT_id().equals(selectBean.getT_id())) {
						Log.i("offid", bean.getT_id() + " "
								+ selectBean.getT_id());

						List<CommentBean> commentLst = selectBean
								.getComment_list();

						CommentBean comment = new CommentBean();
						comment.setUsername(userBean.getUsername());
						comment.setContent(et_sendmessage.getText().toString());
						commentLst.add(0, comment);
					}
				}

				// Refresh the rows before clearing the input and hiding the bar.
				adapter.updateListView();

				ToastUtil.showToast(context, (String) mess.obj);
				et_sendmessage.setText("");
				rl_bottom.setVisibility(View.GONE);

				break;
			case FAILED:
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, (String) mess.obj);
				break;
			}
		}

	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay the footer spinner ends, page advances and the next page loads
		// without a new dialog.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				page++;
				new MyThread(keyword).start();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The header label shows the refresh time; page resets to 1 so the handler
				// rebuilds the adapter.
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
		// getItemAtPosition allows for the hidden header, so position maps to the right bean.
		DontTouchOffBean item = (DontTouchOffBean) parent
				.getItemAtPosition(position);

		Intent intent = new Intent(context,
				ServiceDontTouchOffDetailsActivity.class);
		// The cast requires the bean's attachment list to be an ArrayList of Parcelable items.
		intent.putParcelableArrayListExtra("item",
				(ArrayList<? extends Parcelable>) item.getAttach_list());

		intent.putExtra("userId", userId);
		intent.putExtra("objectid", item.getT_id());

		context.startActivity(intent);
		// The slide transition applies to the activity just started.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
