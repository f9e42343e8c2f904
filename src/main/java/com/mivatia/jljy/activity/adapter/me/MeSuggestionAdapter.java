/*
 * Binds a list of suggestion entries to list rows, and handles deleting an entry and opening a
 * reply for one. Each row shows an avatar, title, time, type, body text with an expand and
 * collapse toggle, and a reply count. A row shows either attached images in one of two grids or a
 * single video thumbnail. A delete click posts a request on a background thread, and a Handler
 * shows the result and removes the entry when the server reports success. A reply click hands the
 * entry and its position to the hosting activity, so the Context must be a MeSuggestionActivity or
 * the cast throws ClassCastException.
 */
package com.mivatia.jljy.activity.adapter.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.me.remark.MeSuggestionActivity;
import com.mivatia.jljy.activity.other.ImagePagerActivity;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.other.UserInfoDetailActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.MeSuggestionBean;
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

public class MeSuggestionAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the progress dialog from the most recent delete click, and each delete Handler
	 * dismisses whatever dialog this field holds when its reply arrives.
	 */
	private Dialog mDialog = null;
	private Integer curPosition1,curPosition2;

	private PopupWindow popWindow;
	public List<MeSuggestionBean> list = null;
	/**
	 * Keyed by list position; when a key is present, getView shows the stored count parsed as an
	 * integer plus one instead of the entry's own reply count.
	 */
	public Map<Integer, String> replyNumMap = new HashMap<Integer, String>();

	private ImageDownLoader imageLoader;// 图片下载
	/**
	 * One number serves as both the width and the height of the square video thumbnail, and it is
	 * also passed to the thumbnail loader.
	 */
	private Integer videoImageHeight;// 显示图片高宽
	
	public MeSuggestionAdapter(Context ctx, List<MeSuggestionBean> l) {
		videoImageHeight = SystemTool.getWidthAndHeight(ctx, 0);
		imageLoader = new ImageDownLoader(ctx, videoImageHeight);
		mContext = ctx;
		list = l;
	}

	/**
	 * Keeps the caller's list object itself, so a later successful delete removes the entry from
	 * that same list.
	 */
	public void updateListView(List<MeSuggestionBean> l) {
		list = l;
		notifyDataSetChanged();
	}

	/**
	 * Redraws without replacing the list; the delete Handler calls it after removing an entry in
	 * place.
	 */
	public void updateListView() {
		notifyDataSetChanged();
	}
	

	public int getCount() {
		// A null list gives zero rows, so getView is never asked to read from it.
		return (list != null) ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Both URLs are built by prepending RequestJson.HOST. A null video URL becomes an empty
		// string through null2Str, so videoUrl is then HOST alone, while the branch below checks
		// the raw field.
		final String mImageUrl = RequestJson.HOST
				+ list.get(position).getAvatar();
		
		// 访问地址
		final String videoUrl = RequestJson.HOST
				+ SystemTool.null2Str(list.get(position).getVideo_url());
		
		// Inflates and looks up the child views only for a new row; a recycled row gets its holder
		// back from the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.me_suggestion_item, null);
			
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView
					.findViewById(R.id.time);
			holder.subTitle = (TextView) convertView
					.findViewById(R.id.sub_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.content);

			holder.gridView1 = (NoScrollGridView) convertView
					.findViewById(R.id.gridview);
			holder.gridView3 = (NoScrollGridView) convertView
					.findViewById(R.id.gridview3);

			holder.button_del = (ImageButton) convertView
					.findViewById(R.id.button_del);
			holder.buttonReplyNums = (TextView) convertView
					.findViewById(R.id.button_reply_nums);
			
			
			//视频部分
			holder.video_view_layput = convertView.findViewById(R.id.video_view_layput);
			holder.videoImage = (ImageView)convertView.findViewById(R.id.video_image);
			holder.videoNameText = (TextView)convertView.findViewById(R.id.video_name_text);
			holder.videoPlayBtn  = (ImageButton)convertView.findViewById(R.id.video_play_btn);
			holder.mProgressBar = (ProgressBar)convertView.findViewById(R.id.progressbar);
			holder.videoImage.setLayoutParams(new RelativeLayout.LayoutParams(videoImageHeight,videoImageHeight));

			// store the holder with the view.
			holder.avatar.setTag(mImageUrl);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		// The toggle label is not kept in the holder, so both views are looked up again on every
		// bind.
		final TextView content = (TextView) convertView.findViewById(R.id.content);
		final TextView message_content = (TextView) convertView.findViewById(R.id.message_content);

		
		// Shows a loading drawable until the avatar arrives and a fallback avatar on failure.
		// RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading)
		.showImageOnFail(R.drawable.xwxj_avatar1).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(mImageUrl, holder.avatar,
				options);		
		
		
		holder.title.setText(list.get(position).getTitle());
		holder.time.setText(list.get(position).getPosttime());
		holder.subTitle.setText("建议类型：" + list.get(position).getType());
		holder.content.setText(list.get(position).getContent());
		holder.buttonReplyNums.setText(list.get(position).getReply_num());

		// Every attachment URL gets the HOST prefix, and the tapped grid cell's index selects a
		// URL from this list. The attachment list must not be null; an empty list yields no URLs.
		List<AttachBean> itemEntity = list.get(position).getAttach_list();
		final ArrayList<String> urls = new ArrayList<String>();
		for (AttachBean attachBean : itemEntity) {
			urls.add(RequestJson.HOST + attachBean.getContent_url());
		}
		// An entry with no video URL shows images. Exactly one attachment uses gridView1; any
		// other count, zero included, uses gridView3.
		if("".equals(SystemTool.null2Str(list.get(position).getVideo_url()))){
			//图片部分
			holder.video_view_layput.setVisibility(View.GONE);
			if (itemEntity.size() == 1) {
				holder.gridView3.setVisibility(View.GONE);
				holder.gridView1.setVisibility(View.VISIBLE);
				holder.gridView1.setAdapter(new NoScrollGridAdapter(mContext,
						itemEntity, 0));
				holder.gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// This position is the index of the tapped cell within the grid, not the
						// row's position, which it shadows.
						ImageTools.imageBrower(mContext, position, urls);

					}
				});
			} else {

				holder.gridView1.setVisibility(View.GONE);
				holder.gridView3.setVisibility(View.VISIBLE);
				holder.gridView3.setAdapter(new NoScrollGridAdapter(mContext,
						itemEntity, 0));
				holder.gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ImageTools.imageBrower(mContext, position, urls);

					}
				});
			}
		}else{
			//视频部分
			holder.video_view_layput.setVisibility(View.VISIBLE);
			holder.gridView1.setVisibility(View.GONE);
			holder.gridView3.setVisibility(View.GONE);
			// The tag is set before any async load starts, so a late callback can tell whether
			// this view still shows the same video.
			holder.videoImage.setTag(videoUrl);
			final Bitmap bitmap = imageLoader.showCacheBitmap(videoUrl.replaceAll("[^\\w]", ""));
			Log.i("url bitmap", bitmap+"");
			if (bitmap != null) {
				Log.i("url bitmap exist", bitmap+"");
				holder.videoImage.setImageBitmap(bitmap);
			} else {
				// Keeps the holder reached by this row for the async callback. A recycled view may
				// show another row by the time the bitmap arrives, so the callback checks the
				// image view's tag against this row's video URL.
				final ViewHolder holder1 = holder;
				holder.videoImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_thumbnail));
				imageLoader.downloadImage(videoUrl,new ImageDownLoader.onImageLoaderListener() {					
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						if (bitmap != null && videoUrl.equals(holder1.videoImage.getTag())) {
							holder1.videoImage.setImageBitmap(bitmap);
						}
					}
				});
			}
		}
		
		
		// Clears any six-line limit left on a recycled view before measuring. The measuring is
		// posted because getLineCount reads 0 until the text has been laid out.
		content.setMaxLines(Integer.MAX_VALUE);
		content.setEllipsize(null);
		content.post(new Runnable() {  
            public void run() {  
  
                // Text longer than six lines is cut to six with an ellipsis and gets the "全文"
                // toggle; shorter text gets an empty label.
                if (content.getLineCount() > 6) {
                	content.setMaxLines(6);
                	content.setEllipsize(TextUtils.TruncateAt.END);  
                	
                	message_content.setText("全文");  
					message_content.setVisibility(View.VISIBLE);
					content.setVisibility(View.VISIBLE);
				} else {
					message_content.setText("");
				}
            }  
        });
		
		message_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The label text is the state. "收起" means the text is expanded, so a tap
					// collapses it to six lines; any other label, including an empty one, expands
					// the text fully.
					if("收起".equals(message_content.getText().toString())){
						content.setMaxLines(6);
			        	content.setEllipsize(TextUtils.TruncateAt.END);  
			        	message_content.setText("全文");  
					}else{
						content.setText(list.get(position).getContent());
						content.setMaxLines(Integer.MAX_VALUE);
						content.setEllipsize(null);
						message_content.setText("收起");  
					}
				
				
			}
		});
		// The text is set after the measuring runnable is queued but before it runs, so the
		// runnable measures this row's content.
		content.setText(list.get(position).getContent());
		
		// Reads the current user on every bind and gives that user id to the delete listener.
		UserBean userBean = SystemTool.getParam(mContext);
		holder.button_del.setOnClickListener(new ButtonLikeClickListener(
				userBean.getUserid(), list.get(position)));

		holder.buttonReplyNums.setOnClickListener(new ButtonReplyListener(
				list.get(position), position));

		if (replyNumMap != null && replyNumMap.containsKey(position)) {
			
			// A stored value of "4" is shown as "5"; a value that is not numeric throws
			// NumberFormatException.
			holder.buttonReplyNums.setText(Integer.parseInt(replyNumMap.get(position)) + 1+"");
		} else {
			holder.buttonReplyNums.setText(list.get(position).getReply_num());

		}
		
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoDetailActivity.create(mContext,list.get(position).getPosterid());
			}
		});

		return convertView;
	}

	/**
	 * 显示图片
	 * 
	 * @param position
	 * @param urls2
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		// Starts ImagePagerActivity with the URL list under "image_urls" and the starting index
		// under "image_index".
		Log.i("urls2 ", urls2.toString());
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	/**
	 * Deletes the captured entry on the server for the given user and removes it from the list on
	 * success.
	 */
	private class ButtonLikeClickListener implements View.OnClickListener {
		private String userId;
		private MeSuggestionBean bean;

		public ButtonLikeClickListener(String u, MeSuggestionBean bean) {
			userId = u;
			this.bean = bean;
		}

		public void onClick(View v) {
			
			// The dialog is shown before the request thread starts and is dismissed only in
			// handleMessage.
			mDialog = CusDialogFactory.showRequestDialog(
					MeSuggestionAdapter.this.mContext,
					mContext.getString(R.string.text_loading));
			 
			new Thread(new Runnable() {
				public void run() {
					Message mess = handler.obtainMessage();
					MD5 md5 = new MD5();
					Map<String, String> params = new HashMap<String, String>();
					// ApiKey is the lowercase MD5 hex of RequestJson.ApiKey followed by the user
					// id and the entry id. Param1 carries the user id and Param2 the entry id.
					params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey
							+ userId + bean.getY_id()).toLowerCase());
					params.put("Param1", userId);
					params.put("Param2", bean.getY_id());

					String method = "del_yjjy.json"; // 删除意见建议

					String jsonStr;
					try {
					 
						jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2 + method, params,
								RequestJson.HttpMethod.POST);
						// A null response is passed on to the JSONObject constructor, which
						// throws, so that case ends in the catch with what set to 3.
						if (jsonStr != null){
							jsonStr = jsonStr.trim();
						}
						JSONObject jsonObject = new JSONObject(jsonStr);
						// Status 0 becomes message 1 and any other status becomes message 2, each
						// carrying the server's msg. Any exception, including a missing "head",
						// becomes message 3 with fixed text.
						Integer status = jsonObject.getJSONObject("head")
								.getInt("status");
						String Msg = jsonObject.getJSONObject("head").getString(
								"msg");
						if (status == 0) {
							mess.what = 1;
							mess.obj = Msg;
						} else {

							mess.what = 2;
							mess.obj = Msg;
						}
					} catch (Exception e1) {

						mess.what = 3;
						mess.obj = "服务端返回空值";
					} finally {
						// Sending from finally makes every request post exactly one message, so
						// the dialog is always dismissed.
						handler.sendMessage(mess);
					}
				}
			}).start();
		}

		/**
		 * The no-argument Handler binds to the looper of the thread that builds this listener,
		 * which is the UI thread during getView, so the toasts and list updates run on the main
		 * thread.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				MeSuggestionAdapter.this.mDialog.dismiss();
				switch (msg.what) {
				case 1:
					ToastUtil.showToast(MeSuggestionAdapter.this.mContext,
							(String) msg.obj);// 设置显示内容
					// List.remove(Object) uses equals and removes only the first match;
					// notifyDataSetChanged then redraws the shortened list.
					list.remove(bean);
					updateListView();
					break;
				case 2:
				case 3:
					ToastUtil.showToast(MeSuggestionAdapter.this.mContext,
							(String) msg.obj);

					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Passes the entry and the position captured at bind time to the activity when the reply count
	 * is tapped.
	 */
	private class ButtonReplyListener implements View.OnClickListener {
		private int curPostion;
		private MeSuggestionBean bean;

		public ButtonReplyListener(MeSuggestionBean bean, int curPostion) {
			this.bean = bean;
			this.curPostion = curPostion;

		}

		public void onClick(View v) {
			((MeSuggestionActivity) mContext)
					.showSendMsgView(bean, curPostion);
		}

	}

	/**
	 * Caches one row's child views so that a recycled row skips the findViewById lookups.
	 */
	static final class ViewHolder {
		private ImageView avatar;
		private TextView title;
		private TextView time;
		private TextView subTitle;
		private TextView content;
		private NoScrollGridView gridView1;// 一张图片时样式
		private NoScrollGridView gridView3;// 二张图片时样式
		private ImageButton button_del;
		private TextView buttonReplyNums;
		private View video_view_layput;
		private ImageView videoImage;
		private TextView videoNameText;
		private ImageButton videoPlayBtn;
		private ProgressBar mProgressBar;
	}

}
