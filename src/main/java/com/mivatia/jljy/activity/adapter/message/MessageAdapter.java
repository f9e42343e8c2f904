/*
 * Binds a list of MessageBean rows to message_item views for a ListView, reusing inflated rows
 * through a ViewHolder kept as the view tag. For each row, getView picks the avatar, the unread
 * marker and the like icon, shows either a video thumbnail or one of two attachment grids, and
 * then attaches fresh listeners. A like click posts to upnotice.json on a background thread and
 * reports back through a Handler. On success the row position goes into likeNumMap and the list is
 * redrawn, so getView shows the count plus one. A description click marks the message read and
 * opens a detail screen chosen by msg_type, while a reply click hands off to the hosting
 * MessageActivity.
 */
package com.mivatia.jljy.activity.adapter.message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.message.MessageActivity;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchHandDetailsActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchOffDetailsActivity;
import com.mivatia.jljy.activity.service.notice.ServiceNoticeDetaisActivity;
import com.mivatia.jljy.activity.service.police.ServiceGoodPoliceDetailsActivity;
import com.mivatia.jljy.activity.service.showhome.ServiceShowHomeDetailsActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.circleimageview.CircularImage;
import com.mivatia.jljy.customtextview.CollapsibleTextView;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.MessageBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.thread.MyThreadUnread;
import com.mivatia.jljy.tools.CusDialogFactory;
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

/**
 * The row list and the like and reply maps are public, so callers and the inner listeners read and
 * replace them directly.
 */
public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Only getCount tolerates null here; getView and the listeners index this list without
	 * checking.
	 */
	public List<MessageBean> list;
	private Dialog mDialog = null;
	private ImageDownLoader imageLoader;
	private Integer videoImageHeight;
	/**
	 * Keyed by row position, not object id. The value is the like_num string captured when a like
	 * succeeded, and the key's presence also blocks a second like on that row.
	 */
	public Map<Integer, String> likeNumMap = new HashMap<Integer, String>();
	/**
	 * Same shape as likeNumMap: when a position is present, getView shows the stored number plus
	 * one instead of the bean's reply_num.
	 */
	public Map<Integer, String> replyNumMap = new HashMap<Integer, String>();
	public HashMap<Integer,View>hashM=new HashMap<Integer,View>();
	private Integer curPosition1;
	private Integer curPosition2;
	public Map<Integer, String> videoMap = new HashMap<Integer, String>();
	public MessageAdapter(Context mContext, List<MessageBean> list) {
		this.mContext = mContext;
		this.list = list;

		// The same value sets ImageDownLoader's size argument and the side of the square video
		// thumbnail in getView.
		videoImageHeight = SystemTool.getWidthAndHeight(mContext, 0);
		imageLoader = new ImageDownLoader(mContext, videoImageHeight);

	}

	public int getCount() {
		// A null list reports zero rows, so the ListView never calls getView.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows are inserted or removed.
		return position;
	}

	public void updateListView(List<MessageBean> list) {
		// Keeps the caller's list reference rather than copying it, then triggers a redraw.
		this.list = list;
		this.notifyDataSetChanged();
	}
    public void updateListView() {
		// Redraws without replacing data. The like handler calls this after changing likeNumMap so
		// the incremented count appears.
		this.notifyDataSetChanged();
	}
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		// Built for every row. It is only used when video_url is non-empty, both for the thumbnail
		// cache and for the play intent.
		final String videoUrl = new StringBuilder()
		.append(RequestJson.HOST)
		.append(SystemTool.null2Str(list.get(position).getVideo_url())).toString();
		if (convertView == null) {
			 Log.i("getView", position+" convertView == null,Then inflate and findViewById");
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.message_item, null);
			holder = new ViewHolder();
			holder.avatar = (CircularImage) convertView
					.findViewById(R.id.message_avatar);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.title = (TextView) convertView
					.findViewById(R.id.message_title);
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			holder.unread = (ImageView) convertView
					.findViewById(R.id.message_unread);
			holder.message_desc = (CollapsibleTextView) convertView
					.findViewById(R.id.message_desc);
			// video
			holder.video_view_layput = convertView
					.findViewById(R.id.video_view_layput);
			holder.videoImage = (ImageView) convertView
					.findViewById(R.id.video_image);
			holder.videoNameText = (TextView) convertView
					.findViewById(R.id.video_name_text);
			holder.videoPlayBtn = (ImageButton) convertView
					.findViewById(R.id.video_play_btn);
			holder.mProgressBar = (ProgressBar) convertView
					.findViewById(R.id.progressbar);

			// Forces the thumbnail into a square of videoImageHeight on each side.
			holder.videoImage.setLayoutParams(new RelativeLayout.LayoutParams(
					videoImageHeight, videoImageHeight));
            holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview);
			holder.gridview3 = (NoScrollGridView) convertView.findViewById(R.id.gridview3);
			holder.mGallery = (LinearLayout) convertView
					.findViewById(R.id.id_gallery);
			holder.up_view = convertView.findViewById(R.id.up_view);
			holder.button_like_nums = (TextView) convertView
					.findViewById(R.id.button_like_nums);
			holder.button_reply_nums = (TextView) convertView
					.findViewById(R.id.button_reply_nums);

			// Storing the holder lets recycled rows skip the findViewById calls in the else
			// branch.
			convertView.setTag(holder);
			

		} else {
			// 已经加载
			 Log.i("getView", position+" convertView != null,Then findViewById(get Holder)");
			holder = (ViewHolder) convertView.getTag();

		}
		// 1:重要通知与普通消息的判断依据
		final int important = list.get(position).getIs_important();
		
		// These options are rebuilt on every bind and are used only for the avatar download below.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading)
				.showImageOnFail(R.drawable.xwxj_avatar1).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(500)).build();

		// 1:获取消息类型，是政务播报还是通知公告
		if ("0".equals(list.get(position).getMsg_type())) {
			// Type "0" rows use a fixed icon. Every other type loads avatar_url appended to HOST.
			holder.avatar.setBackgroundResource(R.drawable.sy_jljy_icon1);
		} else {
			String mImageUrl=new StringBuilder().append(RequestJson.HOST).append(list.get(position).getAvatar_url()).toString();
			ImageLoader.getInstance().displayImage(mImageUrl, holder.avatar, options);
		}

		// 2:是否已读
		if ("1".equals(list.get(position).getIs_read())) {
			Log.i("message_a", list.get(position).getIs_read());
			// Only the exact string "1" hides the marker; any other value, null included, shows
			// it.
			holder.unread.setVisibility(View.GONE);
		} else {
			holder.unread.setVisibility(View.VISIBLE);
		}

		// 按消息类型设置点赞按钮图标
		String msg_type=list.get(position).getMsg_type();
		// Types "2" and "3" get the fav icon and all others get the up icon. setBounds is required
		// because setCompoundDrawables draws nothing for a drawable with empty bounds.
		if("2".equals(msg_type)){
			Drawable drawable3= mContext.getResources().getDrawable(R.drawable.fcwr_qsxx_fav);
			drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),drawable3.getMinimumHeight());
			holder.button_like_nums.setCompoundDrawables(drawable3, null, null, null);
		}else if("3".equals(msg_type)){
			Drawable drawable3= mContext.getResources().getDrawable(R.drawable.fcwr_qsxx_fav);
			drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),drawable3.getMinimumHeight());
			holder.button_like_nums.setCompoundDrawables(drawable3, null, null, null);
		}else{
			Drawable drawable3= mContext.getResources().getDrawable(R.drawable.xwxj_up);
			drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),drawable3.getMinimumHeight());
			holder.button_like_nums.setCompoundDrawables(drawable3, null, null, null);
		}
		

		// 4:显示附件列表或视频等
		List<AttachBean> itemEntity = list.get(position).getAttach_list();
		/*
		 * 理论上 只有3种情况：文字+视频、文字+图片、文字 ,此处只处理 文字+图片、文字
		 */
		ArrayList<String> urls = new ArrayList<String>();
		// 显示视频时不显示附件列表
		for (AttachBean bean2 : itemEntity) {
			// Collects every attachment URL with the HOST prefix. The grid click listeners capture
			// this list so the image browser receives all URLs plus the tapped index.
			urls.add(RequestJson.HOST + bean2.getContent_url());
		}
		// The video branch wins whenever video_url is non-empty, and both attachment grids are
		// then hidden even if attachments exist.
		if (!"".equals(SystemTool.null2Str(list.get(position).getVideo_url()))) {
			// 视频
			holder.video_view_layput.setVisibility(View.VISIBLE);
			//不显示附件列表、上1下3列表
			holder.gridview.setVisibility(View.GONE);
			holder.gridview3.setVisibility(View.GONE);
			// videoImage显示策略
			holder.videoImage.setTag(videoUrl);
			 Bitmap bitmap = imageLoader.showCacheBitmap(videoUrl.replaceAll(
			 "[^\\w]", ""));
             Log.i("url bitmap", bitmap+"");
             if (bitmap != null) {
            	 Log.i("url bitmap exist", bitmap+"");
				 holder.videoImage.setImageBitmap(bitmap);
			 } else {
			 	// The placeholder is set before downloading, so a recycled row does not keep the
			 	// previous row's thumbnail while waiting.
			 	holder.videoImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_thumbnail));
				final ViewHolder holder1=holder;
				imageLoader.downloadImage(videoUrl, new onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							// The tag was set to this row's videoUrl. If the view has since been
							// rebound to another row, the tags differ and the late bitmap is
							// dropped.
							if (bitmap != null && videoUrl.equals(holder1.videoImage.getTag())) {
								  
								holder1.videoImage.setImageBitmap(bitmap);
							}

						}
					});
			 }
		} else {
			// 文字+图片
			holder.video_view_layput.setVisibility(View.GONE);
			// Exactly one attachment uses gridview. Zero or two or more use gridview3, so an empty
			// attachment list still shows gridview3 with an empty adapter.
			if (itemEntity.size() == 1) {

				holder.gridview3.setVisibility(View.GONE);
				holder.gridview.setVisibility(View.VISIBLE);
				holder.gridview.setAdapter(new NoScrollGridAdapter(mContext, itemEntity,0));
				
				// 点击查看图片
				holder.gridview
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								ImageTools.imageBrower(mContext, position, urls);
							}
						});
				
			} else {
				holder.gridview.setVisibility(View.GONE);
				holder.gridview3.setVisibility(View.VISIBLE);
				holder.gridview3.setAdapter(new NoScrollGridAdapter(mContext, itemEntity,0));
				// 点击查看图片
				holder.gridview3
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								ImageTools.imageBrower(mContext, position, urls);
							}
						});

			}

		}
		// 标题和内容的显示策略
		if (1 == important) {
			// An important row collapses to a single title line. It re-hides the unread marker and
			// media that were set above, so this block must run after them.
			holder.avatar.setVisibility(View.GONE);
			holder.head.setVisibility(View.GONE);
			holder.message_desc.setVisibility(View.GONE);
			holder.up_view.setVisibility(View.GONE);

			holder.unread.setVisibility(View.GONE);

			holder.gridview3.setVisibility(View.GONE);
			holder.gridview.setVisibility(View.GONE);

			holder.video_view_layput.setVisibility(View.GONE);

			// setHeight takes pixels, so this row height does not scale with screen density.
			holder.title.setHeight(60);
			holder.title.setGravity(Gravity.CENTER_VERTICAL);
			holder.title.setText("重要通知："+list.get(position).getContent());
			holder.time.setText(list.get(position).getPost_time());

		} else {

			// Visibility is restored explicitly because a recycled view may have been collapsed by
			// the important branch. Video and grid visibility were already decided above.
			holder.avatar.setVisibility(View.VISIBLE);
			holder.head.setVisibility(View.GONE);
			holder.message_desc.setVisibility(View.VISIBLE);

			holder.up_view.setVisibility(View.VISIBLE);

			holder.title.setText(list.get(position).getTitle());
			holder.time.setText(list.get(position).getPost_time());
			holder.message_desc.setDesc(list.get(position).getContent(),
					holder.message_desc, BufferType.NORMAL);
		}
		// The user is read for every bind, and its id is passed to the description and like
		// listeners.
		final UserBean userBean = SystemTool.getParam(mContext);
		holder.message_desc.setOnClickListener(new ClickListener(list
				.get(position), position, userBean.getUserid()));
		// 视频播放
		holder.videoPlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String type = "video/*";
				Uri uri = Uri.parse(videoUrl);
				intent.setDataAndType(uri, type);
				mContext.startActivity(intent);

			}
		});
		// 赞和回复数量，点赞、回复时对其加一
		if (likeNumMap!=null && likeNumMap.containsKey(position)) {
			// Shows the stored pre-like count plus one; for example, like_num "7" captured at
			// success displays "8". The stored string must parse as an integer.
			holder.button_like_nums.setText(""
					+ (Integer.parseInt(likeNumMap.get(position))+1));

		} else {
			holder.button_like_nums.setText(list.get(position).getLike_num());
		}
		if (replyNumMap!=null && replyNumMap.containsKey(position)) {
			Log.i("replyNumMap ", replyNumMap.get(position));
			holder.button_reply_nums.setText(""
					+ (Integer.parseInt(replyNumMap.get(position))+1));
		} else {
			
			holder.button_reply_nums.setText(list.get(position).getReply_num());
		}

		// Listeners are recreated on every bind, so a recycled view always carries the current
		// row's bean and position.
		holder.button_like_nums.setOnClickListener(new ButtonLikeClickListener(userBean.getUserid(), list.get(
				position), position));
		
		// Passes the count as currently displayed, which already includes the plus one when
		// replyNumMap holds this position.
		holder.button_reply_nums
				.setOnClickListener(new ButtonReplyListener(list
						.get(position), position,holder.button_reply_nums.getText().toString()));
		return convertView;

	}

	/**
	 * Handles a like tap for one row. It sends the request off the UI thread and updates
	 * likeNumMap through its own Handler.
	 */
	private class ButtonLikeClickListener implements OnClickListener {
		private String userId;
		private MessageBean bean;
		private Integer position;
		private String objecttype;

		public ButtonLikeClickListener(String userId, MessageBean bean,Integer position) {
			super();
			this.userId = userId;
			this.bean = bean;
			objecttype = bean.getMsg_type();
			this.position=position;
		}

		public void onClick(View v) {
			// A like is refused if this session already recorded one for the position or if the
			// server marked the bean with is_like "1".
			if(likeNumMap!=null && likeNumMap.containsKey(position)){
				ToastUtil.showToast(mContext, "您已经赞过了");
			}else if(bean.getIs_like().equals("1")){
				ToastUtil.showToast(mContext, "您已经赞过了");
			}else{
				  // The dialog is kept in the adapter-wide mDialog field so the handler below can
				  // dismiss it.
				  mDialog = CusDialogFactory.showRequestDialog(mContext,mContext.getString(R.string.text_loading));
				new Thread(new Runnable() {
					public void run() {
				    	// The message is obtained before the request so the finally block always
				    	// has something to send.
				    	Message mess=handler.obtainMessage();
						MD5 md5 = new MD5();
						final String url = "upnotice.json";
						
						final Map<String, String> params = new HashMap<String, String>();
						params.put("Param1", userId);
						params.put("Param2",bean.getObject_id()); // objectid
						// Maps msg_type to the server's object type: "2" becomes "3", "3" becomes
						// "4", "4" becomes "5", and anything else is sent unchanged. The ApiKey is
						// the lowercase MD5 of ApiKey, userId, object_id and that same Param3
						// value, concatenated in that order.
						if("2".equals(objecttype)){
							params.put("Param3","3"); //objecttype
							params.put("ApiKey", md5
									.getMD5ofStr(
											new StringBuilder().append(RequestJson.ApiKey)
											.append(userId).append(bean.getObject_id()).append("3").toString()).toLowerCase());
						}else if("3".equals(objecttype)){
							params.put("Param3","4");
							params.put("ApiKey", md5
									.getMD5ofStr(
											new StringBuilder().append(RequestJson.ApiKey)
											.append(userId).append(bean.getObject_id()).append("4").toString()).toLowerCase());
						}else if("4".equals(objecttype)){
							params.put("Param3","5");
							params.put("ApiKey", md5
									.getMD5ofStr(
											new StringBuilder().append(RequestJson.ApiKey)
											.append(userId).append(bean.getObject_id()).append("5").toString()).toLowerCase());
						}else{
							params.put("Param3",objecttype);
							params.put("ApiKey", md5
									.getMD5ofStr(
											new StringBuilder().append(RequestJson.ApiKey)
											.append(userId).append(bean.getObject_id())
											.append(objecttype).toString())
											.toLowerCase());
						}
						
						
						// A head.status of 0 yields what 1 and any other status yields what 2,
						// both carrying the server's msg. Any exception, from the request or from
						// JSON parsing, yields what 3.
						try {
							String jsonString = RequestJson.getJson(
									RequestJson.WEB_HOST + url, params,
									RequestJson.HttpMethod.POST);
							if (jsonString != null) {
								jsonString = jsonString.trim();
							}
							JSONObject jsonObject = new JSONObject(jsonString);
							JSONObject head = jsonObject.getJSONObject("head");
							Integer status = head.getInt("status");
							String Msg = head.getString("msg");
							if (status == 0) {
								mess.what = 1;
								mess.obj = Msg;
							} else {
								mess.what = 2;
								mess.obj =Msg;
							}

						} catch (Exception e) {
							mess.what = 3;
							mess.obj = "服务端返回空值";
						} finally {
							// Sending in finally guarantees handleMessage runs and the loading
							// dialog is dismissed on every path.
							handler.sendMessage(mess);

						}
					  }
				    }).start();
			}

		}

		/**
		 * This Handler is created when getView builds the listener on the UI thread, so
		 * handleMessage runs on that thread and may touch views and the adapter.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				 mDialog.dismiss();
				switch (msg.what) {

				case 1:
					ToastUtil.showToast(mContext, (String) msg.obj);
					curPosition1=position;
                    // Stores the bean's like_num from before the like. getView then shows it plus
                    // one, and the key now blocks repeat likes.
                    likeNumMap.put(curPosition1,list.get(position).getLike_num());
                    updateListView();
					break;
				case 2:
					ToastUtil.showToast(mContext,(String ) msg.obj);
					break;
				case 3:
					ToastUtil.showToast(mContext,(String) msg.obj);
					break;
				default:
					break;

				}

			}

		};
	}

	/**
	 * Forwards a reply tap to the hosting activity with the row's bean, position and displayed
	 * reply count.
	 */
	private class ButtonReplyListener implements OnClickListener {
		private int position;
		private MessageBean bean;
		private String reply_nums;

		public ButtonReplyListener(MessageBean bean, int position,String reply_nums) {

			this.bean = bean;
			this.position = position;
			this.reply_nums=reply_nums;
		}

		/**
		 * mContext must be a MessageActivity, or the cast inside throws a ClassCastException.
		 */
		public void onClick(View v) {
			// 显示回复框
			Log.i("reply_nums ", reply_nums);
			((MessageActivity) mContext).showSendMsgView(bean, position,reply_nums);

		}
	}

	/**
	 * Opens the detail screen for a row and marks it read locally.
	 */
	private class ClickListener implements OnClickListener {
		private MessageBean bean;
		private int position;
		private String userId;

		public ClickListener(MessageBean bean, int position, String userId) {
			this.bean = bean;
			this.position = position;
			this.userId = userId;
		}

		public void onClick(View v) {
			// The item is looked up by position at click time rather than using the constructor's
			// bean, so a replaced list changes which item opens.
			MessageBean item = list.get(position);
			String is_read = item.getIs_read();
			Log.i("info_l", item.getObject_id()+" "+is_read);
			// Only rows whose is_read is exactly "0" start the background read update.
			if ("0".equals(is_read)) {
				// 未读消息更新为已读消息
				MyThreadUnread myThread = new MyThreadUnread(userId, "",
						mContext, "");
				myThread.start();
			}
			if (list != null) {
				// Every entry sharing this object_id is flagged read, so duplicate rows also lose
				// their unread marker on the next redraw.
				for (MessageBean bean : list) {
					if (bean.getObject_id().equals(item.getObject_id())) {
						bean.setIs_read("1");
					}
				}
			}
			Intent intent = null;
			// Only types "0" through "4" map to a detail screen. Any other type leaves the intent
			// null and the click does nothing more.
			if ("0".equals(item.getMsg_type())) {
				// 政务播报
				intent = new Intent(mContext, ServiceNoticeDetaisActivity.class);
			} else if ("1".equals(item.getMsg_type())) {
				// 通知公告
				intent = new Intent(mContext,ServiceGoodPoliceDetailsActivity.class);
			}else if ("2".equals(item.getMsg_type())) {
				// 防拐和认领
				intent = new Intent(mContext,ServiceDontTouchHandDetailsActivity.class);
			}else if ("3".equals(item.getMsg_type())) {
				// 禁止和提醒
				intent = new Intent(mContext,ServiceDontTouchOffDetailsActivity.class);
			}else if ("4".equals(item.getMsg_type())) {
				// 社区秀家
				intent = new Intent(mContext,ServiceShowHomeDetailsActivity.class);
			} 
			if (intent == null) {
				return;
			}
			// The attachment list must actually be an ArrayList, or this cast throws.
			intent.putParcelableArrayListExtra("item", (ArrayList<AttachBean>) item
					.getAttach_list());
			intent.putExtra("objectid",item.getObject_id());
			intent.putExtra("userId", userId);
			mContext.startActivity(intent);

		}
	}

	/**
	 * Holds a URL, a display name and an int image value for a video, each with a getter and a
	 * setter.
	 */
	static class VideoInfo {

		private String videoName;
		private int videoImage;
		private String url;

		public VideoInfo(String url, String videoName, int videoImage) {
			super();
			this.videoName = videoName;
			this.videoImage = videoImage;
			this.url = url;
		}

		public String getVideoName() {
			return videoName;
		}

		public void setVideoName(String videoName) {
			this.videoName = videoName;
		}

		public int getVideoImage() {
			return videoImage;
		}

		public void setVideoImage(int videoImage) {
			this.videoImage = videoImage;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * Caches one row's child views; one instance is stored as the tag of each inflated row.
	 */
	static class ViewHolder {
		CircularImage avatar;
		ImageView head;
		ImageView unread;
		TextView title;
		TextView time;
		CollapsibleTextView  message_desc;
		TextView button_like_nums;
		TextView button_reply_nums;
		// video
		View video_view_layput;
		ImageView videoImage;
		TextView videoNameText;
		ImageButton videoPlayBtn;
		ProgressBar mProgressBar;
		//附件gridview
		NoScrollGridView gridview;
		NoScrollGridView gridview3;
		// gallery
		View up_view;
		LinearLayout mGallery;
	
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are skipped, so the base class only ever receives non-null observers to
		// remove.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
