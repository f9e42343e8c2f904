/*
 * Fills a list of order rows from MyOrderBean items and lets the user cancel or review an order
 * from its row. getView sets each row's buttons and rating view from the tab name given at
 * construction and from the order, pay and comment status strings. It then picks a click action
 * from the action button's final label. A cancel click shows a loading dialog and posts a signed
 * request on a worker thread. A Handler receives the outcome, and on success it marks the order
 * cancelled in the shared list and refreshes the adapter.
 */
package com.mivatia.jljy.activity.adapter.me.myorder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.me.order.MyOrderCommentActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.MyOrderBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.StringTools;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {

	private Context 							mContext 			= null;
	/**
	 * Loading dialog shown by a cancel click and dismissed by the listener's Handler once the
	 * request finishes.
	 */
	private Dialog								mDialog 			= null;
	/**
	 * Public and read on every bind and by the cancel Handler, which edits it in place and may
	 * remove entries from it.
	 */
	public List<MyOrderBean> 					list 				= null;
	/**
	 * Chooses which row rules apply in getView: "tab0" through "tab3" each have a branch, and any
	 * other value leaves the visibilities as the layout or a reused row already had them.
	 */
	private String 								tabType;
    
    public MyOrderAdapter(Context mContext, List<MyOrderBean> list, String tabType) {
        this.mContext 				= mContext;
        this.list 					= list;
        this.tabType				= tabType;
    }
    
    /**
     * Swaps in a new list reference and redraws; passing the same list, as the cancel Handler
     * does, only redraws.
     */
    public void updateListView(List<MyOrderBean> list) {  
        this.list 					= list;  
        notifyDataSetChanged();  
    }
    
    public void updateListView() {  
        notifyDataSetChanged();  
    }
    
    /**
     * A null list counts as empty, so the list view shows no rows before data is set.
     */
    public int getCount() {
        return (list != null)?list.size():0;
    }
    
    public Object getItem(int position) {
        return list.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder 			= null;
        
	    
        // Full image URL of this item; it is stored as the avatar's tag only when a new row is
        // inflated, while showGoodsImage below receives the relative path.
        final String mImageUrl 		= RequestJson.HOST+list.get(position).getPic_url();
        
        // Inflates the row and looks up its child views once, caching them in a ViewHolder on the
        // row's tag; reused rows take the cached views, so every text and visibility below has to
        // be set again for each item.
        if(convertView == null) {
        	holder 					= new ViewHolder();
            convertView 			= LayoutInflater.from(mContext).inflate(R.layout.my_order_item, null);
            holder.avatar 			= (ImageView) convertView.findViewById(R.id.avatar);
            holder.title 			= (TextView) convertView.findViewById(R.id.title);
            holder.last_price 		= (TextView) convertView.findViewById(R.id.last_price);
            holder.sale_count 		= (TextView) convertView.findViewById(R.id.sale_count);
            holder.action_order 	= (Button) convertView.findViewById(R.id.action_order);
            holder.cancel_order 	= (Button) convertView.findViewById(R.id.cancel_order);
            holder.ratingBarView 	= convertView.findViewById(R.id.ratingBarView);
            holder.ratingBar 		= (RatingBar) convertView.findViewById(R.id.ratingBar);
            holder.avatar.setTag(mImageUrl);
            convertView.setTag(holder);
        } else {
        	holder 					= (ViewHolder) convertView.getTag();
        }
        ImageTools.showGoodsImage(holder.avatar,list.get(position).getPic_url());
        holder.title.setText(list.get(position).getProduct_name());
        holder.last_price.setText("抢购价:"+list.get(position).getDiscount_price());
        holder.sale_count.setText("数量"+list.get(position).getBuy_num());
        // In this tab an order status of "0" hides the standalone cancel button and lets pay and
        // comment status decide the rest; any other order status shows only the standalone cancel
        // button. For example, order "0", pay "2" and comment "2" hide the action button and show
        // the rating view.
        if("tab0".equals(tabType))
        {
        	if(list.get(position).getOrder_Status().equals("0"))
        	{
        		holder.cancel_order.setVisibility(View.GONE);
        		// Pay status "1" labels the button for cancelling, and pay status values other
        		// than "1" and "2" change neither the button nor the rating view.
        		if(list.get(position).getPay_Status().equals("1"))
        		{
        			holder.ratingBarView.setVisibility(View.GONE);
        			holder.action_order.setVisibility(View.VISIBLE);
        			holder.action_order.setText("取消订单");
        		}
        		else if(list.get(position).getPay_Status().equals("2"))
        		{
        			// After payment, comment status "1" offers the review action and "2" shows the
        			// saved rating instead; other values leave both views as they were.
        			if(list.get(position).getComment_Status().equals("1"))
        			{
        				holder.ratingBarView.setVisibility(View.GONE);
        				holder.action_order.setVisibility(View.VISIBLE);
        				holder.action_order.setText("评价");
        			}
        			else if(list.get(position).getComment_Status().equals("2"))
        			{
        				holder.ratingBarView.setVisibility(View.VISIBLE);
            			holder.action_order.setVisibility(View.GONE);
        			}
        		}
        	}
        	else {
        		holder.cancel_order.setVisibility(View.VISIBLE);
        		holder.ratingBarView.setVisibility(View.GONE);
        		holder.action_order.setVisibility(View.GONE);
			}
        }
        
        // This tab shows the action button but sets no label, so the listener chosen below depends
        // on the label the row already carries.
        if("tab1".equals(tabType))
        {
        	holder.ratingBarView.setVisibility(View.GONE);
        	holder.action_order.setVisibility(View.VISIBLE);
        }
        
        if("tab2".equals(tabType))
        {
        	holder.ratingBarView.setVisibility(View.GONE);
        	holder.action_order.setVisibility(View.VISIBLE);
        	holder.action_order.setText("评价");
        }
        
        if("tab3".equals(tabType)){
        	holder.action_order.setVisibility(View.GONE);
        	holder.ratingBarView.setVisibility(View.VISIBLE);
        }
        
        
        // The rating bar is filled for every row, whether or not its container is visible.
        holder.ratingBar.setRating(StringTools.str2Float(list.get(position).getLevel()));
        // The user's id is read on each bind and captured by the cancel listener.
        UserBean userBean 			= SystemTool.getParam(mContext);
        // The listener follows the label decided above: the cancel label gets an
        // OrderCancelClickListener, the review label opens the comment screen, and any other label
        // attaches no new listener.
        if("取消订单".equals(holder.action_order.getText().toString()))
        {
        	holder.action_order.setOnClickListener(new OrderCancelClickListener(userBean.getUserid(),list.get(position),position));
        }
        else if("评价".equals(holder.action_order.getText().toString()))
        {
        	holder.action_order.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("static-access")
				@Override
				public void onClick(View arg0) {
					// The item is looked up by index at click time, so the comment screen gets
					// whichever order sits at this position when the button is tapped.
					MyOrderBean bean = list.get(position);
        			Intent intent 		= new Intent(mContext,MyOrderCommentActivity.class);
        			intent.putExtra("pic", bean.getPic_url());
        			intent.putExtra("orderid", bean.getOrderid());
        			intent.putExtra("productnname", bean.getProduct_name());
        			intent.putExtra("price", bean.getDiscount_price());
        			intent.putExtra("buynum", bean.getBuy_num());
        			intent.putExtra("posttime", bean.getPosttime());
        			intent.putExtra("level", bean.getLevel());
        			mContext.startActivity(intent);
				}
			});
        }
        return convertView;
    }
    
    /**
     * Holds one row's looked-up child views so getView skips findViewById on reused rows.
     */
    static final class ViewHolder {
        private ImageView 	avatar;
        private TextView 	title;
        private TextView 	last_price;
        private TextView 	sale_count;
        private Button 		action_order;
        private Button 		cancel_order;
        private View		ratingBarView;
        private RatingBar	ratingBar;
    }
    
    //订单取消操作
    private class OrderCancelClickListener implements View.OnClickListener{
    	
    	private Integer position;
    	private String userId;
    	/**
    	 * The order captured at bind time; the Handler matches list entries against its order id
    	 * and, in tab1, removes this object from the list.
    	 */
    	private MyOrderBean bean;
    	
    	
		public OrderCancelClickListener(String userId,MyOrderBean bean,Integer position) {
			this.userId = userId;
			this.bean = bean;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// Shows the loading dialog before the network call and keeps it in the adapter field
			// so the Handler can dismiss it.
			mDialog 					= CusDialogFactory.showRequestDialog(mContext, mContext.getString(R.string.text_loading));
	        // The request runs on a new thread to keep the network call off the UI thread; its
	        // result comes back only through the Handler.
	        new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The message is obtained first so the finally block always has one to send,
					// whatever path the request takes.
					Message mess					= handler.obtainMessage();
		    	       
		    	        MD5 md5							= new MD5();
		    	        Map<String, String> params 		= new HashMap<String, String>();
		    	        // The ApiKey parameter is the lowercased MD5 string of the shared key
		    	        // followed by the user id and order id; for user "7" and order "A1" the
		    	        // hashed text is RequestJson.ApiKey + "7A1".
		    	        params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userId+bean.getOrderid()).toLowerCase());
		    	        params.put("Param1", userId);
		    	        params.put("Param2", bean.getOrderid());
		    	        String method 					= "cancel_order.json";
		    	        
		    	        try {
		    	        	String jsonStr 				= RequestJson.getJson(RequestJson.WEB_HOST3+method, params,RequestJson.HttpMethod.POST);
		    	        	if(jsonStr!=null){
		    	         		jsonStr					= jsonStr.trim();
		    	         	}
		    	            JSONObject jsonObject	 	= new JSONObject(jsonStr);
		    	            
		    	            // A head.status of 0 gives what 1 and any other status gives what 2;
		    	            // both carry the server's head.msg text for the toast.
		    	            Integer status 				= jsonObject.getJSONObject("head").getInt("status");
		    	            String Msg 				= jsonObject.getJSONObject("head").getString("msg");
		    	            if(status==0)
		    	            {
		    	            	mess.what				=1;
		    	            	mess.obj				=Msg;
		    	            }
		    	            else {
		    	            	mess.what				=2;
		    	            	mess.obj				=Msg;
							}
		    	        } catch (Exception e) 
		    	        {
		    	        	// Any exception, such as a failed request, a body that does not parse
		    	        	// as JSON or a missing head field, becomes what 3 with a fixed
		    	        	// message.
		    	        	mess.what					= 3;
		    	        	mess.obj					= "服务端返回空值";
		    	        }finally
		    	        {
		    	        	// Sending in finally means the Handler runs on every outcome, so the
		    	        	// dialog is always dismissed.
		    	        	handler.sendMessage(mess);
		    	        }
				}
			}).start();
		}
		
		/**
		 * Created with no Looper argument while the listener is built in getView, so it is bound
		 * to the UI thread's looper and may touch views and the list.
		 */
		private Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				mDialog.dismiss();
				switch (msg.what) {
				case 1:
					//修改状态
					ToastUtil.showToast(mContext, (String)msg.obj);
					// Every list entry with the cancelled order id gets order status "1", so tab0
					// treats it as a non-"0" order on the next redraw.
					for(MyOrderBean bean1:list)
					{
						if(bean.getOrderid().equals(bean1.getOrderid()))
						{
							bean1.setOrder_Status("1");
						}
					}
					// In tab1 the cancelled order leaves the list, removed by equals against the
					// captured bean.
					if("tab1".equals(tabType))
					{
						list.remove(bean);
					}
					updateListView(list);
					break;
				case 2:
				case 3:
					ToastUtil.showToast(mContext, (String)msg.obj);
					break;
				default:
					break;
				}
			}
			
		};
    	
    }
    
}
