/*
 * Shows topics as a grid of coloured buttons, six topics to a list row. getCount turns the topic
 * count into a row count, and getView takes that row's group of up to six topics and picks a
 * button layout by the group's size. Each inflated row holds seven buttons, which are cached in a
 * ViewHolder and set up again on every bind. Tapping a button opens ServiceGoodPoliceActivity with
 * the tapped topic's t_id as the "type" extra. Each bind also stores the row's group in map under
 * the row position.
 */
package com.mivatia.jljy.activity.adapter.service.police;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.service.police.ServiceGoodPoliceActivity;
import com.mivatia.jljy.model.GoodPoliceTopicBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceGoodPoliceTopicAdapter extends BaseAdapter {

	/**
	 * The full, flat topic list. Rows are six-item windows over it, so its order decides which
	 * topics share a row.
	 */
	public List<GoodPoliceTopicBean> lst;
	public Context context;
	/**
	 * Maps a row position to the group of topics last bound for that row; binding the same
	 * position again replaces the entry.
	 */
	public Map<Integer,List<GoodPoliceTopicBean>> map = new HashMap<Integer,List<GoodPoliceTopicBean>>();
	public ServiceGoodPoliceTopicAdapter(Context con, List<GoodPoliceTopicBean> list) {
		lst = list;
		context = con;
	}

	@Override
	public int getCount() {
		// Ceiling of size / 6: 14 topics give 14/6 = 2 with remainder 2, so 3 rows; 12 topics give
		// exactly 2 rows, and an empty list gives 0.
		int count = lst.size()/6;
		if(lst.size()%6 > 0)count++;
		Log.i("count", count+"");
		return count;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The layout is inflated and the seven buttons looked up only for a fresh view; a recycled
		// view already carries its ViewHolder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.service_good_police_topic_item, null);
			holder = new ViewHolder();
			holder.topic_button1 = (Button)convertView.findViewById(R.id.gp_button1);
			holder.topic_button2 = (Button)convertView.findViewById(R.id.gp_button2);
			holder.topic_button3 = (Button)convertView.findViewById(R.id.gp_button3);
			holder.topic_button4 = (Button)convertView.findViewById(R.id.gp_button4);
			holder.topic_button5 = (Button)convertView.findViewById(R.id.gp_button5);
			holder.topic_button6 = (Button)convertView.findViewById(R.id.gp_button6);
			holder.topic_button7 = (Button)convertView.findViewById(R.id.gp_button7);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Colours are applied again on every bind, whether the view is fresh or recycled; buttons
		// 1 and 7 share the same green.
		holder.topic_button1.setBackgroundColor(Color.rgb(78, 170, 101));
		holder.topic_button2.setBackgroundColor(Color.rgb(225, 98, 63));
		holder.topic_button3.setBackgroundColor(Color.rgb(122, 163, 235));
		holder.topic_button4.setBackgroundColor(Color.rgb(226, 166, 133));
		holder.topic_button5.setBackgroundColor(Color.rgb(133, 103, 178));
		holder.topic_button6.setBackgroundColor(Color.rgb(103, 184, 184));
		holder.topic_button7.setBackgroundColor(Color.rgb(78, 170, 101));
		
		//获取屏幕的分辨率
		DisplayMetrics display = context.getResources().getDisplayMetrics(); 
		// Widths come from the full display width with integer division. At 1080 px, buttons 1 and
		// 7 get 1080, buttons 2, 4, 5 and 6 get 360, and button 3 gets 720 (1080/3 first, then
		// times 2).
		int screenWidth = display.widthPixels; 
		holder.topic_button1.setWidth(screenWidth);
		holder.topic_button2.setWidth(screenWidth/3);
		holder.topic_button3.setWidth(screenWidth/3*2);
		holder.topic_button4.setWidth(screenWidth/3);
		holder.topic_button5.setWidth(screenWidth/3);
		holder.topic_button6.setWidth(screenWidth/3);
		holder.topic_button7.setWidth(screenWidth);
		
		// First flat index of this row, so row 2 starts at topic 12.
		int index = position*6;
		Log.i("index", index+" ");
		List<GoodPoliceTopicBean> list = new ArrayList<GoodPoliceTopicBean>();
		// Collects up to six topics from that index and stops at the end of lst, so the last row
		// can be short: with 14 topics, row 2 gets only topics 12 and 13.
		for(int i=0;i<6;i++){
			if(index+i<lst.size()){
				GoodPoliceTopicBean gpt = lst.get(index+i);
				list.add(gpt);
			}
		}
		
		Log.i("index", index+" "+list.size()+" "+lst.size());
		for(GoodPoliceTopicBean gpb:list){
			Log.i("list", gpb.getTitle()+" ");
		}
		map.put(position, list);
		// For any position below getCount the group holds one to six topics, so one of the six
		// cases applies. Every case sets the visibility of all seven buttons, because a recycled
		// view may come from a row of another size. Only visible buttons get new text and
		// listeners, and the i-th listener opens topic i of this group. Group sizes map to buttons
		// as 1 → 1; 2 → 2, 3; 3 → 1, 2, 3; 4 → 1, 2, 3, 7; 5 → 2 to 6; 6 → 2 to 7.
		switch(list.size()){
		// A single topic fills one full-width button.
		case 1:
			holder.topic_button1.setVisibility(View.VISIBLE);
			holder.topic_button2.setVisibility(View.GONE);
			holder.topic_button3.setVisibility(View.GONE);
			holder.topic_button4.setVisibility(View.GONE);
			holder.topic_button5.setVisibility(View.GONE);
			holder.topic_button6.setVisibility(View.GONE);
			holder.topic_button7.setVisibility(View.GONE);
			
			holder.topic_button1.setText(list.get(0).getTitle());
			holder.topic_button1.setOnClickListener(new MyOnClickListener(list,0));
			break;
		// Two topics share a row as a one-third-width button and a two-thirds-width button.
		case 2:
			holder.topic_button1.setVisibility(View.GONE);
			holder.topic_button2.setVisibility(View.VISIBLE);
			holder.topic_button3.setVisibility(View.VISIBLE);
			holder.topic_button4.setVisibility(View.GONE);
			holder.topic_button5.setVisibility(View.GONE);
			holder.topic_button6.setVisibility(View.GONE);
			holder.topic_button7.setVisibility(View.GONE);

			holder.topic_button2.setText(list.get(0).getTitle());
			holder.topic_button3.setText(list.get(1).getTitle());
			holder.topic_button2.setOnClickListener(new MyOnClickListener(list,0));
			holder.topic_button3.setOnClickListener(new MyOnClickListener(list,1));
			break;
		case 3:
			holder.topic_button1.setVisibility(View.VISIBLE);
			holder.topic_button2.setVisibility(View.VISIBLE);
			holder.topic_button3.setVisibility(View.VISIBLE);
			holder.topic_button4.setVisibility(View.GONE);
			holder.topic_button5.setVisibility(View.GONE);
			holder.topic_button6.setVisibility(View.GONE);
			holder.topic_button7.setVisibility(View.GONE);
			
			holder.topic_button1.setText(list.get(0).getTitle());
			holder.topic_button2.setText(list.get(1).getTitle());
			holder.topic_button3.setText(list.get(2).getTitle());
			holder.topic_button1.setOnClickListener(new MyOnClickListener(list,0));
			holder.topic_button2.setOnClickListener(new MyOnClickListener(list,1));
			holder.topic_button3.setOnClickListener(new MyOnClickListener(list,2));
			break;
		// Four topics use the three-topic buttons plus the full-width button 7 for the fourth.
		case 4:
			holder.topic_button1.setVisibility(View.VISIBLE);
			holder.topic_button2.setVisibility(View.VISIBLE);
			holder.topic_button3.setVisibility(View.VISIBLE);
			holder.topic_button4.setVisibility(View.GONE);
			holder.topic_button5.setVisibility(View.GONE);
			holder.topic_button6.setVisibility(View.GONE);
			holder.topic_button7.setVisibility(View.VISIBLE);
			
			holder.topic_button1.setText(list.get(0).getTitle());
			holder.topic_button2.setText(list.get(1).getTitle());
			holder.topic_button3.setText(list.get(2).getTitle());
			holder.topic_button7.setText(list.get(3).getTitle());
			holder.topic_button1.setOnClickListener(new MyOnClickListener(list,0));
			holder.topic_button2.setOnClickListener(new MyOnClickListener(list,1));
			holder.topic_button3.setOnClickListener(new MyOnClickListener(list,2));
			holder.topic_button7.setOnClickListener(new MyOnClickListener(list,3));
			break;
		// Five topics leave out the full-width button 1 and use buttons 2 to 6 in order.
		case 5:
			holder.topic_button1.setVisibility(View.GONE);
			holder.topic_button2.setVisibility(View.VISIBLE);
			holder.topic_button3.setVisibility(View.VISIBLE);
			holder.topic_button4.setVisibility(View.VISIBLE);
			holder.topic_button5.setVisibility(View.VISIBLE);
			holder.topic_button6.setVisibility(View.VISIBLE);
			holder.topic_button7.setVisibility(View.GONE);
			
			holder.topic_button2.setText(list.get(0).getTitle());
			holder.topic_button3.setText(list.get(1).getTitle());
			holder.topic_button4.setText(list.get(2).getTitle());
			holder.topic_button5.setText(list.get(3).getTitle());
			holder.topic_button6.setText(list.get(4).getTitle());
			holder.topic_button2.setOnClickListener(new MyOnClickListener(list,0));
			holder.topic_button3.setOnClickListener(new MyOnClickListener(list,1));
			holder.topic_button4.setOnClickListener(new MyOnClickListener(list,2));
			holder.topic_button5.setOnClickListener(new MyOnClickListener(list,3));
			holder.topic_button6.setOnClickListener(new MyOnClickListener(list,4));
			break;
		// Six topics use the five-topic buttons plus the full-width button 7 for the sixth.
		case 6:
			holder.topic_button1.setVisibility(View.GONE);
			holder.topic_button2.setVisibility(View.VISIBLE);
			holder.topic_button3.setVisibility(View.VISIBLE);
			holder.topic_button4.setVisibility(View.VISIBLE);
			holder.topic_button5.setVisibility(View.VISIBLE);
			holder.topic_button6.setVisibility(View.VISIBLE);
			holder.topic_button7.setVisibility(View.VISIBLE);
			
			holder.topic_button2.setText(list.get(0).getTitle());
			holder.topic_button3.setText(list.get(1).getTitle());
			holder.topic_button4.setText(list.get(2).getTitle());
			holder.topic_button5.setText(list.get(3).getTitle());
			holder.topic_button6.setText(list.get(4).getTitle());
			holder.topic_button7.setText(list.get(5).getTitle());
			holder.topic_button2.setOnClickListener(new MyOnClickListener(list,0));
			holder.topic_button3.setOnClickListener(new MyOnClickListener(list,1));
			holder.topic_button4.setOnClickListener(new MyOnClickListener(list,2));
			holder.topic_button5.setOnClickListener(new MyOnClickListener(list,3));
			holder.topic_button6.setOnClickListener(new MyOnClickListener(list,4));
			holder.topic_button7.setOnClickListener(new MyOnClickListener(list,5));
			break;
			default:
				break;
		}
		return convertView;
	}
	
	/**
	 * Holds the seven buttons found once per inflated view, so later binds skip repeated
	 * findViewById calls.
	 */
	private static class ViewHolder{
		public Button topic_button1 = null;
		public Button topic_button2 = null;
		public Button topic_button3 = null;
		public Button topic_button4 = null;
		public Button topic_button5 = null;
		public Button topic_button6 = null;
		public Button topic_button7 = null;
	}
	
	/**
	 * Binds one button to one topic by keeping the row's group and the topic's index within that
	 * group, not its flat index in lst.
	 */
	private  class MyOnClickListener implements View.OnClickListener{

		private int index;
		private List<GoodPoliceTopicBean> list;
		
		public MyOnClickListener(List<GoodPoliceTopicBean> list,int index){
			this.list = list;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,ServiceGoodPoliceActivity.class);//携带所选题目的类型跳转
			// t_id is turned into a string by concatenation, so the receiving screen gets the
			// extra as a String.
			intent.putExtra("type", list.get(index).getT_id()+"");
			context.startActivity(intent);
		}
		
	}
}
