/*
 * Binds a list of ExpertBean entries to rows of the expert_item layout for an Android list view.
 * getCount reports zero while the list is null, and getView reuses rows through a ViewHolder kept
 * as the row's tag. Either updateListView overload triggers a redraw; the one taking a list swaps
 * it in first. Each row shows avatar, name, corp and content, while the head, time and spec views
 * are hidden.
 */
package com.mivatia.jljy.activity.adapter.service.expert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.ExpertBean;

import java.util.List;

public class ExpertAdapter extends BaseAdapter{
	 private Context mContext;
	
	 public List<ExpertBean> list = null;
	 private String tabType;
	 public ExpertAdapter(Context mContext, List<ExpertBean> list,String tabType) {
		 this.mContext = mContext;
		 this.list = list;
		 this.tabType = tabType;
	 }
	
	 /**
	  * Stores the caller's list reference itself, so later changes made through that reference
	  * appear after the next notify.
	  */
	 public void updateListView(List<ExpertBean> list) {
	   this.list = list;
	   notifyDataSetChanged();
	 }

	 public void updateListView() {
	   notifyDataSetChanged();
	 }
	
	 public int getCount() {
	   // A null list counts as zero rows, so the adapter can be attached before any data has
	   // arrived.
	   return list != null ? list.size() : 0;
	 }
	
	 public Object getItem(int position) {
	   // No null or range check: callers must pass a position below getCount with a non-null list.
	   return list.get(position);
	 }
	
	 public long getItemId(int position) {
	   return position;
	 }
	
	 public View getView(int position, View convertView, ViewGroup parent) {

	        ViewHolder viewHolder = null;
	        // Child views are looked up once per newly inflated row; a recycled row brings its
	        // holder back through the tag.
	        if (convertView == null) {
	       	viewHolder = new ViewHolder();
	           convertView = LayoutInflater.from(mContext).inflate(
	           		R.layout.expert_item, null);
	           viewHolder.avatar = (ImageView) convertView
	   					.findViewById(R.id.avatar);
	   		 viewHolder.head = (ImageView) convertView
					.findViewById(R.id.head);
	   		 viewHolder.name_text = (TextView) convertView
					.findViewById(R.id.name_text);
	   		 viewHolder.time_text = (TextView) convertView
					.findViewById(R.id.time_text);
	   		 viewHolder.crop_text = (TextView) convertView
					.findViewById(R.id.crop_text);
	   		 viewHolder.spec_text = (TextView) convertView
					.findViewById(R.id.spec_text);
	   		 viewHolder.content_text = (TextView) convertView
					.findViewById(R.id.content_text);
	           convertView.setTag(viewHolder);
	        } else {
	           viewHolder = (ViewHolder) convertView.getTag();
	        }
	        
	        // Visibility is set on every bind because a recycled row would otherwise keep whatever
	        // state its previous item left.
	        viewHolder.head.setVisibility(View.GONE);
            viewHolder.avatar.setVisibility(View.VISIBLE);
            viewHolder.time_text.setVisibility(View.GONE);
            ImageTools.showAvatarImage(viewHolder.avatar, list.get(position).getAvatar());

          	viewHolder.name_text.setText(list.get(position).getName());
          	viewHolder.crop_text.setText(list.get(position).getCorp());
          	viewHolder.spec_text.setVisibility(View.GONE);
          	viewHolder.spec_text.setText(list.get(position).getSpec());
          	viewHolder.content_text.setText(list.get(position).getContent());
          	
	     return convertView;
	 }

	 static final class ViewHolder {
	   private ImageView avatar;
	   private ImageView head;
	   private TextView  name_text;
	   private TextView  time_text;
	   private TextView  crop_text;
	   private TextView  spec_text;
	   private TextView  content_text;
	   
	 }
	 
	
}
