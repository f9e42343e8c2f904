/*
 * Lists replies as the username followed by a full-width colon and the content, with [name] codes
 * in the content drawn as emoji images by FaceConversionUtil. Each row's two TextViews are found
 * once and kept in a ViewHolder on the view's tag. setData swaps the whole list and refreshes.
 */
package com.mivatia.jljy.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.face.util.FaceConversionUtil;
import com.mivatia.jljy.model.CommentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：列表项下方显示的前几条回复（回复人：内容）
 */
public class ListReplyAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty so getCount works before setData, and any list passed later must not be null.
	 */
	private List<CommentBean> list = new ArrayList<CommentBean>();

	public ListReplyAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setData(List<CommentBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.list_reply_item, null);
			viewHolder.name = (TextView) view.findViewById(R.id.reply_name);
			viewHolder.content = (TextView) view.findViewById(R.id.reply_content);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Rows are rebound on reuse, so both texts are set every time. Emoji codes stay plain text
		// unless FaceConversionUtil.getFileText has loaded its map.
		CommentBean bean = list.get(position);
		viewHolder.name.setText(bean.getUsername() + "：");
		// 回复内容中的表情
		viewHolder.content.setText(FaceConversionUtil.getInstace().getExpressionString(
				mContext, bean.getContent()));
		return view;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static final class ViewHolder {
		private TextView name;
		private TextView content;
	}
}
