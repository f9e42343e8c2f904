/*
 * Shows one police officer record: profile header, attached images, the avatars of users who liked
 * it, and a comment list below. onCreate starts three background requests (detail, likes,
 * comments), and each posts a message to its own Handler, which updates the views on the main
 * thread. The detail handler also dismisses the loading dialog and enables the like, reply and
 * complain buttons. Liking and replying run through MyThread and MyThreadReply. Their handlers
 * bump the shown counts and save them through SystemTool, and a successful reply also reloads the
 * comments. Each request signs its parameters with the MD5 of RequestJson.ApiKey followed by the
 * parameter values in the order they are sent.
 */
package com.mivatia.jljy.activity.service.police;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.ReplyAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.other.UserInfoDetailActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.custom.iosdialog.widget.AlertDialog;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.ReplyBean;
import com.mivatia.jljy.model.UpsBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.thread.MyThreadComplain;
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

/**
 * 好警详情界面
 */
public class ServiceGoodPoliceDetailsActivity extends Activity implements
		OnClickListener {
	/**
	 * Message codes shared by all handlers. SUCCESS means head.status was 0. FAILED is sent only
	 * by the like and reply threads, for a non-zero status. FAILED_NO_DATA covers a null response
	 * in the loaders, or any exception in the like and reply threads. JSON_DATA_ERR covers a
	 * non-zero status or an exception in the loaders.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	/**
	 * Written on the runnableComment thread, then read by handlerComment only after that thread
	 * sends SUCCESS.
	 */
	private List<ReplyBean> replyLst;
	private TextView tv_header;
	private TextView title;
	private TextView sub_title;
	private TextView content;
	private TextView button_like_nums;
	private TextView button_reply_nums;
	private TextView button_complain;
	private ImageView avatar;
	private Button nav_left;
	private ListView listView;
	private View topListView;
	private EditText et_sendmessage;
	private Button btn_send;
	private ImageView ivPopUp;
	private LinearLayout mGallery;

	private Context context;
	private ReplyAdapter adapter;
	/**
	 * "1" means the current user already liked this record; it is set from the detail response and
	 * after a successful like.
	 */
	private String is_like;

	private String objectid;
	private String userId;
	private UserBean userBean;
	/**
	 * Raw count strings from the detail response; Integer.parseInt turns them into numbers when
	 * they are incremented.
	 */
	private String like_numStr;
	private String reply_numStr;
	/**
	 * Stays empty until the detail response arrives, so tapping the avatar before then does
	 * nothing.
	 */
	private String police_userId;
	private int position;
	/**
	 * Both are assigned on background threads by runnableUps and runnableComment respectively.
	 */
	private JSONObject jsonObject;
	private JSONObject jsonReplyObject;
	private NoScrollGridView gridView;
	private NoScrollGridView gridView3;
	/**
	 * Holds only the most recently shown loading dialog; each new request replaces it, and the
	 * handlers dismiss whatever it holds at that moment.
	 */
	private Dialog mDialog = null;
	/**
	 * Starts empty and is replaced by the list parsed in runnableUps before handlerUps reads it.
	 */
	private List<UpsBean> upslst = new ArrayList<UpsBean>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_good_police_details);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		// Requires the extras "item" (attachment list), "objectid" and "userId"; a missing bundle
		// or a null "item" list throws before the view is set up.
		Bundle bundle = this.getIntent().getExtras();
		List<AttachBean> imageLst = bundle
				.getParcelableArrayList("item");
		objectid = (String) bundle.getString("objectid");
		userId = (String) bundle.getString("userId");
		userBean = SystemTool.getParam(context);
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("好警详情");
		listView = (ListView) findViewById(R.id.listView);
		topListView = getLayoutInflater().inflate(
				R.layout.service_good_police_details_top, null);
		topListView.setLayoutParams(new ListView.LayoutParams(
				ListView.LayoutParams.FILL_PARENT,
				ListView.LayoutParams.WRAP_CONTENT));
		// Added before setAdapter, which older ListView versions require. With false, the header
		// cannot be selected, and it scrolls along with the comments.
		listView.addHeaderView(topListView, null, false);

		gridView = (NoScrollGridView) findViewById(R.id.gridview); // 用于显示一个图片时
		gridView3 = (NoScrollGridView) findViewById(R.id.gridview3); // 用于显示多个图片时
		// Each URL is RequestJson.HOST plus the attachment's relative path, for example HOST +
		// "a/b.jpg". Its index matches imageLst, so a clicked grid position opens the same image
		// in the browser.
		final ArrayList<String> urls = new ArrayList<String>();
		for (AttachBean attachBean : imageLst) {
			urls.add(new StringBuilder(RequestJson.HOST).append(
					attachBean.getContent_url()).toString());
		}
		// Exactly one image uses gridView; an empty list or several images fall to gridView3.
		if (imageLst.size() == 1) { // 用于显示一个图片时
			gridView3.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new NoScrollGridAdapter(context, imageLst, 1));
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ImageTools.imageBrower(context, position, urls);
				}
			});
		} else {// 用于显示多个图片时
			gridView.setVisibility(View.GONE);
			gridView3.setVisibility(View.VISIBLE);
			gridView3.setAdapter(new NoScrollGridAdapter(context, imageLst, 1));
			gridView3.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ImageTools.imageBrower(context, position, urls);
				}
			});
		}
		avatar = (ImageView) findViewById(R.id.avatar);
		title = (TextView) findViewById(R.id.title);
		sub_title = (TextView) findViewById(R.id.sub_title);
		content = (TextView) findViewById(R.id.content);
		button_like_nums = (TextView) findViewById(R.id.button_like_nums);
		button_reply_nums = (TextView) findViewById(R.id.button_reply_nums);
		button_complain = (TextView) findViewById(R.id.button_complain);
		avatar.setOnClickListener(this);
		button_like_nums.setOnClickListener(this);
		button_reply_nums.setOnClickListener(this);
		button_complain.setOnClickListener(this);
		// Kept disabled until the detail handler has loaded is_like and the counts, so onClick
		// never reads a null is_like.
		button_like_nums.setClickable(false);
		button_reply_nums.setClickable(false);
		button_complain.setClickable(false);
		SystemTool systemTool = new SystemTool(context);
		// 保存警情为已读状态到缓存
		systemTool.setReadedByType(userId, "1", objectid);
		// The read markers are saved locally as soon as the page opens, whether or not the
		// requests below succeed.
		SystemTool.saveReadCount(context, "police_read", objectid, "1");
		systemTool.setReadCountToPolice(userId, objectid);
		// Only the detail handler dismisses this dialog; the likes and comments handlers leave it
		// alone.
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		// 触发载入顶部信息，赞信息和评论信息线程
		new Thread(runnable).start();
		// The three requests run at the same time, so their handlers may fire in any order.
		new Thread(runnableUps).start();
		new Thread(runnableComment).start();
		// These views are looked up after the threads start. That works because handler messages
		// are processed on the main thread only after onCreate returns.
		ivPopUp = (ImageView) findViewById(R.id.ivPopUp);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		mGallery = (LinearLayout) findViewById(R.id.id_gallery);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Back is handled here by finishing directly. Returning true marks the key event as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			this.finish();

			return true;

		} else {

			return super.onKeyDown(keyCode, event);

		}

	}

	protected void onDestroy() {
		// Dismissed before destruction so no dialog window is left attached to a finished
		// activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		// Removes this activity from the ExitApplication registry that onCreate added it to.
		ExitApplication.getInstance().finishActivity(ServiceGoodPoliceDetailsActivity.this);
	}

	public void showSendMsgView(ReplyBean replyBean, int curPostion) {
		et_sendmessage.setText("//@" + replyBean.getUsername() + ":"
				+ replyBean.getContent());
		position = curPostion;
		makeViewFocus(et_sendmessage);
	}

	/**
	 * Shows the count and saves it under "police_reply" for this objectid, the same key
	 * myReplyHandler writes.
	 */
	public void setReplyCount(int count) {
		button_reply_nums.setText("" + count);
		SystemTool.saveMsgCount(context, "police_reply", objectid, "" + count);
	}

	/**
	 * toggleSoftInput flips the keyboard's visibility, so calling this while the keyboard is open
	 * can hide it rather than show it.
	 */
	private void makeViewFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;
		case R.id.avatar:
			if (!TextUtils.isEmpty(police_userId)) {
				UserInfoDetailActivity.create(context, police_userId);
			}
			break;
		case R.id.button_like_nums:
			Log.i("info_d", this.objectid);
			// The like request is sent only if the user has not liked yet; is_like is non-null
			// here because the button becomes clickable only after the detail has loaded.
			if (this.is_like.equals("1")) {
				ToastUtil.showToast(context, "您已经赞过了");
			} else {
				mDialog = CusDialogFactory.showRequestDialog(this.context,
						getString(R.string.text_loading));
				new MyThread(this.userId, this.objectid, "1").start();
			}
			break;
		case R.id.button_reply_nums:
			makeViewFocus(et_sendmessage);
			break;
		// Sends whatever the field holds, including empty text or the quoted "//@" prefix from
		// showSendMsgView.
		case R.id.btn_send:
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			new MyThreadReply(this.userId, this.objectid, et_sendmessage
					.getText().toString()).start();
			break;
		case R.id.button_complain:
			// Asks for confirmation first; only the positive button starts the complaint thread,
			// which uses object type "5".
			new AlertDialog(context).builder().setCancelable(true)
					.setTitle("举报").setMsg("你确定要举报这条信息吗？")
					.setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					}).setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							new MyThreadComplain(userId, "5", objectid, context).start();
						}
					}).show();
			break;
		}
	}

	/**
	 * Handles the result of a like request from MyThread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the switch, whatever the result.
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context, (String) msg.obj);
				// Adds one to the loaded count, for example like_numStr "7" becomes "8", and saves
				// that value under "police_up".
				String ups = String.valueOf(Integer.parseInt(like_numStr) + 1);
				button_like_nums.setText(ups);
				is_like = "1";
				SystemTool.saveUpCount(context, "police_up",
						ServiceGoodPoliceDetailsActivity.this.objectid, ups);
				// The current user's avatar is appended to the end of the like gallery locally
				// instead of reloading the list from the server.
				View view = LayoutInflater.from(context).inflate(
						R.layout.horizontal_list_fav_item, mGallery, false);
				final ImageView img = (ImageView) view
						.findViewById(R.id.img_list_item);
				ImageTools.showAvatarImage(img, userBean.getAvatar());
				TextView text = (TextView) view
						.findViewById(R.id.text_list_item);
				text.setText("");
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						UserInfoDetailActivity.create(context,
								userBean.getUserid());
					}
				});
				mGallery.addView(view);
				break;
			case FAILED:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Handles the result of a reply request from MyThreadReply.
	 */
	private Handler myReplyHandler = new Handler() {
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context, (String) msg.obj);
				et_sendmessage.setText("");
				// reply_numStr is set only once the detail has loaded, so a reply sent before then
				// skips the count update.
				if (reply_numStr != null) {
					// The field is also updated so later replies keep counting up, for example
					// "3", then "4", then "5".
					String replys = reply_numStr = String.valueOf(Integer.parseInt(reply_numStr) + 1);
					button_reply_nums.setText(replys);
					SystemTool.saveMsgCount(context, "police_reply",
							ServiceGoodPoliceDetailsActivity.this.objectid, replys);
				}
				// 评论成功之后重新装载评论列表
				new Thread(runnableComment).start();
				break;
			case FAILED:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * 自定义线程类
	 *
	 */
	private class MyThread extends Thread {
		private String userId;
		private String objectid;
		private String objecttype;

		public MyThread(String userId, String objectid, String objecttype) {
			this.userId = userId;
			this.objectid = objectid;
			this.objecttype = objecttype;
		}

		/**
		 * The ApiKey is the MD5 of ApiKey + userId + objectid + objecttype, the same order as
		 * Param1 to Param3.
		 */
		public void run() {
			Message mess = myHandler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(new StringBuilder(
					String.valueOf(RequestJson.ApiKey)).append(userId)
					.append(objectid).append(objecttype).toString())
					.toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			params.put("Param3", objecttype);
			String method = "upnotice.json";
			try {
				String jsonStr = RequestJson.getJson(
						new StringBuilder(RequestJson.WEB_HOST)
								.append(method).toString(), params,
						RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head")
						.getInt("status");
				String Msg = jsonObject.getJSONObject("head")
						.getString("msg");
				// Status 0 counts as success. Either way, the server's head.msg is the text shown
				// in the toast.
				if (status == 0) {
					mess.what = SUCCESS;
					mess.obj = Msg;
				} else {
					mess.what = FAILED;
					mess.obj = Msg;
				}
			} catch (Exception e) {
				// This catches network and parse errors, including a null response, since
				// JSONObject cannot be built from null.
				mess.what = FAILED_NO_DATA;
				mess.obj = "服务端返回空值";
			} finally {
				// The message is sent in finally so the handler always runs and dismisses the
				// dialog.
				myHandler.sendMessage(mess);
			}
		}
	}

	/**
	 * 自定义线程类
	 */
	private class MyThreadReply extends Thread {
		private String userId;
		private String objectid;
		private String content;

		public MyThreadReply(String userId, String objectid, String content) {
			this.userId = userId;
			this.objectid = objectid;
			this.content = content;
		}

		/**
		 * Works like MyThread, but the reply text is both signed into the ApiKey and sent as
		 * Param3.
		 */
		public void run() {
			Message mess = myReplyHandler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(new StringBuilder(
					String.valueOf(RequestJson.ApiKey)).append(userId)
					.append(objectid).append(content).toString()).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			params.put("Param3", content);
			String method = "replypolice.json";
			try {
				String jsonStr = RequestJson.getJson(
						new StringBuilder(RequestJson.WEB_HOST)
								.append(method).toString(), params,
						RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head")
						.getInt("status");
				String Msg = jsonObject.getJSONObject("head")
						.getString("msg");
				if (status == 0) {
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
				// Always sent, so myReplyHandler dismisses the dialog whether the request
				// succeeded or failed.
				myReplyHandler.sendMessage(mess);
			}
		}
	}

	/**
	 * Fetches the detail record from RequestJson.WEB_HOST, signed over userId + objectid, and
	 * passes its "body" object to handler.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			Message msg = handler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(new StringBuilder(
					String.valueOf(RequestJson.ApiKey)).append(userId)
					.append(objectid).toString()).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			Log.i("params", params + "'");
			String method = "policemandetail.json";
			try {
				String jsonStr = RequestJson.getJson(
						new StringBuilder(RequestJson.WEB_HOST)
								.append(method).toString(), params,
						RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					JSONObject jsonObject = new JSONObject(jsonStr); // not the field, which runnableUps sets meanwhile
					Integer status = jsonObject.getJSONObject("head")
							.getInt("status");
					// A non-zero status is reported as JSON_DATA_ERR, not FAILED, so the handler
					// shows the generic failure toast.
					if (status == 0) {
						JSONObject jsonInfo = jsonObject
								.getJSONObject("body");
						msg.what = SUCCESS;
						msg.obj = jsonInfo;
					} else {
						msg.what = JSON_DATA_ERR;
					}
				} else {
					msg.what = FAILED_NO_DATA;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = JSON_DATA_ERR;
			} finally {
				// Always sent, which guarantees the loading dialog from onCreate is dismissed.
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Fills the header from the detail body and enables the action buttons.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				JSONObject jsonInfo = (JSONObject) msg.obj;
				// Any missing key throws and lands in the catch, which clears only the three text
				// fields. Values set before the failure stay in place, and the buttons stay
				// disabled if it fails before they are enabled.
				try {
					ImageTools.showAvatarImage(avatar,
							jsonInfo.getString("image_url"));
					police_userId = jsonInfo.getString("userid");
					title.setText(jsonInfo.getString("name"));
					sub_title.setText(jsonInfo.getString("position") + " "
							+ jsonInfo.getString("corp_name"));
					content.setText(jsonInfo.getString("desc"));
					is_like = jsonInfo.getString("is_like");
					like_numStr = jsonInfo.getString("like_num");
					reply_numStr = jsonInfo.getString("reply_num");
					button_like_nums.setText(like_numStr);
					button_reply_nums.setText(reply_numStr);
					button_like_nums.setClickable(true);
					button_reply_nums.setClickable(true);
					button_complain.setClickable(true);
				} catch (Exception e) {
					title.setText("");
					sub_title.setText("");
					content.setText("");
				}
				break;
			case FAILED:
			case FAILED_NO_DATA:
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

	/**
	 * Fetches the like list from RequestJson.WEB_HOST3, signed over objectid + "1" without the
	 * user id. It reports only through handlerUps and never touches the dialog.
	 */
	private Runnable runnableUps = new Runnable() {
		public void run() {
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(new StringBuilder(
					String.valueOf(RequestJson.ApiKey))
					.append(objectid).append("1").toString()).toLowerCase());
			params.put("Param1", objectid);
			params.put("Param2", "1");
			Log.i("params", params + "'");
			String method = "getUps.json";
			try {
				String jsonStr = RequestJson.getJson(
						new StringBuilder(RequestJson.WEB_HOST3)
								.append(method).toString(), params,
						RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head")
							.getInt("status");
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						// upslst is replaced before the message is sent, so the handler reads the
						// new list.
						upslst = wob.wrapUpsBean(jsonStr);
						handlerUps.sendEmptyMessage(SUCCESS);
					} else {
						handlerUps.sendEmptyMessage(JSON_DATA_ERR);
					}
				} else {
					handlerUps.sendEmptyMessage(FAILED_NO_DATA);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handlerUps.sendEmptyMessage(JSON_DATA_ERR);
			}
		}
	};

	/**
	 * Appends one avatar item per like to mGallery. Existing children are never removed, so every
	 * SUCCESS adds to what is already shown.
	 */
	private Handler handlerUps = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				for (int i = 0; i < upslst.size(); i++) {
					final UpsBean upsBean = upslst.get(i);
					View view = LayoutInflater.from(context).inflate(
							R.layout.horizontal_list_fav_item, mGallery, false);
					final ImageView img = (ImageView) view
							.findViewById(R.id.img_list_item);
					ImageTools.showAvatarImage(img, upsBean.getUseravatar());
					TextView text = (TextView) view
							.findViewById(R.id.text_list_item);
					text.setText("");
					// Each item captures its own UpsBean, so a tap opens that liker's profile.
					view.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							UserInfoDetailActivity.create(context,
									upsBean.getUserid());
						}
					});
					mGallery.addView(view);
				}
				break;
			case FAILED:
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
				ToastUtil.showToast(context, "获取赞信息失败");
				break;
			}
		}
	};
	/**
	 * Loads comments for object type "5" with this objectid, newest first (createDate, desc),
	 * signed over userId + "5" + objectid.
	 */
	private Runnable runnableComment = new Runnable() {
		public void run() {
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(new StringBuilder(
					String.valueOf(RequestJson.ApiKey)).append(userId)
					.append("5").append(objectid).toString()).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", "5");
			params.put("Param3", objectid);
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", params + "'");
			String method = "getComments.json";
			try {
				String jsonStr = RequestJson.getJson(
						new StringBuilder(RequestJson.WEB_HOST)
								.append(method).toString(), params,
						RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					// Also reached again after each successful reply, so the field is overwritten
					// each time the list reloads.
					jsonReplyObject = new JSONObject(jsonStr);
					Integer status = jsonReplyObject.getJSONObject(
							"head").getInt("status");
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						replyLst = wob.wrapReplyDetail(jsonStr);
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

	/**
	 * Builds a new ReplyAdapter on every load, which resets the list to the latest server data.
	 * The header view added in onCreate stays above it.
	 */
	private Handler handlerComment = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				adapter = new ReplyAdapter(context, "5", replyLst,
						objectid);
				listView.setAdapter(adapter);
				break;
			case FAILED:
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
				ToastUtil.showToast(context, "获取评论信息失败");
				break;
			}
		}
	};
}
