/*
 * Shows a paged, searchable list of life-express items and a horizontal strip of topics, both
 * fetched over HTTP on background threads. Each worker thread builds a parameter map signed with
 * an MD5 of the key and its parameters, posts it, checks the JSON head status, and reports a
 * result code to a Handler on the UI thread, which then replaces or extends the adapters. The
 * fields page, keyword, type, list and lst are shared between UI callbacks and these threads. page
 * is raised before a footer request and lowered again when that request fails. After each
 * successful list load, a one-second timer advances every item's server time.
 */
package com.mivatia.jljy.activity.service.life;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.life.ServiceLifeExpressAdapter;
import com.mivatia.jljy.activity.service.showhome.HorizontalListView;
import com.mivatia.jljy.activity.service.showhome.HorizontalListViewAdapter;
import com.mivatia.jljy.activity.tool.AnimateFirstDisplayListener;
import com.mivatia.jljy.model.LifeExpressBean;
import com.mivatia.jljy.model.ShowHomeTypeBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView.OnFooterRefreshListener;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView.OnHeaderRefreshListener;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.StringTools;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

//生活快车主页面
public class ServiceLifeExpressActivity extends Activity implements 
			OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {
	/**
	 * Replaced with a fresh adapter for page 1 and appended to for later pages; mHandler also
	 * rewrites its list items every second, so adapter.list must stay the list being shown.
	 */
	private ServiceLifeExpressAdapter adapter;
	private ListView listView;
	private View topListView;
	private EditText input_search;
	private Button nav_left;
	private TextView tv_header;
	private ImageButton nav_right;
	private String objectId;  //内容id
	private String keyword;   //关键字
	
	/**
	 * Both the list thread and the topic thread assign this field, so it holds whichever response
	 * was parsed most recently.
	 */
	private JSONObject jsonObject;
	private Context context;
	private Dialog mDialog = null;
	
	private View re_loading_view;
	private Button re_loading_button;
	
	/**
	 * These result codes are shared by all four handlers; mHandler tests for the literal 1, which
	 * equals SUCCESS.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;
	
	/**
	 * Holds the last non-empty page parsed by MyThread; on page 1 it becomes the adapter's list,
	 * on later pages it is copied into it.
	 */
	private List<LifeExpressBean>  list;
	private PullToRefreshView pullToRefreshView;
	/**
	 * page is 1-based and rows is the page size, so with rows 28 the second page is requested as
	 * page=2, rows=28.
	 */
	private Integer page;
	private Integer rows;
	
	private String userId;

	/**
	 * Topic id sent as Param3 and folded into the signature; it starts empty and only changes when
	 * a topic in the horizontal strip is tapped.
	 */
	private String type;
	private String postId;
	private HorizontalListView hListView;
	private HorizontalListViewAdapter  hListViewAdapter;
	//顶部话题（专题）
	private List<ShowHomeTypeBean> lst = new ArrayList<ShowHomeTypeBean>();
	
	//定时器
	private Timer timer = new Timer(); 
	/**
	 * At most one tick task is kept; it is cancelled before a new one replaces it after each
	 * successful load.
	 */
	private TimerTask timerTask;
	private String serverTime;

	private Button btn_send;
	private EditText et_sendmessage;
	private View rl_bottom;
	
	/**
	 * Index into list that myReplyHandler uses to update one row's reply count.
	 */
	private int position;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_life_express);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		//获取用户id
		UserBean user = SystemTool.getParam(context);
		userId = user.getUserid();
		this.type="";
		// initViews must run first, because it assigns tv_header, input_search, pullToRefreshView
		// and re_loading_button, which the following lines use.
		initViews();
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		
		tv_header.setText("生活快车");
		
		nav_right = (ImageButton)findViewById(R.id.nav_right);
		nav_right.setVisibility(View.GONE);
		nav_right.setOnClickListener(this);
		
		keyword = input_search.getText().toString();
		
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());
		
		re_loading_button.setOnClickListener(this);
		
		page = 1;
		rows = 28;
		
		rl_bottom = findViewById(R.id.rl_bottom);
	    rl_bottom.setVisibility(View.GONE);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText)findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);
		
		// The dialog has to exist before the threads start, since every list result case in
		// handler calls mDialog.dismiss().
		mDialog = CusDialogFactory.showRequestDialog(ServiceLifeExpressActivity.this,getString(R.string.text_loading));
		
		// The list request and the topic request run in parallel and report to separate handlers.
		new MyThread(keyword).start();
		new MyTopicThread().start();
		
		//给list控件的OnItemClick事件添加监听器
		listView.setOnItemClickListener(new OnItemClickListener() {
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        		 //由于第一项为内容提示，因此数字点击项数据从1到N
        		 LifeExpressBean item = (LifeExpressBean) parent.getItemAtPosition(position);
        		Intent mIntent = new Intent(ServiceLifeExpressActivity.this, ServiceLifeExpressDetailsActivity.class);
 				mIntent.putExtra("objectid", item.getS_id());
 				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				// Request code 0; the details screen's answer arrives in onActivityResult.
 				startActivityForResult(mIntent,0);
 				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
             }  
		});
		// Returning false leaves touches to the list's normal scrolling and click handling.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		// Any editor action on the search box, not only the search key, starts a fresh page-1
		// search.
		input_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				keyword = input_search.getText().toString();
				page = 1;
				// Each search replaces mDialog, so the earlier one is dismissed first.
				if (mDialog != null) {
					mDialog.dismiss();
				}
				mDialog = CusDialogFactory.showRequestDialog(
						ServiceLifeExpressActivity.this,
						getString(R.string.text_loading));
				new MyThread(keyword).start();
				// Returning false lets the editor still run its default action handling.
				return false;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			// A true flag from the details screen closes this screen too. Otherwise the list is
			// fetched again from page 1 with the current keyword.
			boolean flag = data.getExtras().getBoolean("flag");
			if(flag){
				ServiceLifeExpressActivity.this.finish();
			}else{
				keyword = input_search.getText().toString();
				page = 1;
				new MyThread(keyword).start();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void onBackPressed() {
		
		// Clears the shared record of images already faded in, so they animate again when shown
		// next time.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean bool;
        switch (keyCode) {
        // The back key is consumed here and the screen finishes at once, so onBackPressed, and its
        // image-cache clear, is not reached by this key.
        case KeyEvent.KEYCODE_BACK:
        	ServiceLifeExpressActivity.this.finish();
        	bool = true;
            break;
        default: {
        	bool = super.onKeyDown(keyCode, event); 	
            break;	
        }
     }
     return bool;  	
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	  
	@Override
	protected void onDestroy(){
		// The dialog is dismissed before the window goes away so it is not left attached to a
		// finished activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy","onDestroy");
		ExitApplication.getInstance().finishActivity(this);
		// Cancelling stops the per-second ticks, and setting the field to null makes handler skip
		// scheduling if a late SUCCESS still arrives.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	public void onClick(View v) {
		switch(v.getId()) {
		// Reload resets to page 1 but reuses the stored keyword rather than rereading the search
		// box.
		case R.id.re_loading_button:
			mDialog = CusDialogFactory.showRequestDialog(ServiceLifeExpressActivity.this,getString(R.string.text_loading));
			page = 1;
			new MyThread(keyword).start();
			break;
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			ServiceLifeExpressActivity.this.finish();
			break;
		
		}
	}
	
	private void initViews(){
		tv_header = (TextView) findViewById(R.id.tv_header);
		listView = (ListView) findViewById(R.id.listView);
		
		// The header is inflated with no parent, so it needs explicit list-item layout params to
		// size correctly.
		topListView = getLayoutInflater().inflate(R.layout.service_life_express_top, null);
		
		topListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
	    // Passing false makes the header unselectable; it is added before any setAdapter call.
	    listView.addHeaderView(topListView, null, false);
	    
		input_search = (EditText) findViewById(R.id.input_search);
		pullToRefreshView = (PullToRefreshView)findViewById(R.id.pullToRefreshView);
		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button = (Button) findViewById(R.id.re_loading_button);
		
		//主题展示
		hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		//给listview控件的OnItemClick事件添加监听器
		hListView.setOnItemClickListener(new OnItemClickListener() {
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
	        	 // The tapped topic is highlighted, then its type opens the next screen. type
	        	 // stays set here, so later list requests on this screen are filtered by it too.
	        	 hListViewAdapter.setSelectIndex(position);
	        	 hListViewAdapter.notifyDataSetChanged();
				ShowHomeTypeBean item = (ShowHomeTypeBean) lst.get(position);
				type = item.getT_id();
				page = 1;
				keyword = input_search.getText().toString();
				Intent mIntent = new Intent(context,ServiceLifeExpressNextActivity.class);
				mIntent.putExtra("keyword", keyword);
				mIntent.putExtra("type", type);
				mIntent.putExtra("title", item.getTitle());
				context.startActivity(mIntent);
	 			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	         }
		});
	}
	
	//上拉
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay the footer animation ends and the next page is requested. page
		// is raised before the thread starts, so handler sees the page that was asked for.
		pullToRefreshView.postDelayed(new Runnable() {
			
			
			public void run() { 
				pullToRefreshView.onFooterRefreshComplete();
				page=page+1;
				keyword = input_search.getText().toString();
				new MyThread(keyword).start();
			}
		}, 1000);
	}
	//下拉
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull, after the same delay, stamps the refresh time and reloads from page 1.
		pullToRefreshView.postDelayed(new Runnable() {
			
			
			public void run() { 
				pullToRefreshView.onHeaderRefreshComplete("最近更新:"+new Date().toLocaleString());
				page = 1;
				keyword = input_search.getText().toString();
				new MyThread(keyword).start();
			}
		}, 1000);
	}
	
	/**
	 * Loads one page of the list for a keyword; the page, rows and type fields are read when the
	 * thread runs, not when it is created.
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
			// The signature concatenates ApiKey, userId, keyword and type in the same order as
			// Param1 to Param3, then lowercases the MD5 hex.
			params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey+userId+keyWord+type).toLowerCase());//MD5签名的ApiKey
			params.put("Param1",userId);//用户id
			params.put("Param2", keyWord);
			params.put("Param3", type);
			params.put("page", ""+String.valueOf(page));//第几页
			params.put("rows", ""+String.valueOf(rows));//每页记录数
			params.put("sort", "createDate");//排序
			params.put("order", "desc");//降序
			Log.i("params",""+params);
			String method = "shkc_list.json";
			
			try {
				String jsonstr = RequestJson.getJson(RequestJson.WEB_HOST3 + method, params,
						RequestJson.HttpMethod.POST);
				// A null response is treated as "no data" rather than as an error, so page 1 shows
				// an empty list.
				if(jsonstr != null){
					jsonstr = jsonstr.trim();
					jsonObject = new JSONObject(jsonstr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");

					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						List<LifeExpressBean>  lst = wob.wrapDataLifeExpress(jsonstr);
						// An empty page reports FAILED_NO_DATA and leaves list holding the
						// previous page.
						if( lst.size() > 0){
							list =  lst;
							handler.sendEmptyMessage(SUCCESS);
						} else {
							handler.sendEmptyMessage(FAILED_NO_DATA);
						}
					} else {
						handler.sendEmptyMessage(JSON_DATA_ERR);
					}
				}else{
					handler.sendEmptyMessage(FAILED_NO_DATA);
				}
				
			} catch (Exception e) {
				// Network and parse failures both map to JSON_DATA_ERR, which shows the reload
				// view.
				e.printStackTrace();
				handler.sendEmptyMessage(JSON_DATA_ERR);
			}
		}
	}
	//回复提交的线程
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
			// The message comes from myReplyHandler, so sendMessage below delivers it there.
			Message mess = myReplyHandler.obtainMessage();
			
			MD5 md5= new MD5();
			
			//把参数放入Map集合中
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+postId+objectid+content).toLowerCase());
			params.put("Param1", postId);
			params.put("Param2", objectid);
			params.put("Param3", content);
			
			String method = "replyswsj.json";
			try{
				String jsonstr = RequestJson.getJson(RequestJson.WEB_HOST + method, params, RequestJson.HttpMethod.POST);
				if(jsonstr != null){
					jsonstr = jsonstr.trim();
				}
				// If jsonstr is null, parsing throws here and the catch reports FAILED_NO_DATA
				// with a fixed text.
				JSONObject jsonObject = new JSONObject(jsonstr);
				Integer status = jsonObject.getJSONObject("head").getInt("status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");
				if(status == 0){
					mess.what = SUCCESS;
					mess.obj = Msg;
				}else{
					mess.what = FAILED;
					mess.obj = Msg;
				}
			}catch(Exception e){
				mess.what = FAILED_NO_DATA;
				mess.obj = "服务端返回空值";
			}finally{
				myReplyHandler.sendMessage(mess);
			}
			
		}
		
	}
	/**
	 * Runs on the UI thread and turns MyThread's result codes into list, dialog and toast updates.
	 */
	private Handler handler = new Handler() {


		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				re_loading_view.setVisibility(View.GONE);
				// Page 1, or a later page with no adapter yet, replaces the adapter with the fresh
				// list. Later pages append to the adapter's list, so page must already hold the
				// value the request was made with.
				if(page==1 || adapter == null){
					adapter = new ServiceLifeExpressAdapter(context,list);
					listView.setAdapter(adapter);
				}else{
					adapter.list.addAll(list);
					adapter.notifyDataSetChanged();
				}
				//定时器
				if (timerTask != null) {
					timerTask.cancel();
				}
				// The task runs on the timer's own thread, so it only posts to mHandler, which
				// touches the adapter on the UI thread.
				timerTask = new TimerTask(){
					public void run() {
						Message message = Message.obtain();
						message.what = SUCCESS;
						mHandler.sendMessage(message);
					}
				};
				if (timer != null) {
					// First tick after one second, then one tick each second.
					timer.schedule(timerTask, 1000, 1000);
				}

				break;

			case FAILED:
			case FAILED_NO_DATA:
				mDialog.dismiss();
				// An empty first page clears the list. For a later page, page is rolled back, so
				// after a failed page 3 it is 2 again and the next footer pull asks for page 3
				// once more.
				if(page==1){
					list = new ArrayList<LifeExpressBean>();
					adapter = new ServiceLifeExpressAdapter(context,list);
					listView.setAdapter(adapter);
					ToastUtil.showToast(context, "目前内容为空");
				}else{
					page--;
					ToastUtil.showToast(context, "没有更多的数据");
				}
				
				break;
			case JSON_DATA_ERR:
				mDialog.dismiss();
				// On errors the page is rolled back the same way, but page 1 keeps whatever
				// adapter is showing and only reveals the reload button.
				if(page>1){
					page--;
				}
				re_loading_view.setVisibility(View.VISIBLE);
				ToastUtil.showToast(context, "获取信息失败");
				break;
			}
		}
	};
	//话题展示主题
	private class MyTopicThread extends Thread {

		public MyTopicThread() {
		}

		@Override
		public void run() {
			// Fetches up to 100 topics in one page; the signature covers only ApiKey plus userId.
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userId).toLowerCase());//MD5签名的ApiKey
			params.put("Param1", userId);//用户id
			params.put("page", "1");//第几页
			params.put("rows", "100");//每页记录数
			params.put("sort", "createDate");//排序
			params.put("order", "desc");//降序
			Log.i("params",""+params);
			String method = "shkc_type_list.json";
			try {
				String jsonstr = RequestJson.getJson(RequestJson.WEB_HOST3 + method, params,
						RequestJson.HttpMethod.POST);
				if(jsonstr != null){
					jsonstr = jsonstr.trim();
					jsonObject = new JSONObject(jsonstr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						// lst is replaced wholesale from this thread, and it is read by
						// handlerTopic and by the topic click listener.
						lst = wob.wrapDataShowHomeType(jsonstr);
						handlerTopic.sendEmptyMessage(SUCCESS);
					}else{
						handlerTopic.sendEmptyMessage(FAILED);
					}
				}else{
					handlerTopic.sendEmptyMessage(FAILED);
				}
			}
			catch (Exception e) {
				handlerTopic.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		}
	}
	private Handler handlerTopic = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// A new adapter is built for each successful load, using the application context.
				hListViewAdapter = new HorizontalListViewAdapter(getApplicationContext(), lst);
				hListView.setAdapter(hListViewAdapter);
				break;
			case FAILED:
				ToastUtil.showToast(context, "获取信息失败");
				break;
			}
		}
	};
	
	private Handler myReplyHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every outcome before the result text is shown.
			mDialog.dismiss();
			switch(msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context,(String)msg.obj);
				et_sendmessage.setText("");
				// After a successful reply the input is cleared and the reply bar hidden, then
				// replyNumMap stores the comment count of list item position and the list is
				// redrawn.
				rl_bottom.setVisibility(View.GONE);
				
				//更新回复数
				adapter.replyNumMap.put(position, list.get(position).getComment_num());
				adapter.updateListView();
				break;
			case FAILED:
				ToastUtil.showToast(context,(String)msg.obj);
				break;
			case FAILED_NO_DATA:
				ToastUtil.showToast(context,(String)msg.obj);
				break;
			}
		}
	};
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Each tick parses every item's server time to milliseconds, adds 1000 and formats it
			// back, so a time worth 5000 ms becomes 6000 ms; notifyDataSetChanged is called once
			// per item.
			if(msg.what ==1 ){
				//每条数据的服务器时间加一秒
				for (int i= 0; i < adapter.list.size(); i++) {
					long l = StringTools.getSpecilMillis(adapter.list.get(i).getServerTime()) + 1000  ;
					adapter.list.get(i).setServerTime(StringTools.makeDateTime(StringTools.getDateTime(l)));
					adapter.notifyDataSetChanged();
				}	
			}
		};
	};
	
}
