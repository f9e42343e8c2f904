/*
 * Binds show-home reply records to list rows. Each row shows the replier's avatar, loaded from
 * RequestJson.HOST plus the avatar path, along with the object title, the reply content with
 * expressions turned into a SpannableString, and the post time. When a reply has attachments, the
 * first attachment image takes the place of the topic text; otherwise the topic text shows the
 * object title again. updateListView can swap the list and rebinds the rows.
 */
package com.mivatia.jljy.activity.adapter.service.showhome;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.face.util.FaceConversionUtil;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.ShowHomeReplyBean;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 秀评论适配器类
 */
public class ServiceShowHomeCommentsAdapter extends BaseAdapter {
	private PopupWindow popWindow;
	private Dialog mDialog = null;
	public List<ShowHomeReplyBean> list = null;
	private Context mContext;
	private Integer curPosition1;
	private Integer curPosition2;
	private Map<Integer, String> likeNumMap = new HashMap<Integer, String>();
	public Map<Integer, String> replyNumMap = new HashMap<Integer, String>();

	public ServiceShowHomeCommentsAdapter(Context mContext,
										  List<ShowHomeReplyBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Replaces the backing list reference and triggers a rebind; getCount treats a null list as
	 * empty.
	 */
	public void updateListView(List<ShowHomeReplyBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Rebinds with the current list, for when its items were changed in place.
	 */
	public void updateListView() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		ViewHolder viewHolder = null;
		// The avatar URL is the host prefix plus the reply's avatar path, built before inflation
		// so it can be stored as the avatar's tag.
		final String mImageUrl = RequestJson.HOST + list.get(position).getUseravatar();
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.service_show_home_commentd_item, null);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.subTitle = (TextView) convertView
					.findViewById(R.id.sub_title);
			viewHolder.comment_time = (TextView) convertView
					.findViewById(R.id.comment_time);
			viewHolder.topic = (TextView) convertView.findViewById(R.id.topic);
			viewHolder.topic_image = (ImageView) convertView
					.findViewById(R.id.topic_image);
			viewHolder.avatar.setTag(mImageUrl);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Shows a placeholder while loading and the avatar fallback on failure, caches in memory
		// and on disk, and uses RGB_565, which stores two bytes per pixel instead of four. The
		// same options serve the attachment image.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading)
				.showImageOnFail(R.drawable.xwxj_avatar1).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(mImageUrl, viewHolder.avatar,
				options);
		viewHolder.title.setText(list.get(position).getObject_title());
		SpannableString span = FaceConversionUtil.getInstace()
				.getExpressionString(mContext, list.get(position).getContent());
		viewHolder.subTitle.setText(span);
		viewHolder.comment_time.setText(list.get(position).getPosttime());
		// Every attachment URL gets the host prefix, though only the first is displayed.
		// attach_list must be non-null; an empty list takes the text branch.
		List<AttachBean> itemEntity = list.get(position).getAttach_list();
		List<String> urls = new ArrayList<>();
		for (AttachBean attachBean : itemEntity) {
			urls.add(RequestJson.HOST + attachBean.getContent_url());
		}
		SystemTool.getParam(mContext);
		// Both branches set the image and the text visibility, so a recycled row shows only one of
		// them.
		if (urls.size() > 0) {
			viewHolder.topic_image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(urls.get(0),
					viewHolder.topic_image, options);
			viewHolder.topic.setVisibility(View.GONE);
		} else {
			viewHolder.topic.setVisibility(View.VISIBLE);
			viewHolder.topic.setText(list.get(position).getObject_title());
			viewHolder.topic_image.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's views in the convertView tag so recycled rows skip the lookups.
	 */
	static final class ViewHolder {
		private ImageView avatar;
		private TextView title;
		private TextView subTitle;
		private ImageView topic_image;
		private TextView comment_time;
		private TextView topic;
	}
}
