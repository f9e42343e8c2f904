/*
 * Builds a two-tab screen with a search box and a horizontal strip of categories, where each tab
 * hosts its own ExpertActivity launched with a "tab" extra of "tab0" or "tab1". A background
 * thread fetches the category list by POST, and handlerTopic then either binds it to the
 * horizontal list on the main thread or shows a failure toast. An editor action in the search box
 * and every tab switch both call reloadData, which hands the box's current text to the
 * ExpertActivity of the selected tab. Tapping a category opens ExpertByTypeActivity with the
 * keyword, category id and title. The header's right button is shown on the second tab and opens
 * the topic-writing screen.
 */
package com.mivatia.jljy.activity.service;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.service.expert.ExpertActivity;
import com.mivatia.jljy.activity.service.expert.ExpertByTypeActivity;
import com.mivatia.jljy.activity.service.expert.ServicePublishTalkWriteActivity;
import com.mivatia.jljy.activity.service.showhome.HorizontalListView;
import com.mivatia.jljy.activity.service.showhome.HorizontalListViewAdapter;
import com.mivatia.jljy.model.ShowHomeTypeBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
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
 * 民警之家
 */
public class ServiceExpertActivity extends TabActivity implements
		View.OnClickListener {
	/**
	 * Context used for resources, toasts and starting activities; it is chosen in onCreate between
	 * the parent activity and this one.
	 */
	private Context mContext;

	private LayoutInflater mInflater;
	private List<Intent> intent;
	private List<TabHost.TabSpec> mTabSpec;
	private TabHost mTabhost;
	private TabWidget mTabWidget;
	private List<LinearLayout> linearLayout;
	private List<TextView> mtext;
	private List<String> mTabSre;
	private String userId;
	private String userRole;
	/**
	 * Message codes that MyTopicThread posts to handlerTopic; the handler switches on them.
	 */
	private final static int SUCCESS = 1; // 成功
	private final static int FAILED = 2; // 失败
	/**
	 * Holds the category list; the background thread replaces it before posting SUCCESS, and the
	 * item-click listener reads it by the same position the adapter shows.
	 */
	private List<ShowHomeTypeBean> lst = new ArrayList<ShowHomeTypeBean>();
	private HorizontalListViewAdapter hListViewAdapter;
	private HorizontalListView hListView;
	private Button nav_left;
	private ImageButton nav_right;
	private TextView tv_header;
	private String keyword;//搜索关键字
	private EditText input_search;
	private Integer page;
	private Integer rows;
	private String type;//分类ID
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_expert);
		if ("3".equals(userId)) {
			mContext = getParent();
		} else {
			mContext = this;
		}
		mInflater = LayoutInflater.from(this);
		ExitApplication.getInstance().addActivity(this);
		// userId must be set here, before MyTopicThread starts, because the thread puts it into
		// both the hashed ApiKey and Param1.
		UserBean userBean = SystemTool.getParam(mContext);
		userId = userBean.getUserid();
		userRole = userBean.getUserrole();
		
		//导航栏
		nav_left = (Button)findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_header.setText("民警之家");
		
		nav_right = (ImageButton)findViewById(R.id.nav_right);
		nav_right.setOnClickListener(this);
		
		nav_left.setVisibility(View.VISIBLE);
		nav_right.setVisibility(View.GONE);
		
		mTabhost = (TabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

		mTabSpec = new ArrayList<TabHost.TabSpec>();
		linearLayout = new ArrayList<LinearLayout>();
		mtext = new ArrayList<TextView>();
		intent = new ArrayList<Intent>();
		mTabSre = new ArrayList<String>();
		// Both labels must be added before creatTab, which reads mTabSre at index 0 and 1 and
		// would throw with fewer entries.
		mTabSre.add(mContext.getResources().getString(R.string.hot_expert));
		mTabSre.add(mContext.getResources().getString(R.string.hot_talk));
		// The thread runs alongside tab setup and reports back only through handlerTopic, so the
		// horizontal list is touched only on the main thread.
		new MyTopicThread().start();
		creatTab();

		// The tab-change listener is attached after this call, so this initial selection does not
		// trigger reloadData.
		mTabhost.setCurrentTab(0); // 默认第一个为选中
		
		page=1;
		rows=28;
		type="";
		//关键字搜索
		input_search = (EditText)findViewById(R.id.input_search);
		keyword = input_search.getText().toString();
		//软键盘动作时刷新数据
		input_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				reloadData();
				// Returning false leaves the editor action unconsumed, so the keyboard's default
				// handling still runs after the reload.
				return false;
			}
		});
		//监听输入框，关键词被清空时更新专家列表的关键词
		input_search.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When the box becomes blank, the current ExpertActivity's next refresh searches
				// for nothing again.
				if(s.toString().trim().equals("")){//没有了搜索关键词
					//如果当前显示专家列表
					Activity currentActivity = getLocalActivityManager().getActivity(mTabhost.getCurrentTabTag());
					if (currentActivity != null && currentActivity instanceof ExpertActivity) {
						//设置搜索关键词
						((ExpertActivity)currentActivity).setKeyword("");
					}
				}
			}
		});
		
		
		//选项卡监听
		mTabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Log.v("---onTabChanged---", "onTabChanged "+tabId);
				// The tags compared here are the "tab" + i tags built in creatTab.
				if(tabId.equals("tab0")){
					nav_right.setVisibility(View.GONE);
				}
				if(tabId.equals("tab1")){
					nav_right.setVisibility(View.VISIBLE);
				}
				//刷新数据
				reloadData();
			}
		});
		
		mTabhost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("---onTabChanged---", "onTabChanged");
			}
		});
		
		hListView = (HorizontalListView)findViewById(R.id.horizon_listview);
		hListView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				hListViewAdapter.setSelectIndex(position); 
				hListViewAdapter.notifyDataSetChanged();
				
				// The position indexes lst, the same list the adapter was built from in
				// handlerTopic.
				ShowHomeTypeBean stb = lst.get(position);
				type = stb.getT_id();
				page=1;
				keyword = input_search.getText().toString();
				Intent it = new Intent(mContext,ExpertByTypeActivity.class);
				it.putExtra("keyword", keyword);
				it.putExtra("typeId", type);
				it.putExtra("title", stb.getTitle());
				mContext.startActivity(it);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
		
	}

	@Override
	protected void onStart() {
		Log.i("serviceExpert", "onStart()");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.i("serviceExpert", "onResume()");
		super.onResume();
	}

	// 创建标签
	public void creatTab() {
		// The bound of 2 matches the two labels in mTabSre; each pass builds one tag, indicator
		// view and ExpertActivity intent.
		for (int i = 0; i < 2; i++) {
			mTabSpec.add(mTabhost.newTabSpec("tab" + i));
			linearLayout.add((LinearLayout) mInflater.inflate(
					R.layout.tabwidget, null));
			mtext.add((TextView) linearLayout.get(i).findViewById(R.id.tab_name));
			mtext.get(i).setText(mTabSre.get(i));
			mTabSpec.get(i).setIndicator(linearLayout.get(i));
			intent.add(new Intent(mContext, ExpertActivity.class));
			Log.v("---whty---", mTabSpec.get(i).getTag());
			Bundle buddle = new Bundle();
			// The tag ("tab0" or "tab1") travels as the "tab" extra so each ExpertActivity
			// instance knows which tab it serves.
			buddle.putString("tab", mTabSpec.get(i).getTag());
			intent.get(i).putExtras(buddle);
			mTabSpec.get(i).setContent(intent.get(i));
			// Each tab's content runs under this TabActivity's local activity manager, which is
			// how reloadData later finds it by tag.
			mTabhost.addTab(mTabSpec.get(i));
		}
	}
	
	/**
	 * 刷新数据
	 */
	public void reloadData(){
		keyword = input_search.getText().toString();
		// The lookup returns null until that tab's activity exists, hence the null and type check
		// before calling loadData.
		Activity currentActivity = getLocalActivityManager().getActivity(mTabhost.getCurrentTabTag());
		Log.v("---reloadData---", currentActivity+" "+mTabhost.getCurrentTabTag());
		if (currentActivity != null && currentActivity instanceof ExpertActivity) {
			//重新获取数据
			((ExpertActivity)currentActivity).loadData(keyword);
		}
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_left:
				// The keyboard is hidden from this view before the screen closes.
				SystemTool.hideKeyboard(v);//隐藏键盘
				//关闭页面
				finish();
			break;
			case R.id.nav_right:
				//添加话题
				Intent x = new Intent(mContext,ServicePublishTalkWriteActivity.class);
				x.putExtra("flag", 0);//发布话题
				mContext.startActivity(x);
				overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:break;
		}
	}
	/*************************  获取话题字典数据 Start *************************/
		
	/**
	 * 获取知识话题分类字典集合
	 */
	private class MyTopicThread extends Thread {
		public void run() {
			String msg;
			MD5 md5 = new MD5();
			Integer status;
			Map<String, String> params = new HashMap<String, String>();
			// 设置参数
			params.put("ApiKey",
					md5.getMD5ofStr(RequestJson.ApiKey + userId).toLowerCase());//ApiKey+userid的md5校验值
			params.put("Param1", userId);//用户ID
			params.put("page", "1");//取第1页
			params.put("rows", "100");//取100条
			params.put("sort", "createDate");//排序方式
			params.put("order", "desc");//排序方式
			Log.i("params", "" + params);
			try {
				// 从服务器返回JSON对象，用POST方式提交参数
				msg = RequestJson.getJson(RequestJson.WEB_HOST3+ "zxzjht_type_list.json", params,RequestJson.HttpMethod.POST);
				if (msg != null) {
					msg = msg.trim();
					JSONObject jsonObject = new JSONObject(msg);
					JSONObject json_data = jsonObject.getJSONObject("head");
					status = json_data.getInt("status");
					if (status == 0) {// 0为成功
						WrapObjectBean wrapB = new WrapObjectBean();
						// The whole list is replaced, not edited in place, before SUCCESS is
						// posted for the handler to read.
						lst = wrapB.wrapDataShowHomeType(msg);
						handlerTopic.sendEmptyMessage(SUCCESS);
					} else {
						handlerTopic.sendEmptyMessage(FAILED);
					}
				} else {
					handlerTopic.sendEmptyMessage(FAILED);
				}
			} catch (Exception e) {
				handlerTopic.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		}
	}
	
	// 获取首页分类Handler
	private Handler handlerTopic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS: // 成功
				// A fresh adapter is built on each successful load, using the application context.
				hListViewAdapter = new HorizontalListViewAdapter(getApplicationContext(), lst);
				hListView.setAdapter(hListViewAdapter);
				break;
			case FAILED: // 失败
				ToastUtil.showToast(mContext, "获取信息失败");
				break;
			default:
				break;
			}
		}
	};
	/*************************  获取话题字典数据 End *************************/
}
