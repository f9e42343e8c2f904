/*
 * Binds a list of posts to list rows: avatar, title, time, poster, collapsible text, either an
 * image grid or a video thumbnail, like and reply counts, up to five comments, and a delete button
 * on the user's own posts. Each position inflates its row once and keeps it in hashM, so getView
 * reuses that row instead of convertView. Inline video state (currentIndex, playPosition,
 * isPaused, isPlaying, mVideoView) is shared across getView calls. Like and delete requests run on
 * a worker thread and post one result Message to a main-thread Handler. That Handler dismisses
 * mDialog, updates likeNumMap or the list, and calls notifyDataSetChanged.
 */
package com.mivatia.jljy.activity.adapter.service.showhome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.ListReplyAdapter;
import com.mivatia.jljy.activity.other.ImagePagerActivity;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.other.UserInfoDetailActivity;
import com.mivatia.jljy.activity.service.showhome.ServiceShowHomeActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.activity.video.WebViewVideoActivity;
import com.mivatia.jljy.circleimageview.CircularImage;
import com.mivatia.jljy.custom.CustomMyListView;
import com.mivatia.jljy.customtextview.CollapsibleTextView;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.CommentBean;
import com.mivatia.jljy.model.ShowHomeBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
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

public class ServiceShowHomeAdapter extends BaseAdapter {
	/**
	 * Loads video thumbnails; its cache is looked up under the video URL with every non-word
	 * character removed, and its size comes from videoImageHeight.
	 */
	private ImageDownLoader imageLoader;
	private PopupWindow  popWindow;
	/**
	 * Shared by the like and delete listeners: each onClick replaces it, and that listener's
	 * Handler dismisses it when the result arrives.
	 */
	private Dialog mDialog = null;
	private ListReplyAdapter adapter;

	private Context mContext;
	/**
	 * curPosition1 holds the position of the last successful like; curPosition2 is not touched in
	 * this adapter.
	 */
	private Integer curPosition1 ,curPosition2;
	public List<ShowHomeBean> list = null;
	private VideoView mVideoView;
	private MediaController mMediaCtrl;
	/**
	 * Row index whose inline VideoView is active; -1 means no row is playing inline.
	 */
	private int currentIndex = -1;
	/**
	 * Checked in getView: a value above 0 together with isPaused resumes playback instead of
	 * reloading the path.
	 */
	private int playPosition = -1;
	private boolean isPaused = false;
	private boolean isPlaying = false;
	/**
	 * Positions liked in this session, mapped to the bean's like_num at the moment of success;
	 * getView shows that value plus one, so "7" is displayed as 8.
	 */
	private Map<Integer, String> likeNumMap = new HashMap<Integer, String>();
	/**
	 * Same overlay for replies: when a position is present, getView shows the stored count plus
	 * one instead of the bean's reply_num.
	 */
	public Map<Integer, String> replyNumMap = new HashMap<Integer, String>();
	/**
	 * One inflated row per position, kept for the adapter's lifetime; after new data arrives, a
	 * position reuses its old row and getView rebinds every field on it.
	 */
	public HashMap<Integer, View> hashM = new HashMap<Integer, View>();
	/**
	 * Single screen-derived size used for both sides of the square video thumbnail and for the
	 * thumbnail downloader.
	 */
	private Integer videoImageHeight ;
	
	public ServiceShowHomeAdapter(Context context, List<ShowHomeBean> data) {
		mContext = context;
		list = data;
		videoImageHeight = SystemTool.getWidthAndHeight(mContext, 0);
		imageLoader = new ImageDownLoader(mContext,videoImageHeight.intValue());//用来下载网络图片
	}

	/**
	 * Swaps in a new list; rows cached in hashM are kept and rebound by position on the next
	 * getView.
	 */
	public void updateListView(List<ShowHomeBean> data) {
	    this.list = data;
	    notifyDataSetChanged();
	}
	/**
	 * Rebinds without new data, so overlay counts, removed items and reset video state show up.
	 */
	public void updateListView() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields an empty view rather than a NullPointerException.
		return (list!=null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an item is removed.
		return position;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		
		// Built even for posts without video; null2Str keeps a null field from being appended as
		// text, and the image-or-video choice below tests the raw field, not this URL.
		final String videoUrl = RequestJson.HOST + SystemTool.null2Str(list.get(position).getVideo_url());
		
		// The cache check uses the position, not convertView, so a position always gets back its
		// own row and ViewHolder.
		if(hashM.get(position) == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.service_show_home_item, null);
			holder.avatar = (CircularImage) convertView.findViewById(R.id.avatar);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
			holder.content = (CollapsibleTextView) convertView.findViewById(R.id.content);
			holder.message_content = (TextView) convertView.findViewById(R.id.message_content);
			holder.video_view_layput = convertView.findViewById(R.id.video_view_layput);
			holder.videoImage = (ImageView) convertView.findViewById(R.id.video_image);
			holder.videoNameText = (TextView) convertView.findViewById(R.id.video_name_text);
			holder.videoPlayBtn = (ImageButton) convertView.findViewById(R.id.video_play_btn);
			holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			// Square thumbnail whose side is videoImageHeight on both axes.
			holder.videoImage.setLayoutParams(new RelativeLayout.LayoutParams(videoImageHeight, videoImageHeight));//设置视屏图片大小
			
			holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridview);
			holder.gridView3 = (NoScrollGridView) convertView.findViewById(R.id.gridview3);
			//回复内容
			holder.buttonDel = (ImageButton)convertView.findViewById(R.id.button_del);
			holder.buttonLikeNums = (TextView) convertView.findViewById(R.id.button_like_nums);
			holder.buttonReplyNums = (TextView) convertView.findViewById(R.id.button_reply_nums);
			holder.replyContent = convertView.findViewById(R.id.reply_content);
			holder.replyList = (CustomMyListView)convertView.findViewById(R.id.reply_list);
			holder.reply_more = convertView.findViewById(R.id.reply_more);
			convertView.setTag(holder);
			// Stored so later calls for this position take the else branch and read the holder
			// from the tag.
			hashM.put(position, convertView);
		}else{
			convertView = hashM.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		// Final copy for the anonymous callbacks below, which may run after holder has been
		// reassigned.
		final ViewHolder vholder = holder;
		// Rebuilt on every bind: a loading drawable, a default avatar on failure, memory and disk
		// caching, and RGB_565 to halve per-pixel memory compared with ARGB_8888.
		DisplayImageOptions options_head = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_loading) 				// resource or drawable
			.showImageOnFail(R.drawable.xwxj_avatar1) 			// resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		String mImageUrl = (String) (RequestJson.HOST + list.get(position).getAvatar());
		ImageLoader.getInstance().displayImage(mImageUrl, holder.avatar, options_head);     //利用imageloader加载头像图片
		holder.avatar.setVisibility(View.VISIBLE);//头像
		holder.head.setVisibility(View.GONE);//动态图
		
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoDetailActivity.create( mContext, list.get(position).getPosterid());
			}
		});
		
		holder.title.setText(list.get(position).getTitle());
		holder.time.setText(list.get(position).getPosttime());
		holder.subTitle.setText(list.get(position).getPoster());
		// The view is passed into its own setDesc together with the text.
		holder.content.setDesc(list.get(position).getContent(), holder.content,TextView.BufferType.NORMAL);
		
		holder.content.setVisibility(View.VISIBLE);
		holder.message_content.setVisibility(View.GONE);
		// Initial counts; the overlay checks further down may replace them.
		holder.buttonLikeNums.setText(list.get(position).getLike_num());
		holder.buttonReplyNums.setText(list.get(position).getReply_num());
		
		// getAttach_list must not be null, since the loop iterates it directly; an empty list is
		// handled.
		final List<AttachBean> itemEntity = list.get(position).getAttach_list() ;
		// URLs follow attachment order, so the index of the tapped grid cell selects the same
		// image in the browser.
		final ArrayList<String> urls = new ArrayList<String>();
		for (AttachBean imageItem : itemEntity) {
			urls.add(RequestJson.HOST + imageItem.getContent_url());
		}
		
		// With no video, a single attachment goes to gridView and any other count, zero included,
		// goes to gridView3; both get the same adapter arguments.
		if("".equals(SystemTool.null2Str(list.get(position).getVideo_url()))){//图片
			holder.video_view_layput.setVisibility(View.GONE);
			if(itemEntity.size() == 1){
				holder.gridView3.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.VISIBLE);
				holder.gridView.setAdapter(new NoScrollGridAdapter(mContext, itemEntity, 0));
				holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// This position parameter shadows the row position: it is the index of the
						// tapped cell within the grid.
						ImageTools.imageBrower(mContext, position, urls);
					}
				});
			}else{
				holder.gridView.setVisibility(View.GONE);
				holder.gridView3.setVisibility(View.VISIBLE);
				holder.gridView3.setAdapter(new NoScrollGridAdapter(mContext, itemEntity, 0));
				holder.gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						ImageTools.imageBrower(mContext, position, urls);
					}
				});
			}
		}else{
			// Video posts hide both grids and show the thumbnail layout instead.
			holder.video_view_layput.setVisibility(View.VISIBLE);
			holder.gridView.setVisibility(View.GONE);
			holder.gridView3.setVisibility(View.GONE);
			//显示缩略图
			holder.videoImage.setTag(videoUrl);
			Bitmap bitmap = imageLoader.showCacheBitmap( videoUrl.replaceAll("[^\\w]", ""));
			Log.i("url bitmap",""+bitmap);
			if(bitmap != null){//从本地获取并显示
				Log.i("url bitmap exist",""+bitmap);
				holder.videoImage.setImageBitmap(bitmap);
			}else{//从网络下载并显示
				// Placeholder stays until the download callback supplies a bitmap.
				holder.videoImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_thumbnail));//设置默认图片
				imageLoader.downloadImage(videoUrl, new ImageDownLoader.onImageLoaderListener(){
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						if(bitmap != null && videoUrl.equals(vholder.videoImage.getTag())){
							// Sets the bitmap on the holder captured for this row, only while the
							// row still shows this video.
							vholder.videoImage.setImageBitmap(bitmap);
						}
					}
				});
			}
		}
		
		// Default state for every row: play button, thumbnail and name visible; the branch below
		// hides them for the inline-playing row.
		holder.videoNameText.setText("");
		holder.videoPlayBtn.setVisibility(View.VISIBLE);
		holder.videoImage.setVisibility(View.VISIBLE);
		holder.videoNameText.setVisibility(View.VISIBLE);
		
		//进入播放界面
		mMediaCtrl = new MediaController(mContext, false);
		// Inline playback branch: the player replaces the thumbnail overlay in this row.
		if(currentIndex == position){
			holder.videoPlayBtn.setVisibility(View.INVISIBLE);
			holder.videoImage.setVisibility(View.INVISIBLE);
			holder.videoNameText.setVisibility(View.INVISIBLE);
			// A player already bound to mVideoView is hidden and stopped before the field is
			// pointed at this row's VideoView.
			if(isPlaying || playPosition == -1){
				if(mVideoView != null){
					mVideoView.setVisibility(View.GONE);
					mVideoView.stopPlayback();
					holder.mProgressBar.setVisibility(View.GONE);
				}
			}
			// mVideoView is a single shared field, so at most one row controls inline playback at
			// a time.
			mVideoView = (VideoView) convertView.findViewById(R.id.videoview);
			mVideoView.setVisibility(View.VISIBLE);
			mMediaCtrl.setAnchorView(mVideoView);
			mMediaCtrl.setMediaPlayer(mVideoView);
			mVideoView.setMediaController(mMediaCtrl);
			mVideoView.requestFocus();
			
			holder.mProgressBar.setVisibility(View.VISIBLE);
			// A paused video with a saved position resumes with start(); any other case sets the
			// path and waits for onPrepared to start it.
			if(playPosition > 0 && isPaused){
				mVideoView.start();
				isPaused = false;
				isPlaying = true;
				holder.mProgressBar.setVisibility(View.GONE);
			}else{
				mVideoView.setVideoPath(videoUrl);
				isPaused = false;
				isPlaying = true;
				System.out.println("播放新的视频");
			}
			// On completion the player rewinds, stops and clears the inline state, then rebinds so
			// the row returns to its thumbnail.
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(mVideoView!=null){
						mVideoView.seekTo(0);
						mVideoView.stopPlayback();
						currentIndex = -1;
						isPaused = false;
						isPlaying = false;
						vholder.mProgressBar.setVisibility(View.GONE);
						updateListView();
					}
				}
				
			});
			// Starting inside onPrepared means playback begins only after the source has loaded,
			// and the spinner is hidden at the same moment.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					vholder.mProgressBar.setVisibility(View.GONE);
					mVideoView.start();
				}
			});
		}else{
			holder.videoPlayBtn.setVisibility(View.VISIBLE);
			holder.videoImage.setVisibility(View.VISIBLE);
			holder.videoNameText.setVisibility(View.VISIBLE);
			holder.mProgressBar.setVisibility(View.GONE);
		}
		
		// The play button opens WebViewVideoActivity with the full URL; it does not touch the
		// inline player state.
		holder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, WebViewVideoActivity.class);
				i.putExtra("videoUrl",videoUrl);
		        mContext.startActivity(i);
			}
		});
		// Current user's info; getPosterid must not be null because equals is called on it.
		UserBean person = SystemTool.getParam(mContext);
		//删除 自己的
		holder.buttonDel.setVisibility(  list.get(position).getPosterid().equals(person.getUserid())  ? View.VISIBLE :View.GONE);
		holder.buttonDel.setOnClickListener(new ButtonDeleteMyXWXJClickListener(person.getUserid(),list.get(position)));
		// The object type "5" is sent as Param3 and is part of the hashed ApiKey.
		holder.buttonLikeNums.setOnClickListener(new ButtonLikeClickListener(person.getUserid(),list.get(position),"5",position));
		holder.buttonReplyNums.setOnClickListener(new ButtonReplyListener( list.get(position),position));
		if(likeNumMap != null){
			if(likeNumMap.containsKey(position)){
				// The stored value must parse as an integer, or parseInt throws
				// NumberFormatException during binding.
				holder.buttonLikeNums.setText((Integer.parseInt(likeNumMap.get(position)) + 1) + "");	
			}else{
				holder.buttonLikeNums.setText(list.get(position).getLike_num());	
			}
		}
		
		if(replyNumMap != null){
			if(replyNumMap.containsKey(position)){
				holder.buttonReplyNums.setText((Integer.parseInt(replyNumMap.get(position)) + 1) + "");	
			}else{
				holder.buttonReplyNums.setText(list.get(position).getReply_num());	
			}
		}
		
		// getComment_list must not be null; only the first five comments are shown, so a post with
		// 8 shows 5.
		List<CommentBean> commentEntity = list.get(position).getComment_list();
		int len = commentEntity.size();
		if(len > 0){
			//最多显示5条回复
			if(len >= 5){
				len = 5;
			}
			// subList returns a view backed by the bean's list, not a copy.
			commentEntity = commentEntity.subList(0, len);
			holder.replyContent.setVisibility(View.VISIBLE);
			// A new reply adapter is made for each bind; the field keeps only the most recent one.
			adapter = new ListReplyAdapter(mContext);
			adapter.setData(commentEntity);
			holder.replyList.setAdapter(adapter);
		}else{
			holder.replyContent.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * 显示大图
	 * @param position
	 * @param urls2
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Log.i("urls2 ", urls2.toString());
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	/**
	 * Stored as the row's tag so cached rows can be rebound without further findViewById calls.
	 */
	static final class ViewHolder {
		
		private CircularImage avatar; 		//头像
		private ImageView head; 				//动态图
		private TextView title; 				//标题
		//动态图显示
		private TextView time;					//图片显示视频发表时间
		private TextView subTitle;				//子标题
		//文本显示
		private CollapsibleTextView content;			//内容
		private TextView message_content;		//内容
		
		
		private View video_view_layput; 		//视频内容布局
		private ImageView videoImage;			//视频名称旁边的图片
		private TextView videoNameText;		//视频名称
		private ImageButton videoPlayBtn;		//播放视频button
		private ProgressBar mProgressBar;		//加载媒体资源时进度条
		
		private NoScrollGridView gridView;			//网络图片
		private NoScrollGridView gridView3;			//网络图片
		
		
		//底部回复操作
		private ImageButton buttonDel;
		private TextView buttonLikeNums;
		private TextView buttonReplyNums;
		private View replyContent;
		private CustomMyListView replyList;
		private View reply_more;
	}

	/* 弹出输入法窗口 */
	private void popupInputMethodWindow() {
		// The Handler binds to the calling thread's Looper, so this must run on the main thread; a
		// delay of 0 still defers the toggle until current work finishes.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);

	}
	/**
	 * Assumes mContext is a ServiceShowHomeActivity; any other context makes the cast throw
	 * ClassCastException on click.
	 */
	private class ButtonReplyListener implements View.OnClickListener {

		private int curPostion ;
		private ShowHomeBean bean ;
		/**
		 * 回复
		 */
		public ButtonReplyListener(ShowHomeBean bean,int curPostion) {
			this.bean = bean;
			this.curPostion = curPostion;
		}



		@Override
		public void onClick(View v) {
			((ServiceShowHomeActivity) mContext).showSendMsgView(bean,curPostion);
		}

	}
	private class ButtonLikeClickListener implements View.OnClickListener {
		/**
		 * Created when the listener is constructed in getView on the main thread, so result
		 * messages are handled on the main thread.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed first so the loading dialog closes whatever the outcome.
				mDialog.dismiss();
				switch (msg.what) {
				
				// what 1 means server status 0, what 2 means a non-zero status with the server's
				// message, and what 3 means the request or parsing threw.
				case 1:
					ToastUtil.showToast(mContext, (String) msg.obj);
					// This position is the listener's own field, captured when the row was bound.
					curPosition1 = position;
					// Records the bean's count from before the like; getView adds one when it
					// displays it.
					likeNumMap.put(curPosition1,list.get(curPosition1).getLike_num());
					updateListView();
					break;
				case 2:
					ToastUtil.showToast(mContext, (String) msg.obj);
					break;
				case 3:
					ToastUtil.showToast(mContext, (String) msg.obj);
					break;
				default:
					break;
				}
			}

		};

		private String userId ;
		private String objecttype;
		private ShowHomeBean bean;
		private Integer position;
		public ButtonLikeClickListener(String userId ,ShowHomeBean bean,String objecttype,Integer position) {
			this.userId = userId ;
			this.bean = bean;
			this.objecttype = objecttype;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			// Two guards: a like made in this session, or the server flag is_like equal to "1";
			// getIs_like must not be null.
			if(likeNumMap != null && likeNumMap.containsKey(position)){
				ToastUtil.showToast(mContext,"您已经赞过了");
				return;
			}
			if(bean.getIs_like().equals("1")){
				ToastUtil.showToast(mContext,"您已经赞过了");
				return;
			}
			
			// Shown before the worker starts and dismissed by the Handler once the result message
			// arrives.
			mDialog = CusDialogFactory.showRequestDialog(mContext,
					mContext.getString(R.string.text_loading));// 开启提示
			//完成后调用方法更新列表视图
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message mess = handler.obtainMessage();
					MD5 md5 = new MD5();
					String json = null;
					HashMap<String, String> params = new HashMap<String, String>();
					// ApiKey is the lowercase MD5 of RequestJson.ApiKey followed by userId, post
					// id and object type, the same values sent as Param1 to Param3.
					params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey + userId + bean.getId() + objecttype).toLowerCase());//加密后获得APPkey
					params.put("Param1", userId);
					params.put("Param2", bean.getId());//帖子的id
					params.put("Param3", objecttype);//对象类型
					String method = "upnotice.json";
					
					try {
						json = RequestJson.getJson(RequestJson.WEB_HOST
								+ method, params, RequestJson.HttpMethod.POST);
						if (null != json) {
							json = json.trim();// 防止在头和尾部出现空格
						}
						// A null response makes this constructor throw, which lands in the catch
						// as what 3.
						JSONObject jsonObject = new JSONObject(json);
						Integer status = jsonObject.getJSONObject("head").getInt("status");
						String Msg = jsonObject.getJSONObject("head").getString("msg");
						if (status.intValue() == 0) {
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
						// In finally, so exactly one message is sent on every path and the dialog
						// is always dismissed.
						handler.sendMessage(mess);
					}
				};
			}).start();
		}
	}
	

	/**
	 * Deletes the bound post on the server and, on success, removes it from the list.
	 */
	private class ButtonDeleteMyXWXJClickListener implements View.OnClickListener {
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mDialog.dismiss();
				switch (msg.what) {
				case 1:
					ToastUtil.showToast(mContext, (String) msg.obj);
					// The index is read before removal, because indexOf returns -1 once the bean
					// has left the list; both overlay maps get that index so they can be re-keyed
					// to the shifted positions.
					int removed = list.indexOf(bean);
					SystemTool.shiftKeys(likeNumMap, removed);
					SystemTool.shiftKeys(replyNumMap, removed);
					list.remove(bean);
					updateListView();
					break;
				case 2:
					ToastUtil.showToast(mContext, (String) msg.obj);
					break;
				case 3:
					ToastUtil.showToast(mContext, (String) msg.obj);
					break;
				default:
					break;
				}
			}

		};

		private String userId ;
		private ShowHomeBean bean;
		
		public ButtonDeleteMyXWXJClickListener(String userId ,ShowHomeBean bean) {
			this.userId = userId ;
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			mDialog = CusDialogFactory.showRequestDialog(mContext,
					mContext.getString(R.string.text_loading));// 开启提示
			//完成后调用方法更新列表视图
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message mess = handler.obtainMessage();
					MD5 md5 = new MD5();
					String json = null;
					HashMap<String, String> params = new HashMap<String, String>();
					// Unlike the like request, the hash covers only the key, user id and post id.
					params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey + userId + bean.getId()).toLowerCase());//加密后获得APPkey
					params.put("Param1", userId);
					params.put("Param2", bean.getId());
					String method = "del_xwxj.json";
					
					try {
						json = RequestJson.getJson(RequestJson.WEB_HOST
								+ method, params, RequestJson.HttpMethod.POST);
						if (null != json) {
							json = json.trim();// 防止在头和尾部出现空格
						}
						JSONObject jsonObject = new JSONObject(json);
						Integer status = jsonObject.getJSONObject("head").getInt("status");
						String Msg = jsonObject.getJSONObject("head").getString("msg");
						if (status.intValue() == 0) {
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
				};
			}).start();
		}
	}


	/**
	 * The popup is inflated once and reused; later calls only reapply its settings and show it
	 * again.
	 */
	private void showPopup(View parent){
		if(popWindow == null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popwindow_pinglun, null);  
			// Full width and a fixed height of 100 pixels; the last argument makes it focusable so
			// its input can take the keyboard.
			popWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, 100,true); 
		}
	   
	    popWindow.setFocusable(true);
	    popWindow.setOutsideTouchable(false);
	    popWindow.setBackgroundDrawable(new BitmapDrawable());
	    // ADJUST_RESIZE lets the window resize when the keyboard opens, so the popup stays above
	    // it.
	    popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    
	    popWindow.showAtLocation(parent, Gravity.BOTTOM,0, 0);  
	    popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	    // Returning false hands each touch on to the popup's normal handling.
	    popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
	private class ButtonReplyClickListener implements View.OnClickListener {

		private View view;
		
		public ButtonReplyClickListener(View view){
			this.view = view;
		}
		@Override
		public void onClick(View v) {
			// The popup is shown before the keyboard toggle, so the toggle runs while the popup is
			// already visible.
			showPopup(view);
			popupInputMethodWindow();
		}

	}
}
