/*
 * Adapter for the horizontal category strip: each item is an inflated view with the category icon,
 * loaded through ImageTools, and the title. The title at selectIndex is drawn in blue and all
 * others in dark grey. selectIndex -1 highlights nothing. setSelectIndex only stores the value, so
 * the caller must call notifyDataSetChanged to redraw.
 */
package com.mivatia.jljy.activity.service.showhome;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.ShowHomeTypeBean;

import java.util.List;

/**
 * 横向分类列表的适配器：每项是分类图标和名称，选中的一项名称变蓝
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private List<ShowHomeTypeBean> list;
	private LayoutInflater mInflater;
	private int selectIndex = -1;

	public HorizontalListViewAdapter(Context context, List<ShowHomeTypeBean> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is the position; HorizontalListView passes it to the click listener.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.horizontal_list_fav_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img_list_item);
		TextView text = (TextView) convertView.findViewById(R.id.text_list_item);
		ShowHomeTypeBean bean = list.get(position);
		ImageTools.showImage(img, bean.getIcon(), R.drawable.icon_loading, R.drawable.icon_load_fail);
		text.setText(bean.getTitle());
		// The colour is set on every bind, so a reused view never keeps an earlier highlight.
		text.setTextColor(position == selectIndex ? Color.parseColor("#1E88E5") : Color.parseColor("#333333"));
		return convertView;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}
}
