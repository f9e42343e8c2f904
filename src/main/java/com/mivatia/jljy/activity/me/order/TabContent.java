/*
 * Shows one tab of the signed-in user's order list, chosen by the "tab" extra, by fetching pages
 * of orders over HTTP on a background thread and showing them in a pull-to-refresh list. onCreate,
 * the header and footer refresh callbacks and loadData each map flag to a pay-status and
 * comment-status filter and start a MyThread. The thread writes the shared list and jsonObject
 * fields and posts a what-code to handler, which on the main thread builds or extends the adapter,
 * shows the reload view or steps page back. The thread reads page when it builds its parameters,
 * so page must be set before the thread starts. Tapping a row opens the detail screen for that
 * item's product id.
 */
package com.mivatia.jljy.activity.me.order;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.me.myorder.MyOrderAdapter;
import com.mivatia.jljy.activity.service.life.ServiceLifeExpressDetailsActivity;
import com.mivatia.jljy.model.MyOrderBean;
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
 * 客户订单内容详细类
 */
public class TabContent extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

    /**
     * What-codes that MyThread posts to handler; the handler treats FAILED the same way as
     * FAILED_NO_DATA.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int JSON_DATA_ERR = 4;
    private static final int FAILED_NO_DATA = 3;

    private ListView listView;
    private TextView textView;
    private ImageView imgView;
    private Dialog mDialog = null;
    private MyOrderAdapter adapter;
    private List<MyOrderBean> list;
    private JSONObject jsonObject;
    
    /**
     * flag holds the "tab" extra ("tab0" to "tab3"), chooses the filters of every request and is
     * passed on to the adapter; keyword is sent as Param4, is part of the ApiKey hash and is
     * replaced by loadData.
     */
    private String flag= "";
    private String keyword = "";
    
    private PullToRefreshView pullToRefreshView;
    private View re_loading_view; 
    private Button re_loading_button; 
	
	private UserBean userBean;
	//页码与每页条数
	private Integer page;
	/**
	 * rows is the fixed page size of 28 sent with every request.
	 */
	private Integer rows;
	
	private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.tabcontent);
        this.context = this;
        ExitApplication.getInstance().addActivity(this);

		
		//local data
		userBean = SystemTool.getParam(this.context);
		page = 1;
		rows = 28;

		textView = (TextView) this.findViewById(R.id.TextView);
        imgView = (ImageView) this.findViewById(R.id.ImageView);
        // The starting intent must carry extras, because getExtras() returns null when it has
        // none.
        this.flag = this.getIntent().getExtras().getString("tab");
        Log.v("---whtyflag---", flag);

        listView = (ListView) this.findViewById(R.id.meOrderListView);
        pullToRefreshView = (PullToRefreshView)this.findViewById(R.id.pullToRefreshView);
        re_loading_view = this.findViewById(R.id.re_loading);
        re_loading_button = (Button)this.findViewById(R.id.re_loading_button);
        
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setLastUpdated(new Date().toLocaleString());
        
        //reflashButton
        re_loading_button.setOnClickListener(this);

        // Filters per tab: tab0 sends empty pay and comment status (all orders), tab1 sends pay
        // status "1", tab2 sends "2" and "1", tab3 sends "2" and "2". Only tab0 shows a loading
        // dialog here, and a flag that matches none starts no request.
        if ("tab0".equals(flag)) {
            textView.setText(this.getResources().getString(R.string.all));
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            imgView.setImageBitmap(bitmap);
			
            mDialog = CusDialogFactory.showRequestDialog(this.context, this.getString(R.string.text_loading));
            // The qualified TabContent.this.new form supplies the outer instance that the inner
            // MyThread needs, the same as the plain new used below.
            TabContent.this.new MyThread(keyword,"","").start();
        }
        if ("tab1".equals(flag)) {
            textView.setText(this.getResources().getString(R.string.off_pay));
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_load_fail);
            imgView.setImageBitmap(bitmap);
			
            new MyThread(keyword,"1","").start();
        }

        if ("tab2".equals(flag)) {
            textView.setText(this.getResources().getString(R.string.off_judge));
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading);
            imgView.setImageBitmap(bitmap);
			
            new MyThread(keyword,"2","1").start();
        }
        if ("tab3".equals(flag)) {
            textView.setText(this.getResources().getString(R.string.judge));
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_load_fail);
            imgView.setImageBitmap(bitmap);
			
            new MyThread(keyword,"2","2").start();
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked row's MyOrderBean comes from the adapter, and its product id is
                // passed to the detail screen as "objectid".
                MyOrderBean mo2 = (MyOrderBean) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(context, ServiceLifeExpressDetailsActivity.class);
                intent.putExtra("objectid", mo2.getProduct_id());
                context.startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a loading dialog from outliving the activity's window.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
   
    /** 
     * 开启上拉加载更多 
     */ 
    @Override 
    public void onFooterRefresh(final PullToRefreshView view) { 
        // After a 1000 ms delay on the UI thread, ends the footer animation and asks for the next
        // page; for example page 1 becomes 2, and the handler appends that page on success or
        // returns page to 1 if it is empty or fails.
        pullToRefreshView.postDelayed(new Runnable() { 
            @Override 
            public void run() { 
                pullToRefreshView.onFooterRefreshComplete(); 
				page++;
				if ("tab0".equals(flag))
				{
		            mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
					new MyThread(keyword,"","").start();
				}
				
				if ("tab1".equals(flag))
				{
					new MyThread(keyword,"1","").start();
				}
				
				if ("tab2".equals(flag))
				{
					new MyThread(keyword,"2","1").start();
				}
				
				if ("tab3".equals(flag))
				{
					new MyThread(keyword,"2","2").start();
				}
            } 
        }, 1000); 
    } 
	
	    /** 
     * 开启下拉刷新 
     */ 
    @Override 
    public void onHeaderRefresh(final PullToRefreshView view) { 
        // After a 1000 ms delay, ends the header animation and sets page back to 1 so that the
        // handler replaces the adapter rather than appending.
        pullToRefreshView.postDelayed(new Runnable() { 
            @Override 
            public void run() { 
        		pullToRefreshView.onHeaderRefreshComplete("最近更新:"+new Date().toLocaleString()); 
				page = 1;
				if ("tab0".equals(flag))
				{
		            mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
					new MyThread(keyword,"","").start();
				}
				
				if ("tab1".equals(flag))
				{
					new MyThread(keyword,"1","").start();
				}
				
				if ("tab2".equals(flag))
				{
					new MyThread(keyword,"2","1").start();
				}
				
				if ("tab3".equals(flag))
				{
					new MyThread(keyword,"2","2").start();
				}
            } 
        }, 1000); 
    }
	
	 /**
     * 数据的加载
     */
    public void loadData(String keyword){
        // The handler dismisses only mDialog, so the dialog still open (tab0 shows one in
        // onCreate) is closed before a new one replaces it.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = CusDialogFactory.showRequestDialog(context, this.getString(R.string.text_loading));

		
		    // The keyword is stored so that later pull refreshes keep sending the same search
		    // term.
		    this.keyword=keyword;
			page = 1;
			
			if ("tab0".equals(flag))
			{
				new MyThread(keyword,"","").start();
			}
			
			if ("tab1".equals(flag))
			{
				new MyThread(keyword,"1","").start();
			}
			
			if ("tab2".equals(flag))
			{
				new MyThread(keyword,"2","1").start();
			}
			
			if ("tab3".equals(flag))
			{
				new MyThread(keyword,"2","2").start();
			}

    }


	
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.re_loading_button://重新加载按钮
        	// Reload restarts at page 1 with the current keyword and shows a fresh loading dialog.
        	loadData(keyword);
            break;
        default:
            break;
		}
    }
	
	    /**
	     * Takes its keyword and status filters when it is built, but reads page and rows from the
	     * activity when it runs, and hands results back only through the list field and handler.
	     */
	    private class MyThread extends Thread {
        private String keyWord = "";
        private String paystatus = "";
        private String commentstatus = "";
   
        public MyThread(String keyWord,String paystatus,String commentstatus) {
            super();
            this.keyWord = keyWord;
            this.paystatus = paystatus;
            this.commentstatus = commentstatus;
        }
		@Override
        public void run() {
            super.run();
            //获取连接网络数据
            MD5 md5 = new MD5();
            Map<String, String> params = new HashMap<String, String>();

            // The hash covers the same values sent as Param1 to Param4, in the same order, after
            // RequestJson.ApiKey, so changing a parameter without changing the hash input makes
            // them disagree.
            params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userBean.getUserid()+paystatus+commentstatus+keyWord).toLowerCase());
            params.put("Param1", userBean.getUserid());
            params.put("Param2", paystatus);
            params.put("Param3", commentstatus);
            params.put("Param4", keyWord);
            // page is read at this point and not at construction, so a refresh that changes page
            // before the thread gets here changes the page that is sent.
            params.put("page",""+String.valueOf(page));
            params.put("rows", ""+String.valueOf(rows));
            
            // Orders come back newest first by createDate.
            params.put("sort", "createDate");
            params.put("order", "desc");
            Log.i("params", ""+params);
            
            try {
                // A null result is reported as FAILED_NO_DATA, not as an error.
                String result = RequestJson.getJson(RequestJson.WEB_HOST3+"getShkcOrders.json", params, RequestJson.HttpMethod.POST);
                if (result != null) {
                    result = result.trim();
                    jsonObject = new JSONObject(result);
                    // Only head.status 0 counts as success; any other status, and any exception
                    // while requesting or parsing, becomes JSON_DATA_ERR.
                    Integer status = jsonObject.getJSONObject("head").getInt("status");
                    if(status == 0){
                        //状态码为正常
                        //封装数据
                        WrapObjectBean wow = new WrapObjectBean();
                        List<MyOrderBean> myorderlist = wow.wrapDataMyorder(result);
                        // A non-empty page is stored in the shared list field before the message
                        // is sent, because the handler reads it from there; an empty page sends
                        // FAILED_NO_DATA.
                        if(myorderlist.size()>0){
                            list = myorderlist;
                            handler.sendEmptyMessage(SUCCESS);
                        }else{
                            handler.sendEmptyMessage(FAILED_NO_DATA);
                        }
                    }else{
                        //状态码为异常
                        handler.sendEmptyMessage(JSON_DATA_ERR);
                    }
                }else{
                    handler.sendEmptyMessage(FAILED_NO_DATA);
                }
            } catch (Exception e) {
                e.printStackTrace();
                //请求或解析异常
                handler.sendEmptyMessage(JSON_DATA_ERR);
            }

        }
    }
	
	 // 中央控制器
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                re_loading_view.setVisibility(View.GONE);
                // Page 1 builds a fresh adapter; later pages append to the existing one, or
                // build it when no page-1 response has created it yet.
                if(page == 1 || adapter == null){
                    adapter = new MyOrderAdapter(context, list,flag);
                    listView.setAdapter(adapter);
                }else{
                    // A later page is appended to the adapter's own list, so the rows already
                    // shown stay in place and their order is kept.
                    adapter.list.addAll(list);
                    adapter.notifyDataSetChanged();
                }

                break;
            case JSON_DATA_ERR:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Stepping page back after a failed later page makes the next footer pull ask for
                // the same page again; for example, if page 3 fails, page goes back to 2 and the
                // next pull sends 3 again.
                if (page > 1) {
                    page--;
                }
                // The reload view is made visible here and hidden again by a later success.
                re_loading_view.setVisibility(View.VISIBLE);// 加载失败显示加载失败页面
                ToastUtil.showToast(context, "获取信息失败");
                break;
            case FAILED:
            case FAILED_NO_DATA:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
				// An empty first page clears the list with an empty adapter; an empty later page
				// keeps what is shown. page is stepped back, so the next pull asks for the same
				// page again.
				if (page == 1){
					list = new ArrayList<MyOrderBean>();
					adapter = new MyOrderAdapter(context, list,flag);
					listView.setAdapter(adapter);
					ToastUtil.showToast(context, "目前内容为空");
				}
                else {
                    page--;
                    ToastUtil.showToast(context, "没有更多的数据");
                }
                break;
            }
        }

		
    };

    }
