/*
 * Shows a paged list of replies fetched from getXwxjComments.json, with the page size taken from
 * the unread_num extra the activity is started with. onCreate reads that extra and the user id,
 * then starts MyThread for page 1, and each pull gesture changes page and starts another thread.
 * Each thread sends exactly one Message, which carries the parsed list in obj on SUCCESS. handler
 * applies that list on the main thread and then calls SystemTool.setReadedToXwxj for the user.
 * Tapping a row opens ServiceShowHomeDetailsActivity for that row's object id.
 */
package com.mivatia.jljy.activity.service.showhome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.showhome.ServiceShowHomeCommentsAdapter;
import com.mivatia.jljy.model.ShowHomeReplyBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.pulltorefresh.PullToRefreshView;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceShowHomeCommentsActivity extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	
	private TextView tv_header;
	private Button nav_left;
	private ListView listView;
	
	private Context context;
	private ServiceShowHomeCommentsAdapter adapter;
	private String userId;
	/**
	 * page is the 1-based page number and rows is the page size, taken from the unread count.
	 */
	private Integer page,rows;
	
	private PullToRefreshView pullToRefreshView;
	private Dialog mDialog = null;
	
	/**
	 * FAILED covers a null reply, a non-zero head status and any exception.
	 */
	private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_show_home_comments);
		
		context=this;
		ExitApplication.getInstance().addActivity(this);
		
		Intent intent=this.getIntent();
		Bundle bundle= intent.getExtras();
		// The unread count becomes rows, so the first page asks for as many replies as are unread;
		// Bundle.getInt returns 0 when the key is absent.
		int unread_num=bundle.getInt("unread_num");
		
		UserBean userBean =SystemTool.getParam(context);
		userId=userBean.getUserid();
		
		//初始化
        page=1;
        // Both must be set before the first MyThread starts, because the thread reads them when it
        // builds its request.
        rows=unread_num;//未读数量
        
		nav_left=(Button)findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header=(TextView)findViewById(R.id.tv_header);
		tv_header.setText("秀我秀家评论");
		
		listView=(ListView)findViewById(R.id.listView);
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
    	pullToRefreshView.setLastUpdated(new Date().toLocaleString());
		
		// The dialog is dismissed by handler on either SUCCESS or FAILED.
		mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading));
		new MyThread().start();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's object_id is passed as "objectid", and the slide-left animation
				// is applied after the activity starts.
				ShowHomeReplyBean bean = (ShowHomeReplyBean) parent
						.getItemAtPosition(position);
				Intent intent =new Intent(context,
                        ServiceShowHomeDetailsActivity.class);
				intent.putExtra("objectid", bean.getObject_id());
                context.startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
			}

		});
	}
    
    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would outlive its window, so it is
        // dismissed before the activity leaves the ExitApplication registry.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
        Log.i("onDestroy", "onDestroy");
        ExitApplication.getInstance().finishActivity(this);
    }
    
    /**
     * Runs on the main thread, where it may update the list view and adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                	mDialog.dismiss();
                	
                	// The page arrives in msg.obj, so the thread and the handler share no list
                	// field.
                	List<ShowHomeReplyBean> list =(List<ShowHomeReplyBean>) msg.obj;
                	
                	if(page==1){                		
                		adapter = new ServiceShowHomeCommentsAdapter(context, list);
                		listView.setAdapter(adapter);
                	}else{
                		// Later pages are added to the adapter's list, and notifyDataSetChanged
                		// redraws the view.
                		adapter.list.addAll(list);
                		//要告诉适配器，改变了
                		adapter.notifyDataSetChanged();
                	}
                	
                	// Runs after every successful page, not only the first, and marks the comments
                	// as read for this user.
                	SystemTool systemTool=new SystemTool(context);
                	systemTool.setReadedToXwxj(userId);
                	
                    break;
                case FAILED:
                	mDialog.dismiss();
                	
                	// On failure of the first page an empty adapter is installed so later appends
                	// have a list; failures on later pages keep what is shown and step page back.
                	if(page==1){
                		List<ShowHomeReplyBean> lists = new ArrayList<ShowHomeReplyBean>();
                		adapter = new ServiceShowHomeCommentsAdapter(context, lists);
                		listView.setAdapter(adapter);
                	}else{
                		page--;
                	}
                	break;
                default:
                    break;
            }
        }
    };
	
	private class MyThread extends Thread{

		@Override
		public void run() {
			super.run();
			// Every path sets what, and the finally block sends the message, so each thread
			// produces exactly one reply to handler.
			Message mess = handler.obtainMessage();
			
			MD5 md5 = new MD5();
	        Map<String, String> params = new HashMap<String, String>();
	        // ApiKey is the lowercased MD5 of RequestJson.ApiKey followed by userId.
	        params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userId).toLowerCase());
	        params.put("Param1",userId);
	        params.put("page", ""+String.valueOf(page));
	        params.put("rows", ""+ String.valueOf(rows));
	        params.put("sort", "createDate");
	        params.put("order", "desc");
	        
	        // the ApiKey is a request credential and is kept out of the log
	        Map<String, String> logParams = new HashMap<String, String>(params);
	        logParams.remove("ApiKey");
	        Log.i("params", ""+logParams);
	        
	        try {
	            String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2+"getXwxjComments.json", params, RequestJson.HttpMethod.POST);
	            
	            if(jsonStr!=null){
	            	jsonStr=jsonStr.trim();
	            	JSONObject jsonObject = new JSONObject(jsonStr);
	                Integer status = jsonObject.getJSONObject("head").getInt("status");
	                if(status == 0){
	                    WrapObjectBean wob = new WrapObjectBean();

	                    // An empty list still counts as SUCCESS, so page 1 shows an empty list and
	                    // a later page adds nothing.
	                    List<ShowHomeReplyBean> lst = wob.wrapDataShowHomeReplyBean(jsonStr);
		        		
		        		mess.what = SUCCESS;
		        		mess.obj = lst;
	                }else{
	                	mess.what = FAILED;
	                }
	            }else{
	            	mess.what = FAILED;
	            }
	        }catch(Exception e){
	            e.printStackTrace();//服务器宕机或JSON数据解析异常
	            mess.what = FAILED;
	        }finally{
	        	handler.sendMessage(mess);
	        }
		}
		
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second before ending the footer animation and asking for the next page.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				
				// A failed page is stepped back by the handler, so the next pull asks for it again.
				page++;
				new MyThread().start();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onHeaderRefreshComplete("最近更新:" + new Date().toLocaleString());
				
				// A header refresh reloads from page 1, which makes handler build a new adapter.
				page=1;
				new MyThread().start();
			}
		}, 1000);
	}
	
	@Override
	public void onClick(View v) {
		// nav_left is the only view registered with this listener; it hides the keyboard and
		// closes the activity.
		switch (v.getId()) {
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;
		default:
			break;
		}
	}

}
