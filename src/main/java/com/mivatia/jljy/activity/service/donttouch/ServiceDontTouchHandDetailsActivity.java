/*
 * Loads and shows one post, picked by the objectid and userId extras: two avatars with names, a
 * description, like and reply counters, either a video thumbnail or an image grid, a strip of
 * liker avatars and a comment list. onCreate marks the post as read and then starts three
 * background requests (detail, likes, comments). Each request posts a SUCCESS, FAILED,
 * FAILED_NO_DATA or JSON_DATA_ERR message to its own Handler, which updates the views on the main
 * thread. Liking and replying work the same way, through MyThread with myHandler and MyThreadReply
 * with myReplyHandler, and a successful reply runs the comment request again. Worker threads pass
 * their results through fields such as upslst and replyLst, which the handlers read only after the
 * message arrives.
 */
package com.mivatia.jljy.activity.service.donttouch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.mivatia.jljy.activity.other.ImageShowActivity;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.other.UserInfoDetailActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.activity.video.WebViewVideoActivity;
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
import com.mivatia.jljy.tools.asyn.ImageDownLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 牵手喜讯详情页面
 */
public class ServiceDontTouchHandDetailsActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Holds the most recent loading dialog. onCreate shows one before any thread starts, and the
	 * detail, like and reply handlers dismiss whatever is stored here, so it must be non-null
	 * before their messages arrive.
	 */
	private Dialog mDialog = null;
	private ReplyAdapter adapter;
	/**
	 * Result codes shared by every handler. The detail, likes and comment loaders report a
	 * non-zero server status as JSON_DATA_ERR, while the like and reply threads report it as
	 * FAILED.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;
	private List<ReplyBean> replyLst;
	private ListView listView;
	private Context context;
	private View topListView;
	private TextView tv_header;
	private Button nav_left;
	private JSONObject jsonObject;
	private JSONObject jsonReplyObject;
	private ImageView hand_top_img;
	private TextView left_avatar_name;
	private TextView right_avatar_name;
	private ImageView right_avatar;
	private ImageView left_avatar;
	private TextView content;
	private TextView button_like_nums;
	private TextView button_reply_nums;
	private TextView button_complain;
	private String contentStr;
	private String like_numStr;
	private String reply_numStr;
	private String left_userId;
	private String objectid;
	private String userId;
	private String is_like;
	private Button btn_send;
	private EditText et_sendmessage;
	/**
	 * The list row to scroll back to after the comments reload. showSendMsgView sets it, onCreate
	 * resets it to 0, and handlerComment passes it to setSelection.
	 */
	private int position;
	private Bundle bundle;
	private ImageView videoImage;
	private ImageButton videoPlayBtn;
	private NoScrollGridView gridView;
	private NoScrollGridView gridView3;
	private UserBean userBean;
	/**
	 * Replaced on a worker thread by runnableUps and read by handlerUps only after a SUCCESS
	 * message.
	 */
	private List<UpsBean> upslst = new ArrayList<UpsBean>();
	private List<AttachBean> imageLst = new ArrayList<AttachBean>();
	private String videoUrl;
	private LinearLayout mGallery;
	private ImageView ivPopUp;
	private String right_avatarUrl;// 右边大头像的url
	private View video_view_layput;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_dontouch_details);
		context = ServiceDontTouchHandDetailsActivity.this;

		ExitApplication.getInstance().addActivity(this);
		position = 0;
		bundle = getIntent().getExtras();
		// Needs the "item", "objectid" and "userId" extras. The list read from "item" replaces the
		// empty default, and the detail handler iterates it to build image URLs.
		imageLst = bundle.<AttachBean> getParcelableArrayList("item");
		objectid = bundle.getString("objectid");
		userBean = SystemTool.getParam(context);
		userId = bundle.getString("userId");
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("\u7275\u624b\u559c\u8baf");
		listView = (ListView) this.findViewById(R.id.listView);

		// The header is inflated without a parent, so it gets AbsListView layout params
		// explicitly. It is added as non-selectable so taps on it are not treated as list item
		// clicks.
		topListView = this.getLayoutInflater().inflate(
				R.layout.service_dontouch_details_hand_top, null);
		topListView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(topListView, null, false);

		video_view_layput = findViewById(R.id.video_view_layput);
		videoImage = (ImageView) findViewById(R.id.video_image);
		videoPlayBtn = (ImageButton) findViewById(R.id.video_play_btn);

		gridView = (NoScrollGridView) findViewById(R.id.gridview);
		gridView3 = (NoScrollGridView) findViewById(R.id.gridview3);
		hand_top_img = (ImageView) findViewById(R.id.hand_top_img);
		left_avatar_name = (TextView) findViewById(R.id.left_avatar_name);
		right_avatar_name = (TextView) findViewById(R.id.right_avatar_name);
		left_avatar = (ImageView) findViewById(R.id.left_avatar);
		right_avatar = (ImageView) findViewById(R.id.right_avatar);
		content = (TextView) findViewById(R.id.content);
		button_like_nums = (TextView) findViewById(R.id.button_like_nums);
		button_reply_nums = (TextView) findViewById(R.id.button_reply_nums);
		button_complain = (TextView) findViewById(R.id.button_complain);
		content.setText("");

		left_avatar.setOnClickListener(this);
		right_avatar.setOnClickListener(this);
		button_like_nums.setOnClickListener(this);
		button_reply_nums.setOnClickListener(this);
		button_complain.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so these calls must come after it. They keep
		// the like, reply and complain buttons inert until the detail handler has set is_like and
		// like_numStr, which the like path reads.
		button_like_nums.setClickable(false);
		button_reply_nums.setClickable(false);
		button_complain.setClickable(false);
		mGallery = (LinearLayout) findViewById(R.id.id_gallery);
		ivPopUp = (ImageView) findViewById(R.id.ivPopUp);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);

		btn_send.setOnClickListener(this);
        // 标记为已读
		SystemTool systemTool = new SystemTool(context);
		// Marks the post as read under type "2". The next calls store a read count of "1" locally
		// and report a view to view_qsxx.json.
		systemTool.setReadedByType(userId, "2", objectid);

		// 保存阅读数量
		SystemTool.saveReadCount(context, "hand_read", objectid, "1");

		// 查看数量加一
		systemTool.setReadCount(userBean.getUserid(), objectid, RequestJson.WEB_HOST3
				+ "view_qsxx.json");

		// One dialog covers all three initial requests. Only the detail handler dismisses it, so
		// the likes and comments requests finish without touching it.
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		new Thread(runnable).start();// 查看当前的信息
		new Thread(runnableUps).start();// 获取点赞列表
		new Thread(runnableComment).start();// 数目和评论
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Back removes the list header, finishes the activity and consumes the event. Every other key
	 * goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (listView != null && listView.getChildCount() > 0) {
				listView.removeHeaderView(topListView);
			}
			f = true;
			this.finish();
			break;
		}

		// Returns true once back has been handled; otherwise it returns whatever the superclass
		// reports.
		return f = f ? f : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would stay attached to a window
		// that no longer exists, so it is dismissed first.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	/**
	 * 回复消息
	 * 
	 * @param replyBean
	 * @param curPostion
	 */
	public void showSendMsgView(ReplyBean replyBean, int curPostion) {
		// Fills the input with "//@name:content" from the chosen reply and stores its row, so the
		// reloaded comment list scrolls back there after sending.
		et_sendmessage.setText("//@" + replyBean.getUsername() + ":"
				+ replyBean.getContent());
		position = curPostion;
		makeViewFocus(et_sendmessage);
	}

	/**
	 * 设置回复数
	 */
	public void setReplyCount(int count) {
		// Writes the count to the reply button and stores it under the same "hand_reply" key and
		// objectid that myReplyHandler uses.
		button_reply_nums.setText("" + count);
		SystemTool.saveMsgCount(context, "hand_reply", objectid, ""
				+ count);
	}

	// 让EdiText获得焦点
	private void makeViewFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state rather than only showing it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_like_nums:
			// is_like comes from the detail response and is set to "1" after a successful like;
			// "1" blocks another request. Otherwise a like of object type "3" is posted.
			if (is_like.equals("1")) {
				ToastUtil.showToast(context, "\u60a8\u5df2\u7ecf\u8d5e\u8fc7\u4e86");
			} else {
				mDialog = CusDialogFactory.showRequestDialog(context,
						getString(R.string.text_loading));
				new MyThread(userId, objectid, "3").start();
			}

			break;
		case R.id.button_reply_nums:
			makeViewFocus(et_sendmessage);
			break;
		case R.id.btn_send:
			mDialog = CusDialogFactory.showRequestDialog(context,
					getString(R.string.text_loading));
			// Sends the input text exactly as typed, including any "//@" prefix added by
			// showSendMsgView.
			new MyThreadReply(userId, objectid, et_sendmessage.getText()
					.toString()).start();
			break;
		case R.id.left_avatar: {
			if (!TextUtils.isEmpty(left_userId)) {
				UserInfoDetailActivity.create(context, left_userId);
			}
		}
			break;
		case R.id.right_avatar: {
			// By the time this button can be clicked, the detail handler has already prefixed this
			// URL with RequestJson.HOST, so the viewer gets a full address.
			if (!TextUtils.isEmpty(right_avatarUrl)) {
				ImageShowActivity.create(context, right_avatarUrl);
			}
		}
			break;

		case R.id.button_complain:
			// The negative button only closes the dialog. The positive one starts MyThreadComplain
			// with type "2" for this object.
			new AlertDialog(context).builder().setCancelable(true)
					.setTitle("\u4e3e\u62a5").setMsg("\u4f60\u786e\u5b9a\u8981\u4e3e\u62a5\u8fd9\u6761\u4fe1\u606f\u5417\uff1f")
					.setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					}).setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							new MyThreadComplain(userId, "2", objectid, context)
									.start();
						}
					}).show();
			break;
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			this.finish();
			break;
		}

	}

	/**
	 * Posts a like to upnotice.json. ApiKey is the lowercase MD5 of RequestJson.ApiKey followed by
	 * userId, objectid and objecttype in that order, matching Param1 to Param3.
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

		public void run() {
			// The message is taken from handler's pool, but sendMessage in finally delivers it to
			// myHandler.
			Message mess = handler.obtainMessage();

			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid
					+ objecttype).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			params.put("Param3", objecttype);

			String method = "upnotice.json";
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + method, params,
						RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				// A null or malformed body makes this throw, so both cases end in the catch block
				// as FAILED_NO_DATA.
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head")
						.getInt("status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");

				if (status == 0) {
					mess.what = SUCCESS;
					mess.obj = Msg;
				} else {
					mess.what = FAILED;
					mess.obj = Msg;
				}
			} catch (Exception e) {
				mess.what = FAILED_NO_DATA;
				mess.obj = "\u670d\u52a1\u7aef\u8fd4\u56de\u7a7a\u503c";
				// The return does not skip finally, so exactly one message is always sent and the
				// dialog always gets dismissed.
				return;
			} finally {
				myHandler.sendMessage(mess);
			}
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context, (String) msg.obj);// 显示服务端返回的消息

				// The new count is the loaded like_numStr plus one; for example, "5" becomes "6".
				// like_numStr itself is not updated, but is_like becomes "1", which blocks a
				// second like.
				String ups = ""
						+ (Integer.parseInt(like_numStr) + 1);
				button_like_nums.setText(ups);
				is_like = "1";
				// 保存点赞的数量
				SystemTool.saveUpCount(context, "hand_up", objectid, "" + ups);

				// Appends the current user's avatar to the likes strip, built the same way as the
				// rows in handlerUps, without reloading the list.
				View view = LayoutInflater.from(context).inflate(
						R.layout.horizontal_list_fav_item, mGallery,
						false);
				ImageView img = (ImageView) view
						.findViewById(R.id.img_list_item);
				ImageTools.showAvatarImage(img, userBean.getAvatar());

				TextView textView = (TextView) view
						.findViewById(R.id.text_list_item);
				textView.setText("");

				view.setOnClickListener(new View.OnClickListener() {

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

	/**
	 * Posts a reply to replyxstd.json with Param2 fixed at "0". ApiKey hashes RequestJson.ApiKey,
	 * userId, "0", objectid and the content in that order.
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

		public void run() {
			Message mess = myReplyHandler.obtainMessage();

			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + "0"
					+ objectid + content).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", "0");
			params.put("Param3", objectid);
			params.put("Param4", content);

			String method = "replyxstd.json";
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + method, params,
						RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head")
						.getInt("status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");

				if (status == 0) {
					mess.what = SUCCESS;
					mess.obj = Msg;
				} else {
					mess.what = FAILED;
					mess.obj = Msg;
				}
			} catch (Exception e) {
				mess.what = FAILED_NO_DATA;
				mess.obj = "\u670d\u52a1\u7aef\u8fd4\u56de\u7a7a\u503c";
				return;
			} finally {
				myReplyHandler.sendMessage(mess);
			}
		}
	}

	private Handler myReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			// Re-reads userId from the launch extras before handling the result.
			userId = bundle.getString("userId");
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context, (String) msg.obj);// 显示服务端返回的消息
				et_sendmessage.setText("");
				// The count shown here is reply_numStr plus one; before the detail has loaded there
				// is no count to add to. The comment reload started below then replaces the
				// displayed number with the size of the fetched list.
				if (reply_numStr != null) {
					String replys = reply_numStr = ""
							+ (Integer.parseInt(reply_numStr) + 1);
					button_reply_nums.setText(replys);
					// 保存回复的数量
					SystemTool.saveMsgCount(context, "hand_reply", objectid, ""
							+ replys);
				}
				// Reloads the comments. handlerComment then shows the list size as the count and
				// scrolls to the stored position.
				new Thread(runnableComment).start();// 数目和评论
				break;
			case FAILED:
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			}
		}
	};

	// 加载数据
	private Runnable runnable = new Runnable() {
		// Fetches the post detail from qsxx_detail.json, signed with userId and objectid. A null
		// body gives FAILED_NO_DATA, a non-zero status gives JSON_DATA_ERR, and success passes the
		// "body" object to handler.
		@Override
		public void run() {
			Message message = handler.obtainMessage();

			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey",
					md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			Log.i("params", params + "'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST
						+ "qsxx_detail.json", params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					JSONObject jsonObject = new JSONObject(jsonStr); // not the field, which runnableUps sets meanwhile
					Integer status = jsonObject.getJSONObject("head")
							.getInt("status");
					if (status == 0) {
						JSONObject jsonInfo = jsonObject.getJSONObject("body");
						message.what = SUCCESS;
						message.obj = jsonInfo;
					} else {
						message.what = JSON_DATA_ERR;
					}
				} else {
					message.what = FAILED_NO_DATA;
				}
			} catch (Exception e) {
				message.what = JSON_DATA_ERR;
				e.printStackTrace();
				return;
			} finally {
				handler.sendMessage(message);
			}
		}
	};

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Closes the initial loading dialog started in onCreate.
				mDialog.dismiss();
				JSONObject jsonInfo = (JSONObject) msg.obj;
				try {
					// The raw objectavatar value is shown first; only afterwards is it prefixed
					// with HOST for the full-size viewer. Reversing the order would pass the
					// prefixed URL to showAvatarImage.
					right_avatarUrl = jsonInfo.getString("objectavatar");
					ImageTools.showAvatarImage(left_avatar,
							jsonInfo.getString("useravatar"));
					ImageTools.showAvatarImage(right_avatar, right_avatarUrl);
					left_userId = jsonInfo.getString("userid");
					right_avatarUrl = RequestJson.HOST + right_avatarUrl;
					left_avatar_name.setText(jsonInfo.getString("name"));
					right_avatar_name.setText(jsonInfo.getString("objectname"));
					contentStr = jsonInfo.getString("desc");
					is_like = jsonInfo.getString("is_like");
					// Counts arrive as strings, and myHandler later parses like_numStr as an int.
					like_numStr = jsonInfo.getString("like_num");
					reply_numStr = jsonInfo.getString("comment_num");
					content.setText(contentStr);
					button_like_nums.setText(like_numStr);
					button_reply_nums.setText(reply_numStr);
					// Enables the action buttons only after every value they depend on has been
					// set above.
					button_like_nums.setClickable(true);
					button_reply_nums.setClickable(true);
					button_complain.setClickable(true);

					videoUrl = jsonInfo.getString("video_url");
					// An empty or missing video_url, as normalised by null2Str, selects image mode
					// and hides the video block.
					if ("".equals(SystemTool.null2Str(videoUrl))) {
						video_view_layput.setVisibility(View.GONE);
						final ArrayList<String> urls = new ArrayList<String>();
						for (AttachBean attachBean : imageLst) {
							// Each URL is HOST plus content_url, in imageLst order, so a tapped
							// grid position indexes the matching URL.
							urls.add(RequestJson.HOST
									+ attachBean.getContent_url());
						}

						// 显示图片
						if (imageLst.size() == 1) {
							gridView3.setVisibility(View.GONE);
							gridView.setVisibility(View.VISIBLE);
							gridView.setAdapter(new NoScrollGridAdapter(context,
									imageLst, 1));
							gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									ImageTools.imageBrower(context, position,
											urls);
								}
							});
						} else {
							gridView.setVisibility(View.GONE);
							gridView3.setVisibility(View.VISIBLE);
							gridView3.setAdapter(new NoScrollGridAdapter(
									context, imageLst, 1));
							gridView3
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											ImageTools.imageBrower(context,
													position, urls);
										}
									});
						}
					} else {
						video_view_layput.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
						gridView3.setVisibility(View.GONE);
						// The stored videoUrl becomes absolute here, and the play button sends
						// this absolute value.
						videoUrl = RequestJson.HOST
								+ SystemTool.null2Str(videoUrl);
						ImageDownLoader imageLoader = new ImageDownLoader(context,
                                SystemTool.getWidthAndHeight(context, 0));
						Bitmap bitmap = imageLoader.showCacheBitmap(videoUrl
								.replaceAll("[^\\w]", ""));

						Log.i("url bitmap", "" + bitmap);
						if (bitmap != null) {
                            Log.i("url bitmap exist", "" + bitmap);
                            videoImage.setImageBitmap(bitmap);
						} else {
							// Shows a placeholder first. The download callback replaces it only
							// when it receives a non-null bitmap.
							videoImage.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.default_thumbnail));
							imageLoader
									.downloadImage(videoUrl,
											new ImageDownLoader.onImageLoaderListener() {
												@Override
												public void onImageLoader(
														Bitmap bitmap, String url) {
													if (bitmap != null) {
														videoImage
																.setImageBitmap(bitmap);
													}
												}
											});
						}

						videoPlayBtn
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Opens the video in WebViewVideoActivity, passing the
										// full URL as "videoUrl".
										Intent intent = new Intent(context,
												WebViewVideoActivity.class);
										intent.putExtra("videoUrl", videoUrl);
										startActivity(intent);
									}
								});
					}

				} catch (Exception e) {
					// Any missing key lands here. Fields assigned before the failure keep their
					// values, and if the failure comes before the buttons are enabled, they stay
					// unclickable.
					content.setText("");
				}

				break;
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
			case FAILED:
				// Every failure code dismisses the dialog and shows the same toast.
				mDialog.dismiss();
				ToastUtil.showToast(context, "\u83b7\u53d6\u4fe1\u606f\u5931\u8d25");
				break;
			}
		}
	};

	/**
	 * Fetches the likers from getUps.json on WEB_HOST3 for object type "3", signed with objectid
	 * and "3". It stores the parsed list in upslst before signalling handlerUps and also
	 * overwrites the jsonObject field.
	 */
	private Runnable runnableUps = new Runnable() {
		@Override
		public void run() {
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey",
					md5.getMD5ofStr(RequestJson.ApiKey + objectid + "3").toLowerCase());
			params.put("Param1", objectid);
			params.put("Param2", "3");
			Log.i("params", params + "'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3 + "getUps.json",
						params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head")
							.getInt("status");
					if (status == 0) {
						WrapObjectBean wob = new WrapObjectBean();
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

	private Handler handlerUps = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Adds one avatar row per liker to mGallery. The final upsBean per iteration lets
				// each row open its own user's profile.
				for (int i = 0; i < upslst.size(); i++) {
					final UpsBean upsBean = upslst.get(i);
					View view = LayoutInflater.from(context).inflate(
							R.layout.horizontal_list_fav_item, mGallery,
							false);
					ImageView img = (ImageView) view
							.findViewById(R.id.img_list_item);
					ImageTools.showAvatarImage(img, upsBean.getUseravatar());

					TextView textView = (TextView) view
							.findViewById(R.id.text_list_item);
					textView.setText("");

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UserInfoDetailActivity.create(context,
									upsBean.getUserid());
						}
					});

					mGallery.addView(view);
				}
				break;
			case JSON_DATA_ERR:
			case FAILED_NO_DATA:
			case FAILED:
				// On failure only a toast appears, and the likes strip stays as it was.
				ToastUtil.showToast(context, "\u83b7\u53d6\u8d5e\u4fe1\u606f\u5931\u8d25");
				break;
			}
		}
	};

	/**
	 * Fetches comments of type "2" for this object from getComments.json, newest first by
	 * createDate. The parsed list goes into replyLst before handlerComment is signalled.
	 */
	private Runnable runnableComment = new Runnable() {
		@Override
		public void run() {
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put(
					"ApiKey",
					md5.getMD5ofStr(RequestJson.ApiKey + userId + "2" + objectid)
							.toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", "2");
			params.put("Param3", objectid);
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", params + "'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST
						+ "getComments.json", params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonReplyObject = new JSONObject(jsonStr);
					Integer status = jsonReplyObject.getJSONObject("head").getInt(
							"status");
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

	private Handler handlerComment = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// A new adapter is built on every load, so a reload replaces the whole list. A
				// null replyLst shows a count of "0".
				adapter = new ReplyAdapter(context, "2", replyLst, objectid);
				listView.setAdapter(adapter);
				listView.setSelection(position);
				button_reply_nums.setText(replyLst != null ? ""
						+ replyLst.size() : "0");
				break;
			case JSON_DATA_ERR:
			case FAILED_NO_DATA:
			case FAILED:
				// On failure the list is reset to empty so the adapter gets no stale rows; the
				// header view stays visible.
				replyLst = new ArrayList<ReplyBean>();

				adapter = new ReplyAdapter(context, "2", replyLst, objectid);
				listView.setAdapter(adapter);
				ToastUtil.showToast(context, "\u83b7\u53d6\u8bc4\u8bba\u4fe1\u606f\u5931\u8d25");
				break;
			}
		}
	};

}
