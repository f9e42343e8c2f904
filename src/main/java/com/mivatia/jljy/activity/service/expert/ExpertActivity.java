/*
 * Shows one of two paged server lists in a tab, chosen by the intent's "tab" extra: "tab0" lists
 * experts and "tab1" lists talks. Each load runs on a MyThreadExpert worker, which builds a signed
 * POST request from the shared page, rows, keyword and typeId fields. The worker stores the parsed
 * list in listHotExpert or listHotTalk and posts a result code to handler. On the main thread,
 * handler then either builds a fresh adapter or appends to the current one. Pulling the header
 * resets page to 1, pulling the footer advances it, and failures roll it back. On the talk tab a
 * reply bar opened by showSendMsgView posts through MyThreadReply, whose result reaches
 * myReplyHandler.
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
import com.mivatia.jljy.activity.adapter.service.expert.ExpertAdapter;
import com.mivatia.jljy.activity.adapter.service.expert.ExpertTalkAdapter;
import com.mivatia.jljy.model.ExpertBean;
import com.mivatia.jljy.model.ExpertTalkBean;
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

public class ExpertActivity extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Message codes shared by both handlers; MyThreadExpert only ever sends SUCCESS,
	 * FAILED_NO_DATA and JSON_DATA_ERR.
	 */
	private final static int SUCCESS = 1;
	private final static int FAILED = 2;
	private final static int FAILED_NO_DATA = 3;
	private final static int JSON_DATA_ERR = 4;
	private Dialog mDialog = null;
	private Context context;
	private ListView listView;
	private ExpertTalkAdapter adapterTalk;
	private ExpertAdapter adapter;
	/**
	 * One-based page number, read by worker threads when they build the request and changed on the
	 * main thread by refreshes and by failure rollbacks.
	 */
	private  Integer page;
	private Integer rows;
	/**
	 * Selects the tab, where "tab0" means experts and "tab1" means talks; any other value starts
	 * no load and makes item clicks do nothing.
	 */
	private String flag = "";
	private String typeId = "";
	private String keyword = "";
	private JSONObject jsonObject;
	/**
	 * Replaced by the worker with each page it fetches; after an append on the talk tab it is
	 * pointed back at the adapter's full list.
	 */
	private List<ExpertTalkBean> listHotTalk;
	private List<ExpertBean> listHotExpert;
	private UserBean userBean;
	private ImageView imgView;
	private TextView textView;
	private PullToRefreshView pullToRefreshView;
	private View re_loading_view;
	private Button re_loading_button;
	private View rl_bottom;
	private EditText et_sendmessage;
	private Button btn_send;
	/**
	 * objectId, position and reply_num are set by showSendMsgView and read when the reply is sent
	 * and when it succeeds.
	 */
	private String objectId;
	private int position;
	private String reply_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabcontent);
		// The hosting parent activity, which is used for dialogs, adapters, toasts and for
		// starting the talk detail screen.
		context = this.getParent();
		ExitApplication.getInstance().addActivity(this);
		userBean = SystemTool.getParam(context);
		
		page = 1;
		// Each request asks for 28 rows per page.
		rows = 28;
		
		textView = (TextView) findViewById(R.id.TextView);
		imgView = (ImageView) findViewById(R.id.ImageView);
		
		Bundle buddle = this.getIntent().getExtras();
		flag = buddle.getString("tab");
		// A missing "type" extra becomes an empty string, so the signature and Param3 carry "" and
		// never the text "null".
		typeId = buddle.getString("type")==null?"":buddle.getString("type");
		Log.v("---whtyflag---", flag);
		listView = (ListView) findViewById(R.id.meOrderListView);
		pullToRefreshView = (PullToRefreshView)findViewById(R.id.pullToRefreshView);
		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button)findViewById(R.id.re_loading_button);
		pullToRefreshView.setOnHeaderRefreshListener(this);//添加刷新
    	pullToRefreshView.setOnFooterRefreshListener(this);//添加上拉加载数据
    	pullToRefreshView.setLastUpdated(new Date().toLocaleString());
    	re_loading_button.setOnClickListener(this);
    	
		rl_bottom = findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.GONE);
    	btn_send = (Button)findViewById(R.id.btn_send);
    	et_sendmessage = (EditText)findViewById(R.id.et_sendmessage);
    	btn_send.setOnClickListener(this);
		
		if ("tab0".equals(flag)) {
			textView.setText(getResources().getString(R.string.hot_expert));
			Bitmap bitmap = BitmapFactory.decodeResource(ExpertActivity.this.getResources(), R.drawable.icon);
			imgView.setImageBitmap(bitmap);
			
			// Only the expert tab shows a loading dialog on its first load, so handler has to cope
			// with mDialog still being null.
			mDialog=CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			new MyThreadExpert(keyword,typeId).start();
		}
		if ("tab1".equals(flag)) {
			textView.setText(getResources().getString(R.string.hot_talk));
			Bitmap bitmap = BitmapFactory.decodeResource(ExpertActivity.this.getResources(), R.drawable.icon_load_fail);
			imgView.setImageBitmap(bitmap);
			
			new MyThreadExpert(keyword,typeId).start();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("tab0".equals(flag)) {
					ExpertBean bean = (ExpertBean)parent.getItemAtPosition(position);
					Intent intent = new Intent(context, ServiceExpertDetailsActivity.class);
					// The expert detail is started for a result from this activity, so
					// onActivityResult sees it; the talk detail is started through the parent
					// context without a result.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("objectid", bean.getO_id());
					ExpertActivity.this.startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				if ("tab1".equals(flag)) {
					ExpertTalkBean bean = (ExpertTalkBean)parent.getItemAtPosition(position);
					Intent intent = new Intent(context, ServiceExpertTalkDetailsActivity.class);
					intent.putExtra("objectid", bean.getO_id());
					context.startActivity(intent);
					
					//统计阅读次数
					SystemTool sys = new SystemTool();
					 // Every talk tap also reports one read for the current user to the server.
					 sys.setReadCount(userBean.getUserid(), bean.getO_id(), RequestJson.WEB_HOST3+"viewht.json");
				}
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		//隐藏下部的评论框
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rl_bottom.setVisibility(View.GONE);
				makeViewUnFocus(et_sendmessage);
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction()==MotionEvent.ACTION_UP) {
				}
				if (event.getAction()== MotionEvent.ACTION_DOWN) {
				} 
				return false;
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("expert", "onResume");
		reloadData();
	}
	/**
	 * Re-applies the reply and like counts saved under "talk_reply" and "talk_up" to the matching
	 * talks, then redraws the list. For example, a saved reply count for talk "42" changes only
	 * the bean whose o_id is "42".
	 */
	public void reloadData(){
		UpCount talk_upCount = SystemTool.getUpCount(context,"talk_up");
		MsgCount talk_msgCount = SystemTool.getMsgCount(context, "talk_reply");
		// listHotTalk stays null until a talk page loads, so on the expert tab this does nothing.
		if(listHotTalk!=null && listHotTalk.size() > 0){
			for(ExpertTalkBean bean : listHotTalk){
				// The reply and like counts saved by the detail screen are each applied to the talk
				// they name.
				if(bean.getO_id().equals(talk_msgCount.getPostion())){
					bean.setComment_num(talk_msgCount.getMsg());
				}
				if(bean.getO_id().equals(talk_upCount.getPostion())){
					bean.setLike_num(talk_upCount.getUp());
				}
			}
			if (adapterTalk != null) {
				adapterTalk.updateListView(listHotTalk);
			}
		} 
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
        // On RESULT_OK from the expert detail, its boolean "flag" is copied into this activity's
        // own intent, and the activity finishes with result -1, which is RESULT_OK. The local flag
        // shadows the tab field.
        switch (resultCode) { 
        case RESULT_OK: 
            Bundle b = data.getExtras(); //data为B中回传的Intent 
            boolean flag = b.getBoolean("flag");
            setResult(-1, this.getIntent().putExtra("flag", flag));
            finish();
            break; 
        default: 
            break; 
        } 
		super.onActivityResult(requestCode, resultCode, data);

	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay the footer spinner is hidden, page is advanced and the next
		// page is fetched. If page 2 goes to 3 and comes back empty, handler sets it back to 2.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				page = page + 1;
				if ("tab0".equals(flag)) {
					mDialog=CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
					new MyThreadExpert(ExpertActivity.this.keyword,typeId).start();
				}
				if ("tab1".equals(flag)) {
					mDialog=CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
					new MyThreadExpert(ExpertActivity.this.keyword,typeId).start();
				}

			}
		}, 1 * 1000);
	}
	/**
	 * Opens the reply bar for one talk, remembering its id, list position and the reply count to
	 * show once the reply succeeds.
	 */
	public void  showSendMsgView(ExpertTalkBean bean,int curPostion,String reply_nums){
		objectId = bean.getO_id();
		et_sendmessage.setText("");
		this.position = curPostion;
		this.reply_num = reply_nums;
		rl_bottom.setVisibility(View.VISIBLE);
		makeViewFocus(et_sendmessage);
	}
	private void makeViewFocus(EditText edit) {
		// The field takes focus first so that the toggled keyboard types into it.
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// 这个方法是切换开启与关闭状态的
	}
	/**
	 * Hides the keyboard through the window token of whichever view currently has focus, and does
	 * nothing when no view has focus.
	 */
	private void makeViewUnFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		if (getCurrentFocus() != null){
			if (getCurrentFocus().getWindowToken() != null) {  
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting page to 1 makes handler replace the adapter, not append to it.
				pullToRefreshView.onHeaderRefreshComplete("最近更新:" + new Date().toLocaleString());
				page = 1;
				
				if ("tab0".equals(flag)) {
					mDialog=CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
					new MyThreadExpert(ExpertActivity.this.keyword,typeId).start();
				}
				if ("tab1".equals(flag)) {
					mDialog=CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
					new MyThreadExpert(ExpertActivity.this.keyword,typeId).start();
				}
			}
		}, 1 * 1000);
	}
	
	/**
	 * Changes the keyword that later refreshes use, without starting a fetch.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void loadData(String keyWord){
		// The old dialog is dismissed before its reference is overwritten, since otherwise it
		// could no longer be closed.
		if(mDialog != null){
			mDialog.dismiss();
		}
		mDialog=CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
		this.keyword=keyWord;
		// A new search always starts again from the first page.
		page = 1;
		new MyThreadExpert(keyWord,typeId).start();
	}

	/**
	 * Created on the main thread, so it updates views there. It dismisses mDialog without a null
	 * check because onClick sets it before starting MyThreadReply.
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
				// The adapter keeps reply counts keyed by list position; storing the remembered
				// count there and redrawing shows the new count, and the list scrolls back to that
				// row.
				adapterTalk.replyNumMap.put(position, reply_num);
				adapterTalk.updateListView(listHotTalk);
				listView.setSelection(position);
				break;
			case FAILED:
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			}
		}
	};
	/**
	 * Applies the results of MyThreadExpert on the main thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				if(mDialog != null){
					mDialog.dismiss();
				}
				
				re_loading_view.setVisibility(View.GONE);
				if ("tab0".equals(flag)) {
					// A first page, or a tab without an adapter yet, gets a new adapter; later
					// pages are appended.
					if(page==1 || adapter == null){
						adapter = new ExpertAdapter(context, listHotExpert,flag);
						listView.setAdapter(adapter);
					}else {
						// Appends to the adapter's own list; without an earlier adapter the branch
						// above creates one.
						adapter.list.addAll(listHotExpert);
						adapter.notifyDataSetChanged();
					}
					
				}
				if ("tab1".equals(flag)) {
					if(page==1 || adapterTalk == null){
						adapterTalk = new ExpertTalkAdapter(context,ExpertActivity.this, listHotTalk,flag);
						listView.setAdapter(adapterTalk);
					}else {
						// The worker left only the new page in listHotTalk, so it is pointed back
						// at the merged list for reloadData and the reply updates.
						adapterTalk.list.addAll(listHotTalk);
						listHotTalk = adapterTalk.list;
						adapterTalk.notifyDataSetChanged();
					}
				}
				break;
			case FAILED:
			case FAILED_NO_DATA:
				if(mDialog != null){
					mDialog.dismiss();
				}
				// An empty or failed first page shows the retry view over an empty list; on later
				// pages the existing rows stay, a toast is shown and page is rolled back, so the
				// next footer pull asks for the same page again.
				if(page==1){
					
					re_loading_view.setVisibility(View.VISIBLE);
					if ("tab0".equals(flag)) {
						listHotExpert = new ArrayList<ExpertBean>();
						adapter = new ExpertAdapter(context, listHotExpert,flag);
						listView.setAdapter(adapter);
					}
					if ("tab1".equals(flag)) {
						listHotTalk = new ArrayList<ExpertTalkBean>();
						adapterTalk = new ExpertTalkAdapter(context, ExpertActivity.this,listHotTalk,flag);
						listView.setAdapter(adapterTalk);
					}
				}else{
					page--;
					ToastUtil.showToast(context, "没有更多的数据");
				}
				break;
			// Sent for a nonzero status or any exception. It rolls back an advanced page and shows
			// the retry view even when rows are already on screen.
			case JSON_DATA_ERR:
				if(mDialog != null){
					mDialog.dismiss();
				}
				if(page > 1){
					page--;
				}
				re_loading_view.setVisibility(View.VISIBLE);
				ToastUtil.showToast(ExpertActivity.this.context, "获取信息失败");
				break;
			}
		}

	};
	
	/**
	 * keyWord and typeId are fixed when the worker is created, while page, rows, flag and userBean
	 * are read only when it runs.
	 */
	private class MyThreadExpert extends Thread {
		private String keyWord = "";
		private String typeId = "";
		
		public MyThreadExpert(String keyWord,String typeId) {
			this.keyWord = keyWord;
			this.typeId = typeId;
		}

		@Override
		public void run() {
			super.run();
			String method = "";
			
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// The signature is the lowercase MD5 hex of the API key joined with the user id,
			// keyword and type id; page, rows and sort are not part of it.
			params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey+userBean.getUserid()+keyWord+typeId).toLowerCase());
			params.put("Param1",userBean.getUserid());
			params.put("Param2",keyWord);
			params.put("Param3",typeId);
			params.put("page","" + page);
			params.put("rows", "" + rows);
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", ""+params);
			try {
				String jsonStr = "";
				if("tab0".equals(flag)){
					method = "hotzj_list.json";
					jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3 + method, params,RequestJson.HttpMethod.POST);
				}
				if("tab1".equals(flag)){
					method = "hotht_list.json";
					jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3 + method, params,RequestJson.HttpMethod.POST);
				}
				// A null response counts as no data, not as a parse error.
				if(jsonStr != null){
					jsonStr=jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					// A status of 0 means success; a successful but empty list is still reported
					// as FAILED_NO_DATA.
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						if ("tab0".equals(flag)) {
							List<ExpertBean> lst = wob.wrapDataExpertBean(jsonStr);
							if (lst.size() > 0) {
								listHotExpert = lst;
								handler.sendEmptyMessage(SUCCESS);
							} else {
								handler.sendEmptyMessage(FAILED_NO_DATA);
							}
						}
						if ("tab1".equals(flag)) {
							List<ExpertTalkBean> lst = wob
									.wrapDataExpertTalkBean(jsonStr);
							if (lst.size() > 0) {
								listHotTalk = lst;
								handler.sendEmptyMessage(SUCCESS);
							} else {
								handler.sendEmptyMessage(FAILED_NO_DATA);
							}
						}
					} else {
						handler.sendEmptyMessage(JSON_DATA_ERR);
					}
				}else{
					handler.sendEmptyMessage(FAILED_NO_DATA);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any network or JSON exception, including a missing "head" object, is reported as
				// JSON_DATA_ERR.
				handler.sendEmptyMessage(JSON_DATA_ERR);
			}

		}

	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.re_loading_button:
			// The retry button reloads the first page with the current keyword.
			this.loadData(keyword);
			break;
		case R.id.btn_send:
			mDialog =CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			// The reply goes to the talk chosen by the last showSendMsgView call, with the field's
			// text as typed.
			new MyThreadReply(userBean.getUserid(),objectId,et_sendmessage.getText().toString()).start();
			break;
		}
	}
	private class MyThreadReply extends Thread {
		private String userId;
		private String objectid;
		private String content;
		public MyThreadReply(String userId,String objectid,String content) {
			this.userId = userId;
			this.objectid = objectid;
			this.content = content;
		}
		@Override
		public void run(){
			String method = "reply_ht.json";
			// The message is obtained before the request, so the finally block always sends
			// exactly one result to myReplyHandler.
			Message mess=myReplyHandler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey+userId+objectid+content).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			params.put("Param3", content);
			
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3 + method, params, RequestJson.HttpMethod.POST);
				if(jsonStr != null){
					jsonStr=jsonStr.trim();
				}
				// A null response reaches the constructor unchanged, and the exception it raises
				// ends in the catch, which reports a fixed error text.
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer code = jsonObject.getJSONObject("head").getInt("status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");
				
				if(code==0){
					mess.what = SUCCESS;
				}else
				{
					mess.what = FAILED;
				}
				// The server's "head.msg" text is shown as a toast whether the reply succeeded or
				// not.
				mess.obj = Msg;
			} catch (Exception e) {
				mess.what=FAILED_NO_DATA;
				mess.obj = "服务端返回空值";
			}finally{
				myReplyHandler.sendMessage(mess); 
			}
		}
	}
}
