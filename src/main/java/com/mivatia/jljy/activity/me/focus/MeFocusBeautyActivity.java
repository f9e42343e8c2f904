/*
 * Shows a paged, searchable list of the beauties the current user follows, fetched from the
 * follow_fcwllist endpoint. Each load starts a MyThread with a keyword. The thread reads the
 * shared page and rows fields, parses the reply into list, and sends one status code to handler.
 * handler runs on the main thread and closes the loading dialog. It then either builds a new
 * adapter for page 1, appends to the existing one, or steps page back and shows a toast. Pull-down
 * reloads page 1, pull-up asks for the next page, the search button restarts at page 1 with the
 * typed keyword, and tapping a row opens the detail screen for that item.
 */
package com.mivatia.jljy.activity.me.focus;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.me.MeFocusBeautyAdapter;
import com.mivatia.jljy.model.DontTouchBeautyBean;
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

public class MeFocusBeautyActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,
    PullToRefreshView.OnHeaderRefreshListener,
    PullToRefreshView.OnFooterRefreshListener {

	private Dialog mDialog = null; // Loding显示
	private Context context;
	
	private Button nav_left;
	private TextView tv_header;
	
	private Button btn_search;
	private EditText input_search;
	private String userId;
	private String keyword;
	
	// 创建列表
	private ListView listView;
    // 要用的适配器
    private MeFocusBeautyAdapter adapter;

	private Integer page; // 用于页数的查询
	private Integer rows; // 每页显示记录
	private JSONObject jsonObject;
	
	/**
	 * The page most recently parsed by MyThread. handler either wraps it in a new adapter or
	 * appends it to the adapter's list.
	 */
	private List<DontTouchBeautyBean> list; // 返回的信息

	// 自定义状态
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;
	
	private PullToRefreshView pullToRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_focus_beauty);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		
		/********************** 自定义TITLE start **********************/
		nav_left = (Button)findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_header.setText("我关注的佳人");
		/********************** 自定义TITLE end *********************/
		
		
		UserBean userBean = SystemTool.getParam(context);
		// userId is read once here and used by every request, both inside the ApiKey hash and as
		// Param1.
		userId = userBean.getUserid();
		
		// 1.指定pullToRefreshView
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView); 
		// 2.并分别在本Activity实现头部刷新和尾部刷新，即OnHeaderRefreshListener和OnFooterRefreshListener；
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// Sets the initial last-updated label. A header refresh later replaces it through
		// onHeaderRefreshComplete.
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());
		
		listView = (ListView) findViewById(R.id.meFocusBeautyListView);
		/*********** 通用的搜索栏目 start **************/
		  View view = getLayoutInflater().inflate(R.layout.normal_search, null);
		  view.setLayoutParams(new AbsListView.LayoutParams(
		    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		  listView.addHeaderView(view, null, false);
		  listView.setOnItemClickListener(this);
		  
		  input_search = (EditText)findViewById(R.id.input_search);
		  // keyword is taken from the field before the user can type, so the first load uses
		  // whatever text the field starts with.
		  keyword = input_search.getText().toString();
		  btn_search = (Button)findViewById(R.id.btn_search);
		  btn_search.setOnClickListener(this);
		  listView.removeHeaderView(view);
		/*********** 通用的搜索栏目 end **************/
		  
		page = 1;
		rows = 10;
		mDialog = CusDialogFactory.showRequestDialog(context,getString(R.string.text_loading));// Loading画面启动
		new MyThread(keyword).start();
	}
	
	// 线程调用处理
	private class MyThread extends Thread {

		/**
		 * The keyword is fixed when the thread is constructed, so later edits to the field do not
		 * change a request already started. page and rows, by contrast, are read from the
		 * activity's fields when run executes.
		 */
		private String keyWord = "";
				 
		public MyThread(String keyword){
			this.keyWord = keyword;
		}
			 
		public void run() {
			super.run();			
			MD5 md5 = new MD5();			
			Map<String, String> paramMap = new HashMap<String, String>();
			// ApiKey is the lowercase MD5 of RequestJson.ApiKey, userId and the keyword,
			// concatenated. page and rows are not part of the hash, and with an empty keyword the
			// hash covers only the first two parts.
			paramMap.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + keyWord).toLowerCase());
			paramMap.put("Param1", userId);
			paramMap.put("Param2", keyWord);
			// page and rows are sent as decimal strings; for example, page 2 is sent as "2".
			paramMap.put("page", ""+String.valueOf(page));
			paramMap.put("rows", ""+String.valueOf(rows));
			paramMap.put("sort", "");
			paramMap.put("order", "desc");
			Log.i("params", ""+paramMap);
				 
			try {
				// 获取API结果JSON
				String strResult = RequestJson.getJson(RequestJson.WEB_HOST + "follow_fcwllist.json",paramMap, RequestJson.HttpMethod.POST);// 提交方式可以在这里设置
				// A null reply is reported as FAILED_NO_DATA. A non-zero head.status, or any
				// exception thrown while fetching or parsing, is reported as JSON_DATA_ERR.
				if (strResult != null) {
					strResult = strResult.trim();
					jsonObject = new JSONObject(strResult); // 创建jsonObject对象
					// 生成返回状态信息
					JSONObject json_head = jsonObject.getJSONObject("head");
					Integer head_status = json_head.getInt("status");
					// 判断状态
					if (head_status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						List<DontTouchBeautyBean> lst = wob.wrapDataDontTouchFocusBeauty(strResult);
						// list is replaced only on a non-empty result or an empty first page, so the
						// SUCCESS case never appends an empty or stale page.
						if (lst.size() > 0 || page == 1) {
							list = lst;
							handler.sendEmptyMessage(SUCCESS);
						} else {
							handler.sendEmptyMessage(FAILED_NO_DATA);
						}
					} else {
						handler.sendEmptyMessage(JSON_DATA_ERR);
					}
				} else {
					handler.sendEmptyMessage(FAILED_NO_DATA);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(JSON_DATA_ERR);
			}
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// On page 1, or when no adapter exists yet, a new adapter is built; on later pages
			// the page is appended to the adapter's list.
			case SUCCESS:
				mDialog.dismiss();
				if(page == 1 || adapter == null){
					adapter = new MeFocusBeautyAdapter(context, list);
				    listView.setAdapter(adapter);
				}else{
					// Appending changes the adapter's list in place and then notifies the view, so
					// rows from earlier pages stay on screen.
					adapter.list.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;

			case FAILED:
				mDialog.dismiss();
				ToastUtil.showToast(context, "没有更多的数据");
				break;

			case FAILED_NO_DATA:
				mDialog.dismiss();
				// The check stops at 1, so a failed first load leaves page at 1 rather than 0.
				if(page > 1){
					page--;
				}
				ToastUtil.showToast(context, "没有更多的数据");
				break;

			case JSON_DATA_ERR:
				mDialog.dismiss();
				// Same rollback as for FAILED_NO_DATA, so the next pull-up asks for this page
				// again.
				if(page > 1){
					page--;
				}
				ToastUtil.showToast(context, "获取信息失败");
				break;
			}
		}
	};
	
	/**
	 * 点击实体返回键时处理
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 返回键按下时处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the activity here and returns true, so the event counts as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On Dstory
	 */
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
     * 点击事件
     */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search:
			// A new search resets page to 1, so handler replaces the adapter instead of appending.
			// The typed keyword is stored for later pulls.
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context,getString(R.string.text_loading));// Loading画面启动
			keyword = input_search.getText().toString();
			new MyThread(keyword).start();
			break;
		case R.id.re_loading_button:
			// Reload asks for page 1 again with the last stored keyword, not the field's current
			// text.
			page = 1;
			mDialog = CusDialogFactory.showRequestDialog(context,getString(R.string.text_loading));// Loading画面启动
			new MyThread(keyword).start();
			break;
		case R.id.nav_left:
			finish();
			break;
		}
	}
	
	// PullToRefreshView上拉刷新方法
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The one-second delay runs on the UI thread. The footer spinner closes before the request
		// starts, so the result shows up only as new rows or a toast.
		pullToRefreshView.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
            	pullToRefreshView.onFooterRefreshComplete();
            	// page is increased before the request and stepped back on failure, so a failed or
            	// empty page is asked for again on the next pull.
            	page++;
        		new MyThread(keyword).start();			
            }  
        }, 1000);  
	}
	
	// PullToRefreshView下拉刷新方法
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
            	pullToRefreshView.onHeaderRefreshComplete("最近更新:" + new Date().toLocaleString());  
            	// A header refresh goes back to page 1 with the stored keyword.
            	page = 1;
        		new MyThread(keyword).start();			 
            }  
        }, 1000);  
	}
	
	public void onItemClick(AdapterView<?> parent,View view, // 点击ListView
			int position, long id) {
		// The item is read from the parent's data at the tapped position and passed as the extra
		// "item". DontTouchBeautyBean must therefore be Serializable or Parcelable for putExtra to
		// accept it.
		DontTouchBeautyBean beautyBean = (DontTouchBeautyBean) parent.getItemAtPosition(position);				
		Intent it=new Intent(context, MeFocusBeautyDetailsActivity.class);
		it.putExtra("item", beautyBean);
		context.startActivity(it);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		
	}

}
