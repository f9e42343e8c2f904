/*
 * Renders expert talk posts into expert_item rows, each with a title, time and content, then
 * either a video thumbnail or an image grid, plus like and reply counts and a delete button shown
 * only on the current user's own posts. Like and delete clicks send a signed POST on a background
 * thread and pass the outcome to a Handler. That Handler dismisses the shared loading dialog and,
 * on success, records the like in likeNumMap or removes the post and re-keys the count maps, then
 * redraws. Counts kept in likeNumMap and replyNumMap by row position take precedence over the
 * bean's own counts in getView. Reply clicks are handed to the hosting ExpertActivity.
 */
package com.mivatia.jljy.activity.adapter.service.expert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.service.expert.ExpertActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.ExpertTalkBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;
import com.mivatia.jljy.tools.asyn.ImageDownLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExpertTalkAdapter extends BaseAdapter{
	 private Context mContext;
	 private Activity mActivity;
	 /**
	  * Holds only the most recent loading dialog: each like or delete click overwrites it, and
	  * whichever Handler answers next dismisses the current one.
	  */
	 private Dialog mDialog = null;
	 public List<ExpertTalkBean> list = null;
	 /**
	  * Maps a row position to the like count the bean held when a like succeeded; getView shows
	  * that value plus one, and the presence of a key alone makes a second like on that row be
	  * refused.
	  */
	 public Map<Integer, String> likeNumMap = new HashMap<Integer, String>();
	 /**
	  * Keyed by row position like likeNumMap; this class only reads it, shows the stored value
	  * plus one, and re-keys it on delete.
	  */
	 public Map<Integer, String> replyNumMap = new HashMap<Integer, String>();
	 private Integer curPosition;
	 private String tabType;
	 private ImageDownLoader imageLoader;
	 private Integer videoImageHeight;

	 public ExpertTalkAdapter(Context mContext, Activity mActivity, List<ExpertTalkBean> list,String tabType) {
		 this.mContext = mContext;
		 this.mActivity=mActivity;
		 this.list = list;
		 this.tabType = tabType;
		 this.videoImageHeight = SystemTool.getWidthAndHeight(mContext, 0);
		 // The value derived from SystemTool.getWidthAndHeight with argument 0 is kept and also
		 // given to the thumbnail loader.
		 this.imageLoader = new ImageDownLoader(mContext,videoImageHeight);
	 }
	
	 public void updateListView(List<ExpertTalkBean> list) {
	   this.list = list;
	   notifyDataSetChanged();
	 }

	 public void updateListView() {
	   notifyDataSetChanged();
	 }
	
	 public int getCount() {
		 Log.i("expertTalk", (list != null ? list.size() : 0)+"");
	   return list != null ? list.size() : 0;
	 }
	
	 public Object getItem(int position) {
	   return list.get(position);
	 }
	
	 public long getItemId(int position) {
	   return position;
	 }
	
	 public View getView(final int position, View convertView, ViewGroup parent) {

		 // Built even when the post has no video: null2Str turns a null into text before HOST is
		 // prepended, so the presence test below must use the raw getVideo_url rather than this
		 // string.
		 final String videoUrl = RequestJson.HOST + SystemTool.null2Str(list.get(position).getVideo_url());
		
	        ViewHolder viewHolder = null;
	        if (convertView == null) {
	       	viewHolder = new ViewHolder();
	           convertView = LayoutInflater.from(mContext).inflate(
	           		R.layout.expert_item, null);
	           viewHolder.layout_face=   convertView.findViewById(R.id.layout_face);
	          	viewHolder.crop_view = convertView.findViewById(R.id.crop_view);
	           viewHolder.avatar = (ImageView) convertView
	   					.findViewById(R.id.avatar);
	   		 viewHolder.head = (ImageView) convertView
					.findViewById(R.id.head);
	   		 viewHolder.name_text = (TextView) convertView
					.findViewById(R.id.name_text);
	   		 viewHolder.time_text = (TextView) convertView
					.findViewById(R.id.time_text);
	   		 viewHolder.spec_text = (TextView) convertView
					.findViewById(R.id.spec_text);
	   		 viewHolder.content_text = (TextView) convertView
					.findViewById(R.id.content_text);
	   		viewHolder.arrow_right = convertView
					.findViewById(R.id.arrow_right);
	   		viewHolder.nine_view = convertView.findViewById(R.id.nine_view);
	   		viewHolder.video_view_layput = convertView.findViewById(R.id.video_view_layput);
	   		viewHolder.videoImage = (ImageView) convertView.findViewById(R.id.video_image);
	   		viewHolder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview);
	   		viewHolder.gridview3 = (NoScrollGridView) convertView.findViewById(R.id.gridview3);
	   		
	   		viewHolder.bottom_view =convertView.findViewById(R.id.bottom_view);
			viewHolder.button_del = (ImageButton) convertView.findViewById(R.id.button_del);
			viewHolder.button_like_nums = (TextView) convertView.findViewById(R.id.button_like_nums);
			viewHolder.button_reply_nums = (TextView) convertView.findViewById(R.id.button_reply_nums);
	   		
	           convertView.setTag(viewHolder);
	        } else {
	           viewHolder = (ViewHolder) convertView.getTag();
	        }
	        
	        // These views are reset on every bind because recycled rows keep the visibility set
	        // for their previous post.
	        viewHolder.layout_face.setVisibility(View.GONE);
            viewHolder.crop_view.setVisibility(View.GONE);
          	viewHolder.spec_text.setVisibility(View.GONE);
          	viewHolder.arrow_right.setVisibility(View.GONE);
          	// Only "tab1" forces the bottom bar and the media area visible; for any other tab they
          	// stay as the layout or the last bind left them.
          	if("tab1".equals(tabType)){
          	viewHolder.bottom_view.setVisibility(View.VISIBLE);
          	viewHolder.nine_view.setVisibility(View.VISIBLE);
          	}
          	viewHolder.name_text.setText(list.get(position).getTitle());
            // A top_flag of 0 clears the left icon, and any other value shows the top_flag
            // drawable, so a recycled row never carries over the icon.
            if(list.get(position).getTop_flag()==0){
            	viewHolder.name_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }else{
            	viewHolder.name_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_flag, 0, 0, 0);
            }
          	viewHolder.time_text.setText(list.get(position).getPosttime());
          	viewHolder.content_text.setText(list.get(position).getContent());
          	
          	// getAttach_list must not be null. The URLs are added in attachment order, so a grid
          	// cell index also indexes urls.
          	final List<AttachBean> itemEntity = list.get(position).getAttach_list();
			final ArrayList<String> urls = new ArrayList<String>();// 传递过去的图片url
			for (AttachBean item : itemEntity) {
				urls.add(RequestJson.HOST+item.getContent_url());
			}
			
			if("".equals(SystemTool.null2Str(list.get(position).getVideo_url()))){
				viewHolder.video_view_layput.setVisibility(View.GONE);
				// Exactly one attachment uses gridview, while zero or several use gridview3. A
				// fresh NoScrollGridAdapter and click listener are set on each bind.
				if(itemEntity.size()==1){
					viewHolder.gridview3.setVisibility(View.GONE);
					viewHolder.gridview.setVisibility(View.VISIBLE);
					viewHolder.gridview.setAdapter(new NoScrollGridAdapter(mContext, itemEntity,0));
					viewHolder.gridview
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
								// The position parameter here shadows the row position: it is the
								// tapped cell's index into urls.
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
			
									ImageTools.imageBrower(mContext, position, urls);
			
								}
							});
				}else{
				viewHolder.gridview.setVisibility(View.GONE);
				viewHolder.gridview3.setVisibility(View.VISIBLE);
				viewHolder.gridview3.setAdapter(new NoScrollGridAdapter(mContext, itemEntity,0));
	
				viewHolder.gridview3
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
		
								ImageTools.imageBrower(mContext, position, urls);
		
							}
						});
				}
			}else{
				viewHolder.video_view_layput.setVisibility(View.VISIBLE);
				viewHolder.gridview.setVisibility(View.GONE);
				viewHolder.gridview3.setVisibility(View.GONE);
				
				// cached thumbnails are keyed by the url stripped of non-word characters
				viewHolder.videoImage.setTag(videoUrl);
				// Example: a URL ending in "a/b.mp4" looks up the cache under a key ending in
				// "abmp4".
				Bitmap bitmap = imageLoader.showCacheBitmap(videoUrl.replaceAll("[^\\w]", ""));
				Log.i("url bitmap",bitmap+"");
				if(bitmap!=null){
					Log.i("url bitmap exist",bitmap+"");
					viewHolder.videoImage.setImageBitmap(bitmap);
				}else{
					// The default thumbnail covers the row until the download finishes; the holder
					// is copied to a final local so the callback can reach it.
					viewHolder.videoImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_thumbnail));
					final ViewHolder holder = viewHolder;
					imageLoader.downloadImage(videoUrl, new ImageDownLoader.onImageLoaderListener() {
						
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							// The row may have been recycled for another post by the time the
							// download ends, so the bitmap is applied only while the image's tag
							// still equals this post's URL.
							if (bitmap != null && videoUrl.equals(holder.videoImage.getTag())) {
								holder.videoImage.setImageBitmap(bitmap);
								
							}
							
						}
					});
				}
				
			}
			
			// A stored count is shown incremented, e.g. "4" is displayed as "5"; Integer.parseInt
			// throws if the stored text is not a number.
			if(likeNumMap!=null&&likeNumMap.containsKey(position)){
				viewHolder.button_like_nums.setText((Integer.parseInt(likeNumMap.get(position))+1)+"");
	        }else{
	        	viewHolder.button_like_nums.setText(list.get(position).getLike_num());
	        }
			
			if(replyNumMap!=null&&replyNumMap.containsKey(position)){
				viewHolder.button_reply_nums.setText((Integer.parseInt(replyNumMap.get(position))+1)+"");
	        }else{
	        	viewHolder.button_reply_nums.setText(list.get(position).getComment_num());
	        }
			
			// Delete shows only when the post's poster id equals the current user's id;
			// getPosterid must be non-null. All three listeners are rebuilt on each bind so they
			// act on the post now in this row.
			UserBean userBean = SystemTool.getParam(mContext);
			viewHolder.button_del.setVisibility(list.get(position).getPosterid().equals(userBean.getUserid())?View.VISIBLE:View.GONE);
			viewHolder.button_del.setOnClickListener(new ButtonDeleteMyHotHTClickListener(userBean.getUserid(),list.get(position)));
			viewHolder.button_like_nums.setOnClickListener(new ButtonLikeClickListener(userBean.getUserid(),list.get(position),position));
			// The reply listener receives the count text just displayed, which already reflects
			// any replyNumMap override.
			viewHolder.button_reply_nums.setOnClickListener(new ButtonReplyListener(list.get(position),position,viewHolder.button_reply_nums.getText().toString()));
	     return convertView;
	 }
	 
	 /**
	  * A new instance, with its own Handler, is made on each bind. The Handler is created from
	  * getView on the UI thread, so handleMessage runs there and may touch views and the list.
	  */
	 private class ButtonLikeClickListener implements View.OnClickListener {
		 private Integer position;
		 private String type = "7";
			private Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					mDialog.dismiss();
					// what 1 means the server returned status 0, 2 means any other status, and 3
					// means the request or parsing threw.
					switch (msg.what) {
					case 1:
						ToastUtil.showToast(mContext, (String)msg.obj);
						curPosition = position;
						// Stores the bean's pre-like count, so after the redraw getView displays
						// that count plus one for this row.
						likeNumMap.put(curPosition,list.get(position).getLike_num());
						updateListView();
						break;
					case 2:
						ToastUtil.showToast(mContext, (String)msg.obj);
						break;
					case 3:
						ToastUtil.showToast(mContext, (String)msg.obj);
						break;
					}
				}
			};
		 private ExpertTalkBean bean;
		 private String userId;

		 public ButtonLikeClickListener(String userId,ExpertTalkBean bean,Integer position) {
			 this.userId = userId;
			 this.bean = bean;
			 this.position = position;
		 }
		

		 @Override
		 public void onClick(View v) {
			 // A row counts as already liked if this adapter recorded a like at its position or
			 // the bean's is_like is "1"; getIs_like must be non-null.
			 if(likeNumMap!=null&&likeNumMap.containsKey(position)){
	          ToastUtil.showToast(mContext, "您已经赞过了");
	         }else{
	        if(bean.getIs_like().equals("1")){
	        	ToastUtil.showToast(mContext, "您已经赞过了");
	        }else{
	        	mDialog = CusDialogFactory.showRequestDialog(mContext,
					mContext.getString(R.string.text_loading));
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message mess = handler.obtainMessage();
				MD5 md5 = new MD5();
				Map<String, String> params = new HashMap<String, String>();
				params.put("Param1", userId);
				params.put("Param2", bean.getO_id());					
				params.put("Param3", type);
				// request signature: MD5 of the api key followed by the parameters
				params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey+userId+bean.getO_id()+type).toLowerCase());
				String method="upnotice.json";
				try {
					// POSTs to WEB_HOST plus upnotice.json with the user id, the post's o_id and
					// type "7", plus the signature built just above.
					String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST+method, params, RequestJson.HttpMethod.POST);
					if (null != jsonStr)
						jsonStr = jsonStr.trim();
					// A null or malformed response throws here and is reported as what 3.
					JSONObject jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt("status");
					String Msg = jsonObject.getJSONObject("head").getString("msg");
					if(status==0){
					mess.what = 1;
					mess.obj = Msg;
					}else{
					mess.what = 2;
					mess.obj = Msg;
					}
					
				} catch (Exception e) {
					mess.what = 3;
					mess.obj = "服务端返回空值";
				} finally {
					// Exactly one message is sent whatever happened, so the Handler always runs
					// and dismisses the dialog.
					handler.sendMessage(mess);
	            }
	    	}
	    }).start();
				        }
					   }
		      }
	    }
	 
	 private class ButtonReplyListener implements  View.OnClickListener{
		private ExpertTalkBean bean;
		private int position;
		private String reply_nums;
		public ButtonReplyListener(ExpertTalkBean bean,int position,String reply_nums){
			this.bean = bean;
			this.position = position;
			this.reply_nums = reply_nums;
		}
		 @Override
		 public void onClick(View v) {
			 // The check compares the simple class name, so the click does nothing when the host
			 // activity is of any other class.
			 if(mActivity.getClass().getSimpleName().equals("ExpertActivity")){
				 ((ExpertActivity) mActivity).showSendMsgView(bean,position,reply_nums);
			 }
		 }
	 }
	 
	 private class ButtonDeleteMyHotHTClickListener implements View.OnClickListener {
			private String userId;
			private ExpertTalkBean bean;

			
			public ButtonDeleteMyHotHTClickListener(String userId, ExpertTalkBean bean) {
				this.userId = userId;
				this.bean = bean;
			}
			

			private Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					mDialog.dismiss();
					switch (msg.what) {
					case 1:
						ToastUtil.showToast(mContext, (String)msg.obj);
						// The index is taken before removal because indexOf would return -1
						// afterwards; both position-keyed maps are then given to
						// SystemTool.shiftKeys with that index.
						int removedIndex = list.indexOf(bean);
						list.remove(bean);
						SystemTool.shiftKeys(likeNumMap, removedIndex);
						SystemTool.shiftKeys(replyNumMap, removedIndex);
						updateListView();
						break;
					case 2:
						ToastUtil.showToast(mContext, (String)msg.obj);
						break;
					case 3:
						ToastUtil.showToast(mContext, (String)msg.obj);
						break;
					}
				}
			};

			@Override
			public void onClick(View v) {
				mDialog = CusDialogFactory.showRequestDialog(mContext,
						mContext.getString(R.string.text_loading));
				new Thread(new Runnable() {
					public void run() {
						Message mess = handler.obtainMessage();
						MD5 md5 = new MD5();
						Map<String, String> params = new HashMap<String, String>();
						// request signature: MD5 of the api key followed by the parameters
						params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey+userId+bean.getO_id()).toLowerCase());
						params.put("Param1", userId);
						params.put("Param2", bean.getO_id());
						try {
							// Unlike the like request, this one goes to WEB_HOST3, and its
							// signature covers only the user id and o_id.
							String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3
									+ "del_hotht.json", params,
									RequestJson.HttpMethod.POST);
							if (null != jsonStr)
								jsonStr = jsonStr.trim();

							// A null or unparseable response throws here and ends as what 3; the
							// finally block still sends the message, so the dialog is dismissed.
							JSONObject jsonObject = new JSONObject(jsonStr);
							Integer status = jsonObject.getJSONObject("head").getInt("status");
							String Msg = jsonObject.getJSONObject("head").getString("msg");
							if(status==0){
							mess.what = 1;
							mess.obj = Msg;
							}else{
							mess.what = 2;
							mess.obj = Msg;
							}
						} catch (Exception e) {
							mess.what = 3;
							mess.obj = "服务端返回空值";
						} finally {
							handler.sendMessage(mess);
						}
					}
				}).start();
			}
		}
	 
	 static final class ViewHolder {
	   private View layout_face;
	   private View crop_view;
	   private ImageView avatar;
	   private ImageView head;
	   private TextView  name_text;
	   private TextView  time_text;
	   private TextView  spec_text;
	   private TextView  content_text;
	   private View  arrow_right;
	   private View  nine_view;
	   private View  video_view_layput;
	   private ImageView  videoImage;
	   private NoScrollGridView gridview;
	   private NoScrollGridView gridview3;
	   private TextView button_reply_nums;
		private TextView button_like_nums;
		private ImageButton button_del;
		private View bottom_view;
	 }
	 
	
}
