/*
 * Shows the current user's list of suggestions, loaded page by page from a server, with a keyword
 * search, pull-to-refresh at both ends and an inline reply bar. Background threads build signed
 * POST requests and put results in shared fields such as list. They then post message codes to
 * Handlers, and the Handlers update the adapter and views on the main thread. The page field is
 * shared by the refresh callbacks, the threads and the handler, and the handler steps it back when
 * a later page fails. To send a reply, showSendMsgView must run first to set the target id and
 * row; the send button then starts MyThreadReply, whose result goes to myReplyHandler.
 */
package com.mivatia.jljy.activity.me.remark;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.me.MeSuggestionAdapter;
import com.mivatia.jljy.activity.service.showhome.HorizontalListView;
import com.mivatia.jljy.activity.service.showhome.HorizontalListViewAdapter;
import com.mivatia.jljy.activity.service.showhome.horizontalscrolliew.HorizontalScrollViewAdapter;
import com.mivatia.jljy.activity.service.showhome.horizontalscrolliew.HorizontalScrollViewLayout;
import com.mivatia.jljy.model.MeSuggestionBean;
import com.mivatia.jljy.model.MsgCount;
import com.mivatia.jljy.model.ShowHomeTypeBean;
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

public class MeSuggestionActivity extends Activity implements
		View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private HorizontalListView hListView;
	private HorizontalListViewAdapter hListViewAdapter;
	private HorizontalScrollViewLayout movieLayout;
	private HorizontalScrollViewAdapter hScrollViewadApter;

	private Dialog mDialog = null;

	private View re_loading_view;

	private Button re_loading_button;

	private PullToRefreshView pullToRefreshView;

	private Context context;

	private JSONObject jsonObject;

	/**
	 * Message codes that the background threads put in msg.what for handler and myReplyHandler.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	private List<ShowHomeTypeBean> lst = new ArrayList<ShowHomeTypeBean>();

	private View home_msg_view;
	private TextView home_msg;
	private EditText input_search;

	private TextView tv_header;
	private Button nav_left;
	private ImageButton nav_right;

	/**
	 * 1-based page number sent as the "page" parameter. Footer refresh raises it; search, header
	 * refresh and reload reset it to 1; handler lowers it when a later page fails.
	 */
	private Integer page;
	/**
	 * Page size sent as "rows", set to 10 in onCreate.
	 */
	private Integer rows;

	private Integer unread_num;

	private String keyword;
	/**
	 * Set to an empty string in onCreate and sent as Param3; it is also part of the list request's
	 * signature.
	 */
	private String type;

	/**
	 * Set by showSendMsgView and read when the send button is clicked, so they refer to the row
	 * whose reply bar was last opened.
	 */
	private String postId;
	private String objectId;
	private String userId;

	/**
	 * Written by MyThread on its own thread with the page just fetched. After a later page is
	 * appended, handler points it at the adapter's list, so it then covers all loaded rows.
	 */
	private List<MeSuggestionBean> list;

	private MeSuggestionAdapter adapter;

	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.me_suggestion);

		context = this;

		ExitApplication.getInstance().addActivity(this);

		// userId comes from stored user params and is used as Param1 and in both request
		// signatures.
		UserBean userBean = SystemTool.getParam(context);
		userId = userBean.getUserid();
		type = "";

		// initViews must run first, because tv_header, input_search, listView, pullToRefreshView
		// and re_loading_button are assigned there and used below.
		initViews();

		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);

		tv_header.setText("我的意见建议");

		nav_right = (ImageButton) findViewById(R.id.nav_right);
		nav_right.setVisibility(View.VISIBLE);
		nav_right.setOnClickListener(this);

		keyword = input_search.getText().toString();

		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());

		re_loading_button.setOnClickListener(this);

		// page and rows must be set before MyThread starts, because its run reads both fields.
		page = 1;
		rows = 10;

		// The reply bar stays hidden until showSendMsgView opens it.
		rl_bottom = findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.GONE);

		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);

		// The loading dialog is shown before the thread starts; each handler branch dismisses
		// mDialog.
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		new MyThread(keyword).start();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// getItemAtPosition goes through the ListView's header-wrapping adapter, so the
				// header row offset is already accounted for; the detail screen gets the item's id
				// as "objectid".
				MeSuggestionBean item = (MeSuggestionBean) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(context,
						MeSuggestionDetailsActivity.class);
				intent.putExtra("objectid", item.getY_id());

				context.startActivity(intent);

				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

		});
		
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-down on the list closes the reply bar and its keyboard. Returning false
				// lets the list still scroll and deliver item clicks.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rl_bottom.setVisibility(View.GONE);
					makeViewUnFocus(et_sendmessage);
				}
				
				return false;
			}
		});
		
		input_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any editor action restarts the search at page 1 with the new text. The old
				// dialog is dismissed first so mDialog holds only the one now shown.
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back finishes the screen and returns true, so the default back handling does not also
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On return, for example from the detail screen, the stored reply count for "remark_reply"
		// is copied into the bean whose id matches getPostion, so the row shows the new count
		// without refetching.
		SystemTool.getUpCount(context, "remark_up");

		MsgCount home_msgCount = SystemTool.getMsgCount(context, "remark_reply");

		if (list != null) {
			for (MeSuggestionBean bean : list) {
				if (bean.getY_id().equals(home_msgCount.getPostion())) {
					bean.setReply_num(home_msgCount.getMsg());
				}
			}

			if (adapter != null) {
				adapter.updateListView(list);
			}

		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before destruction so it is not left on a finished window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();

		Log.i("onDestroy", "onDestroy");

		ExitApplication.getInstance().finishActivity(this);
	}

	private Button btn_send;
	private EditText et_sendmessage;
	/**
	 * Row index into list, used by myReplyHandler after a reply succeeds.
	 */
	private int position;
	private View rl_bottom;

	public void showSendMsgView(MeSuggestionBean bean, int curPostion) {

		// Replies are posted under the current user's id.
		postId = userId;

		objectId = bean.getY_id();

		et_sendmessage.setText("");
		position = curPostion;
		rl_bottom.setVisibility(View.VISIBLE);
		makeViewFocus(et_sendmessage);
	}

	private void makeViewFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput brings up the keyboard for the focused reply field.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void makeViewUnFocus(EditText edit) {
		edit.clearFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view still has focus and a window token; after
		// clearFocus there may be none.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// The content is read when the button is clicked, while postId and objectId come from
			// the last showSendMsgView call.
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThreadReply(postId, objectId, et_sendmessage.getText()
					.toString()).start();

			break;

		case R.id.re_loading_button:
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			// Reload restarts at page 1 with the last keyword.
			page = 1;
			new MyThread(keyword).start();
			break;

		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;

		case R.id.nav_right:
			Intent intent = new Intent(context,
					MeSuggestionWriteActivity.class);
			// Request code 0; onActivityResult checks only the result code and the "flag" extra.
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the write screen returns RESULT_OK with flag true, this screen closes as well.
		if (resultCode == RESULT_OK) {
			boolean flag = data.getExtras().getBoolean("flag");
			if (flag == true) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		listView = (ListView) findViewById(R.id.listView);
		// The header is inflated without a parent, so its layout params are set by hand. It is
		// added as not selectable, so taps on it do not reach the item click listener.
		topListView = getLayoutInflater().inflate(R.layout.me_suggestion_top,
				null);
		topListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(topListView, null, false);
		input_search = (EditText) findViewById(R.id.input_search);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A server error status or an exception shows the reload view. The page steps back
			// when above 1, so the next footer pull asks for the same page again: a failure on
			// page 3 leaves page 2, and the next pull sets it to 3.
			case JSON_DATA_ERR:
				mDialog.dismiss();
				if (page > 1) {
					page--;
				}
				re_loading_view.setVisibility(View.VISIBLE);
				ToastUtil.showToast(context, "获取信息失败");
				break;

			case SUCCESS:
				mDialog.dismiss();
				re_loading_view.setVisibility(View.GONE);

				// Page 1 builds a fresh adapter, which drops rows from any earlier search or
				// refresh. Later pages append to the existing adapter, or build one if none
				// exists yet.
				if (page == 1 || adapter == null) {
					adapter = new MeSuggestionAdapter(context, list);

					listView.setAdapter(adapter);

				} else {

					// A later page is appended to the rows already shown instead of replacing
					// them.
					adapter.list.addAll(list);
					list = adapter.list;

					adapter.notifyDataSetChanged();

				}

				break;

			case FAILED:
			case FAILED_NO_DATA:
				// Both a null response and an empty result arrive here, so on page 1 a failed
				// request shows the empty-content toast, not the reload view.
				mDialog.dismiss();
				// On page 1 an empty adapter is set so stale rows disappear. On later pages the
				// rows already shown are kept and the page is stepped back.
				if (page == 1) {
					list = new ArrayList<MeSuggestionBean>();

					adapter = new MeSuggestionAdapter(context, list);

					listView.setAdapter(adapter);

					ToastUtil.showToast(context, "目前内容为空");
				} else {
					page--;
					ToastUtil.showToast(context, "没有更多的数据");
				}

				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Both refresh callbacks wait 1000 ms, end the refresh indicator, then start the request
		// without showing a new loading dialog.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {

				pullToRefreshView.onFooterRefreshComplete();
				// page is raised before the thread starts, and the thread reads it when it runs.
				page = page + 1;

				keyword = input_search.getText().toString();

				new MyThread(keyword).start();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullToRefreshView
						.onHeaderRefreshComplete("最近更新:"
								+ new Date().toLocaleString());

				// A header pull reloads from the first page with the search box's current text.
				page = 1;
				keyword = input_search.getText().toString();
				new MyThread(keyword).start();
			}
		}, 1000);
	}

	/**
	 * 
	 * 获取意见建议列表
	 * 
	 */

	private class MyThread extends Thread {
		/**
		 * The keyword is captured when the thread is created, but page, rows, type and userId are
		 * read from the activity when run executes.
		 */
		private String keyWord = "";

		public MyThread(String keyWord) {
			super();
			this.keyWord = keyWord;
		}

		@Override
		public void run() {
			super.run();

			MD5 md5 = new MD5();

			String method = "yjjy_list.json";

			Map<String, String> params = new HashMap<String, String>();

			// The signature is the lowercased MD5 of the shared key followed by Param1, Param2 and
			// Param3 in that order. Changing any of these parameters needs the same change here.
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
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2
						+ method, params, RequestJson.HttpMethod.POST);

				if (null != jsonStr) {
					jsonStr = jsonStr.trim();

					jsonObject = new JSONObject(jsonStr);

					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");

					// Status 0 with a non-empty list stores it in list and sends SUCCESS; an empty
					// list sends FAILED_NO_DATA. Any other status sends JSON_DATA_ERR.
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();

						List<MeSuggestionBean> lst = wob
								.wrapDataMeSuggestion(jsonStr);

						if (lst.size() > 0) {
							list = lst;
							// 成功
							handler.sendEmptyMessage(SUCCESS);
						} else {
							// 没数据
							handler.sendEmptyMessage(FAILED_NO_DATA);
						}

					} else {
						// 服务端返回错误状态
						handler.sendEmptyMessage(JSON_DATA_ERR);
					}
				} else {
					// 请求失败
					handler.sendEmptyMessage(FAILED_NO_DATA);
				}

			} catch (Exception e) {
				// Network or parsing exceptions are reported as JSON_DATA_ERR, which shows the
				// reload view.
				e.printStackTrace();

				// 请求或解析异常
				handler.sendEmptyMessage(JSON_DATA_ERR);

			}

		}
	}

	/**
	 * Dismisses the dialog for every outcome. On success it clears and hides the reply bar and
	 * stores the bean's current reply count under position in adapter.replyNumMap.
	 */
	private Handler myReplyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mDialog.dismiss();

			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context, (String) msg.obj);

				et_sendmessage.setText("");
				rl_bottom.setVisibility(View.GONE);

				adapter.replyNumMap.put(position,
						list.get(position).getReply_num());
				adapter.updateListView();

				break;
			case FAILED:
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * 
	 * 发送留言
	 * 
	 */
	private class MyThreadReply extends Thread {

		private String postId;
		private String objectid;
		private String content;

		public MyThreadReply(String postId, String objectid, String content) {
			super();
			this.postId = postId;
			this.objectid = objectid;
			this.content = content;
		}

		@Override
		public void run() {

			// The message is obtained before the request and sent in finally, so each run posts
			// exactly one message and the dialog is dismissed even after an exception.
			Message mess = myReplyHandler.obtainMessage();

			MD5 md5 = new MD5();

			String method = "replyyjjy.json";

			Map<String, String> params = new HashMap<String, String>();

			// Signed the same way as the list request, but over postId, objectid and content.
			params.put("ApiKey", md5.getMD5ofStr(
					RequestJson.ApiKey + postId + objectid + content)
					.toLowerCase());
			params.put("Param1", postId);
			params.put("Param2", objectid);
			params.put("Param3", content);

			try {

				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2
						+ method, params, RequestJson.HttpMethod.POST);

				// A null response is passed on untrimmed. Any exception while parsing it or
				// reading head ends in the catch as FAILED_NO_DATA.
				if (null != jsonStr) {
					jsonStr = jsonStr.trim();
				}

				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt(
						"status");
				// The server's head.msg is shown as the toast for both success and error status.
				String Msg = jsonObject.getJSONObject("head").getString("msg");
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
	 * Header row inflated in initViews and added above the list items.
	 */
	private View topListView;
}
