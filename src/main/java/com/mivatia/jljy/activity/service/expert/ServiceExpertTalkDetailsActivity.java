/*
 * Shows one expert topic, picked by the "objectid" intent extra, and lets the user like it, reply
 * to it or report it. The topic detail and its comment list are fetched at the same time on two
 * background threads. Each network job builds its ApiKey from a lowercase MD5 of
 * RequestJson.ApiKey joined with its parameters. It then sends one status code to its own Handler,
 * which updates the views on the main thread. The detail Handler fills bean, is_like and the count
 * strings and only then makes the action buttons clickable, so likes and replies rely on that
 * load. A successful reply starts a new comment fetch, which rebuilds the list and scrolls back to
 * the stored position.
 */
package com.mivatia.jljy.activity.service.expert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.ReplyAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.other.UserInfoDetailActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.activity.video.WebViewVideoActivity;
import com.mivatia.jljy.custom.iosdialog.widget.AlertDialog;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.ExpertTalkBean;
import com.mivatia.jljy.model.ReplyBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.thread.MyThreadComplain;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.RequestJson.HttpMethod;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;
import com.mivatia.jljy.tools.asyn.ImageDownLoader;
import com.mivatia.jljy.tools.asyn.ImageDownLoader.onImageLoaderListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 专家话题详情信息
 *
 */
public class ServiceExpertTalkDetailsActivity extends Activity implements OnClickListener{
	/**
	 * Result codes shared by all four handlers: detail, like, reply and comment list; the worker
	 * code sets what, and the matching Handler switches on it.
	 */
	private static final int SUCCESS=1;
	private static final int FAILED=2;
	private static final int FAILED_NO_DATA=3;
	private static final int JSON_DATA_ERR=4;
	/**
	 * A single loading dialog field; each request stores a new dialog here, and the detail, like
	 * and reply handlers dismiss whatever dialog it holds when their message arrives.
	 */
	private Dialog mDialog=null;
	private Context context;
	private Bundle bundle;
	private String objectid;
	private View topListView;
	private ListView listView;
	//listview头部的布局
	private TextView button_like_nums,button_reply_nums,title,sub_title,content;
	private ImageView avatar;//发布人头像，点击需要跳转到个人信息
	private TextView button_complain;//举报
	//视频 图片平台
	private ImageView videoImage;
	private ImageButton videoPlayBtn;
	private View video_view_layput;
	private String videoUrl;
	private NoScrollGridView gridView,gridView3;
	//显示数据
	private JSONObject jsonObject;
	private JSONObject jsonReplyObject;
	private ExpertTalkBean bean;
	private String titleStr,posterStr,view_numStr,contentStr,is_like,like_numStr,reply_numStr,avatarUrl;
	private ReplyAdapter adapter;
	/**
	 * The reply list parsed by runnableComment on a worker thread and read by handlerComment once
	 * the SUCCESS message arrives.
	 */
	private List<ReplyBean> replyLst;
	private Button nav_left;
	private TextView tv_header;
	//评论区详细信息
	private Button btn_send;
	private EditText et_sendmessage;
	private String userId; //当前用户的Id，参与ApiKey的MD5计算
	/**
	 * The list row to scroll to after the comments reload; it starts at 0 and is changed only by
	 * showSendMsgView.
	 */
	private int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_expert_talk_details);
		context=this;
		ExitApplication.getInstance().addActivity(this);
		position=0;
		
		// getExtras is read without a null check, so the starting intent must carry an "objectid"
		// extra.
		bundle=getIntent().getExtras();
		objectid=bundle.getString("objectid");
		userId= SystemTool.getParam(context).getUserid();
		//返回按钮
		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		
		tv_header=(TextView) findViewById(R.id.tv_header);
		tv_header.setText("话题详情");
		//listView的布局
		listView = (ListView) findViewById(R.id.listView);
		// The topic itself is shown as a list header, so its layout scrolls together with the
		// replies below it; passing false makes the header row non-selectable.
		topListView=getLayoutInflater().inflate(R.layout.service_expert_talk_details_top, null);
		topListView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));   
		listView.addHeaderView(topListView, null, false);  
		video_view_layput= findViewById(R.id.video_view_layput);
		// Hidden until the detail response shows whether the topic has a video.
		video_view_layput.setVisibility(View.GONE);
		videoImage=(ImageView) findViewById(R.id.video_image);
		videoPlayBtn=(ImageButton)findViewById(R.id.video_play_btn);
		//图片平台
		gridView =(NoScrollGridView) findViewById(R.id.gridview);
		gridView3 =(NoScrollGridView) findViewById(R.id.gridview3);
		//具体数据
		avatar=(ImageView) findViewById(R.id.avatar);
		title=(TextView) findViewById(R.id.title);
		sub_title=(TextView) findViewById(R.id.sub_title);
		content=(TextView) findViewById(R.id.content);
		button_like_nums=(TextView) findViewById(R.id.button_like_nums);
		button_reply_nums=(TextView) findViewById(R.id.button_reply_nums);
		button_complain=(TextView) findViewById(R.id.button_complain);
		//注册点击事件
		avatar.setOnClickListener(this);
		button_like_nums.setOnClickListener(this);
		button_reply_nums.setOnClickListener(this);
		button_complain.setOnClickListener(this);
		
		//加载完成前添加不可点击，加载完成后，注册监听事件
		button_like_nums.setClickable(false);
		button_reply_nums.setClickable(false);
		button_complain.setClickable(false);
		//评论区
		btn_send=(Button) findViewById(R.id.btn_send);
		et_sendmessage=(EditText) findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(this);
		//弹出loading框
		mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
		new Thread(runnable).start();
		new Thread(runnableComment).start();
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity goes so its window is not left attached to a
		// destroyed activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		// Removes this activity from the application-wide list it joined in onCreate.
		ExitApplication.getInstance().finishActivity(this);
	}
	//点评论时回填被回复的内容并弹出输入法
	public void showSendMsgView(ReplyBean replyBean,int curPostion) {
		et_sendmessage.setText("//@"+replyBean.getUsername()+":"+replyBean.getContent());
		position=curPostion;
		makeViewFocus(et_sendmessage);//获得焦点
	}
//	选择评论后回显评论数
	public void setReplyCount(int count){
		button_reply_nums.setText(count+"");
		SystemTool.saveMsgCount(context,"talk_reply", objectid, count+"");
	}
	//获取焦点的方法
	private void makeViewFocus(EditText edit) {
			edit.requestFocus();
			InputMethodManager imm = (InputMethodManager)edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard state, so it opens the keyboard when hidden;
			// HIDE_NOT_ALWAYS affects only the hiding case.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.avatar:
			// bean is null until the detail fetch succeeds, so a tap on the avatar before then
			// does nothing.
			if(bean!=null){
				UserInfoDetailActivity.create(context, bean.getPosterid());
			}
			break;
		/**
		 * 处理点赞
		 */
		case R.id.button_like_nums:
			// is_like is "1" when the server says the user already liked the topic, or after a
			// like succeeds here; this button only becomes clickable after the detail load has
			// filled is_like.
			if(is_like.equals("1")){
				ToastUtil.showToast(context, "您已经赞过了");
			}else{
				mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
				// Object type "7" is sent both in Param3 and inside the ApiKey hash.
				new MyThread(userId,objectid,"7").start();
			}
			break;
		/**
		 * 处理评论
		 */
		case R.id.button_reply_nums:
			makeViewFocus(et_sendmessage);
			break;
		case R.id.btn_send:
			mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
			// Sends whatever text the input holds, including any quote prefilled by
			// showSendMsgView.
			new MyThreadReply(userId, objectid, et_sendmessage.getText().toString()).start();
			break;
		case R.id.button_complain:
			new AlertDialog(context).builder()
			.setCancelable(true)
			.setTitle("举报")
			.setMsg("你确定要举报这条信息吗？")
			.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			})
			.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The report runs on its own thread with type "0" and the topic id; no handler
					// in this class gets its result.
					new MyThreadComplain(userId, "0", objectid, context).start();
				}
			}).show();
			
			break;
		case R.id.nav_left:
			// The keyboard is hidden before finishing so it does not stay open over the previous
			// screen.
			SystemTool.hideKeyboard(v);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 视频+图片
	 */
	private Runnable runnable = new Runnable() { 
        @Override 
        public void run() { 
        	// The finally block always sends this message, so the detail handler runs once per
        	// fetch whatever happens.
        	Message message = handler.obtainMessage();
        	MD5 md5=new MD5();
			Map<String,String> params = new HashMap<String,String> ();              
			// The hash input is the plain concatenation ApiKey + userId + objectid, with no
			// separators, lowercased after hashing.
			params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey+userId+objectid).toLowerCase());
			params.put("Param1",userId);
			params.put("Param2",objectid);
			Log.i("params",params+"'");
			String method="zxzj_ht_detail.json";
			 String jsonStr = null;  
			try {
             jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3+method,params,HttpMethod.POST);
             
             if(jsonStr!=null){
            	 jsonStr=jsonStr.trim();
            	 jsonObject = new JSONObject(jsonStr);
            	 Integer status=jsonObject.getJSONObject("head").getInt("status");
            	 // Status 0 means success; the body object goes to the handler, while bean is
            	 // parsed from the whole response string.
            	 if(status==0){
            		 JSONObject jsonInfo=jsonObject.getJSONObject("body");
            		 message.what=SUCCESS;
            		 message.obj=jsonInfo;
            		 WrapObjectBean wob = new WrapObjectBean();
            		 //封装成实体
            		 bean = wob.wrapDataExpertTalkDetail(jsonStr);
            		 
            	 }else{//返回状态异常
            		 // A non-zero status is reported with the same code as a parse exception.
            		 message.what = JSON_DATA_ERR;
            	 }
             }else{
            	 message.what = FAILED_NO_DATA;
             }
            }  
               catch (Exception e) {  
                      e.printStackTrace();  
                      message.what = JSON_DATA_ERR; 
             }  
            finally{
            	handler.sendMessage(message); 
            }  
        } 
  }; 
	

  // 防止发生线程安全问题,重新建一个handler来解析数据,即解决不能对UI主线程做更新的问题
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
  
       @Override 
      public void handleMessage(Message msg) { 
            switch (msg.what) { 
		    //获得数据后的处理
		   case SUCCESS:
			   // Dismisses whatever dialog the shared field holds at this moment.
			   mDialog.dismiss();
			   JSONObject jsonInfo=(JSONObject)msg.obj;
			   try{
				 //话题详情
               titleStr=jsonInfo.optString("title");//标题
               posterStr="发布人："+jsonInfo.optString("poster");//发布人
               view_numStr=" 点击次数："+jsonInfo.optString("hit_num");//点击次数
               contentStr=jsonInfo.optString("content");//内容
               //点赞回复相关
               is_like=jsonInfo.optString("is_like");//0显示为未点赞，1显示为点赞
               like_numStr=jsonInfo.optString("like_num");//点赞数，点击后+1，保存到本地
               reply_numStr=jsonInfo.optString("comment_num");//评论数，回复后+1，保存到本地
               avatarUrl = jsonInfo.optString("avatar");//发布人头像，点击后可进入个人信息
               //绑定显示信息
               ImageTools.showAvatarImage(avatar, avatarUrl);
               title.setText(titleStr);
               // The subtitle joins poster and hit count, e.g. poster "Li" and hit_num "5" give
               // "发布人：Li 点击次数：5".
               sub_title.setText(posterStr+view_numStr);
               content.setText(contentStr);
               button_like_nums.setText(like_numStr);
               button_reply_nums.setText(reply_numStr);
             //加载完成后设置可点击
               button_like_nums.setClickable(true);
               button_reply_nums.setClickable(true);
               button_complain.setClickable(true);
               
               //图片视频平台
			   if("".equals(SystemTool.null2Str(bean.getVideo_url()))){//是图片
				   video_view_layput.setVisibility(View.GONE);
				   final List<AttachBean> imageLst =bean.getAttach_list();
				   final ArrayList<String> urls=new ArrayList<String>();
				   
					   // urls keeps the same order as imageLst, so the grid position passed to
					   // imageBrower indexes the matching full URL.
					   for(AttachBean attachBean:imageLst){//将每一个GridView的图片添加到imageBrower集合里
						   urls.add(RequestJson.HOST+attachBean.getContent_url());
					   }
				   // Exactly one image uses gridView; zero or several use gridView3, with the same
				   // adapter setup.
				   if(imageLst.size()==1){//只有一张时显示gridView
					   gridView3.setVisibility(View.GONE);
					   gridView.setVisibility(View.VISIBLE);
					 //图片列表点击事件
				        gridView.setAdapter(new NoScrollGridAdapter(context,imageLst,1));
			            gridView .setOnItemClickListener(new OnItemClickListener(){
		                 
	 	                    @Override
	 	                    public void onItemClick(AdapterView<?> parent, View view, int position,
	 	                            long id) {
	 	                    	ImageTools.imageBrower(context, position,urls);
	 	                    }
	                });
				   }else{//显示gridView3
					   gridView.setVisibility(View.GONE);
					   gridView3.setVisibility(View.VISIBLE);
					 //图片列表点击事件
				        gridView3.setAdapter(new NoScrollGridAdapter(context,imageLst,1));
				        gridView3.setOnItemClickListener(new OnItemClickListener(){
				                 
			                    @Override
			                    public void onItemClick(AdapterView<?> parent, View view, int position,
			                            long id) {
			                    	ImageTools.imageBrower(context, position,urls);
			                    }
			                });
				   }
			   }else{//是视频
				   video_view_layput.setVisibility(View.VISIBLE);
				   gridView.setVisibility(View.GONE);
				   gridView3.setVisibility(View.GONE);
				   // The relative video path is prefixed with RequestJson.HOST to form the full
				   // URL, reused for the thumbnail and the player.
				   videoUrl=RequestJson.HOST+SystemTool.null2Str(bean.getVideo_url());
				   ImageDownLoader imageLoader = new ImageDownLoader(context,SystemTool.getWidthAndHeight(context,0));
				   // The cache key is the URL with every non-word character stripped, e.g.
				   // "a/b-1.mp4" becomes "ab1mp4".
				   Bitmap bitmap=imageLoader.showCacheBitmap(videoUrl.replaceAll("[^\\w]", ""));
				   Log.i("url bitmap",""+bitmap);
					if(bitmap!=null){
						Log.i("url bitmap exist",""+bitmap);
						videoImage.setImageBitmap(bitmap);//先加载本地或缓存的图片
					}else{
						// The default thumbnail shows until the download callback delivers a
						// bitmap; a null bitmap leaves the default in place.
						videoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_thumbnail));
						imageLoader.downloadImage(videoUrl, new onImageLoaderListener() {							
							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if(bitmap!=null){
									videoImage.setImageBitmap(bitmap);//要设置的视频图片
								}
							}
						});
					}
				   videoPlayBtn.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v){
							// The play button opens the video page and passes it the full URL as
							// "videoUrl".
							Intent intent=new Intent(context,WebViewVideoActivity.class);
							intent.putExtra("videoUrl", videoUrl);
							startActivity(intent);
						}
					});
				   
			   }
               }catch(Exception e){
               	//如果遍历失败就不更新数据
                title.setText("");
                sub_title.setText("");
                content.setText("");
               }
			   break;
           //获网络请求数据失败
		   case FAILED:
		   // All three failure codes are handled alike: the dialog goes away and the text fields
		   // are cleared.
		   case FAILED_NO_DATA:
		   case JSON_DATA_ERR:
			   mDialog.dismiss();
			   ToastUtil.showToast(context, "获取信息失败");
               title.setText("");
               sub_title.setText("");
               content.setText("");
			   break;
            } 
        } 
    }; 
    /**
     * 点赞
     *
     */
    private class MyThread extends Thread {  
    	 private String userId;  
         private String objectid;  
         private String objecttype;  
         /**
          * Takes copies of the ids so the request uses the values current when the like was
          * tapped.
          */
         public MyThread(String userId,String objectid,String objecttype){
        		this.userId=userId;
        		this.objectid=objectid;
        		this.objecttype=objecttype;
        	};
         public void run(){ 
        	 Message mess = handler.obtainMessage(); 
        	 MD5 md5=new MD5();
        	Map<String,String> params = new HashMap<String,String> ();              
			// The object type is added to the hash input after the ids.
			params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey+userId+objectid+objecttype).toLowerCase());
			params.put("Param1",userId);
			params.put("Param2",objectid);
			params.put("Param3",objecttype);
			
			String method="upnotice.json";
			String jsonStr = null;
			try {
            // Likes go to WEB_HOST, while the detail, reply and comment calls use WEB_HOST3.
            jsonStr = RequestJson.getJson(RequestJson.WEB_HOST+method,params,HttpMethod.POST);
            if(jsonStr!=null){
            	jsonStr=jsonStr.trim();
            }
       	     // Any failure to parse the body or read head.status ends in the catch, reported as
       	     // FAILED_NO_DATA with a fixed message.
       	     JSONObject jsonObject = new JSONObject(jsonStr);
             Integer status=jsonObject.getJSONObject("head").getInt("status");
             String Msg=jsonObject.getJSONObject("head").optString("msg");
             if(status==0){
            	 mess.what=SUCCESS;
	     		 mess.obj = Msg;//获取成功信息
	     		 }else{
	     			mess.what=FAILED;
	     			mess.obj = Msg;//获取错误信息
	     		 }
            	
         }catch (Exception e){
  			mess.what=FAILED_NO_DATA;
  			mess.obj = "服务端返回空值";//获取失败信息
         }finally{
        	myHandler.sendMessage(mess);
         }
     }
    };
 // 防止发生线程安全问题,重新建一个handler来解析数据,即解决不能对UI主线程做更新的问题
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
      @Override 
         public void handleMessage(Message msg) { 
        	// The dialog is dismissed first so every outcome of a like clears it.
        	mDialog.dismiss();
        	
              switch (msg.what) { 
              case SUCCESS:
           	   ToastUtil.showToast(context, (String)msg.obj);//提示信息
           	   // The new count is the loaded like count plus one, e.g. "12" becomes "13"; it is
           	   // shown and stored under "talk_up" for this objectid.
           	   String ups=(Integer.parseInt(like_numStr)+1)+"";
           	button_like_nums.setText(ups);
           	// Marking is_like stops a second tap from sending another like.
           	is_like = "1";
           	SystemTool.saveUpCount(context, "talk_up", objectid, ups);
                 break;
              case FAILED: 
              case FAILED_NO_DATA: 
           	ToastUtil.showToast(context, (String)msg.obj);//提示信息
                 break; 
              } 
          } 
    		};
    		/**
    	     * 评论
    	     *
    	     */
    	    private class MyThreadReply extends Thread {  
    	    	 private String userId;  
    	         private String objectid; 
    	         private String content;
    	         public MyThreadReply(String userId,String objectid,String content){
    	        		this.userId=userId;
    	        		this.objectid=objectid;
    	        		this.content=content;
    	        	};
    	         public void run(){ 
    	        	 Message mess = myReplyHandler.obtainMessage(); 
    	        	 MD5 md5=new MD5();
    	        	Map<String,String> params = new HashMap<String,String> ();              
    				// The reply text itself is part of the hash input, so the key changes with
    				// every message.
    				params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey+userId+objectid+content).toLowerCase());
    				params.put("Param1",userId);
    				params.put("Param2",objectid);
    				params.put("Param3",content);
    				
    				String method="reply_ht.json";
    				String jsonStr = null;
    				try {
    	            jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3+method,params,HttpMethod.POST);
    	            if(jsonStr!=null){
    	            	jsonStr=jsonStr.trim();
    	            }
    	       	     JSONObject jsonObject = new JSONObject(jsonStr);
    	             Integer status=jsonObject.getJSONObject("head").getInt("status");
    	             String Msg=jsonObject.getJSONObject("head").optString("msg");
    	             if(status==0){
    	            	 mess.what=SUCCESS;
    		     		 mess.obj = Msg;//获取成功信息
    		     		 }else{
    		     			mess.what=FAILED;
    		     			mess.obj = Msg;//获取错误信息
    		     		 }
    	            	
    	         }catch (Exception e){
    	  			mess.what=FAILED_NO_DATA;
    	  			mess.obj = "服务端返回空值";//获取失败信息
    	         }finally{
    	        	 // Exactly one message is sent for every attempt, whether it succeeds, fails
    	        	 // or throws.
    	        	 myReplyHandler.sendMessage(mess);
    	         }
    	     }
    	    };
    	 // 防止发生线程安全问题,重新建一个handler来解析数据,即解决不能对UI主线程做更新的问题
    	    @SuppressLint("HandlerLeak")
    	    private Handler myReplyHandler = new Handler() {
    	      @Override 
    	         public void handleMessage(Message msg) { 
    	    	  mDialog.dismiss();
    	              switch (msg.what) { 
    	              case SUCCESS:
    	            	  ToastUtil.showToast(context, (String)msg.obj);//提示信息
    	            	  // Clearing the input stops the same text from being sent again by a
    	            	  // second tap.
    	            	  et_sendmessage.setText("");
    	            	  // The reply count is reply_numStr plus one, kept in reply_numStr for the next
    	            	  // reply; before the detail has loaded there is no count to add to. The comment
    	            	  // fetch started below then replaces the displayed number with the size of the
    	            	  // fetched list.
    	            	  if(reply_numStr!=null){
    	            	  String replys=reply_numStr=(Integer.parseInt(reply_numStr)+1)+"";
    	            	  button_reply_nums.setText(replys);
    	            	  SystemTool.saveMsgCount(context, "talk_reply", objectid, replys);
    	            	  }
    	            	  new Thread(runnableComment).start();
    	                 break;
    	              case FAILED: 
    	              case FAILED_NO_DATA: 
    	           	ToastUtil.showToast(context, (String)msg.obj);//提示信息
    	                 break; 
    	              } 
    	          } 
    	    		};
    	    		
    	  //获取评论列表
    	  	private Runnable runnableComment = new Runnable() { 
    	        @Override 
    	        public void run() { 
    	        	MD5 md5 = new MD5();
    	        	// userId is read again from the stored parameters before hashing.
    	        	userId = SystemTool.getParam(context).getUserid();
    	    		Map<String,String> params = new HashMap<String,String> ();              
    	    		params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey+userId+objectid).toLowerCase());
    	    		params.put("Param1",userId);
    	    		params.put("Param2",objectid);
    	    		// Asks for page 1 with up to 100 rows, sorted by createDate in descending
    	    		// order.
    	    		params.put("page","1");
    	    		params.put("rows","100");
    	    		params.put("sort","createDate");
    	    		params.put("order","desc");
    	    		Log.i("params",params+"'");
    	    		String method="getHtComments.json";
    	    		 String jsonStr = null;  
    	    		try {
    	             jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3+method,params,HttpMethod.POST);
    	             if(jsonStr!=null){
    	            	jsonStr=jsonStr.trim();
    	            	jsonReplyObject = new JSONObject(jsonStr);
    	            	 Integer status=jsonReplyObject.getJSONObject("head").getInt("status");
    	            	 // Each path sends one code: SUCCESS after parsing, JSON_DATA_ERR for a
    	            	 // non-zero status or an exception, FAILED_NO_DATA for a null response.
    	            	 if(status==0){
    	            		 WrapObjectBean wob = new WrapObjectBean();
    	            		 replyLst = wob.wrapReplyDetail(jsonStr);
    	            		 handlerComment.sendEmptyMessage(SUCCESS);
    	            	 }else{//评论获取没数据
    	            		 handlerComment.sendEmptyMessage(JSON_DATA_ERR);
    	            	 }
    	             }else{
    	            	 handlerComment.sendEmptyMessage(FAILED_NO_DATA);
    	             }
    	            }  
    	               catch (Exception e) {  
    	                      e.printStackTrace();  
    	                      handlerComment.sendEmptyMessage(JSON_DATA_ERR); 
    	             }  
    	        } 
    	   }; 
    	    		    		
    	    		
    	   // 防止发生线程安全问题,重新建一个handler来解析数据,即解决不能对UI主线程做更新的问题
    	    @SuppressLint("HandlerLeak")
    	    private Handler handlerComment = new Handler() {
    	        @Override 
    	        public void handleMessage(Message msg) {
    	        	
    	        	switch (msg.what) { 
    	        	case SUCCESS:	   
    	        		// A new adapter is built on every reload with the same type code "7" used
    	        		// for likes.
    	        		adapter = new ReplyAdapter(context,"7",replyLst,objectid);
    	        		listView.setAdapter(adapter);
    	        		// Scrolls back to the row stored by showSendMsgView, or row 0 when none
    	        		// was chosen.
    	        		listView.setSelection(position);
    	        		// The displayed reply count becomes the fetched list size, e.g. three
    	        		// replies show "3", and a null list shows "0".
    	        		button_reply_nums.setText(replyLst!=null ? replyLst.size()+"":"0");
    	        		break;
    	        	case FAILED:
    	        	case FAILED_NO_DATA:    	        	 
    	        	case JSON_DATA_ERR:    	        		    	        	 
    	        		// Only a toast is shown here; this handler never dismisses the loading
    	        		// dialog.
    	        		ToastUtil.showToast(context, "获取评论信息失败");
    	        		break;
    	        	}
    	        }
    	    };
}
