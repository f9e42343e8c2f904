/*
 * Binds a list of NoticeBean items to rows of a ListView. Each row shows either a video thumbnail,
 * taken from cache or downloaded in the background, or a grid of attached images. Each row also
 * has a delete checkbox, title, time and content, an unread marker, like and reply counts, and up
 * to five comments. A like click posts to the server on a worker thread and hands the result to a
 * Handler on the UI thread. The Handler records the position in likeNumMap and redraws, so the row
 * shows the count plus one. A reply click goes to the hosting activity chosen by mType, and
 * checkbox states are kept by position in isCheckMap for the caller to read through getCheckMap.
 */
package com.mivatia.jljy.activity.adapter.service.notice;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.ListReplyAdapter;
import com.mivatia.jljy.activity.other.ImagePagerActivity;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.service.notice.ServiceNoticeDraftActivity;
import com.mivatia.jljy.activity.service.notice.ServiceNoticeInActivity;
import com.mivatia.jljy.activity.service.notice.ServiceNoticeOutActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.activity.video.WebViewVideoActivity;
import com.mivatia.jljy.circleimageview.CircularImage;
import com.mivatia.jljy.custom.CustomMyListView;
import com.mivatia.jljy.customtextview.CollapsibleTextView;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.CommentBean;
import com.mivatia.jljy.model.NoticeBean;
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

public class ServiceNoticeAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows and start activities, and cast to the hosting activity in
	 * ButtonReplyListener, so it must be that activity rather than an application context.
	 */
	private Context mContext;
	/**
	 * Used only to scroll back to the liked row after a successful like.
	 */
	private ListView mListView;
	/**
	 * One loading dialog shared by all rows: set just before a like request starts and dismissed
	 * by the like Handler.
	 */
	private Dialog mDialog = null;
	/**
	 * Must be non-null when the constructor runs, because configCheckMap calls size() on it;
	 * getCount alone tolerates null.
	 */
	public List<NoticeBean> list = null;
	/**
	 * Position of the row whose inline VideoView is active, or -1 for none; the completion
	 * listener resets it to -1.
	 */
	private int currentIndex = -1;
	/**
	 * Only read in getView: -1 forces the previous VideoView to stop, and a value above zero
	 * together with isPaused resumes playback instead of loading the path again.
	 */
	private int playPosition = -1;
	private boolean isPaused = false;
	private boolean isPlaying = false;
	public Boolean mClick = false;
	/**
	 * Used as both width and height of every square thumbnail, and passed to ImageDownLoader as
	 * its image size.
	 */
	private Integer videoImageHeight;// 视频大小
	private ImageDownLoader imageLoader; // 视频截图异步加载
	/**
	 * A position's presence means it was liked in this session; the stored value is the like_num
	 * string at success time, and the row shows it plus one.
	 */
	private Map<Integer, String> likeNumMap = new HashMap<Integer, String>();// 保存提交点赞的position
	/**
	 * Read the same way as likeNumMap: when a position is present, the row shows the stored count
	 * plus one.
	 */
	public Map<Integer, String> replyNumMap = new HashMap<Integer, String>();// 保存提交回复的position
	public HashMap<Integer, View> hashM = new HashMap<Integer, View>();
	/**
	 * Set to the liked position when a like succeeds, then used as the scroll target.
	 */
	private Integer curPosition1; // 点赞
	private Integer curPosition2; // 回复
	/**
	 * The VideoView of the row playing inline; getView rebinds it to the current row's view when
	 * that row is the playing one.
	 */
	private VideoView mVideoView;
	/**
	 * A new ListReplyAdapter is created on each bind that has comments, so this field holds only
	 * the last one.
	 */
	private ListReplyAdapter adapter;
	private MediaController mMediaCtrl;
	/**
	 * Checked state by list position; the constructor fills false for each index, and getView adds
	 * false for any index that is missing.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	/**
	 * 调用不同Activity类型，便于做不同的操作
	 */
	private String mType;

	/**
	 * configCheckMap runs before the loader is built and needs the list, and the loader is built
	 * with the thumbnail size computed just before it.
	 */
	public ServiceNoticeAdapter(Context context, ListView listView,
			List<NoticeBean> list, String type) {
		super();
		this.mContext = context;
		this.mListView = listView;
		this.list = list;
		this.mType = type;
		configCheckMap(false);

		videoImageHeight = SystemTool.getWidthAndHeight(context, 0);
		imageLoader = new ImageDownLoader(context, videoImageHeight);
	}

	/**
	 * Writes the given value for every index from 0 to size()-1 without redrawing, so the caller
	 * must refresh the list to show it; keys at or above size() keep their old values.
	 */
	public void configCheckMap(boolean bool) {
		for (int i = 0; i < list.size(); i++) {
			isCheckMap.put(i, bool);
		}
	}

	/**
	 * Only the list changes: there is no redraw, and the maps keyed by position keep their keys as
	 * they were.
	 */
	public void remove(int position) {
		list.remove(position);
	}

	/**
	 * Returns the live map, not a copy, so the caller sees later checkbox changes.
	 */
	public Map<Integer, Boolean> getCheckMap() {
		return isCheckMap;
	}

	/**
	 * Swaps the list reference and redraws; isCheckMap is not resized, and getView fills missing
	 * positions with false.
	 */
	public void updateListView(List<NoticeBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Redraws without changing data; the video completion listener calls this to turn the row back
	 * into a thumbnail.
	 */
	public void updateListView() {
		notifyDataSetChanged();
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is the position itself, so ids are not stable across removals.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the row's ViewHolder, picks video or image content, then sets the checkbox, text,
	 * read state, inline playback, counts with their click listeners, and comments, in that order.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 视频URL
		final String videoUrl = RequestJson.HOST + SystemTool.null2Str(list.get(position).getVideo_url());
		ViewHolder holder;
		// Inflating and finding views only for new rows keeps recycled rows cheap; the holder
		// rides on the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.service_notice_item, null);
			holder.avatar = (CircularImage) convertView
					.findViewById(R.id.avatar);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			holder.title = (TextView) convertView
					.findViewById(R.id.service_notice_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.service_notice_time);
			holder.unread = (ImageView) convertView.findViewById(R.id.unread);
			holder.desc = (CollapsibleTextView) convertView
					.findViewById(R.id.service_notice_desc);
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
			// The thumbnail is made square, videoImageHeight on each side.
			holder.videoImage
					.setLayoutParams(new RelativeLayout.LayoutParams(
							videoImageHeight, videoImageHeight));
			holder.gridView1 = (NoScrollGridView) convertView
					.findViewById(R.id.gridview);
			holder.gridView3 = (NoScrollGridView) convertView
					.findViewById(R.id.gridview3);
			holder.button_like_nums = (TextView) convertView
					.findViewById(R.id.button_like_nums);// 点赞
			holder.button_reply_nums = (TextView) convertView
					.findViewById(R.id.button_reply_nums);// 回复
			holder.replyContent = convertView.findViewById(R.id.reply_content);
			holder.replyList = (CustomMyListView) convertView
					.findViewById(R.id.reply_list);
			holder.reply_more = convertView.findViewById(R.id.reply_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NoticeBean bean = list.get(position);

		// 图片
		final List<AttachBean> itemEntity = list.get(position)
				.getAttach_list();
		final ArrayList<String> urls = new ArrayList<String>();
		for (AttachBean attachBean : itemEntity) {
			urls.add(RequestJson.HOST + attachBean.getContent_url());
		}
		// 有视频，不显示图片
		if (!"".equals(SystemTool.null2Str(list.get(position).getVideo_url()))) {
			holder.video_view_layput.setVisibility(View.VISIBLE);

			holder.gridView1.setVisibility(View.GONE);
			holder.gridView3.setVisibility(View.GONE);
			// The tag records which URL this recycled ImageView currently wants; the download
			// callback compares against it.
			holder.videoImage.setTag(videoUrl);

			Bitmap bitmap = imageLoader.showCacheBitmap(videoUrl.replaceAll("[^\\w]", ""));
			Log.i("url bitmap", bitmap + "");
			if (bitmap != null) {
				Log.i("url bitmap exist", bitmap + "");
				holder.videoImage.setImageBitmap(bitmap);
			} else {
				holder.videoImage.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.default_thumbnail));
				// The callback captures this holder. Its ImageView gets the bitmap when the
				// download finishes, only if the bitmap is not null and the view still shows this URL.
				final ViewHolder holder2 = holder;
				imageLoader.downloadImage(videoUrl,
						new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (bitmap != null && videoUrl.equals(holder2.videoImage.getTag())) {
									holder2.videoImage.setImageBitmap(bitmap);
								}
							}
						});
			}
		} else {// 没有视频，显示图片
			holder.video_view_layput.setVisibility(View.GONE);
			// Exactly one image uses gridView1; any other count, including zero, uses gridView3
			// with the same adapter arguments.
			if (itemEntity.size() == 1) {
				holder.gridView3.setVisibility(View.GONE);
				holder.gridView1.setVisibility(View.VISIBLE);
				holder.gridView1.setAdapter(new NoScrollGridAdapter(mContext,
						itemEntity, 0));
				holder.gridView1
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// This position parameter shadows the row position: it is the
								// index of the tapped image within urls.
								ImageTools.imageBrower(mContext, position, urls);
							}
						});
			} else {
				holder.gridView1.setVisibility(View.GONE);
				holder.gridView3.setVisibility(View.VISIBLE);
				holder.gridView3.setAdapter(new NoScrollGridAdapter(mContext,
						itemEntity, 0));
				holder.gridView3
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								ImageTools.imageBrower(mContext, position, urls);
							}
						});
			}
		}
		// 删除消息复选框响应事件
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isCheckMap.put(position, isChecked);
					}
				});
		// 删除消息
		if (mClick) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// Covers positions beyond the constructor's fill, e.g. after the list grows, so setChecked
		// never unboxes null.
		if (isCheckMap.get(position) == null) {
			isCheckMap.put(position, false);
		}
		holder.checkBox.setChecked(isCheckMap.get(position));

		// 是否头像显示
		holder.head.setVisibility(View.GONE);
		holder.avatar.setVisibility(View.VISIBLE);
		// 消息标题
		holder.title.setText(list.get(position).getTitle());
		// 消息发送时间
		holder.time.setText(list.get(position).getPost_time());
		// 消息内容
		holder.desc.setVisibility(View.VISIBLE);
		holder.desc.setDesc(list.get(position).getContent(),
				holder.desc, TextView.BufferType.NORMAL);

		// 判断是否已读
		holder.unread.setVisibility(View.GONE);
		if ("draft".equals(mType)) {
			holder.button_like_nums.setVisibility(View.GONE);
			holder.button_reply_nums.setVisibility(View.GONE);
		} else if ("in".equals(mType)) {
			if ("1".equals(list.get(position).getIs_read())) {
				holder.unread.setVisibility(View.GONE);
			} else {
				holder.unread.setVisibility(View.VISIBLE);
			}
		}
		// 视频
		holder.videoNameText.setText("");
		holder.videoPlayBtn.setVisibility(View.VISIBLE);
		holder.videoImage.setVisibility(View.VISIBLE);
		holder.videoNameText.setVisibility(View.VISIBLE);
		mMediaCtrl = new MediaController(mContext,false);
		final ViewHolder holder2 = holder;
		// Inline playback runs only for the row at currentIndex; all other rows show the thumbnail
		// and hide the spinner.
		if (currentIndex == position) {
			holder2.videoPlayBtn.setVisibility(View.INVISIBLE);
			holder2.videoImage.setVisibility(View.INVISIBLE);
			holder2.videoNameText.setVisibility(View.INVISIBLE);

			// Stops the VideoView taken earlier before the field is pointed at this row's view.
			if (isPlaying || playPosition == -1) {
				if (mVideoView != null) {
					mVideoView.setVisibility(View.GONE);
					mVideoView.stopPlayback();
					holder2.mProgressBar.setVisibility(View.GONE);
				}
			}
			mVideoView = (VideoView) convertView.findViewById(R.id.videoview);
			mVideoView.setVisibility(View.VISIBLE);
			mMediaCtrl.setAnchorView(mVideoView);
			mMediaCtrl.setMediaPlayer(mVideoView);
			mVideoView.setMediaController(mMediaCtrl);
			mVideoView.requestFocus();

			holder2.mProgressBar.setVisibility(View.VISIBLE);

			// Resumes a paused video only when playPosition is above zero; otherwise it loads the
			// path, and the prepared listener starts playback.
			if (playPosition > 0 && isPaused) { // 暂停
				mVideoView.start();
				isPaused = false;
				isPlaying = true;

				holder2.mProgressBar.setVisibility(View.GONE);
			} else {// 选择新的视频
				mVideoView.setVideoPath(videoUrl);
				isPaused = false;
				isPlaying = true;
				System.out.println("播放新的视频");
			}

			// 播放完监听回调
			mVideoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (mVideoView != null) {
								mVideoView.seekTo(0);
								mVideoView.stopPlayback();
								currentIndex = -1;
								isPaused = false;
								isPlaying = false;
								holder2.mProgressBar.setVisibility(View.GONE);

								updateListView();
							}
						}
					});
			// 播放准备监听
			mVideoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						// Playback starts only once the media is prepared, and the spinner shown
						// while loading is hidden then.
						@Override
						public void onPrepared(MediaPlayer mp) {
							holder2.mProgressBar.setVisibility(View.GONE);
							mVideoView.start();
						}
					});
		} else {
			holder2.videoPlayBtn.setVisibility(View.VISIBLE);
			holder2.videoImage.setVisibility(View.VISIBLE);
			holder2.videoNameText.setVisibility(View.VISIBLE);
			holder2.mProgressBar.setVisibility(View.GONE);
		}
		// 播放按钮，打开视频页面
		holder2.videoPlayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,
						WebViewVideoActivity.class);
				mIntent.putExtra("videoUrl", videoUrl);
				mContext.startActivity(mIntent);
			}
		});

		// 设置点赞
		UserBean userBean = SystemTool.getParam(mContext);
		if (likeNumMap != null
				&& likeNumMap.containsKey(position)) {
			// The parse is int addition before string concatenation: a stored "4" gives 4 + 1 = 5,
			// shown as "5", not "41"; the stored value must be numeric.
			holder.button_like_nums.setText(Integer.parseInt(likeNumMap
					.get(position)) + 1 + "");
		} else {
			holder.button_like_nums.setText(list.get(position).getLike_num());
		}
		// 设置回复
		if (replyNumMap != null
				&& replyNumMap.containsKey(position)) {
			Log.i("replyNumMap ", replyNumMap.get(position));
			holder.button_reply_nums.setText(Integer.parseInt(replyNumMap
					.get(position)) + 1 + "");
		} else {
			holder.button_reply_nums.setText(list.get(position).getReply_num());
		}

		// 点赞
		final String objectType = "0";
		holder.button_like_nums.setOnClickListener(new ButtonLikeClickListener(
				userBean.getUserid(), bean, objectType, position));
		// 回复
		holder.button_reply_nums.setOnClickListener(new ButtonReplyListener(
				list.get(position), position, holder.button_reply_nums
						.getText().toString()));
		// 评论
		List<CommentBean> commentEntity = list.get(position).getComment_list();
		// Shows at most five comments: a list of 8 becomes subList(0, 5). getComment_list must not
		// return null.
		int size = commentEntity.size();
		if (size > 0) {
			commentEntity = commentEntity.subList(0, size >= 5 ? 5 : size);// 大于5则只显示5条
			holder.replyContent.setVisibility(View.VISIBLE);
			adapter = new ListReplyAdapter(mContext);
			adapter.setData(commentEntity);
			holder.replyList.setAdapter(adapter);
		} else {
			holder.replyContent.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 根据url跳转到内部查看图片
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Log.i("urls2 ", urls2.toString());
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	/**
	 * 点赞
	 */
	private class ButtonLikeClickListener implements View.OnClickListener {

		private String userId;
		private NoticeBean bean;
		private String objecttype;
		private Integer position;

		public ButtonLikeClickListener(String userId, NoticeBean bean,
				String objectType, Integer position) {
			super();
			this.userId = userId;
			this.bean = bean;
			this.objecttype = objectType;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// A like is refused if this session already recorded it or the bean's is_like is "1";
			// getIs_like must not be null.
			if (likeNumMap != null
					&& likeNumMap.containsKey(position)) {
				ToastUtil.showToast(mContext, "您已经赞过了");
			} else {
				if (bean.getIs_like().equals("1")) { // 已经赞过
					ToastUtil.showToast(mContext, "您已经赞过了");
				} else {
					mDialog = CusDialogFactory.showRequestDialog(mContext,
							mContext.getString(R.string.text_loading));
					// 请求
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The message comes from this listener's Handler, created on the
							// thread that built the listener, so the reply is handled there.
							Message mess = handler.obtainMessage();
							MD5 md5 = new MD5();
							Map<String, String> params = new HashMap<String, String>();
							// ApiKey is the lowercase MD5 of RequestJson.ApiKey, userId, notice id
							// and object type joined in that order; Param1 to Param3 repeat the
							// last three.
							params.put(
									"ApiKey",
									md5.getMD5ofStr(
											RequestJson.ApiKey + userId
													+ bean.getNotice_id() + objecttype)
											.toLowerCase()
							);
							params.put("Param1", userId);
							params.put("Param2", bean.getNotice_id());
							params.put("Param3", objecttype);

							String url = "upnotice.json";
							try {
								String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST + url,
										params, RequestJson.HttpMethod.POST);
								if (jsonStr != null) {
									jsonStr = jsonStr.trim();
								}
								// A response that cannot be parsed, or one missing head, status or
								// msg, throws and ends in the catch.
								JSONObject obj = new JSONObject(jsonStr);
								Integer status = obj.getJSONObject("head")
										.getInt("status");
								String Msg = obj.getJSONObject("head")
										.getString("msg");
								// A status of 0 sends what=1, and any other status sends what=2,
								// both with the server's msg.
								if (status == 0) { // 成功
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
		}

		/**
		 * Dismisses the dialog first, then shows the result; on success it stores the current
		 * like_num and redraws, so a like_num of "7" now shows "8", and scrolls to the row.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				mDialog.dismiss();
				switch (msg.what) {
				case 1: // 成功
					ToastUtil.showToast(mContext, (String) msg.obj);

					curPosition1 = position;
					likeNumMap.put(curPosition1, list.get(position).getLike_num());
					updateListView(list);
					mListView.setSelection(curPosition1);
					break;
				case 2: // 失败
					ToastUtil.showToast(mContext, (String) msg.obj);
					break;
				case 3: // 异常
					ToastUtil.showToast(mContext, (String) msg.obj);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 回复
	 */
	private class ButtonReplyListener implements View.OnClickListener {

		private NoticeBean bean;
		private int curPostion;
		private String reply_nums;

		public ButtonReplyListener(NoticeBean bean, int curPostion,
				String reply_nums) {
			this.bean = bean;
			this.curPostion = curPostion;
			this.reply_nums = reply_nums;
		}

		@Override
		public void onClick(View v) {
			if ("in".equals(mType)) {
				((ServiceNoticeInActivity)mContext).showSendMsgView(bean, curPostion,reply_nums);
			}else if ("out".equals(mType)) {
				((ServiceNoticeOutActivity)mContext).showSendMsgView(bean, curPostion,reply_nums);
			} else if ("draft".equals(mType)) {
				((ServiceNoticeDraftActivity)mContext).showSendMsgView(bean, curPostion,reply_nums);
			}
		}

	}

	/**
	 * One per inflated row, stored as the row view's tag and reused when the row is recycled.
	 */
	public static class ViewHolder {
		public CircularImage avatar;
		public ImageView head;
		public CheckBox checkBox;
		public TextView time;
		public TextView title;
		public ImageView unread;
		public CollapsibleTextView desc;
		public ImageView videoImage; // 视频截图
		public TextView videoNameText; // 视频名称
		public ProgressBar mProgressBar; // 播放进度条
		public ImageButton videoPlayBtn; // 播放按钮
		public NoScrollGridView gridView1;
		public NoScrollGridView gridView3;
		public TextView button_like_nums; // 点赞人数
		public TextView button_reply_nums; // 回复人数
		public View video_view_layput, reply_more;
		public View replyContent;
		public CustomMyListView replyList;
	}

}
