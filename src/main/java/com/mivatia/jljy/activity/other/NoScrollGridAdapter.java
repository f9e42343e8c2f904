/*
 * Adapter for a grid of attachment thumbnails, one cell per AttachBean, each loaded from its
 * content_url through ImageTools.showAvatarImage. A null list counts as empty. When the list holds
 * exactly one item, the cell uses item_gridview_one and its image is forced to a square whose side
 * comes from SystemTool.getWidthAndHeight(ctx, type). With any other count it uses item_gridview
 * at the layout's own size. type is used only for that size lookup.
 */
package com.mivatia.jljy.activity.other;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.tools.SystemTool;

import java.util.HashMap;
import java.util.List;

public class NoScrollGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context ctx;
	private List<AttachBean> imageUrls;
	private int type = 0;
	private Point mPoint = new Point(0, 0);
	public HashMap<Integer, View> hashM = new HashMap<Integer, View>();

	public NoScrollGridAdapter(Context ctx, List<AttachBean> url,int type) {
		this.ctx = ctx;
		imageUrls = url;
		this.type = type;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.size();
	}

	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder holderOne = null;
		// The layout choice depends on the list size at this call, so a recycled view is assumed
		// to come from the same size case.
		int size = imageUrls == null ? 0 : imageUrls.size();
		int imageSize = SystemTool.getWidthAndHeight(ctx, type);;
		if (convertView == null) {
			if (size == 1) {
				holderOne = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_gridview_one, null);
				holderOne.image = (ImageView) convertView.findViewById(R.id.iv_image);

				// Params of this class presume that iv_image sits in a RelativeLayout in
				// item_gridview_one. The value, for example 300, gives a 300 by 300 cell.
				holderOne.image.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
				convertView.setTag(holderOne);
			} else {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_gridview, null);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
				convertView.setTag(holder);
			}
		} else {
			if(size==1){
				// The holder is always taken back from the tag that was set when the view was
				// inflated.
				holderOne = (ViewHolder) convertView.getTag();
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
		}
		if(size==1){
			ImageTools.showAvatarImage(holderOne.image, imageUrls.get(position).getContent_url());
		}else{
			ImageTools.showAvatarImage(holder.image, imageUrls.get(position).getContent_url());
		}
		return convertView;
	}
	
	class ViewHolder {
		public ImageView image;
	}
	
}
