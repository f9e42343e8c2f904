/*
 * Feeds a list view of GoodPoliceBean items; each row shows an avatar, name, corp name, a
 * collapsible description, an attachment image grid, like and reply counts, and up to five
 * comments. getView builds each row once per position, keeps it in hashM, and rebinds data and
 * listeners on every call. A like tap posts to upnotice.json on a background thread; a Handler
 * then dismisses the shared progress dialog, shows the server message and, on success, records the
 * position in likeNumMap so the redrawn row shows the count plus one. Reply taps are handed to
 * ServiceGoodPoliceActivity, so for them the Context must be that activity.
 */
package com.mivatia.jljy.activity.adapter.service.police;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.ListReplyAdapter;
import com.mivatia.jljy.activity.other.ImagePagerActivity;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.other.UserInfoDetailActivity;
import com.mivatia.jljy.activity.service.police.ServiceGoodPoliceActivity;
import com.mivatia.jljy.custom.CustomMyListView;
import com.mivatia.jljy.customtextview.CollapsibleTextView;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.CommentBean;
import com.mivatia.jljy.model.GoodPoliceBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceGoodPoliceAdapter extends BaseAdapter {

	private Context mContext;
	private Dialog mDialog = null;
	public List<GoodPoliceBean> list = null;
	/**
	 * Keyed by list position; holds the like count the server item had when a like succeeded, and
	 * the row then shows that value plus one.
	 */
	private Map<Integer, String> likeNumMap = new HashMap<Integer, String>();
	/**
	 * Keyed by list position like likeNumMap; nothing in this class writes it, but when it holds
	 * an entry the row shows that value plus one instead of the bean's reply count.
	 */
	public Map<Integer, String> replyNumMap = new HashMap<Integer, String>();
	/**
	 * Rows are kept here by position and reused instead of the convertView that getView receives,
	 * so each position keeps its own view for as long as the adapter lives.
	 */
	public HashMap<Integer, View> hashM = new HashMap<Integer, View>();
	private ListReplyAdapter adapter;

	/**
	 * Only curPosition1 is ever assigned, by the like Handler on success.
	 */
	private Integer curPosition1, curPosition2;

	/**
	 * Created lazily on the first showPopup call and reused after that.
	 */
	private PopupWindow popWindow;

	public ServiceGoodPoliceAdapter(Context context, List<GoodPoliceBean> list) {
		mContext = context;
		this.list = list;
	}

	/**
	 * The count maps are cleared only when a different list object arrives, because their keys are
	 * positions in the old list and would otherwise attach to other items; passing the same list
	 * keeps the local like and reply overrides.
	 */
	public void updateListView(List<GoodPoliceBean> list) {
		if (list != this.list) {
			likeNumMap.clear();
			replyNumMap.clear();
		}
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void updateListView() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields an empty view rather than an error.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final ViewHolder viewHolder;
		// The first call for a position inflates and caches a row; later calls for it reuse that
		// row and only rebind the data below.
		if (hashM.get(position) == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.service_good_police_item, null);
			viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.subTitle = (TextView) view.findViewById(R.id.sub_title);
			viewHolder.content = (CollapsibleTextView) view
					.findViewById(R.id.content);
			viewHolder.all_content = (TextView) view
					.findViewById(R.id.all_content);
			viewHolder.gridView = (NoScrollGridView) view
					.findViewById(R.id.gridview);

			viewHolder.button_like_nums = (TextView) view
					.findViewById(R.id.button_like_nums);
			viewHolder.button_reply_nums = (TextView) view
					.findViewById(R.id.button_reply_nums);
			viewHolder.replyContent = (View) view
					.findViewById(R.id.reply_content);
			viewHolder.replyList = (CustomMyListView) view
					.findViewById(R.id.reply_list);
			viewHolder.reply_more = view.findViewById(R.id.reply_more);
			view.setTag(viewHolder);
			hashM.put(position, view);
		} else {
			view = (View) hashM.get(position);
			viewHolder = (ViewHolder) view.getTag();
		}

		// RGB_565 uses two bytes per pixel, and images are cached in memory and on disk; a failed
		// load shows the default avatar drawable.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading)
				.showImageOnFail(R.drawable.xwxj_avatar1).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Image paths in the bean are relative, so RequestJson.HOST is prefixed here and for each
		// attachment URL below.
		String mImageUrl = RequestJson.HOST + list.get(position).getImage_url();
		ImageLoader.getInstance().displayImage(mImageUrl, viewHolder.avatar,
				options);
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoDetailActivity.create(mContext, list.get(position)
						.getUserid());
			}
		});
		viewHolder.title.setText(list.get(position).getName());
		viewHolder.subTitle.setText(list.get(position).getCorp_name());
		viewHolder.content.setDesc(list.get(position).getDesc(),
				viewHolder.content, TextView.BufferType.NORMAL);
		viewHolder.avatar.setVisibility(View.VISIBLE);
		viewHolder.content.setVisibility(View.VISIBLE);
		viewHolder.all_content.setVisibility(View.GONE);
		// 更新内容
		viewHolder.gridView.setAdapter(new NoScrollGridAdapter(mContext, list
				.get(position).getAttach_list(), 0));
		// The current user's id, read once per bind, goes into the like request.
		UserBean userBean = SystemTool.getParam(mContext);

		// Object type "1" goes into the like request as Param3 and into the signed ApiKey.
		String objectType = "1";
		viewHolder.button_like_nums.setOnClickListener(new ButtonLikeClickListener(userBean
				.getUserid(), list.get(position), objectType, position));
		// 处理结果显示
		if (likeNumMap != null && likeNumMap.containsKey(position)) {
			// Example: the bean's like_num is "12" when a like succeeds, so likeNumMap holds "12"
			// and this shows 13; without an entry the bean's value is shown unchanged.
			viewHolder.button_like_nums.setText(String.valueOf(Integer
					.parseInt(likeNumMap.get(position)) + 1));
		} else {
			viewHolder.button_like_nums.setText(list.get(position).getLike_num());
		}
		// The same plus-one rule as likes: a stored "4" is shown as 5.
		if (replyNumMap != null && replyNumMap.containsKey(position)) {
			// 更新回复数
			viewHolder.button_reply_nums.setText(String.valueOf(Integer
					.parseInt(replyNumMap.get(position)) + 1));

		}else{
			viewHolder.button_reply_nums.setText(list.get(position).getReply_num());
		}
		// The reply listener captures the button text after this item's count is set above.
		viewHolder.button_reply_nums.setOnClickListener(new ButtonReplyListener(
				list.get(position), position, viewHolder.button_reply_nums
						.getText().toString()));
		List<AttachBean> itemEntity = list.get(position).getAttach_list();
		// Built for this row only and captured by the grid click listener, so a tap opens the
		// pager on this row's images.
		final ArrayList<String> urls = new ArrayList<String>();
		for (AttachBean attachBean : itemEntity) {
			urls.add(RequestJson.HOST + attachBean.getContent_url());
		}
		viewHolder.gridView.setAdapter(new NoScrollGridAdapter(mContext,
				itemEntity, 0));
		viewHolder.gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// This position is the tapped cell inside the grid, which shadows the row
						// position.
						imageBrower(position, urls);
					}
				});
		List<CommentBean> commentEntity = list.get(position).getComment_list();
		// Only the first five comments are shown: 8 comments give subList(0, 5), 3 give subList(0,
		// 3), and none hides the reply area.
		int count = commentEntity.size();
		if (count > 0) {
			commentEntity = commentEntity.subList(0, count >= 5 ? 5 : count);
			viewHolder.replyContent.setVisibility(View.VISIBLE);
			adapter = new ListReplyAdapter(mContext);
			adapter.setData(commentEntity);
			viewHolder.replyList.setAdapter(adapter);
		} else {
			viewHolder.replyContent.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Opens ImagePagerActivity with the full URL list and the index to start on.
	 */
	protected void imageBrower(int position, ArrayList<String> imageUrls) {
		Log.i("urls2 ", imageUrls.toString());
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", imageUrls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	// 显示弹出窗口
	private void showPopup(View parent) {
		// The popup is 100 pixels tall, full width and focusable, and is anchored to the bottom of
		// the given parent.
		if (popWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.popwindow_pinglun,
					null);
			popWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.FILL_PARENT, 100, true);
		}
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
		// A background drawable is set because PopupWindow needs one for touches outside it and
		// the back key to dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	// 显示软键盘
	private void popupInputMethodWindow() {
		// Posting with zero delay runs the toggle after the current event finishes, once the popup
		// is on screen.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput shows the keyboard when it is hidden and hides it when it is
				// shown.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	/**
	 * Holds the bean, row position and displayed reply count as they were at bind time and passes
	 * them to the activity's send view.
	 */
	private class ButtonReplyListener implements View.OnClickListener {
		private GoodPoliceBean bean;
		private int curPostion;
		private String reply_nums;

		public ButtonReplyListener(GoodPoliceBean bean, int curPostion,
				String reply_nums) {
			this.bean = bean;
			this.curPostion = curPostion;
			this.reply_nums = reply_nums;
		}

		@Override
		public void onClick(View v) {
			// 弹出输入框
			((ServiceGoodPoliceActivity) mContext).showSendMsgView(bean,
					this.curPostion, this.reply_nums);
		}
	}
	/**
	 * Opens the comment popup anchored to the given view, then toggles the soft keyboard.
	 */
	private class ButtonReplyClickListener implements View.OnClickListener{
		private View view;
		public ButtonReplyClickListener(View view) {
			this.view = view;
		}
	
		@Override
		public void onClick(View v) {
			//弹出输入框
			showPopup(view);
			popupInputMethodWindow();
		}

	}

	/**
	 * Handles a like tap for one row, using the user id, bean, object type and position fixed at
	 * bind time.
	 */
	private class ButtonLikeClickListener implements View.OnClickListener {

		private String userId;
		private GoodPoliceBean bean;
		private String objecttype;
		private Integer position;

		public ButtonLikeClickListener(String userId, GoodPoliceBean itemEntity,
				String objecttype, Integer position) {
			this.userId = userId;
			this.bean = itemEntity;
			this.objecttype = objecttype;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A like recorded in this adapter, or is_like equal to "1" on the bean, stops a second
			// request.
			if (likeNumMap != null && likeNumMap.containsKey(position)) {
				ToastUtil.showToast(mContext, "亲，您已经赞过了：）");
			} else {
				if (bean.getIs_like().equals("1")) {// 已经点赞
					ToastUtil.showToast(mContext, "亲，您已经赞过了：）");
				} else {

					// The dialog goes into the shared mDialog field, which the Handler below
					// dismisses.
					mDialog = CusDialogFactory.showRequestDialog(mContext,
							mContext.getString(R.string.text_loading));
					// The network call runs off the main thread; the result returns only through
					// the Handler message.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message mess = handler.obtainMessage();
							MD5 md5 = new MD5();

							Map<String, String> params = new HashMap<String, String>();
							// The ApiKey is the lowercase MD5 of RequestJson.ApiKey followed by
							// the user id, police id and object type, in that order; the three
							// values are also sent as Param1 to Param3.
							params.put("ApiKey",
									md5.getMD5ofStr(
											RequestJson.ApiKey + userId
													+ bean.getPolice_id()
													+ objecttype)
											.toLowerCase());
							params.put("Param1", userId);
							params.put("Param2", bean.getPolice_id());
							params.put("Param3", objecttype);

							String method = "upnotice.json";

							try {
								String jsonStr = RequestJson
										.getJson(RequestJson.WEB_HOST + method,
												params, RequestJson.HttpMethod.POST);
								// Trims the raw response so surrounding whitespace does not break
								// JSON parsing.
								if (jsonStr != null) {
									jsonStr = jsonStr.trim();
								}
								JSONObject result = new JSONObject(jsonStr);
								Integer status = result.getJSONObject("head")
										.getInt("status");
								String Msg = result.getJSONObject("head")
										.getString("msg");

								// what 1 means head.status was 0, what 2 means any other status;
								// both carry head.msg for the toast.
								if (status == 0) {// 请求成功执行
									mess.what = 1;
									mess.obj = Msg;
								} else {
									mess.what = 2;
									mess.obj = Msg;
								}
							} catch (Exception e) {
								// Any exception while fetching or parsing, including a missing
								// response, ends up here as what 3.
								mess.what = 3;
								mess.obj = "服务端返回空值";
							} finally {
								// Sent from finally, so every request reaches the Handler and the
								// progress dialog is always dismissed.
								handler.sendMessage(mess);
							}
						}
					}).start();
				}
			}
		}

		/**
		 * Created with the listener during getView, so it is bound to that thread's Looper and
		 * handleMessage runs on the UI thread where views can change.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				mDialog.dismiss();
				switch (msg.what) {
				case 1:
					ToastUtil.showToast(mContext, (String) msg.obj);

					// 改变视图
					curPosition1 = position;
					// Stores the count before the like, not the new count, because the row adds
					// one when it displays it.
					likeNumMap.put(curPosition1, list.get(position).getLike_num());
					updateListView();
					break;
				case 2:
					ToastUtil.showToast(mContext, (String) msg.obj);
					break;
				case 3:
					ToastUtil.showToast(mContext, (String) msg.obj);
				default:
					break;
				}
			}
		};

	}

	/**
	 * Caches one row's child views; stored as the row's tag and read back when a cached row is
	 * reused.
	 */
	static final class ViewHolder {
		private ImageView avatar;
		private TextView title;
		private TextView subTitle;
		private CollapsibleTextView content;
		private TextView all_content;
		private NoScrollGridView gridView;
		private TextView button_reply_nums;
		private TextView button_like_nums;
		private View replyContent;
		private CustomMyListView replyList;
		private View reply_more;
	}
}
