/*
 * Shows one question and its discussion as a chat list, loads comments in pages and posts replies.
 * The first window focus starts the pull layout's refresh. Each pull-down runs MyThread for the
 * next older page, while load-more fetches page 1 again and merges it. Worker threads write into
 * the shared fields lst and jsonReplyObject and post a what-code to a Handler, which edits chatLst
 * on the UI thread. The adapter reads that same list, so every chatLst change needs a
 * notifyDataSetChanged. Replies go through MyThreadReply, and only its success code makes send()
 * add a local copy to the list.
 */
package com.mivatia.jljy.activity.me.talk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.model.ReplyBean;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的问题|我解决的详情页面
 */
public class MeSolveTalkDetailActivity extends Activity implements View.OnClickListener {
	private Context context;
	private Dialog mDialog = null;
	/**
	 * What-codes shared by both worker threads. JSON_DATA_ERR is posted only by MyThread and
	 * FAILED only by MyThreadReply, so each handler matches just the codes its thread can send.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	/**
	 * Focus comes back after dialogs and other activities, so this flag keeps the automatic first
	 * load to a single run.
	 */
	private boolean isFirstIn = true;
	private UserBean userBean;
	private Bundle bundle;
	private String postid,avatar,objectid,objectname,objectbody,userId;
	private int isanonymous;
	private TextView tv_header;
	private Button nav_left;
	private CheckBox talk_check;
	private ListView listView;
	private Button btn_send;
	private EditText et_sendmessage;
	private MeSolveTalkDetailChatMsgAdapter mAdapter;
	/**
	 * Row index selected when the adapter is first created. It is set by load-more and by
	 * showSendMsgView, and is otherwise 0.
	 */
	private int position;

	/**
	 * Written on MyThread's worker thread and used there only to read the head status.
	 */
	private JSONObject jsonReplyObject;
	// 讨论列表返回消息列表
	private MeSolveTalkDetailChatMsgEntity bean;
	/**
	 * MyThread replaces this list as a whole before posting SUCCESS. handlerComment then reads it
	 * on the UI thread and may shrink it while removing duplicates.
	 */
	private List<MeSolveTalkDetailChatMsgEntity> lst = new ArrayList<MeSolveTalkDetailChatMsgEntity>();//每次请求到的数据
	private List<MeSolveTalkDetailChatMsgEntity> chatLst = new ArrayList<MeSolveTalkDetailChatMsgEntity>();//显示在界面上的总数据
	private Integer rows; // 每页请求多少条
	/**
	 * Starts at 0. The first auto refresh raises it to 1, so pull-downs request pages 1, 2, 3 and
	 * so on. Load-more never changes it.
	 */
	private Integer page; // 当前页码
	
	//刷新布局 
	private PullToRefreshLayout ptrl;
	/**
	 * True when the pending load came from a pull-down, which prepends an older page. False for
	 * load-more, which removes duplicates and appends. handlerComment and its error branches both
	 * read it.
	 */
	private boolean lastRefresh = true;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.me_solve_talk_details);
		context = this;
		//添加到activity集合中
		ExitApplication.getInstance().addActivity(this);
		//初始化控件
		this.position = 0;
		// The launching intent must carry extras, and postid must be non-null for the equals check
		// further down.
		this.bundle = this.getIntent().getExtras();
		this.objectid = this.bundle.getString("objectid");
		this.objectname = this.bundle.getString("objectname");
		this.objectbody = this.bundle.getString("objectbody");
		this.avatar = this.bundle.getString("avatar");
		this.postid = this.bundle.getString("postid");
		this.isanonymous = this.bundle.getInt("isanonymous");
		this.userBean = SystemTool.getParam(context);
		this.userId =userBean.getUserid();
		
		nav_left = (Button)this.findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView)this.findViewById(R.id.tv_header);
		tv_header.setText(this.objectname);
		this.page = 0;
		this.rows = 25;
		ptrl = ((PullToRefreshLayout)this.findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());
		listView = (ListView)this.findViewById(R.id.listView);
		talk_check = (CheckBox)this.findViewById(R.id.talk_check);
		talk_check.setVisibility(View.GONE);
		btn_send = (Button)findViewById(R.id.btn_send);
		et_sendmessage = (EditText)findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);
		//初始化问题
		this.bean = new MeSolveTalkDetailChatMsgEntity();
		// The question becomes an entry with id -100. removeDuplicateWithOrder drops that id from
		// fetched data, and handlerComment keeps the entry at index 0.
		this.bean.setId(-100);
		this.bean.setUserid(postid);
		this.bean.setUsername("");
		this.bean.setUseravatar(avatar);
		this.bean.setContent(objectbody);
		this.bean.setPoster_role("");
		this.bean.setPosttime("");
		// msgType true uses the left layout (IMVT_COM_MSG). The question moves to the right only
		// when its poster is the logged-in user.
		this.bean.setMsgType(true);
		if(postid.equals(userId)){
			this.bean.setMsgType(false);
		}
		Log.i("solve", postid+" "+userId);
		
	}

	 @Override  
	 public void onWindowFocusChanged(boolean hasFocus) {  
	  super.onWindowFocusChanged(hasFocus);  
	  if(this.isFirstIn){
		// autoRefresh goes through MyListener.onRefresh, which raises page from 0 to 1 for the
		// first request.
		this.ptrl.autoRefresh();
	  	this.isFirstIn = false;  
	  }	  
	 }  
	 
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean result = false;
        // Back finishes the activity directly and reports the key as handled, so super.onKeyDown
        // is skipped for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	this.finish();  
        	result = true;  
        }else{  
        	result =super.onKeyDown(keyCode, event);  
        }  
        return result;  
    }  
	@Override
    protected void onDestroy() {
        // Dismissing the dialog before the window goes away keeps the dialog's window from
        // outliving the activity.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
        Log.i("onDestroy","onDestroy");
        //移除activity
		ExitApplication.getInstance().finishActivity(this); 
    }  
	public void showSendMsgView(ReplyBean replyBean, int curPostion){
		this.et_sendmessage.setText("//@"+replyBean.getUsername()+":"+ replyBean.getContent());
		this.position = curPostion;
		makeViewFocus(this.et_sendmessage);
	}
	private void makeViewFocus(EditText edit)
	{
	    edit.requestFocus();

	    android.view.inputmethod.InputMethodManager inputManager =         
	    	(android.view.inputmethod.InputMethodManager)edit.getContext()
	               .getSystemService(Context.INPUT_METHOD_SERVICE);
	    // SHOW_FORCED opens the keyboard even where focus alone would not. Being a toggle, it
	    // hides a keyboard that is already showing.
	    inputManager.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
	}

	
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{			
			case R.id.nav_left:
			{
				SystemTool.hideKeyboard(v);
				MeSolveTalkDetailActivity.this.finish();
				break;
			}
			case R.id.btn_send:{
				// The dialog stays up until myReplyHandler gets the result. The field's text is
				// posted as it stands, because the length check only runs in send().
				mDialog = CusDialogFactory.showRequestDialog(context,getString(R.string.text_loading));
				new MyThreadReply(userId, objectid,this.et_sendmessage.getText().toString()).start();
				break;
			}
		}
	}
	
	/**
	 * 去除与已显示数据重复的项
	 */
	public List<MeSolveTalkDetailChatMsgEntity> removeDuplicateWithOrder(List<MeSolveTalkDetailChatMsgEntity> lst){
		// Only load-more calls this, since page 1 overlaps rows already shown. Items are removed
		// from lst in place, so i steps back after each removal. Example: chatLst holds an echo
		// (id -1, user U, "hi") and lst holds the server row (U, "hi"). The echo leaves chatLst
		// and the server row stays, to be appended. The -100 check sits inside the inner loop, so
		// it fires only when chatLst is not empty.
		for(int i=0;i<lst.size();i++){
			MeSolveTalkDetailChatMsgEntity entity = lst.get(i);
			// Matching is by post time string. Two different messages with the same post time
			// count as duplicates.
			for(int j = 0;j<chatLst.size();j++){
				if(chatLst != null){
					MeSolveTalkDetailChatMsgEntity chatEntity = chatLst.get(j);
					// A reply sent from here (id -1) shows the device's time until its server copy,
					// same sender and text, comes in and takes its place.
					if(-1 == chatEntity.getId() && entity.getUserid().equals(chatEntity.getUserid())
							&& entity.getContent().equals(chatEntity.getContent())){
						chatLst.remove(j);
						break;
					}
					if(entity.getPosttime().equals(chatEntity.getPosttime())){
						lst.remove(i);
						i--;
						Log.i("romove", entity.getPosttime()+" "+chatEntity.getPosttime());
						break;
					}
					if(-100 == entity.getId()){
						lst.remove(i);
						i--;
						Log.i("romove", entity.getId()+" ");
						break;
					}
				}
			}
			
		}
		return lst;
	}
	/**
	 * 发送消息
	 */
	private void send()
	{
		String contString = et_sendmessage.getText().toString();
		// Only non-empty text produces a local entry.
		if (contString.length() > 0)
		{
			MeSolveTalkDetailChatMsgEntity entity = new MeSolveTalkDetailChatMsgEntity();
			entity.setUserid(userId);
			// The local echo is stamped with device time, not server time, so it is marked (id -1)
			// for a later load-more to replace it with the server's copy.
			entity.setId(-1);
			// getDate builds a time string without zero padding, which
			// SystemTool.getFormatDataTime then formats.
			entity.setPosttime(SystemTool.getFormatDataTime(this.getDate()));
			entity.setMsgType(false);
			entity.setContent(contString);
			entity.setUseravatar(userBean.getAvatar());
			
			// Appends at the bottom. If the first load has not succeeded, the adapter is created
			// here.
			chatLst.add(entity);
			// Same first-time setup as in handlerComment. The question goes to index 0, and the
			// adapter is bound to chatLst itself, so later edits show after notifyDataSetChanged.
			if (mAdapter == null){
				//添加问题信息
				chatLst.add(0,bean);
				mAdapter = new MeSolveTalkDetailChatMsgAdapter(context, chatLst,isanonymous);
				listView.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
			et_sendmessage.setText("");// 清空编辑框数据
			scrollMyListViewToBottom();// 发送一条消息时，ListView显示选择最后一项
			for(int i = 0;i<this.chatLst.size();i++){
				MeSolveTalkDetailChatMsgEntity entity1 = this.chatLst.get(i);
				
				Log.i("send", entity1.getPosttime() +" "+entity1.getContent());
			}
		}
	}
	// 滚动到列表底部
	private void scrollMyListViewToBottom()
	{
		// Posting defers setSelection until the list has handled notifyDataSetChanged, so getCount
		// already includes the new row.
		listView.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Select the last row so it will scroll into view...
				listView.setSelection(mAdapter.getCount() - 1);
			}
		});
	}
	/**
	 * 刷新当前页面的监听器
	 */
	private class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			Log.i("talk","onRefresh");
			lastRefresh = true;
			mDialog = CusDialogFactory.showRequestDialog(context,getString(R.string.text_loading));
			// Each pull-down asks for the next older page. A failed later page is rolled back, so
			// the next pull-down asks for it again.
			page = page + 1;
			int p = page;
			new MyThread(p).start();
			// refreshFinish is called at once, so the dialog, not the pull header, covers the
			// request.
			pullToRefreshLayout.refreshFinish(0);
		}
		
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Log.i("talk","onLoadMore");
			lastRefresh = false;
			// Load-more asks for page 1, which holds the newest rows under the descending sort.
			// Any overlap is removed in handlerComment. chatLst.size() is the index the first
			// appended row will take.
			position = chatLst.size();
			new MyThread(1).start();
			pullToRefreshLayout.refreshFinish(0);
		}
	}

	/**
	 * 自定义发送评论的线程
	 * 
	 */
	private class MyThreadReply extends Thread {
		private String userId;
		private String objectid;
		private String content;

		public MyThreadReply(String userId, String objectid,String content) {
			this.userId = userId;
			this.objectid = objectid;
			this.content = content;
		}

		@Override
		public void run() {
			Message mess = myReplyHandler.obtainMessage();

			//数字签名
			MD5 md5 = new MD5();

			String method = "";
			Map<String, String> params = new HashMap<String, String>();
			// The signature is the lowercase MD5 of RequestJson.ApiKey followed by userId,
			// objectid and content, in that order. Changing the order or the fields changes the
			// digest.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userId+objectid+content).toLowerCase());
			params.put("Param1", this.userId);
			params.put("Param2", this.objectid); 
			params.put("Param3", this.content); 
			method = "reply_consult.json";
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3
						+ method, params, RequestJson.HttpMethod.POST); 
                
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				// A null response makes the JSONObject constructor throw. The catch then reports
				// FAILED_NO_DATA.
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt(
						"status");
				String Msg = jsonObject.getJSONObject("head").optString("msg");
				// Status 0 means the reply was accepted. Either way the head msg travels in obj
				// for the toast.
				if (status == 0) { 
					mess.what=SUCCESS;
					mess.obj=Msg;
				}else{
					mess.what=FAILED;
					mess.obj=Msg;
				}
				return;
			} catch (Exception e) {
				mess.what=FAILED_NO_DATA;
				mess.obj="服务端返回空值";
				return;
			}finally{
				// finally sends mess exactly once for success, server error or exception. The
				// returns above only end run after it.
				myReplyHandler.sendMessage(mess);
			}
		}
	}
	
	/**
	 * A no-argument Handler binds to the thread that creates it. Because this field is set up on
	 * the UI thread, handleMessage can touch views.
	 */
	private Handler myReplyHandler = new Handler() {
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				// Only success adds the local copy and clears the input. A failed post leaves the
				// text in place for another try.
				send();
				break;
			case FAILED:
			case FAILED_NO_DATA:
				ToastUtil.showToast(context,(String)msg.obj);
				break;
			}
		}
	};
	
	//通过handler对线程中获取到的结果进行处理
	private Handler handlerComment = new Handler() {
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				// Counted before the merge. If the size is unchanged afterwards, the fetched page
				// added no net rows.
				int prevCount = chatLst.size();
				//上拉加载时，去掉lst中与已显示数据重复的项
				if(!lastRefresh){
					Log.i("talk",chatLst.size()+"/"+lst.size()+" //去除重复 ");
					lst = removeDuplicateWithOrder(lst);
				}
				//lst升序
				if(lst.size()>0){
					Log.i("talk",lst.size()+" //reverse");
					// The server sorts by createDate descending, so reversing puts the oldest
					// first and the list reads top to bottom in time.
					Collections.reverse(lst);
				}
				//添加查询到的lst
				if(lastRefresh){
					// Pull-down pages are older and go above the shown rows. Load-more rows are
					// newer and go at the end.
					chatLst.addAll(0, lst);
				}else{
					chatLst.addAll(lst);
				}
				if(prevCount == chatLst.size()){
					ToastUtil.showToast(context,"没有数据了~");
				}
				//首次加载时创建适配器，否则刷新已有数据
				if (mAdapter == null){
					//添加问题信息
					chatLst.add(0,bean);
					mAdapter = new MeSolveTalkDetailChatMsgAdapter(context, chatLst,isanonymous);
					listView.setAdapter(mAdapter);
					// position is 0 on the first auto load, or the old chatLst size if load-more
					// created the adapter.
					listView.setSelection(position);
				} else
				{
					// Removing and re-adding the question keeps it at index 0 after older rows
					// were prepended ahead of it.
					chatLst.remove(bean);
					//添加问题信息
					chatLst.add(0,bean);
					mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
				}
				break;
			//服务端返回错误数据
			case JSON_DATA_ERR:
				// The page>1 guard keeps page at 1 or above. A failed first page stays at 1, so
				// the next pull-down asks for page 2.
				if(lastRefresh && page>1){
					page--;
				}
				ToastUtil.showToast(context,"获取信息失败");
				break;
			case FAILED:
			case FAILED_NO_DATA:
				if(lastRefresh && page>1){
					page--;
				}
				ToastUtil.showToast(context,"获取信息失败");
				break;
			}
		}
	};

	
	/**
	 * 生成格式化的日期
	 */
	private String getDate() {
		// Fields are not zero-padded: minute 7 becomes "7", not "07".
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));
		String secs = String.valueOf(c.get(Calendar.SECOND));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
				+ mins + ":" + secs);

		return sbBuffer.toString();
	}
	
	/**
	 * 自定义从服务器读取数据的线程
	 * 
	 */
	private class MyThread extends Thread {
		/**
		 * Shadows the activity's page field. onLoadMore always passes 1 here, whatever the field
		 * holds.
		 */
		private int page;

		public MyThread(int page) {
			this.page=page;
		}

		@Override
		public void run() {
			MD5 md5 = new MD5();
			// Reloads the shared userId field from stored user data, on this worker thread.
			userId = SystemTool.getParam(context).getUserid();
			Map<String, String> params = new HashMap<String, String>();
			// The signature is the lowercase MD5 of ApiKey + userId + objectid. The paging and
			// sort fields are not part of it.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userId+objectid).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			params.put("page", page+"");
			params.put("rows",rows+""); 
			params.put("sort", "createDate"); 
			// Newest first by createDate, which is why handlerComment reverses each page.
			params.put("order", "desc");
			Log.i("params",params+"'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3
						+ "get_consult_comments.json", params, RequestJson.HttpMethod.POST);

				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonReplyObject = new JSONObject(jsonStr);

					Integer status = jsonReplyObject.getJSONObject("head").getInt("status");
					if(status == 0)
					{
						WrapObjectBean wob = new WrapObjectBean();
						// lst is assigned before SUCCESS is posted, so the handler reads this
						// page's entities.
						lst = wob.wrapMeSolveTalkDetailChatMsgEntity(jsonStr,userId);
						// 服务端返回成功
						handlerComment.sendEmptyMessage(SUCCESS);
					}else{
						handlerComment.sendEmptyMessage(JSON_DATA_ERR);
					}
				} else
				{
					// A null body posts FAILED_NO_DATA, while a non-zero status or an exception
					// posts JSON_DATA_ERR. handlerComment treats all of them the same way.
					handlerComment.sendEmptyMessage(FAILED_NO_DATA);
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
				handlerComment.sendEmptyMessage(JSON_DATA_ERR);
			}
		}
	}
}
