/*
 * Shows a paged list of topics fetched from police_theme_list.json. onCreate wires the views and
 * starts a MyThread for page 1. Pulling down resets page to 1 and pulling up increments it, and
 * each pull starts another MyThread. The thread posts a signed request, stores a non-empty result
 * in the shared list field and sends a status code to handler, which runs on the main thread and
 * either builds the adapter or extends it. Submitting the search box opens
 * ServiceGoodPoliceActivity with the typed text instead of reloading this list.
 */
package com.mivatia.jljy.activity.service.police;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.police.ServiceGoodPoliceTopicAdapter;
import com.mivatia.jljy.model.GoodPoliceTopicBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceGoodPoliceTopicActivity extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	
	private EditText input_search;
	private ListView listView;
	private Button nav_left,re_loading_button;
	private TextView tv_header;
	/**
	 * Holds the most recently parsed reply and is written only from MyThread.
	 */
	private JSONObject jsonObject;
	private String userId;
	
	/**
	 * Written by MyThread with the latest non-empty page and read by handler on SUCCESS; each
	 * fetch replaces it rather than adding to it.
	 */
	private List<GoodPoliceTopicBean> list;
	private ServiceGoodPoliceTopicAdapter adapter;
	
	private PullToRefreshView pullToRefreshView;
	private Dialog mDialog = null;
	private View re_loading_view;
	
	private Context context;
	
    /**
     * page is the 1-based page number sent to the server and rows is the page size; page is
     * changed on the main thread and read by MyThread when it builds its request.
     */
    private Integer page,rows;
    private String keyword;
    
    /**
     * Codes sent from MyThread to handler: FAILED_NO_DATA covers both an empty list and a null
     * reply, and JSON_DATA_ERR covers a non-zero head status or any exception.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int FAILED_NO_DATA=3;
    private static final int JSON_DATA_ERR=4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_good_police_topic);
		context=this;
		ExitApplication.getInstance().addActivity(this);
		
		// userId goes into both Param1 and the ApiKey hash of every request, so it must be set
		// before the first MyThread starts.
		UserBean userBean =SystemTool.getParam(context);
		userId=userBean.getUserid();
		
		initViews();
		nav_left=(Button)findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		
		tv_header.setText("好警主题");
		
		// Read once at start; the editor listener below updates it when a search is submitted.
		keyword=input_search.getText().toString();
		
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
    	// Seeds the pull-down header's timestamp, which onHeaderRefresh replaces after each
    	// refresh.
    	pullToRefreshView.setLastUpdated(new Date().toLocaleString());
    	
    	re_loading_button.setOnClickListener(this);
		
		//初始化
        page=1;
        // These must be set before the first thread starts, because MyThread reads them while
        // building its parameters.
        rows=10;
		
		// The loading dialog stays up until handler dismisses it in response to the thread's code.
		mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading));
		new MyThread(keyword).start();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

		});
		
		input_search.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The submitted text is kept in keyword, so later reloads in this activity pass it
				// to MyThread.
				keyword=input_search.getText().toString();
				Log.i("topickey", keyword);
				
				// Opens ServiceGoodPoliceActivity with the text as "topic" and an empty "type";
				// returning false leaves the editor's default action to run.
				Intent intent=new Intent(context,ServiceGoodPoliceActivity.class);
				intent.putExtra("topic", keyword);
				intent.putExtra("type", "");
				context.startActivity(intent);
				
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
        // The back key finishes the activity directly and returning true consumes the event.
        if(keyCode==KeyEvent.KEYCODE_BACK){//同返回键效果一致
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would outlive its window, so it is
        // dismissed first; the activity then leaves the ExitApplication registry.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
        Log.i("onDestroy", "onDestroy");
        ExitApplication.getInstance().finishActivity(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry restarts from page 1 under a new loading dialog; the reload view is hidden again
		// only when a SUCCESS arrives.
		case R.id.re_loading_button:
			page=1;
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThread(keyword).start();
			break;
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;
		default:
			break;
		}
	}
	
	private void initViews(){
		tv_header=(TextView)findViewById(R.id.tv_header);
		input_search=(EditText)findViewById(R.id.input_search);
		listView=(ListView)findViewById(R.id.listView);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		re_loading_view = findViewById(R.id.re_loading);
		re_loading_button=(Button)findViewById(R.id.re_loading_button);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and the adapter,
	 * while MyThread only sends codes.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SUCCESS:
                	mDialog.dismiss();
                	re_loading_view.setVisibility(View.GONE);
                	// Page 1 builds a new adapter over the fetched list; later pages append to the
                	// existing adapter's list, or build one when page 1 failed.
                	if(page==1 || adapter==null){
                		adapter = new ServiceGoodPoliceTopicAdapter(context, list);
                		listView.setAdapter(adapter);                		
                	}else{
                		// Adds the new page to what is shown; for example, a second page of 10
                		// rows grows a 10-item list to 20.
                		adapter.lst.addAll(list);;
                		//要告诉适配器，改变了
                		adapter.notifyDataSetChanged();
                	}
                    
                    break;
                case FAILED:
                	// FAILED and FAILED_NO_DATA show a toast; FAILED_NO_DATA rolls back a later
                	// page so the next pull asks for it again.
                	ToastUtil.showToast(context, "没有更多的数据");                
                	break;
                case FAILED_NO_DATA:
                	mDialog.dismiss();
                	// If page 3 comes back empty, page drops to 2, so the next pull-up asks for 3
                	// again; page 1 is never lowered.
                	if(page>1){
                		page--;
                	}
                	ToastUtil.showToast(context, "没有更多的数据");                
                	break;
                case JSON_DATA_ERR:
                	mDialog.dismiss();
                	if(page>1){
                		page--;
                	}
                	// Shows the reload view, whose button restarts the load from page 1 through
                	// onClick.
                	re_loading_view.setVisibility(View.VISIBLE);
                	ToastUtil.showToast(context, "获取信息失败");                
                	break;
                default:
                    break;
            }
        }
    };
    
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second, ends the footer animation, then increments page before starting the
		// thread so the request carries the new number.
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
				pullToRefreshView.onHeaderRefreshComplete("最近更新:" + new Date().toLocaleString());
				
				// A header refresh always reloads from the first page, and SUCCESS then builds a
				// new adapter.
				page=1;
				new MyThread(keyword).start();
			}
		}, 1000);
	}
	
	/**
	 * Each instance makes one request on its own thread and reports the outcome to handler as one
	 * message code.
	 */
	private class MyThread extends Thread{
		private String keyWord="";
		public MyThread(String keyWord){
			this.keyWord=keyWord;
		}
		
		@Override
		public void run() {
			super.run();
			
			MD5 md5 = new MD5();
	        Map<String, String> params = new HashMap<String, String>();
	        // ApiKey is the lowercased MD5 of RequestJson.ApiKey followed by userId, so it differs
	        // for each user.
	        params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userId).toLowerCase());
	        params.put("Param1",userId);
	        // page and rows are read when run() executes, not when the thread is created.
	        params.put("page", ""+String.valueOf(page));
	        params.put("rows", ""+ String.valueOf(rows));
	        params.put("sort", "createDate");
	        params.put("order", "desc");
	        
	        // the ApiKey is a request credential and is kept out of the log
	        Map<String, String> logParams = new HashMap<String, String>(params);
	        logParams.remove("ApiKey");
	        Log.i("params", ""+logParams);
	        
	        try {
	            String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2+"police_theme_list.json", params, RequestJson.HttpMethod.POST);
	            
	            // A null reply is reported as no data, not as an error.
	            if(jsonStr!=null){
	            	jsonStr=jsonStr.trim();
	            	jsonObject = new JSONObject(jsonStr);
	                // Only head.status 0 counts as success; a reply without a head object throws
	                // and ends in the catch as JSON_DATA_ERR.
	                Integer status = jsonObject.getJSONObject("head").getInt("status");
	                if(status == 0){
	                    WrapObjectBean wob = new WrapObjectBean();
	                    
	                    List<GoodPoliceTopicBean> lst = wob.wrapDataGoodPoliceTopic(jsonStr);
	                    if(lst.size()>0){
	                    	// The list is stored before SUCCESS is sent, so handler reads the new
	                    	// page.
	                    	list=lst;
			            	handler.sendEmptyMessage(SUCCESS);
	                    }else{
	                    	handler.sendEmptyMessage(FAILED_NO_DATA);
	                    }
	                    
	                }else{
	                	handler.sendEmptyMessage(JSON_DATA_ERR);	                
	                }
	            }else{
	            	handler.sendEmptyMessage(FAILED_NO_DATA);
	            }
	        }catch(Exception e){
	            e.printStackTrace();
	            handler.sendEmptyMessage(JSON_DATA_ERR);
	        }
		}
	}

}
