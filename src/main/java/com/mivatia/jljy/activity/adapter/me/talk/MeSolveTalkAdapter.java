/*
 * Fills a list of question rows from ExpertAnswerBean items, showing each one's title, post time,
 * content, a reply-state label and an optional unread marker. The showRed flag given at
 * construction decides whether the unread marker can appear at all. imageBrower opens an image
 * pager at a chosen index over a list of URLs passed in by the caller.
 */
package com.mivatia.jljy.activity.adapter.me.talk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.ImagePagerActivity;
import com.mivatia.jljy.model.ExpertAnswerBean;
import com.mivatia.jljy.tools.RequestJson;

import java.util.ArrayList;
import java.util.List;

public class MeSolveTalkAdapter extends BaseAdapter 
{

	private Context 							mContext 			= null;
	private Dialog								mDialog 			= null;
	private Integer								curPosition;
	/**
	 * Public and read on every bind; updateListView replaces the reference and redraws.
	 */
	public List<ExpertAnswerBean> 				list 				= null;
	/**
	 * When false, every row hides its unread marker, whatever the item's unread value.
	 */
	private boolean								showRed				=true;
    
    public MeSolveTalkAdapter(Context mContext, List<ExpertAnswerBean> list, boolean showRed)
    {
        this.mContext 				= mContext;
        this.list 					= list;
        this.showRed				= showRed;
    }
    
    public void updateListView(List<ExpertAnswerBean> list) 
    {  
        this.list 					= list;  
        notifyDataSetChanged();  
    }
    
    public void updateListView() 
    {  
        notifyDataSetChanged();  
    }
    
    public int getCount()
    {
        // A null list counts as empty, so no rows are shown.
        return (list != null)?list.size():0;
    }
    
    public Object getItem(int position)
    {
        return list.get(position);
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup arg2)
    {
        
        ViewHolder holder 			= null;
        final String mImageUrl 		= RequestJson.HOST+list.get(position).getAvatar();
        
        // Child views are found once per inflated row and cached on its tag; reused rows take them
        // back, so each text and visibility is reset per item below.
        if(convertView == null)
        {
            holder 					= new ViewHolder();
                    
            convertView 			= LayoutInflater.from(mContext).inflate(R.layout.me_solve_talk_item, null);
            holder.avatar 			= (ImageView) convertView.findViewById(R.id.avatar);
            holder.unread 			= (ImageView) convertView.findViewById(R.id.unread);
            holder.title 			= (TextView) convertView.findViewById(R.id.title);
            holder.time_text 		= (TextView) convertView.findViewById(R.id.time_text);
            holder.sub_title 		= (TextView) convertView.findViewById(R.id.sub_title);
            holder.button_state		= (TextView) convertView.findViewById(R.id.button_state);
            
            convertView.setTag(holder);
            
        } else {
            holder 					= (ViewHolder) convertView.getTag();
        }

        holder.title.setText(list.get(position).getTitle());
        holder.time_text.setText(list.get(position).getPosttime());
        holder.sub_title.setText(list.get(position).getContent());
        
        // Status 0 shows an orange not-replied label and 1 a blue has-reply label; any other value
        // clears the text but leaves the color from the previous setting.
        int status = list.get(position).getStatus();
        if(status == 0)
        {
        	holder.button_state.setTextColor(mContext.getResources().getColor(R.color.orange));
        	holder.button_state.setText("未回复");
        }
        else if(1 == status)
        {
        	holder.button_state.setTextColor(mContext.getResources().getColor(R.color.blue));
        	holder.button_state.setText("已有回复");
        }
        else 
        {
        	holder.button_state.setText("");
        }
        
        if(showRed == true)
        {
        	// Only a value of exactly 1 shows the marker; 0 and any other number hide it.
        	int hasunread = list.get(position).getHas_unread();
        	if(hasunread == 0)
        	{
        		holder.unread.setVisibility(View.GONE);
        	}
        	else if(1 == hasunread)
        	{
        		holder.unread.setVisibility(View.VISIBLE);
        	}
        	else 
        	{
        		holder.unread.setVisibility(View.GONE);
        	}
        }
        else 
        {
        	holder.unread.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     * Caches one row's looked-up child views between binds.
     */
    static final class ViewHolder 
    {
        private ImageView 	avatar;
        private ImageView 	unread;
        private TextView 	title;
        private TextView 	time_text;
        private TextView 	sub_title;
        private TextView 	button_state;  
        
    }
    
    
    
    /**
     * Starts ImagePagerActivity with the URL list under "image_urls" and the index to open first
     * under "image_index", logging the list before the launch.
     */
    protected void imageBrower(int position, ArrayList<String> urls2)
	{
		Log.i("urls2 ",urls2.toString());
		Intent intent 		= new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2); 	// 图片url地址，可以是sd卡路径或网络路径
		intent.putExtra("image_index", position); 						// 当前点击的图片位置
		mContext.startActivity(intent);
	}
    
    public void cancelTask(){
		
	}
 
}
