/*
 * Binds a list of timed sale items to recycled list rows, showing each item's image, title,
 * prices, sold count and a status button. The status comes from comparing the item's server time
 * with its begin and end dates. Each row also holds a grid of attachment thumbnails, and tapping
 * one opens an image pager activity with the row's full URL list and the tapped index. Callers can
 * swap in a new list, or refresh after changing the current one, through the two updateListView
 * overloads.
 */
package com.mivatia.jljy.activity.adapter.service.life;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.ImagePagerActivity;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.LifeExpressBean;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceLifeExpressAdapter extends BaseAdapter{

	private Context mContext;
	@SuppressWarnings("unused")
	private Dialog mDialog = null;
	public List<LifeExpressBean> list = null;

	/**
	 * The list may be null; getCount then reports zero rows, so the view shows nothing instead of
	 * failing.
	 */
	public ServiceLifeExpressAdapter(Context mContext,List<LifeExpressBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Replaces the backing reference and redraws; the adapter reads the caller's list directly.
	 */
	public void updateListView(List<LifeExpressBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Redraws without swapping the list, for when the caller has changed the current list's
	 * contents.
	 */
	public void updateListView() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// A fresh row is inflated once and its child views are cached in a ViewHolder stored as
		// the tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.service_life_express_item, null);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.last_price = (TextView) convertView.findViewById(R.id.last_price);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.button_buy = (Button) convertView.findViewById(R.id.button_buy);
			viewHolder.button_lock = (Button) convertView.findViewById(R.id.button_lock);
			viewHolder.sale_count = (TextView) convertView.findViewById(R.id.sale_count);
			viewHolder.last_time = (TextView) convertView.findViewById(R.id.last_time);
			viewHolder.last_time_view = convertView.findViewById(R.id.last_time_view);
			viewHolder.last_time_tips = (TextView) convertView.findViewById(R.id.last_time_tips);
			viewHolder.last_time_hour = (TextView) convertView.findViewById(R.id.last_time_hour);
			viewHolder.last_time_min = (TextView) convertView.findViewById(R.id.last_time_min);
			viewHolder.last_time_sec = (TextView) convertView.findViewById(R.id.last_time_sec);
			viewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridview);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		ImageTools.showGoodsImage(viewHolder.avatar, list.get(position).getPic_url());
		viewHolder.title.setText(list.get(position).getProduct_name());
		// Both cases set the title's left drawable, because a recycled row may still carry the
		// flag icon from an earlier item.
		if(list.get(position).getTop_flag() == 0){
			viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else{
			viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_flag, 0, 0, 0);
		}
		viewHolder.content.setText(list.get(position).getContent());
		viewHolder.last_price.setText("¥" + list.get(position).getDiscount_price());
		viewHolder.price.setText("原价:¥" + list.get(position).getPrice());
		viewHolder.sale_count.setText("已售" + list.get(position).getSaled_num() + "份");
		// The countdown text starts hidden on every bind, and only the ended branch below shows it
		// again, so recycled rows don't keep a stale value.
		viewHolder.last_time.setVisibility(View.GONE);
		
		// All three times go through the same StringTools parser, so the comparisons below work in
		// one unit.
		long begin_date_Millis = StringTools.getSpecilMillis(list.get(position).getBegin_date());
		long end_date_Millis = StringTools.getSpecilMillis(list.get(position).getEnd_date());
		long server_curren_Millis = StringTools.getSpecilMillis(list.get(position).getServerTime());
		// The server time, not the device clock, decides the state. For example, with begin 1000,
		// end 5000 and server 3000, the middle branch runs and formatDuring gets 2000 ms left. A
		// server time equal to the begin or end date also falls in the middle branch, because both
		// bounds are inclusive.
		if(server_curren_Millis < begin_date_Millis){
			String days = StringTools.formatDuring(begin_date_Millis - server_curren_Millis);
			viewHolder.last_time.setText("距离开始:" + days);
			viewHolder.last_time_tips.setText("距离开始:");
			viewHolder.last_time_view.setVisibility(View.GONE);
			viewHolder.button_buy.setVisibility(View.GONE);
			viewHolder.button_lock.setVisibility(View.VISIBLE);
			viewHolder.button_lock.setText("即将开始");
			viewHolder.button_lock.setBackgroundColor(Color.rgb(148, 195, 86));
		}else if(server_curren_Millis >= begin_date_Millis && server_curren_Millis <= end_date_Millis){
			String days = StringTools.formatDuring(end_date_Millis - server_curren_Millis);
			viewHolder.last_time.setText("距离结束:" + days);
			viewHolder.last_time_tips.setText("距离结束:");
			viewHolder.last_time_view.setVisibility(View.GONE);
			// The remaining stock arrives as a string and is parsed here. A positive count gives
			// an in-progress label on an orange background, while zero or less shows the ended
			// label on dark gray even inside the sale window.
			if(Integer.parseInt(list.get(position).getLeave_num()) > 0){
				viewHolder.button_buy.setVisibility(View.GONE);
				viewHolder.button_lock.setVisibility(View.VISIBLE);
				viewHolder.button_lock.setText("抢购中");
				viewHolder.button_lock.setBackgroundColor(Color.rgb(255, 165, 0));
			} else {
				viewHolder.button_buy.setVisibility(View.GONE);
				viewHolder.button_lock.setVisibility(View.VISIBLE);
				viewHolder.button_lock.setText("已结束");
				viewHolder.button_lock.setBackgroundResource(R.color.dark_gray);
			}
		} else{
			// Every branch hides the buy button and the detail time view and shows the lock button
			// with a label, so its styling is always reset for recycled rows.
			viewHolder.last_time.setVisibility(View.VISIBLE);
			viewHolder.last_time.setText("已结束");
			viewHolder.last_time_tips.setText("已结束");
			viewHolder.last_time_view.setVisibility(View.GONE);
			viewHolder.button_buy.setVisibility(View.GONE);
			viewHolder.button_lock.setVisibility(View.VISIBLE);
			viewHolder.button_lock.setText("已结束");
			viewHolder.button_lock.setBackgroundResource(R.color.dark_gray);
		}

		viewHolder.gridView.setAdapter(new NoScrollGridAdapter(mContext, list.get(position).getAttach_list(), 0));
		List<AttachBean> itemEntity = list.get(position).getAttach_list();
		// The attachment URLs are built in the same order as the grid cells, by prefixing
		// RequestJson.HOST to each content URL. This keeps a tapped cell's index matched to its
		// URL in the pager.
		final ArrayList<String> mBitmapUtils1 = new ArrayList<String>();
		for(AttachBean item : itemEntity){
			mBitmapUtils1.add(RequestJson.HOST + item.getContent_url());
		}
		viewHolder.gridView.setAdapter(new NoScrollGridAdapter(mContext, itemEntity, 0));
		viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imageBrower(position,mBitmapUtils1);
			}
		});
		return convertView;
	}

	private Integer curPosition1, curPosition2;
	private Map<Integer, String> likeNumMap = new HashMap<Integer, String>();
	public Map<Integer, String> replyNumMap = new HashMap<Integer, String>();
	
	static final class ViewHolder {
		private ImageView avatar;
		private TextView title;
		private TextView content;
		private TextView last_price;
		private TextView price;
		private Button button_buy;
		private Button button_lock;
		private TextView sale_count;
		private TextView last_time;
		private TextView last_time_tips;
		private View last_time_view;
		private TextView last_time_hour;
		private TextView last_time_min;
		private TextView last_time_sec;
		private NoScrollGridView gridView;
	}
	
	/**
	 * Starts ImagePagerActivity with the URL list under "image_urls" and the starting index under
	 * "image_index". It launches from the adapter's stored context.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Log.i("urls2 ", urls2.toString());
		Intent intent = new Intent(mContext, com.mivatia.jljy.activity.other.ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
}
