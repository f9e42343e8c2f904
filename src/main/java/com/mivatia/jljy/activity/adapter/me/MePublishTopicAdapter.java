/*
 * Shows the current user's own published posts in a list, one row per ShowHomeBean, built from a
 * reused row layout. Each row shows the avatar, title, poster and collapsible content, then either
 * an image grid or a video thumbnail block, depending on whether the post has a video URL. Video
 * thumbnails come from ImageDownLoader's cache or an async download. Inline playback state in the
 * fields (currentIndex, playPosition, isPaused, isPlaying, mVideoView) is shared by every getView
 * call and decides which single row takes over its VideoView. The delete button sends a request on
 * a worker thread, and a Handler on the UI thread then removes the post and refreshes the list.
 */
package com.mivatia.jljy.activity.adapter.me;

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
import com.mivatia.jljy.activity.other.ImagePagerActivity;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.other.UserInfoDetailActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.activity.video.WebViewVideoActivity;
import com.mivatia.jljy.customtextview.CollapsibleTextView;
import com.mivatia.jljy.model.AttachBean;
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

/**
 * 我发布的话题列表
 */
public class MePublishTopicAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so a recycled convertView skips findViewById; one holder is
	 * created per inflated row and stored as that view's tag.
	 */
	static class ViewHolder {

		/**
		 * 显示用户头像
		 */
		private ImageView avatar;
		/**
		 * 显示用户头像 框框。
		 */
		private ImageView head;
		/**
		 * 显示事件标题。
		 */
		private TextView title;

		/**
		 * 显示事件责任人名称
		 */
		private TextView subTitle;

		/**
		 * 显示事件摘要。
		 */
		private CollapsibleTextView content;
		/**
		 * 事件最新情况
		 */
		private TextView message_content;

		/**
		 * 显示视频组件
		 */
		private View video_view_layput;

		/**
		 * 显示视频截图
		 */
		private ImageView videoImage;

		/**
		 * 显示视频名称
		 */
		private TextView videoNameText;

		/**
		 * 显示视频播放按钮
		 */
		private ImageButton videoPlayBtn;

		/**
		 * 视频缓冲提示
		 */
		private ProgressBar mProgressBar;

		/**
		 * 显示图片
		 */
		private NoScrollGridView gridView;

		/**
		 * 显示图片
		 */
		private NoScrollGridView gridView3;
		/**
		 * 删除按钮
		 */
		private TextView buttonDel;

	}

	private Context mContext;
	/**
	 * Shared by every delete listener: onClick replaces it with a new loading dialog, and the
	 * listener's handler dismisses it.
	 */
	private Dialog mDialog = null;
	/**
	 * A successful delete calls list.remove on this list, so whatever list is passed in must
	 * support removal.
	 */
	public List<ShowHomeBean> list = null;

	/**
	 * A new controller is created on every getView, but it is only attached to the VideoView of
	 * the row that plays inline.
	 */
	private MediaController mMediaCtrl; // 视屏控制层
	/**
	 * Points at the VideoView of the row that last played inline and stays null until a row first
	 * plays.
	 */
	private VideoView mVideoView; // 视屏播放层

	/**
	 * Adapter position of the row that plays inline; -1 means no row, and completion resets it to
	 * -1.
	 */
	private int currentIndex = -1;
	/**
	 * A value of -1 makes getView stop any existing VideoView; a value above 0 together with
	 * isPaused resumes playback instead of reloading.
	 */
	private int playPosition = -1;

	private boolean isPaused = false;
	private boolean isPlaying = false;
	/**
	 * One value used as both width and height of the square video thumbnail, and also handed to
	 * ImageDownLoader.
	 */
	private Integer videoImageHeight;

	private ImageDownLoader imageLoader;

	/**
	 * 更新listview
	 */
	public void updateListView(List<ShowHomeBean> list) {
		// Replaces the whole list reference before redrawing, so later binds and click lookups
		// read the new list.
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 更新listview
	 */
	public void updateListView() {
		// Redraws from the current list; called after playback completes and after a successful
		// delete.
		notifyDataSetChanged();
	}

	/**
	 * 构造方法
	 * 
	 * @param mContext
	 *            界面上下文对象
	 * @param list
	 *            适配list
	 */
	public MePublishTopicAdapter(Context mContext, List<ShowHomeBean> list) {
		this.mContext = mContext;
		this.list = list;
		// Computed once per adapter, so every row's thumbnail gets the same square size.
		videoImageHeight = SystemTool.getWidthAndHeight(mContext, 0);
		imageLoader = new ImageDownLoader(mContext, videoImageHeight);
	}

	/**
	 * 获取适配器数量
	 */
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView shows nothing instead of failing.
		return list != null ? list.size() : 0;
	}

	/**
	 * 获取指定位置的适配对象。
	 */
	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes the list is non-null and the position is valid.
		return list.get(position);
	}

	/**
	 * 获取指定位置的row ID。
	 */
	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift when a deleted post is removed.
		return position;
	}

	/**
	 * 获取指定位置的适配View
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;

		// Built before the inflate branch and declared final so the play button, download callback
		// and tag check can all capture it.
		final String videoUrl = RequestJson.HOST
				+ SystemTool.null2Str(list.get(position).getVideo_url());

		// 用户头像的地址
		String mImageUrl = RequestJson.HOST + list.get(position).getAvatar();

		// Inflation happens only when there is no view to reuse; otherwise the holder is read back
		// from the tag.
		if (convertView == null) {
			// new ViewHolder.
			viewHolder = new ViewHolder();

			// LayoutInflater用于将xml描述的UI转换成为真正的View对象,
			// 以使用它显示UI。
			convertView = LayoutInflater.from(mContext).inflate(R.layout.me_public_topic_item,
					null);

			// 为ViewHolder设置属性，并且将ViewHolder对象赋给新的View对象。
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
			viewHolder.content = (CollapsibleTextView) convertView.findViewById(R.id.content);
			viewHolder.message_content = (TextView) convertView.findViewById(R.id.message_content);

			viewHolder.video_view_layput = convertView.findViewById(R.id.video_view_layput);
			viewHolder.videoImage = (ImageView) convertView.findViewById(R.id.video_image);
			viewHolder.videoNameText = (TextView) convertView.findViewById(R.id.video_name_text);
			viewHolder.videoPlayBtn = (ImageButton) convertView.findViewById(R.id.video_play_btn);
			viewHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			// Forces the thumbnail into a videoImageHeight square; this is set only on inflation
			// because a reused row keeps these params.
			viewHolder.videoImage.setLayoutParams(new RelativeLayout.LayoutParams(videoImageHeight,
					videoImageHeight));

			viewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridview);

			viewHolder.gridView3 = (NoScrollGridView) convertView.findViewById(R.id.gridview3);

			viewHolder.buttonDel = (TextView) convertView.findViewById(R.id.button_del);

			viewHolder.avatar.setTag(mImageUrl);

			// 为view设置标签
			convertView.setTag(viewHolder);
		} else {
			// 取出ViewHolder对象
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 显示用户头像
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.xwxj_avatar1)
				.showImageOnFail(R.drawable.xwxj_avatar1) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Universal Image Loader shows the default avatar while loading and on failure, and caches
		// in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4.
		ImageLoader.getInstance().displayImage(mImageUrl, viewHolder.avatar, options);

		// Visibility is reset on every bind because a recycled row would otherwise keep the
		// previous row's state.
		viewHolder.avatar.setVisibility(View.VISIBLE);
		viewHolder.head.setVisibility(View.GONE);

		viewHolder.title.setText(list.get(position).getTitle());
		viewHolder.subTitle.setText(list.get(position).getPoster());
		viewHolder.content.setDesc(list.get(position).getContent(), viewHolder.content,
				TextView.BufferType.NORMAL);
		viewHolder.content.setVisibility(View.VISIBLE);
		viewHolder.message_content.setVisibility(View.GONE);

		// Each attachment URL gets the host prefix, so urls stays index-aligned with itemEntity
		// and a tapped grid cell index picks the matching image.
		final List<AttachBean> itemEntity = list.get(position).getAttach_list();

		final ArrayList<String> urls = new ArrayList<String>();

		for (AttachBean itemEntity1 : itemEntity) {
			String url = RequestJson.HOST + itemEntity1.getContent_url();
			urls.add(url);
		}

		// Rows without a video choose a grid. Exactly one attachment uses gridView; zero or two or
		// more attachments use gridView3. For example, three images go to gridView3.
		if ("".equals(SystemTool.null2Str(list.get(position).getVideo_url()))) {
			viewHolder.video_view_layput.setVisibility(View.GONE);
			if (itemEntity.size() == 1) {
				viewHolder.gridView3.setVisibility(View.GONE);
				viewHolder.gridView.setVisibility(View.VISIBLE);
				viewHolder.gridView.setAdapter(new NoScrollGridAdapter(mContext, itemEntity, 0));
				viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// This position parameter shadows the row position; it is the tapped cell's
					// index into urls.
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ImageTools.imageBrower(mContext, position, urls);
					}
				});
			} else {
				viewHolder.gridView.setVisibility(View.GONE);
				viewHolder.gridView3.setVisibility(View.VISIBLE);
				viewHolder.gridView3.setAdapter(new NoScrollGridAdapter(mContext, itemEntity, 0));
				viewHolder.gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ImageTools.imageBrower(mContext, position, urls);
					}
				});
			}

		} else {
			// Video rows hide both grids.
			viewHolder.video_view_layput.setVisibility(View.VISIBLE);
			viewHolder.gridView.setVisibility(View.GONE);
			viewHolder.gridView3.setVisibility(View.GONE);

			// The tag is set before the lookup so the download callback can tell whether this row
			// has since been rebound to another video.
			viewHolder.videoImage.setTag(videoUrl);
			Bitmap bitmap = imageLoader.showCacheBitmap(videoUrl.replaceAll("[^\\w]", ""));
			Log.i("url bitmap", "" + bitmap);
			if (bitmap != null) {
				Log.i("url bitmap exist", "" + bitmap);
				viewHolder.videoImage.setImageBitmap(bitmap);
			} else {
				// The placeholder stays until the download callback supplies a bitmap.
				viewHolder.videoImage.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.default_thumbnail));
				// The callback writes into the captured holder only while the row still shows the
				// video this download was started for.
				imageLoader.downloadImage(videoUrl, new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						if (bitmap != null && videoUrl.equals(viewHolder.videoImage.getTag())) {
							viewHolder.videoImage.setImageBitmap(bitmap);
						}
					}
				});
			}

		}
		// These overlay resets run for every row, including no-video rows whose video block is
		// hidden.
		viewHolder.videoNameText.setText("");
		viewHolder.videoPlayBtn.setVisibility(View.VISIBLE);
		viewHolder.videoImage.setVisibility(View.VISIBLE);
		viewHolder.videoNameText.setVisibility(View.VISIBLE);

		mMediaCtrl = new MediaController(mContext, false);
		// In the inline row the thumbnail, name and play button are hidden so the VideoView
		// underneath shows.
		if (currentIndex == position) {
			viewHolder.videoPlayBtn.setVisibility(View.INVISIBLE);
			viewHolder.videoImage.setVisibility(View.INVISIBLE);
			viewHolder.videoNameText.setVisibility(View.INVISIBLE);

			// mVideoView may still belong to a row bound earlier, so it is stopped and hidden
			// before the shared field is pointed at this row's view.
			if (isPlaying || playPosition == -1) {
				if (mVideoView != null) {
					mVideoView.setVisibility(View.GONE);
					mVideoView.stopPlayback();
					viewHolder.mProgressBar.setVisibility(View.GONE);
				}
			}

			// The shared field now tracks this row's VideoView, which the completion and prepared
			// listeners also use.
			mVideoView = (VideoView) convertView.findViewById(R.id.videoview);
			mVideoView.setVisibility(View.VISIBLE);
			mMediaCtrl.setAnchorView(mVideoView);
			mMediaCtrl.setMediaPlayer(mVideoView);

			mVideoView.setMediaController(mMediaCtrl);
			mVideoView.requestFocus();

			viewHolder.mProgressBar.setVisibility(View.VISIBLE);

			// Resume needs both a paused state and playPosition > 0. Otherwise setVideoPath loads
			// from the start, the spinner stays up, and onPrepared begins playback.
			if (playPosition > 0 && isPaused) {
				mVideoView.start();
				isPaused = false;
				isPlaying = true;
				viewHolder.mProgressBar.setVisibility(View.GONE);
			} else {
				mVideoView.setVideoPath(videoUrl);
				isPaused = false;
				isPlaying = true;
				System.out.println("播放新的视频");
			}

			// On completion the video rewinds and stops, currentIndex is cleared, and a refresh
			// rebinds every row with its thumbnail overlay.
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					if (mVideoView != null) {
						mVideoView.seekTo(0);
						mVideoView.stopPlayback();
						currentIndex = -1;
						isPaused = false;
						isPlaying = false;
						viewHolder.mProgressBar.setVisibility(View.GONE);
						updateListView();
					}
				}
			});

			// Playback starts only once the source is prepared, and the buffering spinner is
			// hidden at that point.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer arg0) {
					viewHolder.mProgressBar.setVisibility(View.GONE);
					mVideoView.start();
				}
			});

		} else {
			// A recycled view may have been the playing row, so its overlay is restored and its
			// spinner hidden.
			viewHolder.videoPlayBtn.setVisibility(View.VISIBLE);
			viewHolder.videoImage.setVisibility(View.VISIBLE);
			viewHolder.videoNameText.setVisibility(View.VISIBLE);
			viewHolder.mProgressBar.setVisibility(View.GONE);
		}

		// Tapping play opens WebViewVideoActivity with the full URL under the key "videoUrl"
		// rather than starting inline playback.
		viewHolder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(mContext, WebViewVideoActivity.class);
				intent.putExtra("videoUrl", videoUrl);
				mContext.startActivity(intent);
			}
		});

		// The stored user is read on every bind; its userid is sent in the delete request.
		UserBean userBean = SystemTool.getParam(mContext);

		// The listener captures the bean itself, so a successful delete removes it with
		// list.remove(bean) by object equality, not by position.
		viewHolder.buttonDel.setOnClickListener(new ButtonLikeClickListener(userBean.getUserid(),
				list.get(position), "0", position));

		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up at click time, so this uses whatever post sits at this
				// position in the current list.
				UserInfoDetailActivity.create(mContext, list.get(position).getPosterid());
			}
		});
		return convertView;
	}

	/**
	 * 显示大图
	 * 
	 * @param urls
	 * @param position
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		// Opens ImagePagerActivity with the full URL list under "image_urls" and the starting
		// index under "image_index".
		Log.i("urls2 ", urls.toString());
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		// 图片的路径数组
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	/**
	 * 删除实例
	 */
	private class ButtonLikeClickListener implements View.OnClickListener {

		private String userId;
		private ShowHomeBean bean;
		private String type;
		private Integer position;

		/**
		 * 构造方法
		 * 
		 * @param userId
		 *            用户id
		 * @param bean
		 *            要删除的实例
		 * @param type
		 * @param position
		 */
		public ButtonLikeClickListener(String userId, ShowHomeBean bean, String type,
				Integer position) {

			this.userId = userId;
			this.bean = bean;
			this.type = type;
			this.position = position;
		}

		/**
		 * 点击事件
		 */
		@Override
		public void onClick(View arg0) {
			// The dialog is shown on the UI thread before the worker starts; the finally block
			// always sends a message, so the handler always dismisses it.
			mDialog = CusDialogFactory.showRequestDialog(mContext,
					mContext.getString(R.string.text_loading));
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The message comes from this listener's handler, so its result is delivered
					// on the thread that built the handler, which is the UI thread here.
					Message mess = handler.obtainMessage();
					MD5 md5 = new MD5();
					Map<String, String> params = new HashMap<String, String>();
					// ApiKey is the lowercase MD5 of RequestJson.ApiKey, userId and the post id
					// concatenated in that order; Param1 and Param2 carry the same user and post
					// ids.
					params.put("ApiKey",
							md5.getMD5ofStr(RequestJson.ApiKey + userId + bean.getId())
									.toLowerCase());
					params.put("Param1", userId);
					params.put("Param2", bean.getId());

					String method = "del_xwxj.json";
					try {
						String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + method, params,
								RequestJson.HttpMethod.POST);
						// A null response reaches new JSONObject and throws, which lands in the
						// catch and gives what = 3.
						if (jsonStr != null)
							jsonStr = jsonStr.trim();
						JSONObject jsonObject = new JSONObject(jsonStr);
						Integer status = jsonObject.getJSONObject("head").getInt("status");
						String Msg = jsonObject.getJSONObject("head").getString("msg");
						// A head.status of 0 maps to what 1, and any other status maps to what 2,
						// both with the server's msg; any exception from network, parsing or a
						// missing "head" maps to what 3.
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

		/**
		 * The no-argument Handler binds to the looper of the thread that creates it, and one is
		 * created per listener, that is, per row bind.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mDialog.dismiss();
				switch (msg.what) {
				case 1:
					ToastUtil.showToast(mContext, (String) msg.obj);
					// The removal happens only after the server reports success, and the refresh
					// then redraws the list without this post.
					list.remove(bean);
					updateListView();
					break;
				case 2:
				case 3:
					ToastUtil.showToast(mContext, (String) msg.obj);
					break;
				}
			}
		};
	}
}
