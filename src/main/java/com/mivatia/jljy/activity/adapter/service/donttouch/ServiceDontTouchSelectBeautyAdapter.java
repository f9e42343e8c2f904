/*
 * Shows candidates with avatar, name and a checkbox, and the click listener keeps at most one
 * chosen bean in beSelectedData. A tap rewrites that list and redraws the whole list, so each
 * row's checked state is recomputed from beSelectedData rather than kept in the recycled view.
 */
package com.mivatia.jljy.activity.adapter.service.donttouch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.DontTouchBeautyWriteBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择佳人（牵手对象）列表，只能选中一个
 */
public class ServiceDontTouchSelectBeautyAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * May be null; getCount then reports 0.
	 */
	public List<DontTouchBeautyWriteBean> list = null;
	// 被选中的佳人
	public List<DontTouchBeautyWriteBean> beSelectedData = new ArrayList<DontTouchBeautyWriteBean>();

	public ServiceDontTouchSelectBeautyAdapter(Context context,
			List<DontTouchBeautyWriteBean> list) {
		super();
		mContext = context;
		this.list = list;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.service_donttouch_select_beauty_item, null);
			viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.check = (CheckBox) view.findViewById(R.id.select_check);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final DontTouchBeautyWriteBean bean = list.get(position);
		ImageTools.showAvatarImage(viewHolder.avatar, bean.getAvatar());
		viewHolder.title.setText(bean.getUsername());
		// contains uses the bean's equals, so any row equal to the selected bean shows as checked.
		viewHolder.check.setChecked(beSelectedData.contains(bean));
		// Set again on every bind because a recycled row must act on the bean it now shows, not
		// the one it showed first.
		viewHolder.check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 单选：选中时替换原来选中的佳人，取消时清空
				if (((CheckBox) v).isChecked()) {
					// The CheckBox has already toggled when onClick runs, so isChecked gives the
					// new state. Example: A is selected and B is tapped, so the list becomes [B].
					beSelectedData.clear();
					beSelectedData.add(bean);
				} else {
					beSelectedData.remove(bean);
				}
				// The redraw unchecks the row that lost the selection, A in the example above.
				notifyDataSetChanged();
			}
		});
		return view;
	}

	final static class ViewHolder {
		private ImageView avatar;
		private TextView title;
		private CheckBox check;
	}
}
