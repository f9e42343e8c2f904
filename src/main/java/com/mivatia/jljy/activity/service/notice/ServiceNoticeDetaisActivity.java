/*
 * Shows one notice's detail screen. On creation it records the notice as read, then starts three
 * background threads that fetch the notice body, the users who liked it and its comments; each
 * posts a `what` code to its own Handler, which updates the views on the main thread. The like,
 * reply and report buttons stay unclickable until the detail handler has stored the parsed
 * NoticeBean in `bean`, because their click paths read `bean` and the like count. Liking and
 * replying run on further threads, and a successful reply refetches the comment list. Draft
 * notices hide the like, reply and input bar and offer an edit button instead.
 */
package com.mivatia.jljy.activity.service.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.ReplyAdapter;
import com.mivatia.jljy.activity.face.FaceRelativeLayout;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.other.UserInfoDetailActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.activity.video.WebViewVideoActivity;
import com.mivatia.jljy.custom.iosdialog.widget.AlertDialog;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.NoticeBean;
import com.mivatia.jljy.model.ReplyBean;
import com.mivatia.jljy.model.UpsBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.thread.MyThreadComplain;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.RequestJson.HttpMethod;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;
import com.mivatia.jljy.tools.asyn.ImageDownLoader;
import com.mivatia.jljy.tools.asyn.ImageDownLoader.onImageLoaderListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * "通知通告"的详细信息界面
 */
public class ServiceNoticeDetaisActivity extends Activity implements
		OnClickListener {
	/**
	 * Message `what` codes shared by every worker thread and handler here. The like and reply
	 * threads only send 1 to 3, while the three fetch runnables send 1, 3 or 4.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;
	/**
	 * Loading dialog, reassigned each time a request starts. The handlers dismiss whichever dialog
	 * is current, and onDestroy dismisses it too.
	 */
	private Dialog mDialog = null;
	/**
	 * Replaced wholesale by runnableComment on its worker thread, then read by handlerComment on
	 * the main thread to build the adapter.
	 */
	private List<ReplyBean> lst = new ArrayList<ReplyBean>();
	private List<UpsBean> upslst = new ArrayList<UpsBean>();

	private Button nav_left;
	private TextView tv_right, tv_header;
	private View service_notice_send_first_view, service_notice_send_second_view, receive_view, notice_time_view, notice_attach_view;
	private View video_view_layput;
	private NoScrollGridView gridView, gridView3;// 显示缩略图
	private ImageButton videoPlayBtn;
	private ImageView videoImage, service_notice_attach, ivPopUp;
	private TextView service_notice_hide, service_notice_show,
			service_notice_title, service_notice_desc,
			service_notice_send_first_person, service_notice_send_second_person,
			service_notice_receive_person, service_notice_time,
			service_notice_attach_text, button_like_nums, button_reply_nums,
			button_complain;
	private View rl_bottom;
	private Button btn_send;
	private ListView listView;
	private EditText et_sendmessage;
	private View topListView;
	private String objectid;
	private String videoUrl;
	private LinearLayout mGallery;
	private ReplyAdapter adapter;
	private UserBean userBean;
	private NoticeBean bean;
	/**
	 * Row to scroll to after the comment list is rebuilt. It starts at 0 and is set by
	 * showSendMsgView, so after a reply the list returns to the comment being answered.
	 */
	private int position;
	private Context context;
	private String userId;
	private String type;
	/**
	 * Written by all three fetch runnables as they parse. Each handler reads only its own result
	 * field, not this one.
	 */
	private JSONObject jsonObject;
	/**
	 * Both counts are null until the detail handler copies them from bean. The like handler parses
	 * like_numStr without a null check; that works only because the like button is unclickable
	 * before then.
	 */
	private String like_numStr;
	private String reply_numStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_notice_details);
		context = ServiceNoticeDetaisActivity.this;
		ExitApplication.getInstance().addActivity(this);
		// Extras must carry "objectid"; "type" may be absent, and only the value "draft" changes
		// the screen.
		Bundle bundle = getIntent().getExtras();
		objectid = bundle.getString("objectid");
		type = bundle.getString("type");
		userBean = SystemTool.getParam(context);
		userId = userBean.getUserid();

		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("通知通告详情");
		tv_right = (TextView) findViewById(R.id.tv_right);
		if ("draft".equals(type)) {// 若是草稿箱列表，则进行编辑，否则不显示编辑按钮
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("编辑");
		} else {
			tv_right.setVisibility(View.GONE);
		}
		tv_right.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		topListView = getLayoutInflater().inflate(
				R.layout.service_notice_details_top, null);
		topListView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// The notice body is a non-selectable header of the comment ListView, so the body and the
		// comments scroll together as one list.
		listView.addHeaderView(topListView, null, false);

		video_view_layput = findViewById(R.id.video_view_layput);
		// The video block starts hidden; the detail handler shows it only when the notice has a
		// video url.
		video_view_layput.setVisibility(View.GONE);
		videoImage = (ImageView) findViewById(R.id.video_image);
		videoPlayBtn = (ImageButton) findViewById(R.id.video_play_btn);
		gridView = (NoScrollGridView) findViewById(R.id.gridview);
		gridView3 = (NoScrollGridView) findViewById(R.id.gridview3);
		service_notice_show = (TextView) findViewById(R.id.service_notice_show);
		service_notice_hide = (TextView) findViewById(R.id.service_notice_hide);
		service_notice_title = (TextView) findViewById(R.id.service_notice_title);
		service_notice_desc = (TextView) findViewById(R.id.service_notice_desc);
		service_notice_send_first_person = (TextView) findViewById(R.id.service_notice_send_first_person);
		service_notice_send_second_person = (TextView) findViewById(R.id.service_notice_send_second_person);
		service_notice_receive_person = (TextView) findViewById(R.id.service_notice_receive_person);
		service_notice_time = (TextView) findViewById(R.id.service_notice_time);
		service_notice_attach_text = (TextView) findViewById(R.id.service_notice_attach_text);
		service_notice_attach = (ImageView) findViewById(R.id.service_notice_attach);
		
		service_notice_send_first_view = findViewById(R.id.service_notice_send_first_view);
		service_notice_send_second_view = findViewById(R.id.service_notice_send_second_view);
		receive_view = findViewById(R.id.receive_view);
		notice_time_view = findViewById(R.id.notice_time_view);
		notice_attach_view = findViewById(R.id.notice_attach_view);
		
		service_notice_show.setOnClickListener(this);
		service_notice_hide.setOnClickListener(this);
		button_like_nums = (TextView) findViewById(R.id.button_like_nums);
		button_reply_nums = (TextView) findViewById(R.id.button_reply_nums);
		button_complain = (TextView) findViewById(R.id.button_complain);
		button_like_nums.setOnClickListener(this);
		button_reply_nums.setOnClickListener(this);
		button_complain.setOnClickListener(this);
		// These stay disabled until the detail request succeeds. onClick dereferences `bean` for
		// likes, and the like handler parses like_numStr, so an early tap would hit null.
		button_like_nums.setClickable(false);
		button_reply_nums.setClickable(false);
		button_complain.setClickable(false);
		mGallery = (LinearLayout) findViewById(R.id.id_gallery);
		ivPopUp = (ImageView) findViewById(R.id.ivPopUp);
		rl_bottom = findViewById(R.id.rl_bottom);
		// The explicit null check is redundant beside equals, but harmless. Drafts cannot be liked
		// or commented on, so the counts and the input bar are hidden.
		if (type != null && "draft".equals(type)) {
			button_like_nums.setVisibility(View.GONE);
			button_reply_nums.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
		}

		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);
		
		SystemTool systemTool = new SystemTool(context);
		// 设置已读消息类型：0表示通知通告
		systemTool.setReadedByType(userId, "0", objectid);
		// 保存阅读数
		SystemTool.saveReadCount(context, "notice_read", objectid, "1");
		// Reports the view to the view_notice.json service on the WEB_HOST3 host, while the local
		// read count is saved just above under "notice_read".
		systemTool.setReadCount(userBean.getUserid(), objectid,
				RequestJson.WEB_HOST3 + "view_notice.json");
		
		// One dialog covers all three fetches, but only the detail handler dismisses it. The likes
		// and comments results can arrive before or after the detail, in any order.
		mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
		new Thread(runnable).start();
		new Thread(runnableUps).start();
		new Thread(runnableComment).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * When back is pressed and FaceRelativeLayout's hideFaceView() returns true, the activity
	 * finishes and the key is consumed. Any other case, including back when it returns false, goes
	 * to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		if (keyCode == KeyEvent.KEYCODE_BACK && ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceView()) {
			res = true;
			finish();
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the loading dialog from outliving the activity
		// window if a request is still running.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	// 展示发送信息的界面
	public void showSendMsgView(ReplyBean replyBean, int curPostion) {
		// Pre-fills the input with a quote of the comment being answered, in the form
		// //@name:content, so the reply text carries its context.
		et_sendmessage.setText("//@" + replyBean.getUsername() + ":" + replyBean.getContent());

		position = curPostion;

		makeViewFocus(et_sendmessage);
	}

	/**
	 * Shows the given count and stores it locally under the "notice_reply" key for this notice,
	 * the same key the reply handler writes.
	 */
	public void setReplyCount(int count) {
		button_reply_nums.setText("" + count);
		SystemTool.saveMsgCount(context, "notice_reply", objectid, "" + count);
	}

	// 使EditText获得焦点并弹出软键盘
	private void makeViewFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
		// open may close it rather than keep it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		Log.i("ServiceNoticeDetaisActivity", v.getId()+"");
		switch (v.getId()) {
		case R.id.button_like_nums:// 点赞
			// is_like "1" means the current user already liked this notice. The like handler sets
			// it to "1" after a success, so a second tap only shows a toast.
			if (bean.getIs_like().equals("1")) {// 已点赞
				ToastUtil.showToast(context, "您已经赞过了");
			} else {// 未点赞
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				MyThread myThread = new MyThread(userId, objectid, "0");
				myThread.start();
			}
			break;
		case R.id.button_reply_nums:// 评论
			makeViewFocus(et_sendmessage);
			break;
		case R.id.btn_send:// 发送评论
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			// The text is sent as typed, including an empty string. The input is cleared only when
			// the server reports success.
			MyThreadReply myThread = new MyThreadReply(userId, objectid, et_sendmessage.getText().toString());
			myThread.start();
			break;
		case R.id.button_complain:// 举报
			new AlertDialog(context).builder().setCancelable(true).setTitle("举报")
					.setMsg("你确定要举报这条信息吗？")
					.setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					}).setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Objecttype "0" marks the report as being about a notice, the same
							// code used for likes, comments and read state.
							new MyThreadComplain(userId, "0", objectid, context).start();
						}
					}).show();
			break;
		case R.id.service_notice_show:// 详情展开
			// Expanded mode hides the short sender line and shows the full sender, receiver, time
			// and attachment rows; the hide case below reverses exactly these five views.
			service_notice_send_first_view.setVisibility(View.GONE);
			service_notice_send_second_view.setVisibility(View.VISIBLE);
			receive_view.setVisibility(View.VISIBLE);
			notice_time_view.setVisibility(View.VISIBLE);
			notice_attach_view.setVisibility(View.VISIBLE);
			break;
		case R.id.service_notice_hide:// 隐藏详情
			service_notice_send_first_view.setVisibility(View.VISIBLE);
			service_notice_send_second_view.setVisibility(View.GONE);
			receive_view.setVisibility(View.GONE);
			notice_time_view.setVisibility(View.GONE);
			notice_attach_view.setVisibility(View.GONE);
			break;
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;
		case R.id.tv_right:// 编辑
			// The edit button is visible for drafts before the detail arrives; without a loaded
			// bean there are no fields to pass, so the tap is ignored.
			if (bean == null) {
				break;
			}
			// The edit screen gets the draft's id, title, content, receivers and type.
			Intent intent = new Intent(context, ServiceNoticeWriteActivity.class);
			intent.putExtra("objectid", objectid);
			intent.putExtra("title", bean.getTitle());
			intent.putExtra("content", bean.getContent());
			intent.putExtra("receiverid", bean.getReceiverid());
			intent.putExtra("receiver", bean.getReceiver());
			intent.putExtra("type", type);
			context.startActivity(intent);
			// 动画效果
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	// 点赞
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
		 * Posts a like with Param3 "0" for notice, and reports the server's head.status and
		 * head.msg back through myHandler.
		 */
		public void run() {
			String method = "upnotice.json";// 点赞
			Message mess = handler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// The signature is the lowercased MD5 of ApiKey followed by the params in order, here
			// userId, objectid and "0"; the server presumably recomputes it from the same values.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid + objecttype).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			params.put("Param3", objecttype);
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + method, params, HttpMethod.POST);

				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				// A null response fails in this constructor and lands in the catch, giving what 3
				// with a fixed "empty server reply" message instead of a server msg.
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt("status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");
				// Status 0 is success; any other status becomes FAILED, and the server's msg is
				// shown as the toast either way.
				if (status == 0) {
					mess.what = 1;
					mess.obj = Msg;
				} else {
					mess.what = 2;
					mess.obj = Msg;
				}
			} catch (Exception e) {
				mess.what = 3;
				mess.obj = "服务端返回空值";
			} finally {
				// Sent from finally, so the dialog is always dismissed, even when the request or
				// the parsing throws.
				myHandler.sendMessage(mess);
			}
		}
	}

	// 发送评论
	private class MyThreadReply extends Thread {
		private String userId;
		private String objectid;
		private String content;

		public MyThreadReply(String userId, String objectid, String content) {
			this.userId = userId;
			this.objectid = objectid;
			this.content = content;
		}

		public void run() {
			String method = "replynotice.json";// 评论
			Message mess = myReplyHandler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// Same signing scheme as the like request, with the comment text as the last field:
			// MD5 of ApiKey, userId, objectid and content.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid + content).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			params.put("Param3", content);
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + method, params, HttpMethod.POST);

				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt("status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");
				if (status == 0) {
					mess.what = 1;
					mess.obj = Msg;
				} else {
					mess.what = 2;
					mess.obj = Msg;
				}
			} catch (Exception e) {
				mess.what = 3;
				mess.obj = "服务端返回空值";
			} finally {
				myReplyHandler.sendMessage(mess);
			}
		}
	}

	// 点赞handler
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Assumes mDialog is non-null; onClick always creates a dialog before starting the
			// like thread.
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context, (String) msg.obj);
				// The count goes up locally rather than being refetched: a like_numStr of "5"
				// shows "6" and is saved under "notice_up". like_numStr itself keeps "5".
				String ups = (Integer.parseInt(like_numStr) + 1) + "";
				button_like_nums.setText(ups);
				button_like_nums.invalidate();
				bean.setIs_like("1");
				SystemTool.saveUpCount(context, "notice_up", objectid, ups);
				// Appends the current user's avatar at the end of the likers strip so it matches
				// the new count without another getUps request. Tapping it opens that user's
				// profile.
				View view = LayoutInflater.from(context).inflate(
						R.layout.horizontal_list_fav_item, mGallery, false);
				ImageView img = (ImageView) view
						.findViewById(R.id.img_list_item);
				ImageTools.showAvatarImage(img, userBean.getAvatar());
				TextView tv = (TextView) view.findViewById(R.id.text_list_item);
				tv.setText("");
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UserInfoDetailActivity.create(context,
								userBean.getUserid());
					}
				});
				mGallery.addView(view);
				break;
			case FAILED:
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			}
		}
	};

	// 评论的handler
	private Handler myReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Fired only by MyThreadReply, which always opens a dialog before starting, so mDialog
			// is set here.
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context, (String) msg.obj);
				et_sendmessage.setText("");
				// reply_numStr is null when the reply succeeds before the detail has loaded; then
				// the local increment is skipped.
				if (reply_numStr != null) {
					String replys = (Integer.parseInt(reply_numStr) + 1) + "";
					button_reply_nums.setText(replys);
					button_reply_nums.invalidate();
					SystemTool.saveMsgCount(context, "notice_reply", objectid, replys);
				}
				// Refetches the comments so the new one shows up. handlerComment then overwrites
				// the count with the list size; for example, 4 becomes 5 here and stays 5 if the
				// refetched list has 5 items.
				new Thread(runnableComment).start();
				break;
			case FAILED:
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			}
		}
	};

	// 获取当前选中的通告的信息
	private Runnable runnable = new Runnable() {
		public void run() {
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// The detail request is signed over objectid then userId, the same order as Param1 and
			// Param2.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + objectid + userId).toLowerCase());
			params.put("Param1", objectid);
			params.put("Param2", userId);
			Log.i("params", params + "'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + "noticedetail.json", params, HttpMethod.POST);
				// A null body gives FAILED_NO_DATA, and a nonzero status or any exception gives
				// JSON_DATA_ERR; the handler treats all of them the same.
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						// `bean` is assigned on this worker thread before the message is sent, so
						// the handler reads the parsed notice when it runs on the main thread.
						bean = wob.wrapDataNoticeDetail(jsonStr);
						handler.sendEmptyMessage(SUCCESS);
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
		};
	};

	/**
	 * Fills the header from `bean` and then picks the media layout: an image grid when the video
	 * url is empty, otherwise a video thumbnail with a play button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:// 成功
				mDialog.dismiss();
				service_notice_title.setText(bean.getTitle());
				service_notice_desc.setText(bean.getContent());
				service_notice_send_first_person.setText(bean.getPoster());
				service_notice_send_second_person.setText(bean.getPoster());
				service_notice_receive_person.setText(bean.getReceiver());
				service_notice_time.setText(bean.getPost_time());
				service_notice_attach_text.setText(bean.getAttachment_num());
				// The counts are kept as strings because the like and reply handlers later parse
				// and increment them.
				like_numStr = bean.getLike_num();
				reply_numStr = bean.getReply_num();
				button_like_nums.setText(like_numStr);
				button_reply_nums.setText(reply_numStr);
				// Enabling these only now is what guarantees `bean` and like_numStr are set before
				// any like tap.
				button_like_nums.setClickable(true);
				button_reply_nums.setClickable(true);
				button_complain.setClickable(true);

				// A missing or empty video url means the notice shows images. A non-empty url
				// selects the video branch even if attachments exist.
				if ("".equals(SystemTool.null2Str(bean.getVideo_url()))) {// 显示图片数据
					video_view_layput.setVisibility(View.GONE);
					final List<AttachBean> imageLst = bean.getAttach_list();
					// Absolute urls for the image browser, built by prefixing HOST to each
					// attachment path, in the same order as the grid so the tapped position maps
					// to the right url.
					final ArrayList<String> urls = new ArrayList<String>();
					for (AttachBean attachBean : imageLst) {
						urls.add(RequestJson.HOST + attachBean.getContent_url());
					}
					// Exactly one image uses gridView; zero or several use gridView3. Both get the
					// same adapter arguments, so the layouts differ only in the two grid views.
					if (imageLst.size() == 1) {
						gridView3.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						gridView.setAdapter(new NoScrollGridAdapter(context, imageLst, 1));
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								ImageTools.imageBrower(context, position, urls);
							}
						});
					} else {
						gridView.setVisibility(View.GONE);
						gridView3.setVisibility(View.VISIBLE);
						gridView3.setAdapter(new NoScrollGridAdapter(context, imageLst, 1));
						gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								ImageTools.imageBrower(context, position, urls);
							}
						});
					}
				} else {// 视频数据
					video_view_layput.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
					gridView3.setVisibility(View.GONE);

					videoUrl = RequestJson.HOST + SystemTool.null2Str(bean.getVideo_url());

					ImageDownLoader imageLoader = new ImageDownLoader(context, SystemTool.getWidthAndHeight(context, 0));
					// The cache key is the full url with every non-word character removed; a path
					// such as /up/v-1.mp4 contributes upv1mp4. When nothing is cached, the default
					// thumbnail stays until the download finishes.
					Bitmap bitmap = imageLoader.showCacheBitmap(videoUrl.replaceAll("[^\\w]", ""));
					Log.i("url bitmap", "" + bitmap);
					if (bitmap != null) {
						Log.i("url bitmap exist", "" + bitmap);
						videoImage.setImageBitmap((Bitmap) bitmap);
					} else {
						videoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_thumbnail));
						// The callback replaces the placeholder only when a bitmap arrives, so a
						// failed download leaves the default thumbnail in place.
						imageLoader.downloadImage(videoUrl, new onImageLoaderListener() {
							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (bitmap != null) {
									videoImage.setImageBitmap((Bitmap) bitmap);
								}
							}
						});
					}
					
					// The video opens in a separate activity, which receives the absolute url
					// built above.
					videoPlayBtn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(context, WebViewVideoActivity.class);
							intent.putExtra("videoUrl", videoUrl);
							startActivity(intent);
						}
					});
				}
				break;
			case FAILED:
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
				mDialog.dismiss();
				ToastUtil.showToast(context, "获取信息失败");
				break;
			}
		}
	};

	// 获取赞信息
	private Runnable runnableUps = new Runnable() {
		public void run() {
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// Signed over objectid then "0", where "0" is the notice type sent as Param2.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + objectid + "0").toLowerCase());
			params.put("Param1", objectid);
			params.put("Param2", "0");// 表示通告
			Log.i("params", params + "'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3 + "getUps.json", params, HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						// upslst is replaced, not appended to, before handlerUps adds the entries
						// to the gallery.
						upslst = wob.wrapUpsBean(jsonStr);
						handlerUps.sendEmptyMessage(SUCCESS);// 成功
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
		};
	};

	private Handler handlerUps = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:// 成功
				// Adds one avatar per liker to mGallery, each opening that user's profile when
				// tapped. This handler never dismisses the loading dialog; that is left to the
				// detail handler.
				for (int i = 0; i < upslst.size(); i++) {
					final UpsBean upsBean = upslst.get(i);
					final View view = LayoutInflater.from(context).inflate(
							R.layout.horizontal_list_fav_item, mGallery, false);
					ImageView img = (ImageView) view
							.findViewById(R.id.img_list_item);
					ImageTools.showAvatarImage(img, upsBean.getUseravatar());
					TextView tv = (TextView) view
							.findViewById(R.id.text_list_item);
					tv.setText("");
					view.setOnClickListener(new OnClickListener() {
						@Override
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

	private Runnable runnableComment = new Runnable() {
		public void run() {
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// The signature covers userId, "0" and objectid in the order of Param1 to Param3. sort
			// and order are sent unsigned.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + "0" + objectid).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", "0");// 表示通告
			params.put("Param3", objectid);
			// Asks for newest comments first, by createDate descending.
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", params + "'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + "getComments.json", params, HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						lst = wob.wrapReplyDetail(jsonStr);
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
		};
	};

	private Handler handlerComment = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:// 成功
				// A new adapter is built on every refetch, including after each successful reply,
				// so the list always shows the latest server state.
				adapter = new ReplyAdapter(context, "0", lst, objectid);
				listView.setAdapter(adapter);
				listView.setSelection(position);
				// The shown reply count becomes the number of fetched comments, overriding the
				// bean's reply_num and any local increment.
				button_reply_nums.setText(lst != null ? lst.size() + "" : "0");
				break;
			case FAILED:
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
				ToastUtil.showToast(context, "获取信息失败");
				break;
			}
		}
	};
}
