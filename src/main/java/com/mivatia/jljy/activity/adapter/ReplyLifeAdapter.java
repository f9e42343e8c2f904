/*
 * Binds review replies to rows that show an avatar, the poster's name, the time, a star rating,
 * the text and a grid of attached images. Each row's attachments become full URLs and appear in
 * one of two grids, one for a single image and one for several. Tapping an image opens a browser
 * at that index over all of the row's URLs. The list is shared with callers and can be replaced
 * through updateListView.
 */
package com.mivatia.jljy.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.ImagePagerActivity;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.circleimageview.CircularImage;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.ReplyBean;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.StringTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：点评 回复追加 adapter
 */
public class ReplyLifeAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Shared by reference with the caller; updateListView replaces it and redraws.
	 */
	public List<ReplyBean> list = null;

	public ReplyLifeAdapter(Context mContext, List<ReplyBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<ReplyBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void updateListView() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView still assume it is non-null.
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// The server host is prefixed to the relative user-avatar path.
		String mImageUrl = RequestJson.HOST + list.get(position).getUseravatar();
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.reply_life_item, null);
			viewHolder.avatar = (CircularImage) view.findViewById(R.id.avatar);
			viewHolder.poster = (TextView) view.findViewById(R.id.poster);
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.ratingBar = (RatingBar) view
					.findViewById(R.id.ratingBar);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.gridView1 = (NoScrollGridView) view
					.findViewById(R.id.gridview);
			viewHolder.gridView3 = (NoScrollGridView) view
					.findViewById(R.id.gridview3);
			// Set only when the row is first inflated, so after recycling the tag still holds the
			// URL of the row that created the view.
			viewHolder.avatar.setTag(mImageUrl);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// A loading placeholder and a fallback avatar, cached in memory and on disk, decoded as
		// RGB_565 at 2 bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.xwxj_avatar1) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
		ImageLoader.getInstance().displayImage(mImageUrl, viewHolder.avatar,
				options);
		viewHolder.poster.setText(list.get(position).getUsername());
		viewHolder.time.setText(list.get(position).getPosttime());

		// The level string is turned into a float by StringTools and sets the number of stars.
		viewHolder.ratingBar.setRating(StringTools.str2Float(list.get(position).getLevel()));
		viewHolder.content.setText(list.get(position).getContent());
		// Final so the click listeners capture this row's own URL list; each bind builds a fresh
		// list.
		final ArrayList<String> urls=new ArrayList<String>();
		// 附件图片的完整地址
		List<AttachBean> itemEntity = list.get(position).getAttach_list();
		// getAttach_list must not return null. Each relative content_url gets the host prefix, in
		// grid order, so a grid index maps to the same index in urls.
		for(AttachBean bean:itemEntity){
			urls.add(RequestJson.HOST +bean.getContent_url());
		}
		// Exactly one attachment uses gridView1; zero or two or more use gridView3. For example, a
		// row with no attachments shows an empty gridView3.
		if (itemEntity.size() == 1) {
			viewHolder.gridView3.setVisibility(View.GONE);
			viewHolder.gridView1.setVisibility(View.VISIBLE);
			viewHolder.gridView1.setAdapter(new NoScrollGridAdapter(mContext,
					itemEntity, 0));
			viewHolder.gridView1
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Here position is the tapped grid cell, hiding the row position, and
							// it indexes into urls.
							ImageTools.imageBrower(mContext, position, urls);
						}
					});
		} else {
			// The other grid is hidden because a recycled row may still have it visible from an
			// earlier bind.
			viewHolder.gridView1.setVisibility(View.GONE);
			viewHolder.gridView3.setVisibility(View.VISIBLE);
			viewHolder.gridView3.setAdapter(new NoScrollGridAdapter(mContext,
					itemEntity, 0));
			viewHolder.gridView3
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							ImageTools.imageBrower(mContext, position, urls);
						}
					});
		}

		return view;
	}

	/**
	 * Starts ImagePagerActivity with the URL list under "image_urls" and the start index under
	 * "image_index".
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Log.i("urls2 ", urls.toString());
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		// 图集地址
		intent.putExtra("image_urls", urls);
		// 当前点击的图集索引
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}



	/**
	 * Holds the child views of one row and is stored as that row's tag.
	 */
	static final class ViewHolder {
		private CircularImage avatar;
		private TextView poster;
		private TextView time;
		private RatingBar ratingBar;
		private TextView content;
		private NoScrollGridView gridView1;
		private NoScrollGridView gridView3;
	}

}
