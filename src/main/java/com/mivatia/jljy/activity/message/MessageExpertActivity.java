/*
 * Shows a searchable, paged list of messages for the logged-in user, fetched from the server 28
 * rows at a time. A pull-down reloads page one and a pull-up appends the next page. Background
 * threads build a POST request signed with a lowercase MD5 of RequestJson.ApiKey joined to the
 * parameters, then post a result code to a Handler on the main thread, which creates or extends
 * the adapter. The fields page, keyword and list are shared between UI callbacks and the fetch
 * thread. Tapping an item marks it read and opens a detail screen chosen by its message type, and
 * a bottom box sends a reply for the item chosen through showSendMsgView. Unread totals are saved
 * through SystemTool, and MyApplication.flushTabExpert is called after they change.
 */
package com.mivatia.jljy.activity.message;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.message.MessageExpertAdapter;
import com.mivatia.jljy.activity.me.talk.MeSolveTalkDetailActivity;
import com.mivatia.jljy.activity.other.MyApplication;
import com.mivatia.jljy.activity.service.expert.ServiceExpertTalkDetailsActivity;
import com.mivatia.jljy.model.MessageBean;
import com.mivatia.jljy.model.MsgCount;
import com.mivatia.jljy.model.ReadCount;
import com.mivatia.jljy.model.UnReadBean;
import com.mivatia.jljy.model.UpCount;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView;
import com.mivatia.jljy.thread.MyThreadUnread;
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

public class MessageExpertActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Result codes shared by all three Handlers; the fetch, read-count and reply threads each post
	 * one of these as msg.what.
	 */
	private final static int SUCCESS = 1;
	private final static int FAILED = 2;
	private final static int FAILED_NO_DATA = 3;
	private final static int JSON_DATA_ERR = 4;
	private PullToRefreshView pullToRefreshView;
	private TextView tv_header;
	private Button nav_left;
	private ListView listView;
	private Context context;
	private View rl_tab;
	private Button re_loading_button;
	private View re_loading_view;
	/**
	 * 1-based page sent to the server; search, reload and header pull reset it to 1, footer pull
	 * increments it, and the fetch handler decrements it when a later page fails.
	 */
	private Integer page; // 当前页
	private Integer rows; // 每页行数
	private ImageView tv_left_image;
	private MyApplication application;
	private View rl_bottom; // 底部评论框
	private Dialog mDialog = null;
	/**
	 * Holds only the most recently fetched page, replaced by each successful fetch; the handler
	 * hands it to a new adapter on page 1 or appends it to adapter.list on later pages.
	 */
	private List<MessageBean> list;
	private MessageExpertAdapter adapter;
	private JSONObject jsonObject;
	private String keyword;// 搜索关键字
	private Button btn_search;// 搜索按钮

	private EditText input_search;// 搜索内容
	private EditText et_sendmessage;
	private Button btn_send;
	/**
	 * postId, objectId, type, position and reply_num are set together by showSendMsgView and read
	 * when btn_send is pressed and when the reply succeeds.
	 */
	private String postId;
	private String objectId;
	private String type;
	private int position;
	private String reply_num;
	private String userId;
	private String userRole;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		application = (MyApplication) getApplication();
		// Registers flushHandler with the application, so other code can post what 10000 to run
		// loadData here.
		application.setMainHandler(flushHandler);
		
		// 刷新小红点
		UnReadBean unRead = new UnReadBean(0);
    	// Clears the stored unread total on creation; refreshRedTips recounts it from loaded items
    	// once a list exists.
    	SystemTool.saveUnreadExpertInfo(context, unRead);
		
    	UserBean userBean = SystemTool.getParam(context);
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
		// 最近更新:12:01
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());
		// The search box is added as a non-selectable list header, so adapter positions are
		// shifted by one; onItemClick therefore reads items through getItemAtPosition rather than
		// indexing list.
		View topListView = getLayoutInflater().inflate(R.layout.normal_search,
				null);
		// ListView的item宽高
		topListView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 添加一个顶部项
		listView.addHeaderView(topListView, null, false);
		input_search = (EditText) this.findViewById(R.id.input_search);
		// The first request uses whatever text the search field holds at creation.
		keyword = input_search.getText().toString();
		btn_search = (Button) this.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		rl_tab = findViewById(R.id.rl_tab);
		rl_bottom = findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.GONE);

		// 点评回复
		rl_tab.setVisibility(View.GONE);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);

		btn_send.setOnClickListener(this);
		
		re_loading_button.setOnClickListener(this);
		

		/**
		 * 首次展示的时候给值
		 */
		page = 1;
		rows = 28; // 每页请求条数
		setUnread2Zero();
		// 第一次请求数据
		mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
		new MyThread(keyword).start();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageBean item = (MessageBean) parent.getItemAtPosition(position);
			    String is_read = item.getIs_read() ;
			    String object_id = item.getObject_id();
				String msg_type = item.getMsg_type(); // 消息类型 0聊聊消息 1问题消息
				Log.i("info_l", object_id + " " + is_read);
				
				// Only items whose is_read is "0" trigger the server mark-as-read call and a
				// MyThreadUnread recount.
				if("0".equals(is_read)){
				  
					SystemTool systemTool = new SystemTool();
					systemTool.setReadedByType(userId, "7", object_id);
					
					new MyThreadUnread(userId, "", context, "").start();
				}
				
				
				// Marks every bean in list that shares the tapped object id as read, so the
				// refreshed rows show it before the server answers.
				if(null != list){
					for(MessageBean bean : list){
						if(bean.getObject_id().equals(item.getObject_id())){
							bean.setIs_read("1");
						}
					}
				}

				// msg_type "0" posts a read count and opens ServiceExpertTalkDetailsActivity with
				// the attachments, "1" opens MeSolveTalkDetailActivity, and any other value opens
				// nothing.
				if ("0".equals(msg_type)) {
					
					// 已读统计
					new MyThreadReadedCount(userId, object_id).start();

					Intent intent = new Intent(context,
							ServiceExpertTalkDetailsActivity.class);
					intent.putParcelableArrayListExtra("item",
							(ArrayList) item.getAttach_list());
					intent.putExtra("objectid", item.getObject_id());
					intent.putExtra("userId", userId);
					context.startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				} else if ("1".equals(msg_type)) {
					Intent intent = new Intent(context,
							MeSolveTalkDetailActivity.class);
					// When userRole is "3" the poster field is sent as objectname; otherwise the
					// title is sent.
					if ("3".equals(userRole)) { // 专家
						intent.putExtra("objectname", item.getPoster()); // 标题
					} else {
						intent.putExtra("objectname", item.getTitle()); // 标题
					}
					intent.putExtra("objectbody", item.getContent()); // 描述
					intent.putExtra("objectid", item.getObject_id()); // 问题ID
					intent.putExtra("isanonymous", item.getIsanonymous()); // 是否匿名
					intent.putExtra("avatar", item.getAvatar_url()); // 用户头像
					intent.putExtra("postid", item.getPoster()); // 发帖人ID
					context.startActivity(intent);
				}

			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Any touch on the list hides the reply box and keyboard; returning false leaves the event
		// to the list, so scrolling and item clicks still work.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rl_bottom.setVisibility(View.GONE);
				makeViewUnFocus(et_sendmessage);
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_UP) {

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
				}
				
				return false;
			}

		});

		input_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// For hardware key events only ACTION_DOWN starts a search, so one key press does
				// not search twice; IME actions arrive with a null event and always search.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				keyword = input_search.getText().toString(); // 搜索内容
				page = 1;
				
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				new MyThread(keyword).start();
				return true;
			}

		});

	}
	
	@Override
    protected void onResume() {

        super.onResume();
        Log.i("messageExpert", "onResume message ");

        // 刷新小红点
        refreshRedTips();
    }
	
	/**
	 * Applies the stored like, reply and read counts to the loaded items, recounts unread items,
	 * saves that total and refreshes the expert tab.
	 */
	public void refreshRedTips() {
		// Before the first load there is nothing to count; the load saves the count itself.
		if (list == null) {
			return;
		}
		// Prefers adapter.list, which after footer loads holds every appended page, over the
		// field, which holds only the last page.
		List<MessageBean> list = adapter != null ? adapter.list : this.list;
        // Each stored count names a single object id (getPostion) and a value; because of the
        // else-if chain a bean gets at most one of them, so a bean matching both talk_up and
        // talk_reply only receives the like update.
        UpCount talk_upCount = SystemTool.getUpCount(context, "talk_up");
		MsgCount talk_msgCount = SystemTool.getMsgCount(context, "talk_reply");
		ReadCount talk_readCount = SystemTool.getReadCount(context, "talk_read");
		
		int unread_num = 0 ;
		
		if(list != null && list.size() > 0){
			for(MessageBean bean: list){
				if(bean.getObject_id().equals(talk_upCount.getPostion())){
					bean.setLike_num(talk_upCount.getUp());
					bean.setIs_like("1");
				}else if(bean.getObject_id().equals(talk_msgCount.getPostion())){
					bean.setReply_num(talk_msgCount.getMsg());
				}else if(bean.getObject_id().equals(talk_readCount.getPostion())){
					bean.setIs_read(talk_readCount.getRead());
				}
				
				// A bean counts as unread when is_read is "0" after the stored read state is
				// applied; e.g. 28 beans with 3 still at "0" save an unread total of 3.
				if("0".equals(bean.getIs_read())){
					unread_num++;
				}
			}
			//刷新未读数
			if(null != adapter){
				adapter.updateListView(list);
			}
		}
		
		// With an empty or missing list the saved total is 0.
		UnReadBean unRead = new UnReadBean(unread_num);
		SystemTool.saveUnreadExpertInfo(context, unRead);
		// 刷新小红点
		MyApplication application = (MyApplication) context.getApplicationContext();
    	application.flushTabExpert();
    }
	
	/**
	 * 刷新未读数为0
	 */
	private void setUnread2Zero(){
		// 刷新小红点
		UnReadBean unRead = new UnReadBean(0);
    	SystemTool.saveUnreadExpertInfo(context, unRead);
	}
	 
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back finishes the activity directly and consumes the key; other keys use the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog still showing when the activity is destroyed mid-request, so its
		// window is not left attached.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		// Removes this activity from the ExitApplication registry it joined in onCreate.
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}
	

	/**
	 * 此方法从其他Activity跳转,刷新使用
	 */
	public void loadData() {
		Log.i("expert", "expert MyThread loadData");
		// 判断登陆后发送请求
		UnReadBean readBean = SystemTool.getUnreadInfo(context);
		// getUnread_num is parsed as an int; a non-numeric value throws NumberFormatException, and
		// any count of 0 or more reloads page 1 with the current search text and no progress
		// dialog.
		if (Integer.parseInt(readBean.getUnread_num()) >= 0) {
			keyword = input_search.getText().toString();
			page = 1;
			new MyThread(keyword).start();
		}

	}
	
	/**
	 * Called with a row's bean, its list position and the reply count to show after a successful
	 * reply; postId is set to the current user id, and the box opens empty with the keyboard.
	 */
	public void showSendMsgView(MessageBean bean,int curPostion,String reply_nums){
		postId = userId;
		objectId = bean.getObject_id();
		type = bean.getMsg_type();
		et_sendmessage.setText("");
		position = curPostion;
		reply_num = reply_nums;
		rl_bottom.setVisibility(View.VISIBLE);
		makeViewFocus(et_sendmessage);
	}
	
	/**
	 * 恢复对焦
	 * 
	 * @param edit
	 */
	private void makeViewFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, forcing it to show when it is currently
		// hidden.
		inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 取消文本框对焦
	 * 
	 * @param edit
	 */
	private void makeViewUnFocus(EditText edit) {
		// Focus is moved to the field first; the null checks skip hiding when there is no focused
		// view or window token.
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Sends the box text as a reply using the target stored by showSendMsgView; the reply
		// handler dismisses the dialog for every outcome.
		case R.id.btn_send:
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			new MyThreadReply(postId,objectId,
					et_sendmessage.getText().toString())
			.start();
			break;
		case R.id.btn_search:
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			keyword = input_search.getText().toString(); // 搜索内容
			new MyThread(keyword).start();
			break;
		// The reload button retries page 1 with the last keyword rather than rereading the search
		// field.
		case R.id.re_loading_button:
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			new MyThread(keyword).start();
			break;
		}
	}
	/**
	 * callBack 列表FooterRefresh
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After one second the footer spinner is closed at once and the next page requested; the
		// spinner does not wait for the response.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
					page++;
					new MyThread(keyword)
							.start();
			}
		}, 1000);
	}

	/**
	 * callBack 列表HeaderRefresh
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 刷新时候会去队列里面拿未读的数据
				
				setUnread2Zero(); // 刷新小红点
				
				pullToRefreshView.onHeaderRefreshComplete("最近更新:"
						+ new Date().toLocaleString());
				// A header pull always reloads page 1 and also starts an unread recount tagged
				// "refresh".
				page = 1;
				new MyThread(keyword).start();
				
				new MyThreadUnread(userId, "", context, "refresh").start();
			}
		}, 1000);
	}

	

	/**
	 * 请求数据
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
			// The signature covers user id and keyword only; page, rows, sort and order are sent
			// unsigned.
			params.put("ApiKey", md5.getMD5ofStr(
					RequestJson.ApiKey + userId + keyWord).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", keyWord);
			params.put("page", "" + String.valueOf(page));
			params.put("rows", "" + String.valueOf(rows));
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("expert", "expert MyThread");
			Log.i("params", "" + params);
			String WEB_SERVER_URL = "";
            String REQUEST_EXPERT_MESSAGE = "expertHomeMessage.json";
			WEB_SERVER_URL =RequestJson.WEB_HOST3+REQUEST_EXPERT_MESSAGE;
			
			try {
				String jsonStr = RequestJson.getJson(WEB_SERVER_URL, params,
						RequestJson.HttpMethod.POST);
				// Outcomes: null body gives FAILED, head.status other than 0 gives JSON_DATA_ERR,
				// status 0 with an empty parsed list gives FAILED_NO_DATA, and any exception gives
				// FAILED.
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");
					if (status == 0) {

						WrapObjectBean wob = new WrapObjectBean();
						List<MessageBean> lst = wob
								.wrapDataExpertMessage(context, jsonStr);
						if (lst.size() > 0) {
							// list is written on this background thread and read by the handler on
							// the main thread after the message is posted.
							list = lst; // 获取消息列表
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
	 * Runs on the main thread; every result code dismisses mDialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SUCCESS:
				mDialog.dismiss();
				re_loading_view.setVisibility(View.GONE);
				// 刷新导航栏
				MyApplication application = (MyApplication) context.getApplicationContext();
				application.flushTabExpert();

				// Page 1 builds a fresh adapter; later pages append to adapter.list, e.g. a full
				// page 3 adds 28 more rows below the existing 56.
				if (page == 1) {
					adapter = new MessageExpertAdapter(context, list);
					listView.setAdapter(adapter);
				} else {
					adapter.list.addAll(list);
					adapter.notifyDataSetChanged();
				}

				break;
			case FAILED:
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
				mDialog.dismiss();
				// A failure on page 1 shows an empty list with the reload view; on later pages the
				// rows already shown stay.
				if(1==page) {
					list = new ArrayList<MessageBean>(); // 初始化list
					adapter = new MessageExpertAdapter(context, list);
					listView.setAdapter(adapter); // 显示listview
					re_loading_view.setVisibility(View.VISIBLE);
				}
				ToastUtil.showToast(context, "没有更多的数据");
				// Rolls the page counter back when a later page yields nothing, so the next footer
				// pull asks for the same page again.
				if(page > 1){
					page--;
				}
				break;
			default:
				break;
			}
		}

	};
	
	
	Handler flushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 10000 reloads through loadData; other codes go only to super.
			case 10000:
				loadData();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 统计阅读数量
	 */
	private class MyThreadReadedCount extends Thread {
		private String postId;
		private String objectid;

		public MyThreadReadedCount(String postId, String objectid) {
			this.postId = postId;
			this.objectid = objectid;
		}

		@Override
		public void run() {

			// The message is taken from myReadedHandler so the finally block can post it whatever
			// the outcome.
			Message mess = myReadedHandler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			String REQUEST_SERVER_URL = "viewht.json";
			String WEB_SERVER_URL = "";
			WEB_SERVER_URL = RequestJson.WEB_HOST3 + REQUEST_SERVER_URL;
			// Signed with the user id and object id, the same values sent as Param1 and Param2.
			params.put("ApiKey", md5.getMD5ofStr(
					RequestJson.ApiKey + postId + objectid).toLowerCase());
			params.put("Param1", postId);
			params.put("Param2", objectid);
			JSONObject jsonObject = null;
			try {
				String jsonStr = RequestJson.getJson(WEB_SERVER_URL, params,
						RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				// A null body makes parsing fail, so it is reported through the catch block as
				// FAILED_NO_DATA.
				jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt(
						"status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");
				if (status == 0) {
					mess.what = SUCCESS;
					mess.obj = objectid;
				} else {
					mess.what = FAILED;
					mess.obj = Msg;
				}

			} catch (Exception e) {
				// Any exception, including a missing head or status, reports the fixed text in
				// place of the server message.
				mess.what = FAILED_NO_DATA;
				mess.obj = "服务端返回空值";
			} finally {
				// Exactly one message reaches the handler for each request.
				myReadedHandler.sendMessage(mess);
			}
		}
	}

	private Handler myReadedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				// On success every row in adapter.list with the returned object id is marked read
				// and the list is redrawn.
				List<MessageBean> lst = adapter.list;
				String objectid = (String) msg.obj;
				
				for(MessageBean messageBean : lst){
					if(messageBean.getObject_id().equals(objectid)){
						messageBean.setIs_read("1");
					}
				}
				adapter.updateListView(lst);

				break;
			case FAILED_NO_DATA:
			case FAILED:
				// Failures show the server's msg text, or the fixed text when an exception
				// occurred.
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			}
		}

	};
	
	
	/**
	 * 回复帖子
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

			Message mess = myReplyHandler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			String REQUEST_SERVER_URL = "reply_ht.json";
			String WEB_SERVER_URL = "";
			WEB_SERVER_URL = RequestJson.WEB_HOST3 + REQUEST_SERVER_URL;
			// The signature also covers the reply text, so the same three values are both signed
			// and sent as Param1 to Param3.
			params.put("ApiKey", md5.getMD5ofStr(
					RequestJson.ApiKey + postId + objectid + content)
					.toLowerCase());
			params.put("Param1", postId);
			params.put("Param2", objectid);
			params.put("Param3", content);
			JSONObject jsonObject = null;
			try {
				String jsonStr = RequestJson.getJson(WEB_SERVER_URL, params,
						RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt(
						"status");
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

	private Handler myReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed and the reply box hidden before branching, for every
			// outcome.
			mDialog.dismiss();
			rl_bottom.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context, (String) msg.obj);
				et_sendmessage.setText("");
				rl_bottom.setVisibility(View.GONE);
				// Records the reply count passed to showSendMsgView for that row position and
				// redraws the list.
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

}
