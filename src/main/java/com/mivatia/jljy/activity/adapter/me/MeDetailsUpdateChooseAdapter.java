/*
 * Shows a list of string options and marks the one equal to the current item with a visible check
 * image and blue text, leaving every other row gray with a hidden image. The current item is set
 * in the constructor and replaced through setCurData, which only stores the value, so rows repaint
 * only when the list next calls getView.
 */
package com.mivatia.jljy.activity.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;

import java.util.List;

public class MeDetailsUpdateChooseAdapter extends BaseAdapter {

	public List<String> lst = null;
	public Context context = null;
	private String curItem;

	public MeDetailsUpdateChooseAdapter(Context con,List<String> list,String item) {
		this.lst = list;
		this.context = con;
		this.curItem=item;
	}
	
	@Override
	public int getCount() {
		return lst != null ? lst.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder holder;
		// Inflates and caches the two child views only for a new row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.me_info_choose_item, null);
			holder = new ViewHolder();
			holder.Img = (ImageView) convertView.findViewById(R.id.me_info_checked_img);
			holder.Name = (TextView) convertView.findViewById(R.id.me_info_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Matching is by string equality, so duplicate entries equal to the current item are all
		// marked; both branches set image and colour because a recycled row may carry the other
		// state.
		if(curItem.equals(lst.get(position))){
			holder.Img.setVisibility(View.VISIBLE);
			holder.Name.setTextColor(context.getResources().getColor(R.color.blue));
		}else{
			// INVISIBLE rather than GONE keeps the image's space, so names stay aligned whether
			// checked or not.
			holder.Img.setVisibility(View.INVISIBLE);
			holder.Name.setTextColor(context.getResources().getColor(R.color.textGray));
		}
		
		holder.Name.setText(lst.get(position));
		
		return convertView;
	}
	

	/**
	 * @名称 ViewHolder
	 * @描述 这是重用机制的核心
	 */
	private static class ViewHolder {
		public ImageView Img = null;
		public TextView Name = null;
	}
	
	public void setCurData(String selectItem){
		this.curItem=selectItem;
	}

}
