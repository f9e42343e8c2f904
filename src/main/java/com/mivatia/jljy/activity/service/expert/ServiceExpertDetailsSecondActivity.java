/*
 * Shows one of two paged lists for a single expert, chosen by the "tab" extra: "tab0" lists the
 * expert's talks and "tab1" lists consultations filtered to that expert. MyThreadExpert fetches
 * one page on a background thread, stores it in talkLst or meTalkList and posts a result code to
 * handler. On the main thread, handler either builds a new adapter or appends to the current one.
 * Pull-to-refresh resets page to 1, load-more raises it by one, and handler rolls page back when a
 * later page fails or comes back empty. A reply bar opened by showSendMsgView sends text through
 * MyThreadReply, and myReplyHandler reports the outcome.
 */
package com.mivatia.jljy.activity.service.expert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.me.talk.MeSolveTalkAdapter;
import com.mivatia.jljy.activity.adapter.service.expert.ExpertTalkAdapter;
import com.mivatia.jljy.activity.me.talk.MeSolveTalkDetailActivity;
import com.mivatia.jljy.model.ExpertAnswerBean;
import com.mivatia.jljy.model.ExpertTalkBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.pulltorefreshandload.PullToRefreshLayout;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 专家详情页中的话题与咨询列表
 * 
 */
public class ServiceExpertDetailsSecondActivity extends Activity implements
		View.OnClickListener {
	/**
	 * adapter serves the tab0 list and adapterTalk the tab1 list; only the one matching flag is
	 * ever created.
	 */
	private ExpertTalkAdapter adapter;
	private MeSolveTalkAdapter adapterTalk;
	/**
	 * Hold the most recent page fetched. The worker thread writes them and handler reads them
	 * after the message arrives.
	 */
	private List<ExpertTalkBean> talkLst;
	private List<ExpertAnswerBean> meTalkList;

	private PullToRefreshLayout ptrl;
	private Dialog mDialog = null;
	private View re_loading_view;
	private Button re_loading_button;

	/**
	 * One-based page counter. Every load reads it live when the thread runs, so it must be set
	 * before the thread starts.
	 */
	private Integer page;// 查询页码
	private Integer rows;// 显示多少行
	private JSONObject jsonObject;
	/**
	 * Makes onWindowFocusChanged trigger autoRefresh only on the first focus gain, not each time
	 * focus returns.
	 */
	private boolean isFirstIn = true;
	/**
	 * Only "tab0" and "tab1" load anything; any other value leaves every branch below and in the
	 * worker idle.
	 */
	private String flag = "";

	private ListView listView;
	private ImageView imgView;
	private TextView textView;
	private Context context;
	private Activity activity;
	private UserBean userBean;
	/**
	 * objectId is the expert id from the "objectid" extra. keyword is sent as Param2 and defaults
	 * to an empty string.
	 */
	private String objectId, keyword = "";
	private String replyObjectId;
	private EditText et_sendmessage;
	private Button btn_send;
	private View rl_bottom;

	/**
	 * Saved by showSendMsgView so the list can scroll back to that row after a successful reply.
	 */
	private int position;
	private String reply_num;
	
	/**
	 * Set by the touch listener and by the second scroll listener.
	 */
	private boolean mIsScrollToUp = false;
	private int mLastY = 0;
	private int lvIndext;

	/**
	 * Result codes for both handlers; handler switches on the same values as literals 1 to 4.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabcontent_second);
		// Dialogs, adapters and started activities go through the parent activity rather than this
		// one.
		context = this.getParent();
		activity = this.getParent();
		ExitApplication.getInstance().addActivity(this);// 退出方法
		userBean = SystemTool.getParam(context);
		page = 1;
		// Fixed page size of 28 rows, sent with every list request.
		rows = 28;

		textView = (TextView) findViewById(R.id.TextView);
		imgView = (ImageView) findViewById(R.id.ImageView);
		// The extras must include "tab" and "objectid", because both values are read straight
		// away.
		Bundle buddle = this.getIntent().getExtras();
		flag = buddle.getString("tab");
		objectId = buddle.getString("objectid");
		Log.v("---whtyflag---", flag);

		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());
		listView = (ListView) findViewById(R.id.content_view);

		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);
		re_loading_button.setOnClickListener(this);

		rl_bottom = findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.GONE);
		
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);

		// The two branches differ only in title and icon; both start a page-1 load with the empty
		// keyword.
		if ("tab0".equals(flag)) {
			textView.setText(getResources().getString(R.string.hot_expert));
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon);
			imgView.setImageBitmap(bitmap);
			new MyThreadExpert(this.keyword, objectId).start();
		}
		if ("tab1".equals(flag)) {
			textView.setText(getResources().getString(R.string.hot_talk));
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_load_fail);
			imgView.setImageBitmap(bitmap);
			new MyThreadExpert(this.keyword, objectId).start();
		}

		// In tab0, opens the talk detail and reports a view to viewht.json. In tab1, passes the
		// consultation's fields to the detail screen. Both cases then apply the slide-left
		// transition.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if ("tab0".equals(flag)) {
					ExpertTalkBean bean = (ExpertTalkBean) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(context,
							ServiceExpertTalkDetailsActivity.class);
					intent.putExtra("objectid", bean.getO_id());
					context.startActivity(intent);
					SystemTool systemTool = new SystemTool();
					systemTool.setReadCount(userBean.getUserid(),
							bean.getO_id(), RequestJson.WEB_HOST3 + "viewht.json");
				}
				if ("tab1".equals(flag)) {
					ExpertAnswerBean bean = (ExpertAnswerBean) parent.getItemAtPosition(position);
					Intent intent = new Intent(context,
							MeSolveTalkDetailActivity.class);
					intent.putExtra("objectname", bean.getTitle());
					intent.putExtra("objectid", bean.getC_id());
					intent.putExtra("objectbody", bean.getContent());
					intent.putExtra("isanonymous", bean.getIsanonymous());
					intent.putExtra("avatar", bean.getAvatar());
					intent.putExtra("postid", bean.getPosterid());
					context.startActivity(intent);
				}
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						|| (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
					View subView = view.getChildAt(0);
					if (subView != null) {
						int top = subView.getLeft();// 取第0项左边缘的坐标
						int firstVisiblePosition = view
								.getFirstVisiblePosition();// 取可见的第0项的索引
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				View c = view.getChildAt(0);
				if (c == null) {
					return;
				}

			}
		});
		// Any touch on the list hides the reply bar and the keyboard. Returning false lets the
		// list still scroll and receive clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rl_bottom.setVisibility(View.GONE);
				makeViewUnFocus(et_sendmessage);
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_UP) {
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				}

				int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE:
					// Compares each move with the last y. For example, 300 after 320 means the
					// finger moved up, so mIsScrollToUp becomes true.
					int y = (int) event.getY();
					if (y > mLastY) {
						mIsScrollToUp = false;
					} else {
						mIsScrollToUp = true;
					}
					mLastY = y;
					break;
				}
				return false;
			}
		});

		// State 1 (touch scroll) records the first visible index. State 0 (idle) compares the last
		// visible index with it. For example, starting at first 5 and ending with last 12 gives 12
		// > 5, so mIsScrollToUp becomes false.
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				switch (scrollState) {
				case 0:
					int index = absListView.getLastVisiblePosition();
					if (index > lvIndext) {
						mIsScrollToUp = false;
					} else {
						mIsScrollToUp = true;
					}
					break;
				case 1:
					lvIndext = absListView.getFirstVisiblePosition();
					break;
				case 2:
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * On the first focus gain, asks the pull-to-refresh layout to refresh itself once.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (this.isFirstIn) {
			ptrl.autoRefresh();
			this.isFirstIn = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the last request dialog so it does not outlive the activity's window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * This stores the topic id in replyObjectId, so objectId stays the expert id used by later list
	 * loads.
	 */
	public void showSendMsgView(ExpertTalkBean bean, int curPostion, String reply_nums){
		replyObjectId = bean.getO_id();
		et_sendmessage.setText("");
		position = curPostion;
		reply_num = reply_nums;
		rl_bottom.setVisibility(View.VISIBLE);
		makeViewFocus(et_sendmessage);
	}
	
	/**
	 * toggleSoftInput flips the keyboard's state, so if it is already shown, this call hides it.
	 */
	private void makeViewFocus(EditText edit) {
	    edit.requestFocus();
	    InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
	    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * Requests focus first so getCurrentFocus has a window token to hide the keyboard from.
	 */
	private void makeViewUnFocus(EditText edit) {
	    edit.requestFocus();
	    InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
	    if (this.getCurrentFocus() != null
	        && this.getCurrentFocus().getWindowToken() != null) {
	        imm.hideSoftInputFromWindow(this.getCurrentFocus()
	            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	/**
	 * Only stores the keyword; it takes effect on the next load or refresh.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	/**
	 * Shows the loading dialog, resets to page 1 with the given keyword and starts a fetch;
	 * handler dismisses the dialog.
	 */
	public void loadData(String keyword) {
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		this.keyword = keyword;
		page = 1;// 重新初始化
		new MyThreadExpert(this.keyword, objectId).start();
	}

	/**
	 * 下拉刷新 上拉加载更多 自定义liseter类
	 * 
	 */
	private class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Both tabs run the same thread; the thread itself branches on flag.
			page = 1;
			if ("tab0".equals(flag)) {
				new MyThreadExpert(ServiceExpertDetailsSecondActivity.this.keyword, objectId).start();
			}
			if ("tab1".equals(flag)) {
				new MyThreadExpert(ServiceExpertDetailsSecondActivity.this.keyword, objectId).start();
			}
			// Called right after start, so the refresh indicator ends before the request
			// completes.
			pullToRefreshLayout.refreshFinish(0);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// Advances page before the request; handler decrements it again if that page is empty
			// or fails.
			page += 1;
			if ("tab0".equals(flag)) {
				new MyThreadExpert(keyword, objectId).start();
			}
			if ("tab1".equals(flag)) {
				new MyThreadExpert(keyword, objectId).start();
			}
			pullToRefreshLayout.refreshFinish(0);
		}
	}

	/**
	 * Dismisses mDialog without a null check, relying on onClick having created it before starting
	 * MyThreadReply.
	 */
	private Handler myReplyHandler = new Handler() {
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context, (String) msg.obj);
				et_sendmessage.setText("");
				rl_bottom.setVisibility(View.GONE);
				// This refreshes the tab1 adapter with meTalkList when it exists, then scrolls back
				// to the row stored in showSendMsgView.
				if (adapterTalk != null) {
					adapterTalk.updateListView(meTalkList);
				}
				listView.setSelection(position);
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

	/**
	 * Created on the main thread, so its handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { // 获取msg中的what值
			case 1:
				// 影藏加载提示框和提示对话框
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// 影藏未加载的视图
				re_loading_view.setVisibility(View.GONE);
				if ("tab0".equals(flag)) {
					// Page 1, or a later page with no adapter yet, replaces the adapter with a new
					// one. Later pages append to the adapter's existing list.
					if (page == 1 || adapter == null) {
						adapter = new ExpertTalkAdapter(context, activity,talkLst,"tab2"); 
						listView.setAdapter(adapter);
					} else {
						// Appends the new page. For example, page 2 with 28 rows grows a 28-row
						// list to 56 and then redraws it.
						adapter.list.addAll(talkLst); // 获取更多数据
						adapter.notifyDataSetChanged();
					}
				}
				if ("tab1".equals(flag)) {
					if (page == 1 || adapterTalk == null) {
						adapterTalk = new MeSolveTalkAdapter(context, meTalkList,false);
						listView.setAdapter(adapterTalk);
					} else {
						adapterTalk.list.addAll(meTalkList);
						adapterTalk.notifyDataSetChanged();
					}
				}
				break;
			case 2:
			case 3:
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// An empty result on the first page clears the list and shows the reload view. On
				// later pages it shows a toast, keeps the rows already loaded and rolls page back.
				if (page == 1) {
					if ("tab0".equals(flag)) {
						talkLst = new ArrayList<ExpertTalkBean>();
						adapter = new ExpertTalkAdapter(context, activity,talkLst,"tab2"); 
						listView.setAdapter(adapter);
					}
					if ("tab1".equals(flag)) {
						meTalkList = new ArrayList<ExpertAnswerBean>();
						adapterTalk = new MeSolveTalkAdapter(context, meTalkList,false);
						listView.setAdapter(adapterTalk);
					}
					re_loading_view.setVisibility(View.VISIBLE); // 显示loading视图
				} else {
					// For example, an empty page 3 sets page back to 2, so the next load-more asks
					// for page 3 again.
					page--;
					ToastUtil.showToast(context, "没有更多的数据");
				}
				break;
			// A nonzero status or a parse error closes the dialog and rolls a later page back. The
			// list and the reload view stay as they are.
			case 4: // 请求失败或json数据错误
				// 影藏加载提示框和提示对话框
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Page 1 is never decremented, so page stays at least 1.
				if (page > 1) {
					page--;
				}
				break;
			}
		}
	};

	// 获取服务端的数据的线程
	private class MyThreadExpert extends Thread {
		/**
		 * The keyword and expert id are copied when the thread is built, but flag, page, rows and
		 * userBean are read from the activity when it runs.
		 */
		private String keyWord = "";
		private String objectId = "";

		public MyThreadExpert(String keyWord, String objectId) {
			this.keyWord = keyWord;
			this.objectId = objectId;
		}

		@Override
		public void run() {
			super.run();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			try {
				String jsonStr = "";
				if ("tab0".equals(flag)) {
					// ApiKey is the lowercase MD5 hex of RequestJson.ApiKey followed by Param1 and
					// Param2 as sent.
					params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + objectId + keyWord).toLowerCase());
					params.put("Param1", objectId);
					params.put("Param2", keyWord);
					params.put("page", "" + String.valueOf(page));
					params.put("rows", "" + String.valueOf(rows));
					params.put("sort", "createDate");
					params.put("order", "desc");
					jsonStr = RequestJson.getJson(
							RequestJson.WEB_HOST3 + "myht_list.json",
							params,
							RequestJson.HttpMethod.POST);
				}

				if ("tab1".equals(flag)) {
					// Tab1 queries by the signed-in user's id and the consult list. For role "3",
					// the answer list is fetched afterwards and replaces the first result.
					params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userBean.getUserid() + keyWord).toLowerCase());
					params.put("Param1", userBean.getUserid());
					params.put("Param2", keyWord);
					params.put("page", "" + String.valueOf(page));
					params.put("rows", "" + String.valueOf(rows));
					params.put("sort", "createDate");
					params.put("order", "desc");
					jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3 + "my_consult_list.json", params, RequestJson.HttpMethod.POST);
					if("3".equals(userBean.getUserrole())){
						jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3 + "my_answer_list.json", params, RequestJson.HttpMethod.POST);
					}
				}
			
				// A null response is reported as code 3 (no data), not as a request error.
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");
					// Status 0 in the "head" object means success; any other status posts code 4.
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						if ("tab0".equals(flag)) {
							List<ExpertTalkBean> lst = wob.wrapDataExpertTalkBean(jsonStr);
							if (lst.size() > 0) {
								talkLst = lst;
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(3);
							}
						}
						if ("tab1".equals(flag)) {
							// Keeps only entries whose expert id equals objectId. For example, a
							// 28-row page with 5 matches shows 5 rows, and a page with no match is
							// reported as empty (code 3).
							List<ExpertAnswerBean> delLst = new ArrayList<ExpertAnswerBean>();
							List<ExpertAnswerBean>lst = wob.wrapDataExpertAnswerBean(jsonStr);
							for (ExpertAnswerBean expertAnswerBean : lst) {
								if(!objectId.equals(expertAnswerBean.getExpertId())){
									delLst.add(expertAnswerBean);
								}
							}
							lst.removeAll(delLst);
							if (lst.size() > 0) {
								meTalkList = lst;
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(3);
							}
						}
					} else {
						handler.sendEmptyMessage(4);
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4);
			}
			Log.i("params", params + "");
		}
	}

	// 回复咨询
	private class MyThreadReply extends Thread {
		/**
		 * Posts a reply to reply_ht.json and sends exactly one message to myReplyHandler.
		 */
		private String userId;
		private String objectid;
		private String content;

		public MyThreadReply(String userId,String objectid, String content) {
			this.userId= userId;
			this.objectid = objectid;
			this.content = content;
		}
		@Override
		public void run() {
			Message mess = myReplyHandler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// ApiKey is the lowercase MD5 hex of RequestJson.ApiKey, the user id, the topic id and
			// the reply text, in that order.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid
					+ content).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			params.put("Param3", content);
			String method = "reply_ht.json";
			try {
				String jsonStr = RequestJson.getJson(
						RequestJson.WEB_HOST3 + method, params,
						RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				// A null or unparsable response throws here and ends as code 3 with a fixed
				// message.
				JSONObject jsonObject = new JSONObject(jsonStr);

				Integer status = jsonObject.getJSONObject("head").getInt("status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");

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
				// Sending from finally guarantees a message, so the dialog is always dismissed.
				myReplyHandler.sendMessage(mess);// 通知主界面更新UI
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The reply goes to replyObjectId, which is the one set by the last call to
		// showSendMsgView.
		case R.id.btn_send:
			// mDialog is assigned before the thread starts so that myReplyHandler can dismiss it.
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThreadReply(userBean.getUserid(), replyObjectId,et_sendmessage.getText().toString()
					).start();
			break;
		// Reloads page 1 with the current keyword after an empty first page.
		case R.id.re_loading_button:
			loadData(this.keyword);
			break;
		}
	}
}
