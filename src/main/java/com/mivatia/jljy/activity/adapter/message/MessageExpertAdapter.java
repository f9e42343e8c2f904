/*
 * Binds MessageBean items to list rows that show an avatar, a title, a time, collapsible text and
 * an unread mark, plus either an image grid or a video thumbnail with a play button, and like and
 * reply counters. getView inflates a row once per position and keeps it in hashM, then re-binds
 * every field on each call. A like tap posts to the server on a worker thread and reports back
 * through a Handler. On success the Handler records the pre-like count in likeNumMap and refreshes
 * the list, so the row shows that count plus one. A reply tap passes the bean, position and shown
 * count to MessageExpertActivity, so the Context must be that activity or the cast throws.
 */
package com.mivatia.jljy.activity.adapter.message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.message.MessageExpertActivity;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.circleimageview.CircularImage;
import com.mivatia.jljy.customtextview.CollapsibleTextView;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.MessageBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;
import com.mivatia.jljy.tools.asyn.ImageDownLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息中心-专家头条 消息适配器
 */
public class MessageExpertAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Public and replaced by updateListView; getCount treats null as empty, but getItem and
	 * getView index it directly.
	 */
	public List<MessageBean> list;
	/**
	 * Thumbnail loader built with videoImageHeight; its cache is looked up with a key made from
	 * the URL (see getView).
	 */
	private ImageDownLoader imageLoader;
	/**
	 * One field shared by all rows, so the like handler dismisses whichever request dialog was
	 * shown last.
	 */
	private Dialog mDialog = null;
	/**
	 * Computed once from SystemTool.getWidthAndHeight(context, 0) and used as both width and
	 * height of every video thumbnail.
	 */
	private Integer videoImageHeight;
	// 记录已点赞条目的位置及点赞前的点赞数
	public Map<Integer, String> likeNumMap = new HashMap<Integer, String>();
	/**
	 * Written only in the like handler's success branch, just before it is used as the likeNumMap
	 * key.
	 */
	private Integer curPosition1;  //Like点赞
	/**
	 * Read by getView: a present entry is shown as its value plus one; this class never writes to
	 * it.
	 */
	public Map<Integer, String> replyNumMap = new HashMap<Integer, String>();
	/**
	 * Row views keyed by position; once a position has an entry, that same view is returned for it
	 * on every later call and convertView is not used, so no entry is removed here.
	 */
	public HashMap<Integer,View> hashM = new HashMap<Integer,View>();
	public Map<Integer, String> videoMap = new HashMap<Integer, String>();
	private Integer curPosition2;
	
	/**
	 * Holds a video URL, a name and an int image id; the constructor takes the URL first and
	 * stores its int argument, named path, as videoImage.
	 */
	static class VideoInfo {
		private String videoName;
		private int videoImage;
		private String url;

		public VideoInfo(String url, String name, int path) {
			this.videoName = name;
			this.videoImage = path;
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
	 * The thumbnail size is computed before the loader, because the loader is constructed with it.
	 */
	public MessageExpertAdapter(Context context, List<MessageBean> messages) {
		this.mContext = context;
		this.list = messages;
		videoImageHeight = SystemTool.getWidthAndHeight(context, 0);
		imageLoader = new ImageDownLoader(context, videoImageHeight);
	}


	@Override
	public int getCount() {
		// A null list gives zero rows instead of an exception.
		return this.list != null ? this.list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the id of an item changes when items before it are added or
		// removed.
		return position;
	}
	
	/** 刷新页面 **/
	public void updateListView(List<MessageBean> messages) {
		this.list = messages;
		this.notifyDataSetChanged();
	}
	
	/** 刷新页面 **/
	public void updateListView() {
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Built even for items without a video; it serves as the thumbnail tag, the download and
		// cache source, and the play intent's data.
		final String videoUrl = RequestJson.HOST + SystemTool.null2Str(list.get(position).getVideo_url());
		ViewHolder holder = null;
		View view = null;
		
		// Rows are looked up by position rather than taken from convertView: the first call for a
		// position inflates and stores the view with its holder as tag, and later calls take both
		// back from hashM.
		if( hashM.get(position) == null){
			Log.i("getView", position +" convertView == null,Then inflate and findViewById");
			view = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
			holder = new ViewHolder();
			holder.avatar = (CircularImage) view.findViewById(R.id.message_avatar);
			holder.head = (ImageView) view.findViewById(R.id.head);
			holder.title = (TextView) view.findViewById(R.id.message_title);
			holder.time = (TextView) view.findViewById(R.id.message_time);
			holder.unread = (ImageView) view.findViewById(R.id.message_unread);
			holder.message_desc = (CollapsibleTextView) view.findViewById(R.id.message_desc);
			holder.video_view_layput = view.findViewById(R.id.video_view_layput);
			holder.videoImage = (ImageView) view.findViewById(R.id.video_image);
			holder.videoNameText = (TextView) view.findViewById(R.id.video_name_text);
			holder.videoPlayBtn = (ImageButton) view.findViewById(R.id.video_play_btn);
			holder.mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			holder.videoImage.setLayoutParams(new RelativeLayout.LayoutParams(videoImageHeight, videoImageHeight));
			holder.gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
			holder.gridview3 = (NoScrollGridView) view.findViewById(R.id.gridview3);
			holder.button_like_nums = (TextView) view.findViewById(R.id.button_like_nums);
			holder.button_reply_nums = (TextView) view.findViewById(R.id.button_reply_nums);
			
			hashM.put(position, view);
			view.setTag(holder);
		}else{
			Log.i("getView", position +" convertView != null,Then findViewById(get Holder)");
			holder = (ViewHolder) hashM.get(position).getTag();
			view = hashM.get(position);
		}

		// Read on every bind; its role picks the title text and its user id goes to the like
		// listener.
		UserBean userBean = SystemTool.getParam(mContext);
		// The attachment list is iterated directly, so it must be non-null; urls keeps attachment
		// order, so a grid cell index also indexes urls.
		List<AttachBean> itemEntity = list.get(position).getAttach_list();
		final ArrayList<String> urls = new ArrayList<String>();
		for (AttachBean attachBean : itemEntity) {
			urls.add(RequestJson.HOST + attachBean.getContent_url());
		}

		// An empty video path means image mode. Exactly one attachment uses gridview, and any
		// other count, zero included, uses gridview3.
		if ("".equals(SystemTool.null2Str(list.get(position).getVideo_url()))) {
			holder.video_view_layput.setVisibility(View.GONE);
			if (itemEntity.size() == 1) {
				holder.gridview3.setVisibility(View.GONE);
				holder.gridview.setVisibility(View.VISIBLE);
				holder.gridview.setAdapter(new NoScrollGridAdapter(mContext,itemEntity,0));
				holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// This position is the tapped cell, not the row, so the image
								// browser opens at that picture in urls.
								ImageTools.imageBrower(mContext, position, urls);
							}
						});
			} else {
				holder.gridview.setVisibility(View.GONE);
				holder.gridview3.setVisibility(View.VISIBLE);
				holder.gridview3.setAdapter(new NoScrollGridAdapter(mContext,itemEntity,0));
				holder.gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ImageTools.imageBrower(mContext, position, urls);
					}
				});
			}
		} else {
			holder.video_view_layput.setVisibility(View.VISIBLE);
			holder.gridview.setVisibility(View.GONE);
			holder.gridview3.setVisibility(View.GONE);
			//获取缓存
			holder.videoImage.setTag(videoUrl);
			   // The cache key is the URL with every non-word character removed: for example,
			   // "a/b.mp4" becomes "abmp4".
			   Bitmap bitmap = imageLoader.showCacheBitmap(videoUrl.replaceAll("[^\\w]", ""));
			   Log.i("url bitmap", bitmap + "");
			   
			   if(bitmap != null)   {
				   Log.i("url bitmap exist", bitmap + "");
				   holder.videoImage.setImageBitmap(bitmap);
			   }
			   else {
				// The placeholder shows until the download finishes; holder is copied to a final
				// local so that the callback can reach it.
				holder.videoImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_thumbnail));
				final ViewHolder holder1 = holder;
				imageLoader.downloadImage(videoUrl, new ImageDownLoader.onImageLoaderListener() {
					  
					   @Override
					   public void onImageLoader(Bitmap bitmap, String url) {
						   // The bitmap is applied only if it is non-null and the view's tag still
						   // equals this URL, so a thumbnail that has since been rebound to
						   // another URL is left alone.
						   if(bitmap != null && videoUrl.equals(holder1.videoImage.getTag())){
							holder1.videoImage.setImageBitmap(bitmap);
						}
					   }
				  });
			   }
		}

		// Options are rebuilt on each bind: a loading icon, a failure icon chosen by whether
		// msg_type is "0", memory and disk caching, RGB_565 bitmaps, exact scaling and a 500 ms
		// fade-in.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading)
				.showImageOnFail("0".equals(list.get(position).getMsg_type())?R.drawable.sy_jljy_icon1:R.drawable.xwxj_avatar1)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(500))
				.build();

		String mImageUrl = RequestJson.HOST + list.get(position).getAvatar_url();
		// For msg_type "0" the avatar URL becomes the bare HOST, with sy_jljy_icon1 as the failure
		// image set above.
		if ("0".equals(list.get(position).getMsg_type())) {
			mImageUrl = RequestJson.HOST;
		}
			holder.avatar.setVisibility(View.VISIBLE);
			holder.head.setVisibility(View.GONE);
			holder.message_desc.setVisibility(View.VISIBLE);
			
			
			
			// Only isanonymous 0 loads the avatar URL; any other value shows the launcher icon
			// through ImageTools.showImage with an empty URL.
			if(list.get(position).getIsanonymous() == 0){
				ImageLoader.getInstance().displayImage(mImageUrl, holder.avatar,options);
			}else{
				ImageTools.showImage(holder.avatar, "",R.drawable.ic_launcher,R.drawable.ic_launcher);
			}
			
			
			
			// Role "3" sees the poster's name as the title, and every other role sees the message
			// title.
			if("3".equals(userBean.getUserrole())){
				holder.title.setText(list.get(position).getPoster());
			}else{
				holder.title.setText(list.get(position).getTitle());
			}

		holder.time.setText(list.get(position).getPost_time());
		holder.message_desc.setDesc(list.get(position).getContent(), holder.message_desc, TextView.BufferType.NORMAL);
		// Only "1" hides the unread mark; null or any other value shows it.
		if ("1".equals(list.get(position).getIs_read())) { // 已读
			holder.unread.setVisibility(View.GONE);
		} else {
			holder.unread.setVisibility(View.VISIBLE);
		}
		
		String msg_type = list.get(position).getMsg_type();
		// Types "2" and "3" share the fcwr_qsxx_fav icon and all others use xwxj_up; setBounds is
		// needed because setCompoundDrawables draws with the bounds already set.
		if ("2".equals(msg_type)) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.fcwr_qsxx_fav);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			holder.button_like_nums.setCompoundDrawables(drawable,null,null, null);
		}else if("3".equals(msg_type)){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.fcwr_qsxx_fav);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			holder.button_like_nums.setCompoundDrawables(drawable,null,null, null);
		}else {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.xwxj_up);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			holder.button_like_nums.setCompoundDrawables(drawable,null,null, null);
		}
		
		holder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(videoUrl);
				intent.setDataAndType(uri, "video/*");
				mContext.startActivity(intent);
			}
		});
		
		//Like 设置点赞数，回复数
		if(likeNumMap != null && likeNumMap.containsKey(position)){
			holder.button_like_nums.setText((Integer.parseInt(likeNumMap.get(position)) + 1) + "");
		}else{
			holder.button_like_nums.setText(list.get(position).getLike_num());
		}
		
		//Reply
		if(replyNumMap != null && replyNumMap.containsKey(position)){
			Log.i("replyNumMap ", replyNumMap.get(position));
			try{
				holder.button_reply_nums.setText(Integer.parseInt(replyNumMap.get(position)) + 1 + "");
			}catch(Exception ex){
			holder.button_reply_nums.setText(list.get(position).getReply_num());
			}
		}else{
			holder.button_reply_nums.setText(list.get(position).getReply_num());
			
		}
		// The like counter is hidden on every row while the reply counter is shown; the like
		// listener is still attached below.
		holder.button_like_nums.setVisibility(View.GONE);
		holder.button_reply_nums.setVisibility(View.VISIBLE);
		
		holder.button_like_nums.setOnClickListener(new ButtonLikeClickListener(userBean.getUserid(),list.get(position),position));
		// The listener captures the reply text as displayed now, including any plus one from
		// replyNumMap.
		holder.button_reply_nums.setOnClickListener(new ButtonReplyListener(list.get(position),position,holder.button_reply_nums.getText().toString()));
		
		return view;
	}
	
	/**
	 * 描述：回复
	 */
	private class ButtonReplyListener implements View.OnClickListener{

		private MessageBean bean;
		private int position;
		private String reply_nums;
		public ButtonReplyListener(MessageBean bean , int position,String reply_nums){
			this.bean = bean;
			this.position = position;
			this.reply_nums = reply_nums;
		}
		
		@Override
		public void onClick(View v) {
			
			Log.i("reply_nums ", reply_nums);
			
			((MessageExpertActivity)mContext).showSendMsgView(bean,position,reply_nums);
			
		}
		
	}
	
	
	/**
	 * 描述：点赞
	 */
	private class ButtonLikeClickListener implements View.OnClickListener{

		private String userId;
		private MessageBean bean;
		private String objecttype;
		private Integer position;
		
		
		
		public ButtonLikeClickListener(String userId,MessageBean bean,Integer position){
			this.userId = userId;
			this.bean = bean;
			// The request type is taken from msg_type when the listener is built at bind time.
			this.objecttype = bean.getMsg_type();
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			
			if(likeNumMap != null && likeNumMap.containsKey(position)){
				ToastUtil.showToast(mContext, "您已经赞过了");
			}else if(bean.getIs_like().equals("1")){
				ToastUtil.showToast(mContext, "您已经赞过了");
			}else{
				// 请求期间显示加载对话框
				mDialog = CusDialogFactory.showRequestDialog(mContext, mContext.getString(R.string.text_loading));
				new Thread(new Runnable(){

					@Override
					public void run() {
						// The message is obtained from this listener's handler, so sending it runs
						// handleMessage on the thread that created the handler.
						Message mess = handler.obtainMessage();
						
						MD5 md5 = new MD5();
						String method="upnotice.json";
						Map<String, String> params = new HashMap<String, String>();
						
						params.put("Param1", userId);
						params.put("Param2", bean.getObject_id());
						
						// Param3 maps type "2" to "3", "3" to "4" and "4" to "5", and sends any
						// other type unchanged. ApiKey is the lowercase MD5 of RequestJson.ApiKey,
						// userId, object id and that same Param3 joined together; for example,
						// type "3" hashes ApiKey + userId + objectId + "4".
						if("2".equals(objecttype)){
							params.put("Param3", "3");//用户点赞
							params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userId+bean.getObject_id()+"3").toLowerCase());
						}else if("3".equals(objecttype)){
							params.put("Param3", "4");//用户点赞
							params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userId+bean.getObject_id()+"4").toLowerCase());
						}else if("4".equals(objecttype)){
							params.put("Param3", "5");//用户点赞
							params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userId+bean.getObject_id()+"5").toLowerCase());
						}else{
							params.put("Param3", objecttype);//用户点赞
							params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userId+bean.getObject_id()+objecttype).toLowerCase());
						}
						
						try {
							// Status 0 gives what 1, any other status gives what 2, and both carry
							// head.msg. Any exception, such as a null or unparsable body or a
							// missing head, gives what 3 with a fixed text.
							String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + method, params, RequestJson.HttpMethod.POST);
							if (jsonStr != null)
								jsonStr = jsonStr.trim();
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
							handler.sendMessage(mess);
						}
					}
				}).start();
			}
		}
		
		/**
		 * Created without a Looper argument when the listener is built during getView, so it runs
		 * on the thread that binds the list.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mDialog.dismiss(); // 关闭对话框
				switch (msg.what) {
				case 1:			
					ToastUtil.showToast(mContext, (String) msg.obj);
					// Records list.get(position)'s current like_num as the pre-like count; after
					// the refresh that row shows it plus one, and further taps on the position
					// only show the toast.
					curPosition1 = position;
					likeNumMap.put(curPosition1, list.get(position).getLike_num());
					
					updateListView();
					break;
				case 2:
					ToastUtil.showToast(mContext, (String) msg.obj);
					break;
				case 3:
					ToastUtil.showToast(mContext, (String) msg.obj);
					break;
				}
			}
		};
		
	}
	
	

	/**
	 * The view references are found once at inflation and kept as the row view's tag, so later
	 * binds for that position skip findViewById.
	 */
	static class ViewHolder {
		CircularImage avatar;
		ImageView head;
		ImageView videoImage;
		TextView title;
		TextView time;
		TextView videoNameText;
		TextView button_like_nums;
		TextView button_reply_nums;
		CollapsibleTextView message_desc;
		ImageView unread;
		NoScrollGridView gridview;
		NoScrollGridView gridview3;
		View video_view_layput;
		ImageButton videoPlayBtn;
		ProgressBar mProgressBar;
	}
}
