/*
 * Binds a list of DontTouchHandBean posts into list rows, each showing the poster's avatar, text
 * fields, either an image grid or a video thumbnail, like and reply counters, and up to five
 * comments. getView reuses rows through ViewHolder tags and reads all row data from the public
 * list, which updateListView can swap before refreshing. Playback state (currentIndex,
 * playPosition, isPaused, isPlaying and the single mVideoView) is shared by all rows, so only the
 * row whose position equals currentIndex hosts inline playback. Likes run a background POST whose
 * result returns through a Handler that records the liked position in likeNumMap and redraws the
 * list.
 */
package com.mivatia.jljy.activity.adapter.service.donttouch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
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
import android.widget.MediaController;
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
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchHandActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.activity.video.WebViewVideoActivity;
import com.mivatia.jljy.circleimageview.CircularImage;
import com.mivatia.jljy.custom.CustomMyListView;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.CommentBean;
import com.mivatia.jljy.model.DontTouchHandBean;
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

public class ServiceDontTouchHandAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Progress dialog of the latest like request; each like click replaces it, and handleMessage
	 * dismisses whichever dialog is stored here when a result arrives.
	 */
	private Dialog mDialog = null;
	public List<DontTouchHandBean> list = null;

	/**
	 * The one VideoView used for inline playback; getView stops it before taking another row's
	 * VideoView, and the completion and prepare callbacks act on whatever it holds when they fire.
	 */
	private VideoView mVideoView;
	/**
	 * Side length in pixels of the square video frame image, also handed to ImageDownLoader;
	 * computed once from SystemTool.getWidthAndHeight with argument 0.
	 */
	private Integer videoImageHeight;
	private ImageDownLoader imageLoader;
	private int currentIndex = -1;// 当前视频播放项
	private int playPosition = -1;// 暂停时的播放位置
	/**
	 * isPaused together with playPosition > 0 makes getView resume the current VideoView instead
	 * of loading the path again; isPlaying or playPosition == -1 makes getView stop the previous
	 * view first.
	 */
	private boolean isPaused = false;
	private boolean isPlaying = false;
	private MediaController mMediaCtrl;

	private ListReplyAdapter adapter;
	/**
	 * Positions liked during this adapter's life, mapped to the like_num string held at success;
	 * getView shows that value plus one, and the like listener treats a present key as already
	 * liked. Keys are list positions, not item ids.
	 */
	private Map<Integer, String> likeNumMap = new HashMap<Integer, String>();
	/**
	 * Reply counts by position; getView shows the stored number plus one, e.g. "4" displays as 5,
	 * and Integer.parseInt throws on a non-numeric value.
	 */
	public Map<Integer, String> replyNumMap = new HashMap<Integer, String>();
	private Integer curPosition2;
	private Integer curPosition1;
	
	public ServiceDontTouchHandAdapter(Context context,
			List<DontTouchHandBean> list) {
		this.mContext = context;
		this.list = list;
		this.videoImageHeight = SystemTool.getWidthAndHeight(context, 0);
		imageLoader = new ImageDownLoader(context, videoImageHeight);
	}
	
	/**
	 * Keeps the given list object itself and redraws, so later changes to that object show on the
	 * next refresh.
	 */
	public void updateListView(List<DontTouchHandBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Redraws with the current list so getView re-reads the count maps and playback fields; called
	 * after playback completes and after a successful like.
	 */
	public void updateListView() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow position rather than the item.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Both URLs are RequestJson.HOST plus a path; null2Str turns a null video_url into an
		// empty suffix, so videoUrl is never null here.
		String mImageUrl = RequestJson.HOST + list.get(position).getUseravatar();
		final String videoUrl = RequestJson.HOST
				+ SystemTool.null2Str(list.get(position).getVideo_url());
		final ViewHolder viewHolder;
		// Only a freshly inflated row looks up its child views and sizes the video frame image;
		// recycled rows reuse the ViewHolder stored in the view's tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.service_donttouch_hand_off_item, null);
			viewHolder.avatar = (CircularImage) view.findViewById(R.id.avatar);
			viewHolder.head = (ImageView) view.findViewById(R.id.head);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.sub_title = (TextView) view.findViewById(R.id.sub_title);
			viewHolder.desc = (TextView) view.findViewById(R.id.desc);

			viewHolder.video_view_layput = view
					.findViewById(R.id.video_view_layput);
			viewHolder.videoImage = (ImageView) view
					.findViewById(R.id.video_image);
			viewHolder.videoNameText = (TextView) view
					.findViewById(R.id.video_name_text);
			viewHolder.videoPlayBtn = (ImageButton) view
					.findViewById(R.id.video_play_btn);
			viewHolder.mProgressBar = (ProgressBar) view
					.findViewById(R.id.progressbar);
			viewHolder.videoImage.setLayoutParams(new RelativeLayout.LayoutParams(
					videoImageHeight, videoImageHeight));
			viewHolder.gridview = (NoScrollGridView) view
					.findViewById(R.id.gridview);
			viewHolder.gridview3 = (NoScrollGridView) view
					.findViewById(R.id.gridview3);
			viewHolder.button_like_nums = (TextView) view.findViewById(R.id.button_like_nums);
	        viewHolder.button_reply_nums = (TextView) view.findViewById(R.id.button_reply_nums);
	        viewHolder.replyContent = view.findViewById(R.id.reply_content);
	        viewHolder.replyList = (CustomMyListView) view.findViewById(R.id.reply_list);
	        viewHolder.reply_more = view.findViewById(R.id.reply_more);
			
			viewHolder.avatar.setTag(mImageUrl);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 设置图片
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading).showImageOnFail(R.drawable.xwxj_avatar1)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Universal Image Loader caches the avatar in memory and on disk as RGB_565, showing the
		// loading icon until done and a default avatar on failure.
		ImageLoader.getInstance().displayImage(mImageUrl, viewHolder.avatar,
				options);
		
		viewHolder.avatar.setVisibility(View.VISIBLE);
        // The handler captures this bind's position, so tapping opens the profile of whichever
        // user is at that position in the list.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() { 
              @Override 
              public void onClick(View v) { 
                //点击头像事件
            	  UserInfoDetailActivity.create(mContext, list.get(position).getUserid());
              } 
        }); 
		viewHolder.head.setVisibility(View.GONE);

		final List<AttachBean> itemEntity = list.get(position).getAttach_list();
		// Absolute URLs of the attachments in their order, so a tapped grid cell index maps
		// straight to the image opened by ImageTools.imageBrower.
		final ArrayList<String> urls = new ArrayList<String>();
		if (itemEntity != null && itemEntity.size() > 0) {
			for (AttachBean attachBean : itemEntity) {
				urls.add(RequestJson.HOST + attachBean.getContent_url());
			}
		}

		// An empty or null video_url means a picture post; otherwise the row shows the video block
		// and hides both grids.
		if ("".equals(SystemTool.null2Str(list.get(position).getVideo_url()))) {
			// 不是视频
			viewHolder.video_view_layput.setVisibility(View.GONE);
			// Exactly one attachment goes to gridview, any other count to gridview3; both get the
			// same adapter type and click handling, e.g. three pictures fill gridview3.
			if(itemEntity.size() == 1){
				viewHolder.gridview3.setVisibility(View.GONE);
				viewHolder.gridview.setVisibility(View.VISIBLE);
				viewHolder.gridview.setAdapter(new NoScrollGridAdapter(mContext, itemEntity, 0));
				viewHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parentView, View itemView, int itemPosition,
							long id) {
						ImageTools.imageBrower(mContext, itemPosition, urls);
					}
				});
			}else{
				viewHolder.gridview.setVisibility(View.GONE);
				viewHolder.gridview3.setVisibility(View.VISIBLE);
				viewHolder.gridview3.setAdapter(new NoScrollGridAdapter(mContext, itemEntity, 0));
				viewHolder.gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parentView, View itemView, int itemPosition,
							long id) {
						ImageTools.imageBrower(mContext, itemPosition, urls);
					}
				});
			}
		} else {
			viewHolder.video_view_layput.setVisibility(View.VISIBLE);
			viewHolder.gridview.setVisibility(View.GONE);
			viewHolder.gridview3.setVisibility(View.GONE);
			// Tagging the frame image with its URL lets the async callback below detect that a
			// recycled row now shows another item.
			viewHolder.videoImage.setTag(videoUrl);
			// The cache key is the URL with every non-word character removed, e.g. a path
			// "/v/a_1.mp4" becomes "va_1mp4".
			final Bitmap bitmap = imageLoader.showCacheBitmap(videoUrl
					.replaceAll("[^\\w]", ""));
			Log.i("url bitmap", bitmap + "");
			// 从本地获取视频第一帧
			if (bitmap != null) {
				Log.i("url bitmap exist", bitmap + "");
				viewHolder.videoImage.setImageBitmap(bitmap);
			} else {
				// Default thumbnail shown until the download callback supplies the first frame.
				viewHolder.videoImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_thumbnail));
				imageLoader.downloadImage(videoUrl,
						new ImageDownLoader.onImageLoaderListener() {
							@Override
							public void onImageLoader(final Bitmap bitmap, String url) {
								// Drops a null result, and a frame that arrives after this row was
								// rebound to a different URL.
								if (bitmap != null && videoUrl.equals(viewHolder.videoImage.getTag())) {
									viewHolder.videoImage.setImageBitmap(bitmap);
								}
							}
						});
			}
		}
		viewHolder.videoNameText.setText("");
		viewHolder.videoPlayBtn.setVisibility(View.VISIBLE);
		viewHolder.videoImage.setVisibility(View.VISIBLE);
		viewHolder.videoNameText.setVisibility(View.VISIBLE);
		// A new MediaController is built on every bind, but only the playing row attaches it to
		// the VideoView.
		this.mMediaCtrl = new MediaController(mContext, false);
		// Only the row matching currentIndex hides its thumbnail, play button and name to host
		// inline playback; other rows take the else branch and show them.
		if (currentIndex == position) {
			viewHolder.videoPlayBtn.setVisibility(View.INVISIBLE);
			viewHolder.videoImage.setVisibility(View.INVISIBLE);
			viewHolder.videoNameText.setVisibility(View.INVISIBLE);
			// Stops the VideoView held from the earlier playing row before taking this row's own
			// VideoView, so the old one does not keep playing.
			if ((isPlaying == true || playPosition == -1) && mVideoView != null) {
				mVideoView.setVisibility(View.GONE);
				mVideoView.stopPlayback();
				viewHolder.mProgressBar.setVisibility(View.GONE);
			}

			mVideoView = (VideoView) view.findViewById(R.id.videoview);
			mVideoView.setVisibility(View.VISIBLE);
			this.mMediaCtrl.setAnchorView(mVideoView);
			this.mMediaCtrl.setMediaPlayer(mVideoView);
			mVideoView.setMediaController(mMediaCtrl);
			mVideoView.requestFocus();
			viewHolder.mProgressBar.setVisibility(View.VISIBLE);
			// Resumes only with a positive saved position while paused, e.g. playPosition 3000 and
			// isPaused true call start(); otherwise the path is set again and playback starts in
			// onPrepared.
			if (playPosition > 0 && isPaused) {
				mVideoView.start();
				isPaused = false;
				isPlaying = true;
				viewHolder.mProgressBar.setVisibility(View.GONE);
			} else {
				// 播放新的视频
				mVideoView.setVideoPath(videoUrl);
				isPaused = false;
				isPlaying = true;
				System.out.println("播放新的视频");
			}
			mVideoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Resets to no current row and redraws, so this row shows its
							// thumbnail and play button again.
							if (mVideoView != null) {
								mVideoView.seekTo(0);
								mVideoView.stopPlayback();
								currentIndex = -1;
								isPaused = false;
								isPlaying = false;
								viewHolder.mProgressBar
										.setVisibility(View.GONE);
								updateListView();
							}
						}
					});
			mVideoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							// Playback begins only once the media is prepared, which is also when
							// the loading spinner goes away.
							viewHolder.mProgressBar
									.setVisibility(View.GONE);
							mVideoView.start();
						}
					});
		} else {
			viewHolder.videoPlayBtn.setVisibility(View.VISIBLE);
			viewHolder.videoImage.setVisibility(View.VISIBLE);
			viewHolder.videoNameText.setVisibility(View.VISIBLE);
			viewHolder.mProgressBar.setVisibility(View.GONE);
		}
		// The play button opens WebViewVideoActivity with the video URL instead of playing inline;
		// it is wired on every row, including picture posts whose video block is hidden.
		viewHolder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewVideoActivity.class);
				intent.putExtra("videoUrl", videoUrl);
				mContext.startActivity(intent);
			}
		});

		viewHolder.title.setText(list.get(position).getName());
		viewHolder.time.setText(list.get(position).getPost_time());
		viewHolder.sub_title.setText("牵手对象："+list.get(position).getObjectname());
		viewHolder.desc.setText(list.get(position).getDesc());
		viewHolder.button_like_nums.setText(list.get(position).getLike_num());
		viewHolder.button_reply_nums.setText(list.get(position).getComment_num());
		
		// Read on each bind to give the like listener the logged-in user's id.
		UserBean userBean = SystemTool.getParam(mContext);
		viewHolder.button_like_nums.setOnClickListener(new ButtonLikeClickListener(
				userBean.getUserid(), list.get(position), "3", position));
		// The count passed here is read before the replyNumMap override below, so it is the bean's
		// comment_num.
		viewHolder.button_reply_nums.setOnClickListener(new ButtonReplyListener(list.get(position), 
				position, viewHolder.button_reply_nums.getText().toString()));
		
		// Overrides the text set above: e.g. a stored "7" displays as 8, counting the like just
		// made.
		if(likeNumMap != null && likeNumMap.containsKey(position)){
			viewHolder.button_like_nums.setText((Integer.parseInt(likeNumMap.get(position)) + 1) + "");
		}else{
			viewHolder.button_like_nums.setText(list.get(position).getLike_num());
		}
		
		if(replyNumMap != null && replyNumMap.containsKey(position)){
			viewHolder.button_reply_nums.setText((Integer.parseInt(replyNumMap.get(position)) + 1) + "");
		}else{
			viewHolder.button_reply_nums.setText(list.get(position).getComment_num());
		}
		
		List<CommentBean> commentEntity = list.get(position)
				.getComment_list();
		// commentEntity must be non-null; at most the first five comments are shown, e.g. eight
		// comments give subList(0, 5).
		int count = commentEntity.size();
		if (count > 0) {
			commentEntity = commentEntity.subList(0, count >= 5 ? 5 : count);
			viewHolder.replyContent.setVisibility(View.VISIBLE);
			// A new ListReplyAdapter is built each bind; the field keeps only the latest one.
			adapter = new ListReplyAdapter(mContext);
			adapter.setData(commentEntity);
			viewHolder.replyList.setAdapter(adapter);
		} else {
			viewHolder.replyContent.setVisibility(View.GONE);	
		}
		return view;
	}

	static final class ViewHolder {
		private CircularImage avatar;
		private ImageView head;
		private TextView title;
		private TextView time;
		private TextView sub_title;
		private TextView desc;
		private View video_view_layput;// 视频布局
		private ImageView videoImage;// 视频的第一帧
		private ImageButton videoPlayBtn;
		private TextView videoNameText;
		private ProgressBar mProgressBar;
		private NoScrollGridView gridview;
		private NoScrollGridView gridview3;
		private TextView button_like_nums;
	    private TextView button_reply_nums;
	    private View replyContent;
	    private CustomMyListView replyList;
	    private View reply_more;
	}

	/**
	 * Opens ImagePagerActivity at the tapped index with the full URL list; the grids in getView go
	 * through ImageTools.imageBrower instead.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Log.i("urls2 ", urls2.toString());
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	
	/**
	 * Passes the tapped post, its position and reply count to ServiceDontTouchHandActivity, so
	 * mContext must be that activity or the cast throws ClassCastException.
	 */
	private class ButtonReplyListener implements View.OnClickListener {
		private DontTouchHandBean bean;
		private int curPostion;
		private String reply_nums;

		public ButtonReplyListener(DontTouchHandBean bean, int curPostion, String reply_nums) {
			this.bean = bean;
			this.curPostion = curPostion;
			this.reply_nums = reply_nums;
		}

		@Override
		public void onClick(View v) {
			((ServiceDontTouchHandActivity) mContext).showSendMsgView(bean, curPostion, reply_nums);
			
		}
	}
	
	private class ButtonLikeClickListener implements View.OnClickListener {
		private String userId;
		private DontTouchHandBean bean; 
		private String objecttype; 
		private Integer position; 

		public ButtonLikeClickListener(String userId, DontTouchHandBean bean, String objecttype, Integer position) {
			super();
			this.userId = userId;
			this.bean = bean;
			this.objecttype = objecttype;
			this.position = position;
		}
		/**
		 * Created with the listener during getView, so it runs on the UI thread; what 1 is
		 * success, 2 a server refusal, 3 a failed request or parse, and each case dismisses the
		 * dialog first.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mDialog.dismiss();
				switch (msg.what) {
				case 1:
					ToastUtil.showToast(mContext, (String) msg.obj);
					curPosition1 = position;
					// Stores the like_num from the list at this position, the count before the
					// like, which getView then shows plus one.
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
			};
		};

		@Override
		public void onClick(View v) {
			
            // A like recorded in this session, or is_like "1" from the server, blocks another
            // request with a toast.
            if(likeNumMap != null && likeNumMap.containsKey(position)){
            	ToastUtil.showToast(mContext, "您已经赞过了");
			}else{
				if (bean.getIs_like().equals("1")) {
					ToastUtil.showToast(mContext, "您已经赞过了");
				} else {

					mDialog = CusDialogFactory.showRequestDialog(mContext,
							mContext.getString(R.string.text_loading));
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message mess = handler.obtainMessage();
							// 请求参数
							final String method = "upnotice.json";
							MD5 md5 = new MD5();
							StringBuffer tValue = new StringBuffer();
							// The ApiKey parameter is the lowercased MD5 of RequestJson.ApiKey,
							// user id, post id and object type concatenated in that order.
							tValue.append(RequestJson.ApiKey).append(userId)
									.append(bean.getT_id()).append(objecttype);
							Map<String, String> params = new HashMap<String, String>();
							params.put("ApiKey", md5.getMD5ofStr(
									tValue.toString()).toLowerCase());
							params.put("Param1", userId);
							params.put("Param2", bean.getT_id());
							params.put("Param3", objecttype);

							try {
								String jsonStr = RequestJson.getJson(
										RequestJson.WEB_HOST + method, params,
										RequestJson.HttpMethod.POST);
								// Whitespace is trimmed before parsing; a null response makes the
								// JSONObject constructor throw, which lands in the catch below.
								jsonStr = jsonStr != null ? jsonStr.trim() : jsonStr;
								JSONObject jsonObject = new JSONObject(jsonStr);
								Integer status = jsonObject.getJSONObject("head")
										.getInt("status");
								String Msg = jsonObject.getJSONObject("head")
										.getString("msg");
								// Status 0 in the head object is success; any other status shows
								// the server's message.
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
								// The return does not skip finally, so the handler still receives
								// what 3 and dismisses the dialog.
								return;
							} finally {
								// Sent once per request whatever the outcome, so handleMessage
								// always runs and the dialog is dismissed.
								handler.sendMessage(mess);
							}
						}
					}).start();

				}
			
			}
		}

	}

}
