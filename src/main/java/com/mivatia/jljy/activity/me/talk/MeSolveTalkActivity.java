/*
 * Shows a paged list of the user's consultations or answers, chosen by the launching intent's
 * flag, with a search box in the list header, pull-down refresh and pull-up loading of more rows.
 * Every load runs on a background MyThread. It builds signed POST parameters from userId, the
 * keyword, page and rows, parses the JSON reply into ExpertAnswerBean items, and reports one
 * message code to handler. The handler runs on the main thread, closes the loading dialog, and
 * then either replaces or extends the adapter's data. The page, keyword and list fields are shared
 * by the UI code, the thread and the handler, and handler rolls page back when a load fails.
 */
package com.mivatia.jljy.activity.me.talk;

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
import com.mivatia.jljy.activity.adapter.me.talk.MeSolveTalkAdapter;
import com.mivatia.jljy.model.ExpertAnswerBean;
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

public class MeSolveTalkActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,com.mivatia.jljy.pulltorefresh.PullToRefreshView.OnHeaderRefreshListener, com.mivatia.jljy.pulltorefresh.PullToRefreshView.OnFooterRefreshListener {
	private Context context;
	/**
	 * Holds the most recently shown loading dialog; handler dismisses it on every result message,
	 * including loads such as pull refreshes that show no dialog of their own.
	 */
	private Dialog mDialog = null;
	private Button nav_left;
	private TextView tv_header;
	private Button btn_search;
	private EditText input_search;
	/**
	 * MyThread sends these codes to handler; FAILED is handled the same way as FAILED_NO_DATA.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;
	private JSONObject jsonObject;
	
	/**
	 * One-based page number read by each MyThread when it runs; load-more raises it first, and a
	 * failed load lowers it again so the next pull retries the same page.
	 */
	private Integer page;
	private Integer rows;
	private String userId;
	private PullToRefreshView pullToRefreshView;
	
	private List<ExpertAnswerBean> list;
	private ListView listView;
	private MeSolveTalkAdapter adapter;
	/**
	 * Chooses the endpoint: 0 loads the consultation list and 1 loads the answer list.
	 */
	private int flag;
	/**
	 * Search text reused by refreshes; only the search button and the keyboard action read it
	 * again from input_search.
	 */
	private String keyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_solve_talk);
		context=this;
		ExitApplication.getInstance().addActivity(this);
		Bundle extras=getIntent().getExtras();
		// The launching intent must carry extras, since extras is dereferenced without a check.
		flag=extras.getInt("flag");
		nav_left = (Button) this.findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header= (TextView) this.findViewById(R.id.tv_header);
		tv_header.setText(extras.getString("title"));
		UserBean userBean=SystemTool.getParam(context);
		userId=userBean.getUserid();
		pullToRefreshView = (PullToRefreshView) this.findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setLastUpdated(new Date().toLocaleString());
		listView = (ListView) this.findViewById(R.id.listView);
		
		//加入头部HeadView
		View headView=getLayoutInflater().inflate(R.layout.normal_search, null);
		headView.setLayoutParams(
				new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		// The header is added as non-selectable, so it takes list position 0 and item positions
		// shift by one.
		listView.addHeaderView(headView,null,false);
		
		listView.setOnItemClickListener(this);
		input_search= (EditText) this.findViewById(R.id.input_search);
		keyword=input_search.getText().toString();
		btn_search= (Button) this.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		
		page=1;
		rows=23;
		
		// The keyboard action starts a fresh search from page 1; returning false lets the default
		// editor handling continue.
		input_search.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				keyword=input_search.getText().toString();
				page=1;
				if(mDialog!=null){
					mDialog.dismiss();
				}
				mDialog=CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				new MyThread(keyword).start();
				return false;
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is fetched again every time the screen returns to the foreground, including the
		// first start, using the current keyword, from page 1.
		page=1;
		if(mDialog!=null){
			mDialog.dismiss();
		}
		mDialog=CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));//加载中
		new MyThread(keyword).start();
	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// Back is consumed here and finishes directly, so the onBackPressed override above is not
		// reached for this key.
		case KeyEvent.KEYCODE_BACK:
			ret = true;
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the window goes away so it does not outlive the activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_search:	
				page=1;
				mDialog=CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				keyword=input_search.getText().toString();
				new MyThread(keyword).start();
			break;
			// Retries from page 1 with the stored keyword, without reading the search box again.
			case R.id.re_loading_button:
				page=1;
				mDialog=CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				new MyThread(keyword).start();
			break;
			case R.id.nav_left:
				this.finish();
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After one second the footer animation is ended, and page is raised before the thread
		// starts so the request asks for the next page. Example: page 2 becomes 3; if page 3 comes
		// back empty, handler sets page back to 2.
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
		// Pull-down resets to page 1 and stamps the header with the current time before reloading.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onHeaderRefreshComplete("最近更新:" + new Date().toLocaleString());
				page=1;
				new MyThread(keyword).start();
			}
		}, 1000);
	}
	//请求json接口数据
	private class MyThread extends Thread {

		/**
		 * The keyword is copied when the thread is created, so later edits to the search box don't
		 * change this request.
		 */
		private String keyWord="";
		public MyThread(String keyWord) {
			this.keyWord=keyWord;
		}
		public void run() {
			super.run();
			MD5 md5=new MD5();
			// 请求接口数据
			Map<String, String> params = new HashMap<String, String>();
			// ApiKey is the lowercase MD5 of the ApiKey constant followed by userId and keyWord,
			// the same values sent as Param1 and Param2.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userId+keyWord).toLowerCase());
			params.put("Param1",userId);
			params.put("Param2", keyWord);
			params.put("page", page+"");
			params.put("rows", rows+"");
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params",""+params);
			try {
				//通过接口来请求json链接数据
				String getURL=null;
				// The answer list is always requested first; for flag 0 or 1 a second request
				// replaces that result, so only other flag values keep it.
				getURL=RequestJson.getJson(RequestJson.WEB_HOST3 + "my_answer_list.json",params, RequestJson.HttpMethod.POST);
   			    if(flag==0){
   					getURL=RequestJson.getJson(RequestJson.WEB_HOST3 + "my_consult_list.json", params, RequestJson.HttpMethod.POST);	
   				}else if (1==flag) {
   					getURL=RequestJson.getJson(RequestJson.WEB_HOST3 + "my_answer_list.json", params, RequestJson.HttpMethod.POST);	
   				}
				// A null response is treated like an empty page rather than an error.
				if (getURL != null) {
					getURL = getURL.trim();
					jsonObject = new JSONObject(getURL);
					// Only head.status 0 counts as success; a missing head or status throws and
					// ends up in the catch below.
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					if (status == 0) {
						WrapObjectBean wrapObjectBean = new WrapObjectBean();
				        List<ExpertAnswerBean>  rst=wrapObjectBean.wrapDataExpertAnswerBean(getURL);
				        // An empty later page leaves the shown list untouched and only shows the
				        // "no more data" toast, which is how paging past the last page ends. An
				        // empty first page replaces the shown list with the empty result.
				        if (rst.size() > 0 || page == 1) {
				            	// The result is handed to handler through the shared list field,
				            	// not through the message.
				            	list=rst;
				            	handler.sendEmptyMessage(SUCCESS);//成功
				            } else {
				            	//没有数据
				            	handler.sendEmptyMessage(FAILED_NO_DATA);
				            }  
					}else{
						 //数据异常
						handler.sendEmptyMessage(JSON_DATA_ERR);
					}
				} else {
					//没有数据
					handler.sendEmptyMessage(FAILED_NO_DATA);
				}
			} catch (Exception e) {
				// Network and parse failures alike are reported as JSON_DATA_ERR.
				e.printStackTrace();
				//数据异常
				handler.sendEmptyMessage(JSON_DATA_ERR);
			}
		}
	}

	//使用Handler异步机制来显示UI界面,请求成功,将数据显示在页面上
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				// Page 1 (or any page while no adapter exists) builds a new adapter and replaces the
				// list contents, while any later page appends to the adapter's list. Every new search
				// or pull-down must therefore set page back to 1 before starting the thread.
				if(page==1 || adapter==null){
					adapter = new MeSolveTalkAdapter(context, list, true);
					listView.setAdapter(adapter);
				}else{
					// Later pages are appended straight to the adapter's own list before
					// redrawing.
					adapter.list.addAll(list);
					adapter.notifyDataSetChanged();
				}

				break;
			case FAILED:	
			case FAILED_NO_DATA:
				mDialog.dismiss();
				// Undoes the load-more increment; page 1 is never lowered.
				if(page>1){
					page--;
				}
				ToastUtil.showToast(context,"没有更多的数据");
				break;
			case JSON_DATA_ERR://数据异常
				mDialog.dismiss();
				if(page>1){
					page--;
				}
				ToastUtil.showToast(context, "获取信息失败");	
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition accounts for the header row, so the position maps to the right bean.
		ExpertAnswerBean item=(ExpertAnswerBean) (parent.getItemAtPosition(position));
		SystemTool systemTool = new SystemTool();
		// The item is marked read under type "7" before its detail screen opens.
		systemTool.setReadedByType(userId, "7", item.getC_id());
		
		// The detail screen receives the item's title, body, id, anonymity flag, avatar and poster
		// id as extras.
		Intent intent=new Intent(context,MeSolveTalkDetailActivity.class);
		intent.putExtra("objectname", item.getTitle());
		intent.putExtra("objectbody", item.getContent());
		intent.putExtra("objectid", item.getC_id());
		intent.putExtra("isanonymous",item.getIsanonymous());
		intent.putExtra("avatar",item.getAvatar());
		intent.putExtra("postid",item.getPosterid());
		context.startActivity(intent);
		// The slide animation is applied to the transition that startActivity just began.
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
