/*
 * Shows the detail of one "脱单宣言" item: the two people's avatars and names, its text, like and
 * reply counts, a strip of users who liked it, its images or video, and its comment list. onCreate
 * reads the attachments, objectid and userId from the intent extras and marks the item read. It
 * then starts three threads at once, which fetch the detail, the likers and the comments. Each
 * thread posts a what code to its own Handler, which updates the views on the main thread. Like
 * and reply actions start further threads whose Handlers raise the counters and reload the
 * comments. The loading dialog in mDialog is replaced whenever a request starts, and it is
 * dismissed by the detail, like and reply Handlers.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.mivatia.jljy.tools.asyn.ImageDownLoader.onImageLoaderListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceDontTouchOffDetailsActivity extends Activity implements OnClickListener {
	private Context context;
	private LinearLayout mGallery;
	private Button btn_send, nav_left;
	private ImageView ivPopUp, left_avatar, right_avatar;
	private JSONObject jsonObject, jsonReplyObject;
	private EditText et_sendmessage;
	private Dialog mDialog = null;
	/**
	 * These what codes are shared by every worker thread and Handler here; the detail Handler
	 * treats FAILED, FAILED_NO_DATA and JSON_DATA_ERR alike.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3; // 没有值时提示
	private static final int JSON_DATA_ERR = 4; // json值非法时值
	private TextView left_avatar_name, right_avatar_name, content, button_like_nums, button_reply_nums, button_complain, tv_header;
	private UserBean userBean;
	/**
	 * runnableUps replaces this list on a worker thread, and handlerUps reads it on the main
	 * thread after the SUCCESS message.
	 */
	private List<UpsBean> upslst = new ArrayList<UpsBean>();
	/**
	 * onCreate overwrites this with the "item" extra, so the empty list is only a default; the
	 * detail Handler shows these attachments when the item has no video.
	 */
	private List<AttachBean> imageLst = new ArrayList<AttachBean>();
	/**
	 * The detail Handler fills these; until then like_numStr, reply_numStr and is_like are null,
	 * which is why the counters stay unclickable until that Handler runs.
	 */
	private String contentStr, left_userId, right_avatarUrl, objectid, like_numStr, reply_numStr, is_like;
	/**
	 * Taken from the intent extras and sent as the acting user in every request here, while
	 * userBean holds the saved login used for the read count and the liker avatar.
	 */
	private String userId;
	private Bundle bundle;
	/**
	 * The list row to scroll to after the comment list is rebuilt; showSendMsgView sets it and
	 * onCreate resets it to 0.
	 */
	private int position;
	private ListView listView;// 评论
	private ReplyAdapter adapter;
	private List<ReplyBean> replyLst;
	private View topListView;
	private View video_view_layput;// 动态视频
	private ImageView videoImage;// 视频预览图
	private String videoUrl;
	private ImageButton videoPlayBtn;// 视频播放按钮
	private NoScrollGridView gridView;
	private NoScrollGridView gridView3;

	private ImageView off_top_img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service_dontouch_details);
		this.context = this;
		ExitApplication.getInstance().addActivity(this);
		position = 0;
		// Requires the extras "item", "objectid" and "userId"; bundle is kept so the reply Handler
		// can read userId again later.
		bundle = this.getIntent().getExtras();
		imageLst = bundle.getParcelableArrayList("item");
		objectid = bundle.getString("objectid");
		userId = bundle.getString("userId");

		userBean = SystemTool.getParam(context);
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("脱单宣言");

		listView = (ListView) findViewById(R.id.listView);
		// The top block is inflated as a non-selectable list header, so it scrolls with the
		// comments; it is added here, before handlerComment ever sets an adapter.
		topListView = (View) getLayoutInflater().inflate(R.layout.service_dontouch_details_off_top, null);
		topListView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(topListView, null, false);

		video_view_layput = findViewById(R.id.video_view_layput);
		videoImage = (ImageView) findViewById(R.id.video_image);
		videoPlayBtn = (ImageButton) findViewById(R.id.video_play_btn);
		gridView = (NoScrollGridView) findViewById(R.id.gridview);
		gridView3 = (NoScrollGridView) findViewById(R.id.gridview3);

		off_top_img = (ImageView) findViewById(R.id.off_top_img);

		left_avatar_name = (TextView) findViewById(R.id.left_avatar_name);
		right_avatar_name = (TextView) findViewById(R.id.right_avatar_name);
		left_avatar = (ImageView) findViewById(R.id.left_avatar);
		right_avatar = (ImageView) findViewById(R.id.right_avatar);
		content = (TextView) findViewById(R.id.content);
		button_like_nums = (TextView) findViewById(R.id.button_like_nums);
		button_reply_nums = (TextView) findViewById(R.id.button_reply_nums);
		button_complain = (TextView) findViewById(R.id.button_complain);
		// The text stays blank until the detail Handler fills it.
		content.setText("");
		left_avatar.setOnClickListener(this);
		right_avatar.setOnClickListener(this);
		button_like_nums.setOnClickListener(this);
		button_reply_nums.setOnClickListener(this);
		button_complain.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so these calls must come after it; the detail
		// Handler turns clicking back on once is_like and the counts are known.
		button_like_nums.setClickable(false);
		button_reply_nums.setClickable(false);
		button_complain.setClickable(false);
		mGallery = (LinearLayout) findViewById(R.id.id_gallery);

		ivPopUp = (ImageView) findViewById(R.id.ivPopUp);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);
		SystemTool systemTool = new SystemTool(context);
		// Marks the item read before loading: type "3" for the read flag, key "off_read" for the
		// locally saved read count, and view_tdxy.json for the server count under the logged-in
		// user's id.
		systemTool.setReadedByType(userId, "3", objectid);
		SystemTool.saveReadCount(context, "off_read", objectid, "1");
		systemTool.setReadCount(userBean.getUserid(), objectid, RequestJson.WEB_HOST3 + "view_tdxy.json");
		mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
		// The three requests run in parallel with no order between them; both the detail and
		// comment Handlers set the reply label, so whichever answers last decides what it shows.
		new Thread(runnable).start();
		new Thread(runnableUps).start();
		new Thread(runnableComment).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not passed to super; the header is detached and the activity finishes
		// directly, and true marks the key as handled.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listView != null && listView.getChildCount() > 0) {
				listView.removeHeaderView(topListView);
			}
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super so the dialog is not left attached to the window of a destroyed
		// activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	public void showSendMsgView(ReplyBean replyBean, int curPostion) {
		et_sendmessage.setText("//@" + replyBean.getUsername() + ":" + replyBean.getContent());
		position = curPostion;
		makeViewFocus(et_sendmessage);
	}

	/**
	 * Shows the given reply count and stores it under key "off_reply" for this objectid, the same
	 * key the reply Handler writes.
	 */
	public void setReplyCount(int count) {
		button_reply_nums.setText(count + "");
		SystemTool.saveMsgCount(context, "off_reply", objectid, count + "");
	}

	private void makeViewFocus(EditText edit) {

		edit.requestFocus();

		InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
		// up hides it rather than showing it.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * Posts a like for objectid with the given objecttype to upnotice.json and reports the
	 * server's head.msg back to myHandler.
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

		@Override
		public void run() {
			Message mess = handler.obtainMessage();

			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// ApiKey is the lower-case MD5 of the shared key followed by the three params in the
			// order they are sent, so a change to the params must be made in this string too.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + this.userId + this.objectid + this.objecttype).toLowerCase());
			params.put("Param1", this.userId);
			params.put("Param2", this.objectid);
			params.put("Param3", this.objecttype);

			String method = "upnotice.json";
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + method, params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				// A null response reaches here untrimmed; the JSONObject constructor then throws,
				// and the catch reports it as FAILED_NO_DATA.
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt("status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");
				if (status == 0) {
					mess.what = SUCCESS;
					mess.obj = Msg;
				} else {
					mess.what = FAILED;
					mess.obj = Msg;
				}
			} catch (Exception e) {
				// The return does not skip finally, so the Handler still gets this message and
				// dismisses the dialog.
				mess.what = FAILED_NO_DATA;
				mess.obj = "服务端返回空值"; // 服务端返回空值
				return;
			} finally {
				// The message was obtained from handler, but sendMessage retargets it, so
				// myHandler is the one that handles it.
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
				ToastUtil.showToast(context, (String) msg.obj);
				// Counts up from the like_num loaded with the detail, so "5" becomes "6".
				// like_numStr itself is not changed; setting is_like to "1" stops onClick from
				// sending a second like.
				String ups = (Integer.parseInt(like_numStr) + 1) + "";
				button_like_nums.setText(ups);
				is_like = "1";
				SystemTool.saveUpCount(context, "off_up", objectid, ups);
				// Appends the current user's avatar to the likers strip, built like the rows in
				// handlerUps, so the new like shows without a reload.
				View view = LayoutInflater.from(context).inflate(R.layout.horizontal_list_fav_item, mGallery, false);
				ImageView img = (ImageView) view.findViewById(R.id.img_list_item);
				ImageTools.showAvatarImage(img, userBean.getAvatar());
				TextView text = (TextView) view.findViewById(R.id.text_list_item);
				text.setText("");
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UserInfoDetailActivity.create(context, userBean.getUserid());
					}
				});
				mGallery.addView(view);
				break;
			case FAILED:
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, (String) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_like_nums:
			Log.i("off_d", objectid);
			// is_like is set by the detail Handler, and this button only becomes clickable there,
			// so it is non-null when this runs.
			if (is_like.equals("1")) {
				ToastUtil.showToast(context, "您已经赞过了");
			} else {
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				// Type "4" is the same objecttype runnableUps asks for when loading the likers.
				new MyThread(userId, objectid, "4").start();
			}
			break;
		case R.id.button_reply_nums:
			makeViewFocus(et_sendmessage);
			break;
		case R.id.btn_send:
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			// Sends whatever the input holds, including a "//@name:" quote prefilled by
			// showSendMsgView.
			new MyThreadReply(userId, objectid, et_sendmessage.getText().toString()).start();
			break;
		case R.id.left_avatar:
			if (!TextUtils.isEmpty(left_userId)) {
				UserInfoDetailActivity.create(context, left_userId);
			}
			break;
		case R.id.right_avatar:
			// right_avatarUrl already carries the host prefix added by the detail Handler, so the
			// full-size view gets an absolute address.
			if (!TextUtils.isEmpty(right_avatarUrl)) {
				ImageShowActivity.create(context, right_avatarUrl);
			}
			break;
		case R.id.button_complain:
			new AlertDialog(context).builder().setCancelable(true).setTitle("举报").setMsg("你确定要举报这条信息吗？").setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			}).setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Type "3" matches the type used for the read flag and the comment request for
					// this item.
					new MyThreadComplain(userId, "3", objectid, context).start();
				}
			}).show();
			break;
		case R.id.nav_left:
			SystemTool.hideKeyboard(v);
			finish();
			break;
		default:
			break;

		}
	}

	/**
	 * Posts the input text as a reply to replyxstd.json and reports head.msg to myReplyHandler,
	 * with the same error paths as MyThread.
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

		@Override
		public void run() {
			Message mess = myReplyHandler.obtainMessage();

			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// The signature covers userId, the fixed "1", objectid and content in the order of
			// Param1 to Param4.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + this.userId + "1" + this.objectid + this.content).toLowerCase());
			params.put("Param1", this.userId);
			params.put("Param2", "1");
			params.put("Param3", this.objectid);
			params.put("Param4", this.content);

			String method = "replyxstd.json";
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + method, params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt("status");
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
				mess.obj = "服务端返回空值"; // 服务端返回空值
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
			// Reads userId from the extras again, so the comment reload below uses the intent's
			// value.
			userId = bundle.getString("userId");
			switch (msg.what) {
			case SUCCESS:
				ToastUtil.showToast(context, (String) msg.obj);
				et_sendmessage.setText("");
				// Counts up from the comment_num fetched at load and keeps the new count in
				// reply_numStr, so a second reply counts on from the first; before the detail has
				// loaded there is no count to add to.
				if (reply_numStr != null) {
					// Worked example: a comment_num of "3" becomes "4" here, and a second reply
					// makes it "5", because the new count is written back into reply_numStr.
					String replys = reply_numStr = (Integer.parseInt(reply_numStr) + 1) + "";
					button_reply_nums.setText(replys);
					SystemTool.saveMsgCount(context, "off_reply", objectid, replys);
				}
				// Reloads the comments; handlerComment then sets the reply label to the fetched
				// list size, which replaces the count set just above.
				new Thread(runnableComment).start();
				break;
			case FAILED:
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, (String) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Loads the detail from tdxy_detail.json. Status 0 passes the body object to handler as
	 * SUCCESS, a non-zero status gives JSON_DATA_ERR, a null response gives FAILED_NO_DATA and any
	 * exception gives JSON_DATA_ERR.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			Message message = handler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			Log.i("params", params + "'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + "tdxy_detail.json", params, RequestJson.HttpMethod.POST);
				JSONObject jsonInfo;
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					JSONObject jsonObject = new JSONObject(jsonStr); // not the field, which runnableUps sets meanwhile
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					if (status == 0) {
						jsonInfo = jsonObject.getJSONObject("body");
						message.what = SUCCESS;
						message.obj = jsonInfo;
					} else {
						message.what = JSON_DATA_ERR;
					}
				} else {
					message.what = FAILED_NO_DATA;
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = JSON_DATA_ERR;
				return;
			} finally {
				// Sent from finally, so even the catch path, which returns, delivers its code.
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * Fills the top block from the detail body on the main thread, and for each code the thread
	 * sends it dismisses the loading dialog opened in onCreate.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonInfo;
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				jsonInfo = (JSONObject) msg.obj;
				try {
					// The raw avatar path is shown first and only then prefixed with
					// RequestJson.HOST for the full-size view opened from onClick, so these two
					// steps must keep this order.
					right_avatarUrl = jsonInfo.getString("objectavatar");
					ImageTools.showAvatarImage(left_avatar, jsonInfo.getString("useravatar"));
					ImageTools.showAvatarImage(right_avatar, right_avatarUrl);
					left_userId = jsonInfo.getString("userid");
					right_avatarUrl = RequestJson.HOST + right_avatarUrl;
					left_avatar_name.setText(jsonInfo.getString("name"));
					right_avatar_name.setText(jsonInfo.getString("objectname"));
					contentStr = jsonInfo.getString("desc");
					// These strings are the starting values that myHandler and myReplyHandler
					// count up from.
					is_like = jsonInfo.getString("is_like");
					like_numStr = jsonInfo.getString("like_num");
					reply_numStr = jsonInfo.getString("comment_num");
					content.setText(contentStr);
					button_like_nums.setText(like_numStr);
					button_reply_nums.setText(reply_numStr);
					// The counters can be tapped only from here on, since onClick and myHandler
					// read is_like and like_numStr.
					button_like_nums.setClickable(true);
					button_reply_nums.setClickable(true);
					button_complain.setClickable(true);
					videoUrl = jsonInfo.getString("video_url");
					// An empty video URL means the attachments are shown as images; otherwise the
					// video block replaces both grids.
					if ("".equals(SystemTool.null2Str(videoUrl))) {
						video_view_layput.setVisibility(View.GONE);
						// These are absolute URLs in the same order as imageLst, so the grid's
						// click position indexes straight into them.
						final ArrayList<String> urls = new ArrayList<String>();
						for (AttachBean attachBean : imageLst) {
							urls.add(RequestJson.HOST + attachBean.getContent_url());
						}
						// Exactly one image uses gridView; any other count, including none, uses
						// gridView3.
						if (imageLst.size() == 1) {
							gridView3.setVisibility(View.GONE);
							gridView.setVisibility(View.VISIBLE);
							gridView.setAdapter(new NoScrollGridAdapter(context, imageLst, 1));
							gridView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									ImageTools.imageBrower(context, position, urls);
								}
							});
						} else {
							gridView.setVisibility(View.GONE);
							gridView3.setVisibility(View.VISIBLE);
							gridView3.setAdapter(new NoScrollGridAdapter(context, imageLst, 1));
							gridView3.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									ImageTools.imageBrower(context, position, urls);
								}
							});
						}
					} else {
						video_view_layput.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
						gridView3.setVisibility(View.GONE);
						videoUrl = RequestJson.HOST + SystemTool.null2Str(videoUrl);
						ImageDownLoader imageLoader = new ImageDownLoader(context, SystemTool.getWidthAndHeight(context, 0));
						Bitmap bitmap = imageLoader.showCacheBitmap(videoUrl.replaceAll("[^\\w]", ""));
						Log.i("url bitmap", bitmap + "");
						if (bitmap != null) {
							Log.i("url bitmap exist", bitmap + "");
							videoImage.setImageBitmap(bitmap);
						} else {
							// A placeholder shows until the download callback supplies a bitmap; a
							// null bitmap leaves the placeholder in place.
							videoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_thumbnail));
							imageLoader.downloadImage(videoUrl, new onImageLoaderListener() {
								@Override
								public void onImageLoader(Bitmap bitmap, String url) {
									if (bitmap != null) {
										videoImage.setImageBitmap(bitmap);
									}
								}
							});
						}
						videoPlayBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, WebViewVideoActivity.class);
								// videoUrl was made absolute above, before this listener can fire.
								intent.putExtra("videoUrl", videoUrl);
								startActivity(intent);
							}

						});
					}
				} catch (Exception e) {
					// A missing key stops the fill part-way; fields and views set before it keep
					// their new values, and only the text is blanked.
					content.setText("");
				}
				break;
			case FAILED:
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
				mDialog.dismiss();
				ToastUtil.showToast(context, "获取信息失败");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Loads who liked this item (type "4") from getUps.json on a worker thread and hands the
	 * parsed list to handlerUps through upslst.
	 */
	private Runnable runnableUps = new Runnable() {
		public void run() {

			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + objectid + "4").toLowerCase());
			params.put("Param1", objectid);
			params.put("Param2", "4");
			Log.i("params", params + "'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3 + "getUps.json", params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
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

	/**
	 * Adds one avatar row per liker to mGallery, each opening that user's profile. Rows are
	 * appended to what mGallery already holds, and runnableUps is started only from onCreate.
	 */
	private Handler handlerUps = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				for (int i = 0; i < upslst.size(); i++) {
					final UpsBean upsBean = upslst.get(i);
					View view = LayoutInflater.from(context).inflate(R.layout.horizontal_list_fav_item, mGallery, false);
					ImageView img = (ImageView) view.findViewById(R.id.img_list_item);
					ImageTools.showAvatarImage(img, upsBean.getUseravatar());
					TextView text = (TextView) view.findViewById(R.id.text_list_item);
					text.setText("");
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							UserInfoDetailActivity.create(context, upsBean.getUserid());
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

			default:
				break;
			}
		}
	};

	/**
	 * Loads this item's comments, type "3", newest first by createDate; it runs at start and again
	 * after each successful reply.
	 */
	private Runnable runnableComment = new Runnable() {
		public void run() {

			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + "3" + objectid).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", "3");
			params.put("Param3", objectid);
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", params + "'");
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + "getComments.json", params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					// Parsed into jsonReplyObject only to read head.status; wrapReplyDetail
					// rebuilds the list from the raw string.
					jsonReplyObject = new JSONObject(jsonStr);
					Integer status = jsonReplyObject.getJSONObject("head").getInt("status");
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
				// A new adapter replaces the old one on each load, and setSelection returns the
				// list to the row remembered by showSendMsgView.
				adapter = new ReplyAdapter(context, "3", replyLst, objectid);
				listView.setAdapter(adapter);
				listView.setSelection(position);

				// The label shows the number of loaded comments, so 4 rows give "4"; a null list
				// shows "0".
				button_reply_nums.setText(replyLst != null ? replyLst.size() + "" : "0");
				break;
			case FAILED:
			case FAILED_NO_DATA:
			case JSON_DATA_ERR:
				// On failure an empty list is installed, so the list is cleared rather than left
				// showing an earlier load.
				replyLst = new ArrayList<ReplyBean>();
				adapter = new ReplyAdapter(context, "3", replyLst, objectid);
				listView.setAdapter(adapter);
				ToastUtil.showToast(context, "获取评论信息失败");
				break;

			default:
				break;
			}
		}
	};
}
