/*
 * Shows one expert's profile above one or two tabs, each an embedded
 * ServiceExpertDetailsSecondActivity for the same objectid. onCreate starts two background threads
 * at once. The first fetches the profile and posts it to handler, which fills the text fields,
 * stores expertId and closes the loading dialog. The second fetches the expert's talk list into
 * talkLst and signals handlerComment, which builds an adapter over it. Role "3" gets a single tab
 * and no publish button. Other roles get a second tab and a button that opens the publish screen
 * with expertId; a RESULT_OK return switches to the second tab. expertId and talkLst are shared
 * between the network threads, the handlers and the click code.
 */
package com.mivatia.jljy.activity.service.expert;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.service.expert.ExpertTalkAdapter;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.ExpertTalkBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.RequestJson.HttpMethod;
import com.mivatia.jljy.tools.SystemTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Suppresses the deprecation warnings from TabActivity and its local activity manager.
 */
@SuppressWarnings("deprecation")
public class ServiceExpertDetailsActivity extends TabActivity implements OnClickListener {

	private TabHost mTabhost;
	private TabWidget mTabWidget;
	private List<TabSpec> mTabSpec;
	private List<String> mTabSre;
	private List<Intent> intent;
	private LayoutInflater mInflater;
	private List<LinearLayout> linearLayout;
	private List<TextView> mtext;

	private UserBean userBean;
	private ExpertTalkAdapter adapter;
	private Context context;
	private Dialog mDialog = null;
	private Bundle bundle;
	private String objectid;
	/**
	 * Starts empty and is set from the profile response's "o_id"; if the publish button is pressed
	 * before that response arrives, the empty string is sent.
	 */
	private String expertId = "";
	/**
	 * Compared as the string "3" to pick the tab count, the second tab's label and the publish
	 * button's visibility.
	 */
	private String role;
	private String userId;
	private int position;

	/**
	 * Assigned on the profile thread; the handler receives only the "body" object through the
	 * message.
	 */
	private JSONObject jsonObject;
	private JSONObject jsonTalkObject;

	private Button nav_left;
	private Button button_expert;

	private TextView tv_header;
	private TextView name_text;
	private TextView spec_text;
	private TextView crop_text;
	private TextView expert_content;

	private ImageView header;
	private ImageView avatar;
	private View top_view;

	//列使用
	private List<ExpertTalkBean> talkLst;

	/**
	 * Message codes shared by both runnables and both handlers.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_expert_details);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		position = 0;

		// objectid identifies the expert; it is used by both requests and passed to every tab.
		bundle = getIntent().getExtras();
		objectid = bundle.getString("objectid");

		userBean = SystemTool.getParam(context);
		userId = userBean.getUserid();
		role = userBean.getUserrole();

		top_view = findViewById(R.id.top_view);

		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("专家详情");

		avatar = (ImageView) findViewById(R.id.avatar);
		header = (ImageView) findViewById(R.id.header);
		header.setVisibility(View.GONE);
		avatar.setVisibility(View.VISIBLE);
		
		name_text = (TextView) findViewById(R.id.name_text);
		crop_text = (TextView) findViewById(R.id.crop_text);
		spec_text = (TextView) findViewById(R.id.spec_text);
		expert_content = (TextView) findViewById(R.id.expert_content);
		button_expert = (Button) findViewById(R.id.button_expert);

		mInflater= LayoutInflater.from(this);
		mTabhost = (TabHost)findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget)findViewById(android.R.id.tabs);
		mTabSpec= new ArrayList<TabSpec>();
		linearLayout= new ArrayList<LinearLayout>();
		mtext= new ArrayList<TextView>();
		intent= new ArrayList<Intent>();

		mTabSre=new ArrayList<String>();
		mTabSre.add(context.getResources().getString(R.string.expert_talk));
		// For example, role "3" yields labels [expert_talk, my_solve] with the button hidden, and
		// creatTab then builds only the first tab.
		if("3".equals(role)){
			button_expert.setVisibility(View.GONE);
			mTabSre.add(context.getResources().getString(R.string.my_solve));
		}else{
			button_expert.setVisibility(View.VISIBLE);
			mTabSre.add(context.getResources().getString(R.string.my_talk));
		}
		button_expert.setOnClickListener(this);
		// Must follow the label setup, since creatTab reads labels by index.
		creatTab();

		mTabhost.setCurrentTab(0);

		// Installed after setCurrentTab(0), so the initial selection does not reload; later
		// switches call loadData on the newly shown tab.
		mTabhost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				reloadData();
			}
		});
		mTabhost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});

		// Dismissed by handler whichever way the profile request ends, or in onDestroy; the talk
		// request does not touch it.
		mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));

		// The two requests run concurrently and may finish in either order; each reports only to
		// its own handler.
		new Thread(runnable).start();
		new Thread(runnableComment).start();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and finishes the activity directly, without going through
		// the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed would leak its window, so it is
		// closed first.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}
	@Override                                                                                               
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode alone. Any RESULT_OK return selects tab index 1, and if that
		// tab was not already current the tab-change listener reloads it.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			bundle.getBoolean("flag");
			mTabhost.setCurrentTab(1);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Hiding uses GONE, so the profile block also gives up its layout space; showing restores it.
	 */
	public void hideTopView(){
		top_view.setVisibility(View.GONE);
	}
	public void showTopView(){
		top_view.setVisibility(View.VISIBLE);
	}
	public void creatTab(){
		// 1 tab for role "3", otherwise 2, which matches the number of labels built in onCreate.
		int count = 2;
		if("3".equals(role)){
			count = 1;
		}
		for (int i = 0; i <count; i++) {
			mTabSpec.add(mTabhost.newTabSpec("tab" + i));
			linearLayout.add((LinearLayout) mInflater.inflate(R.layout.tabwidget, null));
			mtext.add((TextView) linearLayout.get(i).findViewById(R.id.tab_name));
			mtext.get(i).setText(mTabSre.get(i));
			mTabSpec.get(i).setIndicator(linearLayout.get(i));
			// Every tab runs the same activity class and differs only in its "tab" tag.
			intent.add(new Intent(context,ServiceExpertDetailsSecondActivity.class));
			Log.v("---whty---", mTabSpec.get(i).getTag());
			Bundle buddle = new Bundle();
			buddle.putString("tab", mTabSpec.get(i).getTag());
			buddle.putString("objectid", objectid);
			intent.get(i).putExtras(buddle);
			mTabSpec.get(i).setContent(intent.get(i));
			mTabhost.addTab(mTabSpec.get(i));
		}
	}
	private void reloadData() {
		// The child is looked up by the current tab's tag; if it has not been created yet, nothing
		// loads. The reload always sends an empty keyword.
		Activity currentActivity = getLocalActivityManager().getActivity(mTabhost.getCurrentTabTag());
		Log.v("---reloadData---", currentActivity + " " + mTabhost.getCurrentTabTag());
		if(currentActivity != null && currentActivity instanceof ServiceExpertDetailsSecondActivity){
			((ServiceExpertDetailsSecondActivity)currentActivity).loadData("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;
		case R.id.button_expert:
			// Opens the publish screen with flag 1 and the stored expertId. It is started for a
			// result so that onActivityResult can switch to the second tab afterwards.
			Intent mIntent =new Intent(context,ServicePublishTalkWriteActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			mIntent.putExtra("flag", 1);
			mIntent.putExtra("expertId", expertId);
			startActivityForResult(mIntent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	/*
	 * 从服务器获取专家资料
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Obtaining the message from handler ties it to that handler, and the finally block
			// always sends it. Even an exception therefore reaches handleMessage and closes the
			// dialog.
			Message message = handler.obtainMessage();
			MD5 md5 =new MD5();
			Map<String ,String> params = new HashMap<String ,String>();
			// The key is the lowercase MD5 of RequestJson.ApiKey followed by userId and objectid,
			// the same two values sent as Param1 and Param2.
			params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey+userId+objectid).toLowerCase());
			params.put("Param1",userId);
			params.put("Param2",objectid);	
			Log.i("params", params+"'");
			try {
				String result = RequestJson.getJson(RequestJson.WEB_HOST3 + "zxzj_detail.json", params, HttpMethod.POST);
				if(result != null){
					result = result.trim();
					jsonObject = new JSONObject(result);
					// A head status of 0 counts as success, and only then is the "body" object
					// passed on. A missing head or status throws and is reported as JSON_DATA_ERR.
					Integer jsonStatus = jsonObject.getJSONObject("head").getInt("status");
					if (jsonStatus == 0) {
						JSONObject jsonInfo = jsonObject.getJSONObject("body");
						message.what = SUCCESS;
						message.obj = jsonInfo;
					} else {
						message.what = JSON_DATA_ERR;
					}
				}else{
					message.what = FAILED_NO_DATA;
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = JSON_DATA_ERR;
			}finally{
				handler.sendMessage(message);
			}
		}
	};
	/**
	 * Created during field initialisation on the activity's main thread, so it is bound to the
	 * main looper and can update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				JSONObject jsonInfo = (JSONObject)msg.obj;
				try {
					// optString returns an empty string for missing keys, so absent fields show
					// blank instead of throwing. o_id is kept for the publish button.
					expertId =jsonInfo.optString("o_id");
					ImageTools.showAvatarImage(avatar,jsonInfo.optString("avatar"));
					name_text.setText(jsonInfo.optString("name"));
					crop_text.setText(jsonInfo.optString("corp"));
					spec_text.setText(jsonInfo.optString("spec"));
					expert_content.setText(jsonInfo.optString("content"));
					// Lets long profile text scroll inside the TextView itself.
					expert_content.setMovementMethod(ScrollingMovementMethod.getInstance());
				} catch (Exception e) {
					name_text.setText("");
					crop_text.setText("");
					spec_text.setText("");
					expert_content.setText("");
				}
				break;
			case FAILED:
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
				// Every failure code closes the dialog and blanks the profile fields.
				mDialog.dismiss();
				name_text.setText("");
				crop_text.setText("");
				spec_text.setText("");
				expert_content.setText("");
				break;
			}
		}
	};

	/*
	 * 从服务器获取发表的资料
	 */
	private Runnable runnableComment = new Runnable() {
		@Override
		public void run() {
			MD5 md5 =new MD5();
			Map<String ,String> params = new HashMap<String ,String>();
			// Unlike the profile request, this key hashes only the shared key and objectid. Param2
			// is empty and results are requested newest first by createDate.
			params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey+objectid).toLowerCase());
			params.put("Param1",objectid);
			params.put("Param2","");
			params.put("sort","createDate");
			params.put("order","desc");
			Log.i("params", params+"'");
			try {
				String result = RequestJson.getJson(RequestJson.WEB_HOST3 + "myht_list.json", params, HttpMethod.POST);
				if(result != null){
					result = result.trim();
					jsonTalkObject = new JSONObject(result);
					Integer jsonStatus = jsonTalkObject.getJSONObject("head").getInt("status");
					if (jsonStatus == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						// talkLst is assigned before SUCCESS is sent, so the handler sees the new
						// list. On failure the list keeps its previous value.
						talkLst = wob.wrapDataExpertTalkBean(result);
						handlerComment.sendEmptyMessage(SUCCESS);
					} else {
						handlerComment.sendEmptyMessage(JSON_DATA_ERR);
					}
				}else{
					handlerComment.sendEmptyMessage(FAILED_NO_DATA);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handlerComment.sendEmptyMessage(JSON_DATA_ERR);
			}
		}
	};
	private Handler handlerComment = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only SUCCESS is handled; failure codes from the talk request are ignored.
			switch (msg.what) {
			case SUCCESS://专家讨论
				// Builds the talk adapter over the fetched list, passing this activity and the tag
				// "tab2".
				adapter = new ExpertTalkAdapter(context, ServiceExpertDetailsActivity.this,talkLst,"tab2");
				break;
			}
		}
	};
}
