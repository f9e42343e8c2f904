/*
 * Shows one suggestion post with its attached images and its reply list, and lets the user like
 * the post and send replies. onCreate starts two background loads, one for the post details and
 * one for the comments. Each load parses JSON on its worker thread and posts a Message to a
 * Handler that updates the views on the main thread. Liking and replying run on their own Thread
 * subclasses, whose results go to myHandler and myReplyHandler; a successful reply starts the
 * comment load again. Fields such as like_numStr, reply_numStr, bean and replyLst are written by
 * the loaders and read by the handlers.
 */
package com.mivatia.jljy.activity.me.remark;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.ReplyAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.MeSuggestionBean;
import com.mivatia.jljy.model.ReplyBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.tools.CusDialogFactory;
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

public class MeSuggestionDetailsActivity extends Activity implements View.OnClickListener {

	private Context context;
	private Bundle bundle;
	private ListView listView;
	private Button nav_left;
	private TextView tv_header;
	private View topListView;
	private ImageView avatar;
	private TextView title;
	private TextView sub_title;
	private TextView content;
	private TextView button_like_nums;
	private TextView button_reply_nums;

	/*单张图片*/
	private NoScrollGridView gridView;
	/*静态九宫格*/
	private NoScrollGridView gridView3;
	private ImageView ivPopUp;
	private Button btn_send;
	private EditText et_sendmessage;


	/*userId*/
	private String userId ;
	/*objectid*/
	private String objectid;
	/*标题*/
	private String titleStr;
	/*发帖人*/
	private String posterStr;
	/*回复数显示文字*/
	private String view_numStr;
	/*点赞数*/
	private String like_numStr;
	/*回复数*/
	private String reply_numStr;
	/*帖子内容*/
	private String contentStr;
	/**
	 * Set on the detail worker thread just before it posts SUCCESS; the detail handler reads its
	 * attachment list from here.
	 */
	private MeSuggestionBean bean;

	private ReplyAdapter adapter;
	/**
	 * Replaced on each comment load; the comment handler treats null as zero replies.
	 */
	private List<ReplyBean> replyLst;

	private JSONObject jsonObject;
	private JSONObject jsonReplyObject;

	/**
	 * Index passed to listView.setSelection after each comment reload; it starts at 0 and
	 * showSendMsgView sets it so the list returns to the reply being answered.
	 */
	private int position;
	/**
	 * Becomes "1" only after a successful like in this screen; it starts null, so the first tap
	 * always sends a request.
	 */
	private String is_like;

	/**
	 * Result codes shared by every worker and handler here; each worker puts one in Message.what.
	 */
	private static final int SUCCESS = 1; // 成功

	private static final int FAILED = 2; // 失败

	private static final int FAILED_NO_DATA = 3; // 没有数据

	private static final int JSON_DATA_ERR = 4; // JSON数据解析失败

	/**
	 * One dialog reference for all requests: onClick replaces it on like and send, and the detail,
	 * like and reply handlers dismiss whichever dialog is current.
	 */
	private Dialog mDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_suggestion_details);
		context = this;
		ExitApplication.getInstance().addActivity(this);

		position=0;

		bundle = this.getIntent().getExtras();
		// Every request, signature and stored count below is keyed by this id.
		objectid = bundle.getString("objectid");

		userId = SystemTool.getParam(context).getUserid();

		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("详情");

		/*设置留言列表*/
		listView = (ListView) findViewById(R.id.listView);
		topListView = (View) getLayoutInflater().inflate(R.layout.me_suggestion_details_top, null);
		topListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// Added as a non-selectable header so the post scrolls together with the replies.
		listView.addHeaderView(topListView, null, false);


		gridView = (NoScrollGridView) findViewById(R.id.gridview);
		gridView3 = (NoScrollGridView) findViewById(R.id.gridview3);

		avatar = (ImageView) findViewById(R.id.avatar);
		title = (TextView) findViewById(R.id.title);
		sub_title = (TextView) findViewById(R.id.sub_title);
		content = (TextView) findViewById(R.id.content);
		button_like_nums =(TextView) findViewById(R.id.button_like_nums);
		button_reply_nums =(TextView) findViewById(R.id.button_reply_nums);
		button_like_nums.setOnClickListener(this);
		button_reply_nums.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so disabling has to come after it; the detail
		// handler enables both buttons once the counts are loaded.
		button_like_nums.setClickable(false);
		button_reply_nums.setClickable(false);


		ivPopUp = (ImageView) findViewById(R.id.ivPopUp);

		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);

		// The detail handler dismisses this dialog in every outcome; the comment load never
		// touches it.
		mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));

		// The two loads run in parallel and may finish in either order, each through its own
		// handler.
		new Thread(runnable).start();
		new Thread(runnableComment).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the screen directly and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here stops the dialog from outliving the window while a request is still
		// pending.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		// Pairs with addActivity in onCreate.
		ExitApplication.getInstance().finishActivity(this);

	}


	public void showSendMsgView(ReplyBean replyBean,int curPostion) {
		et_sendmessage.setText("//@"+replyBean.getUsername()+":"+replyBean.getContent());

		this.position=curPostion;

		makeViewFocus(et_sendmessage);
	}



	/**
	 * Shows the count and stores it under "remark_reply" for this objectid, the same key that
	 * myReplyHandler writes.
	 */
	public void setReplyCount(int count){
		button_reply_nums.setText(count+"");
		SystemTool.saveMsgCount(context, "remark_reply", objectid, count+"");
	}
	// Handler
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
				case SUCCESS: // 成功
					ToastUtil.showToast(context, (String) msg.obj);
					// Counts up from the value loaded with the detail, e.g. "12" shows "13".
					// like_numStr itself is not updated; is_like then blocks a second like.
					int nums=Integer.parseInt(like_numStr)+1;
					String up_count=nums+"";
					button_like_nums.setText(up_count);
					is_like="1";
					// Stores the new like count under "remark_up" for this objectid.
					SystemTool.saveUpCount(context, "remark_up", objectid, up_count);

					break;

				// Both failure codes toast the server's msg or the fixed text set by MyThread.
				case FAILED_NO_DATA: // 没有返回数据
				case FAILED: // 失败
					ToastUtil.showToast(context, (String) msg.obj);

					break;
			}

		};
	};
	// Handler
	private Handler myReplyHandler = new Handler() {
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
				case SUCCESS: // 成功
					ToastUtil.showToast(context, (String) msg.obj);
					et_sendmessage.setText("");
					// The count goes on from reply_numStr, e.g. "4" becomes "5". The comment reload
					// started below then overwrites the shown one with the list size.
					if (reply_numStr != null) {
						String replys=reply_numStr=(Integer.parseInt(reply_numStr)+1)+"";
						button_reply_nums.setText(replys);

						SystemTool.saveMsgCount(context, "remark_reply", objectid, replys);
					}
					new Thread(runnableComment).start();


					break;

				case FAILED_NO_DATA: // 没有返回数据
				case FAILED: // 失败
					ToastUtil.showToast(context, (String) msg.obj);

					break;
			}

		};
	};

	private Runnable runnable = new Runnable() {
		public void run() {
			// Obtained before the request so that the finally block can always send it, and the
			// dialog is dismissed in every outcome.
			Message message = handler.obtainMessage();


			MD5 md5 = new MD5();


			/*ApiKey + userId + objectid 的 MD5 作为校验*/
			Map<String, String> params = new HashMap<String, String>();
			// The signature is the lowercased MD5 of the API key followed by the same userId and
			// objectid that are sent as Param1 and Param2.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+ userId + objectid).toLowerCase());
			params.put("Param1", userId );
			params.put("Param2", objectid);
			Log.i("params", params + "'");

			try {
				String jsonStr = RequestJson.getJson((RequestJson.WEB_HOST2 + "yjjy_detail.json"), params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();


					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");

					if (status == 0) {// 获得数据
						WrapObjectBean wob = new WrapObjectBean();
						// The parsed bean is kept in a field while the raw body object travels in
						// the message; the handler uses both.
						bean =wob.wrapDataMeSuggestionDetail(jsonStr);

						JSONObject jsonInfo = jsonObject.getJSONObject("body");
						message.what = SUCCESS;
						message.obj = jsonInfo;
					} else {
						// A non-zero status is reported the same way as a parse failure.
						message.what = JSON_DATA_ERR;
					}
				} else {
					message.what = FAILED_NO_DATA;
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = JSON_DATA_ERR;
			} finally {
				handler.sendMessage(message);
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS:

					mDialog.dismiss();
					// getString throws on any missing key, so one absent field sends the whole
					// update to the catch below. The catch blanks the texts, and the buttons stay
					// disabled if the throw comes before they are enabled.
					JSONObject jsonInfo = (JSONObject) msg.obj;
					try {
						/*标题*/

						titleStr = jsonInfo.getString("title");
						/*发帖人*/
						posterStr = "提问人："+jsonInfo.getString("poster_role");
						/*回复数显示文字*/
						view_numStr = " 回复："+jsonInfo.getString("reply_num");
						contentStr =jsonInfo.getString("content");
						// The raw numbers are kept here because the reply and like handlers count
						// up from them.
						reply_numStr =jsonInfo.getString("reply_num");
						like_numStr =jsonInfo.getString("like_num");
						ImageTools.showAvatarImage(avatar, jsonInfo.getString("avatar"));
						
						title.setText(titleStr);
						sub_title.setText(posterStr+view_numStr);
						content.setText(contentStr);
						button_like_nums.setText(like_numStr);
						button_reply_nums.setText(reply_numStr);
						// Enabled only now, so the like handler always has like_numStr to parse.
						button_like_nums.setClickable(true);
						button_reply_nums.setClickable(true);


						/*取出图片*/
						List<AttachBean> imageLst =bean.getAttach_list();

						final ArrayList<String> urls = new ArrayList<String>();
						for(AttachBean attachBean: imageLst){
							// Each attachment path gets the host prefix, and urls keeps the order
							// of imageLst, so a tapped grid index opens the matching image.
							urls.add(RequestJson.HOST + attachBean.getContent_url());

						}
						
						/*显示图片*/
						if(imageLst.size()==1){
							gridView3.setVisibility(View.GONE);
							gridView.setVisibility(View.VISIBLE);
							gridView.setAdapter(new NoScrollGridAdapter(context, imageLst, 1));

							gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view,
														int position, long id) {
									ImageTools.imageBrower(context, position, urls);
								}
							});
						}else{
							gridView.setVisibility(View.GONE);
							gridView3.setVisibility(View.VISIBLE);
							gridView3.setAdapter(new NoScrollGridAdapter(context, imageLst, 1));

							gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view,
														int position, long id) {
									ImageTools.imageBrower(context, position, urls);
								}
							});
						}
					}catch (Exception e) {
						title.setText("");
						sub_title.setText("");
						content.setText("");
						e.printStackTrace();
					}
					break;
				case FAILED_NO_DATA:
				case FAILED:
				case JSON_DATA_ERR:
					mDialog.dismiss();
					ToastUtil.showToast(context, "获取信息失败");

					title.setText("");
					sub_title.setText("");
					content.setText("");
					break;
			}
		}
	};

	private Runnable runnableComment = new Runnable() {

		public void run() {

			MD5 md5 = new MD5();

			// The stored user id is read again on every load.
			userId = SystemTool.getParam(context).getUserid();
			/*ApiKey + userId + objectid 的 MD5 作为校验*/
			Map<String, String> params = new HashMap<String, String>();
			// Same signature scheme as the detail request; sort and order are not part of the
			// hash.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			// Newest replies come first.
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", params + "'");

			try {

				String jsonStr = RequestJson.getJson((RequestJson.WEB_HOST2 + "getYjjyComments.json"), params, RequestJson.HttpMethod.POST);

				if (jsonStr != null) {
					jsonStr = jsonStr.trim();

					jsonReplyObject = new JSONObject(jsonStr);
					Integer status = jsonReplyObject.getJSONObject("head").getInt("status");


					if (status == 0) {// 获得数据
						WrapObjectBean wob  = new WrapObjectBean();
						replyLst = wob.wrapReplyDetail(jsonStr);

						// This path never dismisses the loading dialog; failures only show a
						// toast.
						handlerComment.sendEmptyMessage(SUCCESS);
					} else {
						handlerComment.sendEmptyMessage(JSON_DATA_ERR);
					}
				} else {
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
			switch (msg.what) {
				case SUCCESS:
					// A fresh adapter is built on every reload, including the one after each
					// successful reply.
					adapter = new ReplyAdapter(context, "6", replyLst,objectid);
					listView.setAdapter(adapter);
					listView.setSelection(position);
					// The count shown is the length of the loaded list and replaces the server's
					// reply_num; whichever of the detail and comment handlers runs last decides
					// the number.
					button_reply_nums.setText(replyLst != null ? replyLst.size() + "" : "0");
					break;
				case FAILED_NO_DATA:
				case FAILED:
					ToastUtil.showToast(context, "获取评论信息失败");

					break;
				case JSON_DATA_ERR:
					ToastUtil.showToast(context,"获取评论信息失败");

					break;
			}
		}
	};

	// 按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.button_like_nums:

				if("1".equals(is_like)){
					ToastUtil.showToast(context, "您已经赞过了");

				}else{
					mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
					// "5" is sent as objecttype and is also hashed into the signature.
					new MyThread(userId, objectid,"5").start();

				}
				break;
			case R.id.button_reply_nums:
				makeViewFocus(et_sendmessage);

				break;
			case R.id.btn_send:
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				// The text is read at tap time and handed to the thread; the field is cleared only
				// after the server reports success.
				new MyThreadReply(userId, objectid, et_sendmessage.getText().toString()).start();

				break;
			case R.id.nav_left:
				// Hides the keyboard before finishing.
				SystemTool.hideKeyboard(v);
				finish();
				break;
		}

	}

	private class MyThread extends Thread {

		/**
		 * These shadow the activity fields and hold the values captured at tap time.
		 */
		private String userId;
		private String objectid;
		private String objecttype; //objecttype id

		public MyThread(String userId, String objectid, String objecttype) {
			this.userId = userId;
			this.objectid = objectid;
			this.objecttype = objecttype;

		}

		@Override
		public void run() {
			// The message comes from handler's pool, but sendMessage on myHandler retargets it, so
			// myHandler processes the like result.
			Message mess = handler.obtainMessage();
			MD5 md5 = new MD5();
			/*ApiKey + userId + objectid + objecttype 的 MD5 作为校验*/
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid + objecttype).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			params.put("Param3", objecttype);

			String method = "upnotice.json";
			try {
				String jsonStr = RequestJson.getJson((RequestJson.WEB_HOST2 + method), params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				// A null or unparsable response throws here and ends in the catch as
				// FAILED_NO_DATA with fixed text.
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt("status");
				// The head's msg becomes the toast text for both success and failure.
				String Msg = jsonObject.getJSONObject("head").getString("msg");


				if (status == 0) {// 成功
					mess.what = SUCCESS;
					mess.obj = Msg;
				} else {
					mess.what = FAILED;
					mess.obj = Msg;
				}
			} catch (Exception e) {
				mess.what = FAILED_NO_DATA;
				mess.obj = "服务端返回空值";
			} finally {

				myHandler.sendMessage(mess);
			}
		}
	}

	private class MyThreadReply extends Thread {

		private String userId;
		private String objectid;
		private String content; 

		public MyThreadReply(String userId, String objectid, String content) {
			this.userId = userId;
			this.objectid = objectid;
			this.content = content;

		}

		@Override
		public void run() {
			Message mess = myReplyHandler.obtainMessage();
			MD5 md5 = new MD5();
			/*ApiKey + userId + objectid + content 的 MD5 作为校验*/
			Map<String, String> params = new HashMap<String, String>();
			// The reply text is part of the hash, so the signature changes with the content.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid + content).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			params.put("Param3", content);

			String method = "replyyjjy.json";
			try {
				String jsonStr = RequestJson.getJson((RequestJson.WEB_HOST2 + method), params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt("status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");

				if (status == 0) {// 成功
					mess.what = SUCCESS;
					mess.obj = Msg;
				} else {
					mess.what = FAILED;
					mess.obj = Msg;
				}
			} catch (Exception e) {
				mess.what = FAILED_NO_DATA;
				mess.obj = "服务端返回空值";
			} finally {

				// Always sent, so myReplyHandler dismisses the dialog in every outcome.
				myReplyHandler.sendMessage(mess);
			}
		}
	}

	// 输入框获取焦点
	private void makeViewFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles the soft keyboard: it opens the keyboard when hidden, and closes it if it
		// is already open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
