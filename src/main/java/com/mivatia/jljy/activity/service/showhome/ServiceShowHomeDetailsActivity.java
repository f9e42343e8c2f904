/*
 * Shows one home-showcase post. onCreate marks the post as read, opens a loading dialog and starts
 * three worker threads. They fetch the post detail, its likers and its comments, and each posts
 * its result to its own Handler, so views change only on the main thread. The detail result fills
 * the ListView header with text, counts and an image grid or video thumbnail, and it enables the
 * like, reply and complain buttons. Likers become avatar tiles in a horizontal gallery, and
 * comments feed a ReplyAdapter. Liking and replying run on MyThread and MyThreadReply, whose
 * handlers raise the shown counts and save them through SystemTool; a reply also refetches the
 * comments.
 */
package com.mivatia.jljy.activity.service.showhome;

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
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.other.UserInfoDetailActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.activity.video.WebViewVideoActivity;
import com.mivatia.jljy.custom.iosdialog.widget.AlertDialog;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.ReplyBean;
import com.mivatia.jljy.model.ShowHomeBean;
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
 * 展示信息详情
 */
public class ServiceShowHomeDetailsActivity extends Activity implements OnClickListener {
	/**
	 * Result codes the detail thread puts in msg.what for handler; handler treats every code other
	 * than SUCCESS as the same failure.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	private Button nav_left;
	private TextView tv_header;

	private View topListView;
	private View video_view_layput;

	/**
	 * 显示添加评论和赞
	 */
	private ListView listView;
	/**
	 * Loading dialog. The one opened in onCreate is dismissed by the detail handler, and each like
	 * or reply replaces it with a new one that myHandler or myReplyHandler dismisses.
	 */
	private Dialog mDialog = null;
	private Button btn_send;
	private EditText et_sendmessage;

	/**
	 * 评论数据
	 */
	private List<ReplyBean> replyLst;
	private JSONObject jsonReplyObject;
	private ReplyAdapter adapter;
	/**
	 * Row the comment list scrolls to after each reload; it starts at 0, and showSendMsgView sets
	 * it to the quoted comment's index.
	 */
	private int position;

	/**
	 * 头部布局变量
	 */
	private ImageView avatar;
	private TextView title, sub_title, content;
	private ImageView videoImage;
	private ImageButton videoPlayBtn;
	private TextView button_like_nums, button_reply_nums, button_complain;
	private NoScrollGridView gridView, gridView3;
	private LinearLayout mGallery;
	private ImageView ivPopUp;

	/**
	 * 变量
	 */
	private Context context;
	private String userId;
	private String posterId;
	private String objectid;

	private String videoUrl;
	private String titleStr;
	private String posterStr;
	private String contentStr;
	/**
	 * "1" means the user already liked the post. It comes from the detail response and is set to
	 * "1" after a successful like, so the like button then refuses a second request.
	 */
	private String is_like;
	/**
	 * Counts are kept as the server's strings and parsed with Integer.parseInt only when they are
	 * incremented.
	 */
	private String like_numStr;
	private String reply_numStr;
	private String view_numStr;

	/**
	 * Likers list, replaced by runnableUps on its worker thread before it sends message 1 to
	 * handlerUps.
	 */
	private List<UpsBean> upslst = new ArrayList<UpsBean>();
	private JSONObject jsonObject;

	private Bundle bundle;

	/**
	 * 处理点赞成功之后，将赞数增1
	 */
	private Handler myHandler = new Handler() {
		// msg.what 1 is success with the server message, 2 is a rejection with the server message,
		// and 3 is an exception with fixed text; the dialog is dismissed in every case.
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
			case 1:
				ToastUtil.showToast(context, (String) msg.obj);
				// Example: like_numStr "7" shows "8". like_numStr itself stays "7", but is_like
				// becomes "1" below, so no second like can add to it again.
				String likeNum = String.valueOf(Integer.parseInt(like_numStr) + 1);
				button_like_nums.setText(likeNum);
				is_like = "1";
				SystemTool.saveUpCount(context, "home_up", objectid, likeNum);
				// Appends a tile for the current user to the end of the gallery, so it matches the
				// runnableUps list without a refetch; tapping it opens userBean's profile.
				View view = LayoutInflater.from(context).inflate(R.layout.horizontal_list_fav_item, mGallery, false);
				ImageView img = (ImageView) view.findViewById(R.id.img_list_item);
				ImageTools.showAvatarImage(img, userBean.getAvatar());
				TextView textView = (TextView) view.findViewById(R.id.text_list_item);
				textView.setText("");
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserInfoDetailActivity.create(context, userBean.getUserid());
					}
				});

				mGallery.addView(view);
				break;
			case 2:
				ToastUtil.showToast(context, (String) msg.obj);
				break;

			case 3:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			default:
				break;
			}

		};
	};

	/**
	 * 处理评论成功之后，将总数增1
	 */
	private Handler myReplyHandler = new Handler() {
		// Same msg.what codes as myHandler, sent by MyThreadReply.
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
			case 1:
				ToastUtil.showToast(context, (String) msg.obj);
				et_sendmessage.setText("");
				// reply_numStr holds an integer string, for example "3" becomes "4". It is only
				// set when the detail response succeeds, so before that there is no count to add to.
				if (reply_numStr != null) {
					String replyNum = String.valueOf(Integer.parseInt(reply_numStr) + 1);
					button_reply_nums.setText(replyNum);
					SystemTool.saveMsgCount(context, "home_reply", objectid, replyNum);
				}
				// 重新获取评论信息
				new Thread(runnableComment).start();
				break;
			case 2:
				ToastUtil.showToast(context, (String) msg.obj);
				break;

			case 3:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_show_home_details);
		context = this;
		ExitApplication.getInstance().addActivity(this);

		// Starting at 0 makes the first comment load show the top of the list.
		position = 0;
		bundle = getIntent().getExtras();
		// The caller must pass the post id as the extra "objectid"; every request in this class
		// sends it.
		objectid = bundle.getString("objectid");
		userId = SystemTool.getParam(context).getUserid();
		userBean = SystemTool.getParam(context);
		
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);

		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("秀我秀家详情");

		
		listView = (ListView) findViewById(R.id.listView);
		/**
		 * 在ListView中添加一个头部View
		 */
		topListView = getLayoutInflater().inflate(R.layout.service_show_home_details_top, null);
		topListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(topListView, null, false);
		/**
		 * 以下初始化头部布局变量
		 */
		video_view_layput = findViewById(R.id.video_view_layput);
		video_view_layput.setVisibility(View.GONE);
		videoImage = (ImageView) findViewById(R.id.video_image);
		videoPlayBtn = (ImageButton) findViewById(R.id.video_play_btn);
		gridView = (NoScrollGridView) findViewById(R.id.gridview);
		gridView3 = (NoScrollGridView) findViewById(R.id.gridview3);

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

		/**
		 * 刚开始为不可点击状态
		 */
		button_like_nums.setClickable(false);
		button_reply_nums.setClickable(false);
		button_complain.setClickable(false);
		mGallery = (LinearLayout) findViewById(R.id.id_gallery);
		ivPopUp = (ImageView) findViewById(R.id.ivPopUp);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);
		// 设置为已阅读过的
		SystemTool systemTool = new SystemTool(context);
		systemTool.setReadedByType(userId, "4", objectid);
		SystemTool.saveReadCount(context, "home_read", objectid, "1");
		systemTool.setReadCountToXwxj(userId, objectid);
		/**
		 * 创建圆圈进度
		 */
		mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
		// The three requests run in parallel, and their handlers run in whatever order the
		// responses arrive.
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

		// The back key finishes the activity here, and returning true consumes the key before the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps the dialog window from outliving the activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	/**
	 * 获取详情数据
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The message is obtained before the request so the finally block always sends exactly
			// one outcome.
			Message message = handler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// ApiKey is the lowercase MD5 hex of RequestJson.ApiKey followed by userId and then
			// objectid, the same values sent as Param1 and Param2.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			// 方法名
			String method = "xwxj_detail.json";
			Log.i("params", params + "'");
			try {
				String result = RequestJson.getJson(RequestJson.WEB_HOST + method, params, HttpMethod.POST);
				if (null != result) {
					// 去掉首尾空白
					result = result.trim();
					// json为String型
					jsonObject = new JSONObject(result);
					// 头文件，返回响应报文中的首部。
					Integer resultCode = jsonObject.getJSONObject("head").getInt("status");
					// 返回正确
					if (resultCode == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						// bean is parsed from the whole response on this worker thread before the
						// message goes out, so handler can read its video URL and attachments.
						bean = wob.wrapDataShowHomeDetail(result);
						// 响应报文的主体。
						JSONObject jsonInfo = jsonObject.getJSONObject("body");
						message.what = SUCCESS;
						message.obj = jsonInfo;
					}
					// 返回失败代码
					else {
						message.what = JSON_DATA_ERR;
					}
				} else // 返回值为空
				{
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
	private ShowHomeBean bean;

	/**
	 * 通知处理
	 */
	private Handler handler = new Handler() {
		// On SUCCESS, a missing key in body throws, and the catch blanks the three texts while
		// leaving everything set before the failure in place.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				JSONObject jsonInfo = (JSONObject) msg.obj;
				try {
					titleStr = jsonInfo.getString("title");
					posterStr = "发布人：" + jsonInfo.getString("poster");
					posterId = jsonInfo.getString("posterid");
					view_numStr = " 浏览：" + jsonInfo.getString("view_num");
					contentStr = jsonInfo.getString("content");
					is_like = jsonInfo.getString("is_like");
					like_numStr = jsonInfo.getString("like_num");
					reply_numStr = jsonInfo.getString("reply_num");
					ImageTools.showAvatarImage(avatar, jsonInfo.getString("avatar"));
					title.setText(titleStr);
					sub_title.setText(posterStr + view_numStr);
					content.setText(contentStr);
					button_like_nums.setText(like_numStr);
					button_reply_nums.setText(reply_numStr);

					/**
					 * 可点击状态
					 */
					button_like_nums.setClickable(true);
					button_reply_nums.setClickable(true);
					button_complain.setClickable(true);

					/**
					 * 获取音频视频
					 */
					if ("".equals(SystemTool.null2Str(bean.getVideo_url()))) {
						video_view_layput.setVisibility(View.GONE);
						List<AttachBean> imageLst = bean.getAttach_list();
						final ArrayList<String> urls = new ArrayList<String>();
						for (AttachBean attachBean : imageLst) {
							// Each attachment path is prefixed with RequestJson.HOST; a tap passes
							// the tapped index and this list to imageBrower.
							urls.add(RequestJson.HOST + attachBean.getContent_url());
						}
						// Exactly one image goes to gridView; zero or several go to gridView3.
						// Both grids get the same adapter arguments.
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
						/**
						 * 获取视频缩略图
						 */
						videoUrl = RequestJson.HOST + SystemTool.null2Str(bean.getVideo_url());
						ImageDownLoader imageLoader = new ImageDownLoader(context,
								SystemTool.getWidthAndHeight(context, 0));
						String iumageKey = videoUrl.replaceAll("[^\\w]", "");
						Bitmap bitmap = imageLoader.showCacheBitmap(iumageKey);
						Log.i("url bitmap", "" + bitmap);
						if (bitmap != null) {
							Log.i("url bitmap exist", "" + bitmap);
							videoImage.setImageBitmap(bitmap);
						} else {
							// The default thumbnail stays until downloadImage returns a bitmap; a
							// null bitmap leaves it in place.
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
								intent.putExtra("videoUrl", videoUrl);
								startActivity(intent);
							}
						});
					}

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
			default:
				break;
			}
		};
	};

	/**
	 * 获取赞数据
	 */
	private Runnable runnableUps = new Runnable() {
		@Override
		public void run() {
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// ApiKey is built from objectid followed by "5", the same "5" sent as Param2.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + objectid + "5").toLowerCase());
			params.put("Param1", objectid);
			params.put("Param2", "5");
			// 方法名
			String method = "getUps.json";
			Log.i("params", params + "'");
			try {
				// Likers come from WEB_HOST3, while the other requests use WEB_HOST.
				String result = RequestJson.getJson(RequestJson.WEB_HOST3 + method, params, HttpMethod.POST);
				if (null != result) {
					// 去掉首尾空白
					result = result.trim();
					// json为String型
					JSONObject jsonObject = new JSONObject(result);
					// 头文件，返回响应报文中的首部。
					Integer resultCode = jsonObject.getJSONObject("head").getInt("status");
					// 返回正确
					if (resultCode == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						upslst = wob.wrapUpsBean(result);
						handlerUps.sendEmptyMessage(1);
					}
					// 返回失败代码
					else {
						handlerUps.sendEmptyMessage(4);
					}
				} else // 返回值为空
				{
					handlerUps.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handlerUps.sendEmptyMessage(4);
			}
		}
	};

	/**
	 * 通知处理
	 */
	private Handler handlerUps = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Adds one tile per liker, in list order, after whatever the gallery already
				// holds; each tile opens that liker's profile.
				for (int i = 0; i < upslst.size(); i++) {
					final UpsBean upsBean = upslst.get(i);
					View view = LayoutInflater.from(context).inflate(R.layout.horizontal_list_fav_item, mGallery, false);
					ImageView img = (ImageView) view.findViewById(R.id.img_list_item);
					ImageTools.showAvatarImage(img, upsBean.getUseravatar());
					TextView textView = (TextView) view.findViewById(R.id.text_list_item);
					textView.setText("");
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserInfoDetailActivity.create(context, upsBean.getUserid());
						}
					});

					mGallery.addView(view);
				}
				break;
			case 2:
			case 3:
			case 4:
				ToastUtil.showToast(context, "获取赞信息失败");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 获取评论数据
	 */
	private Runnable runnableComment = new Runnable() {
		@Override
		public void run() {
			MD5 md5 = new MD5();
			// userId is re-read on every run because this runnable also runs again after each
			// reply.
			userId = SystemTool.getParam(context).getUserid();
			Map<String, String> params = new HashMap<String, String>();
			// The key covers userId, "1" and objectid in Param order; sort and order are not part
			// of it.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + "1" + objectid).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", "1");
			params.put("Param3", objectid);
			params.put("sort", "createDate");
			params.put("order", "desc");
			// 方法名
			String method = "getComments.json";
			Log.i("params", params + "'");
			try {
				String result = RequestJson.getJson(RequestJson.WEB_HOST + method, params, HttpMethod.POST);
				if (null != result) {
					// 去掉首尾空白
					result = result.trim();
					// json为String型
					jsonReplyObject = new JSONObject(result);
					// 头文件，返回响应报文中的首部。
					Integer resultCode = jsonReplyObject.getJSONObject("head").getInt("status");
					// 返回正确
					if (resultCode == 0) {
						WrapObjectBean wob = new WrapObjectBean();
						replyLst = wob.wrapReplyDetail(result);
						handlerComment.sendEmptyMessage(1);
					}
					// 返回失败代码
					else {
						handlerComment.sendEmptyMessage(4);
					}
				} else // 返回值为空
				{
					handlerComment.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handlerComment.sendEmptyMessage(4);
			}
		}
	};

	/**
	 * 通知处理
	 */
	private Handler handlerComment = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A new adapter is built on each load with "1" and objectid; setSelection then
				// restores the row saved in position.
				adapter = new ReplyAdapter(context, "1", replyLst, objectid);
				listView.setAdapter(adapter);
				listView.setSelection(position);

				// The reply count shown is the size of the loaded list, and a null list shows "0".
				button_reply_nums.setText(replyLst != null ? "" + replyLst.size() : "0");
				break;
			case 2:
			case 3:
			case 4:
				ToastUtil.showToast(context, "获取评论信息失败");
				break;
			default:
				break;
			}
		};
	};
	private UserBean userBean;

	/**
	 * 显示评论输入，并引用所选评论
	 * 
	 * @param curPostion
	 */
	public void showSendMsgView(ReplyBean replyBean, int curPostion) {
		// Example: username "Li" with content "hi" gives "//@Li:hi", which replaces any text
		// already typed.
		et_sendmessage.setText("//@" + replyBean.getUsername() + ":" + replyBean.getContent());
		position = curPostion;
		makeViewFocus(et_sendmessage);
	}

	/**
	 * Shows the count and saves it under "home_reply" for this objectid, the same store
	 * myReplyHandler writes.
	 */
	public void setReplyCount(int count) {
		button_reply_nums.setText("" + count);
		SystemTool.saveMsgCount(context, "home_reply", objectid, "" + count);
	}

	private void makeViewFocus(EditText edit) {
		edit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput toggles, so if the keyboard is already shown, this call hides it.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			// posterId is set only when the detail loads; until then a tap does nothing.
			if (!TextUtils.isEmpty(posterId)) {
				UserInfoDetailActivity.create(context, posterId);
			}
			break;
		case R.id.button_like_nums:
			if (is_like.equals("1")) {
				ToastUtil.showToast(context, "您已经赞过了");
			} else {
				// 圆圈进度条显示
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				/**
				 * 手动让线程执行耗时的网络请求
				 */
				new MyThread(userId, objectid, "5").start();
			}
			break;

		case R.id.button_reply_nums:
			makeViewFocus(et_sendmessage);
			break;

		case R.id.btn_send:
			// 圆圈进度条显示
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			/**
			 * 手动让线程执行耗时的网络请求
			 */
			new MyThreadReply(userId, objectid, et_sendmessage.getText().toString()).start();
			break;

		case R.id.button_complain:
			new AlertDialog(context).builder().setCancelable(true).setTitle("举报").setMsg("你确定要举报这条信息吗？")
					.setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View arg0) {

						}
					}).setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The complaint runs on MyThreadComplain with type "1" and no loading
							// dialog.
							MyThreadComplain myThread = new MyThreadComplain(userId, "1", objectid, context);
							myThread.start();
						}
					}).show();
			break;
		case R.id.nav_left:
			//关闭软键盘
			SystemTool.hideKeyboard(v);
			finish();
		}
	}

	/**
	 * Sends a like to upnotice.json on its own thread and reports to myHandler with codes 1, 2 or
	 * 3.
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
			// sendMessage in the finally block targets myHandler, so myHandler handles this
			// message.
			Message mess = handler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// ApiKey covers userId, objectid and objecttype in the same order as Param1 to Param3.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid + objecttype).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			params.put("Param3", objecttype);
			String method = "upnotice.json";
			try {
				String result = RequestJson.getJson(RequestJson.WEB_HOST + method, params, HttpMethod.POST);
				// 去掉首尾空白
				if (null != result) {
					result = result.trim();
				}
				JSONObject json = new JSONObject(result);
				// 返回结果代码
				Integer resultCode = json.getJSONObject("head").getInt("status");
				// 返回信息
				String Msg = json.getJSONObject("head").getString("msg");
				if ((resultCode.intValue()) == 0) {
					mess.what = 1;
					mess.obj = Msg;
				} else {
					mess.what = 2;
					mess.obj = Msg;
				}
			} catch (Exception e) {
				// Any exception while requesting or parsing becomes code 3 with fixed text.
				mess.what = 3;
				mess.obj = "服务端返回空值";
			} finally {
				myHandler.sendMessage(mess);
			}
		}

	}

	/**
	 * Posts a comment to replyswsj.json on its own thread and reports to myReplyHandler with codes
	 * 1, 2 or 3.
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
			// The comment text is part of the ApiKey hash, so the key changes with the content.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid + content).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", objectid);
			params.put("Param3", content);
			String method = "replyswsj.json";
			try {
				String result = RequestJson.getJson(RequestJson.WEB_HOST + method, params, HttpMethod.POST);
				// 去掉首尾空白
				if (null != result) {
					result = result.trim();
				}
				JSONObject json = new JSONObject(result);
				// 返回结果代码
				Integer resultCode = json.getJSONObject("head").getInt("status");
				// 返回信息
				String Msg = json.getJSONObject("head").getString("msg");
				if ((resultCode.intValue()) == 0) {
					mess.what = 1;
					mess.obj = Msg;
				} else {
					mess.what = 2;
					mess.obj = Msg;
				}
			} catch (Exception e) {
				// Any exception while requesting or parsing becomes code 3 with fixed text.
				mess.what = 3;
				mess.obj = "服务端返回空值";
			} finally {
				myReplyHandler.sendMessage(mess);
			}
		}

	}

}
