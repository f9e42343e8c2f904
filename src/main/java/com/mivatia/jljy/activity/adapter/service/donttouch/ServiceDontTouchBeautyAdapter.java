/*
 * Binds a list of DontTouchBeautyBean records to ListView rows, showing an avatar loaded
 * asynchronously by Universal Image Loader, profile text and several tap targets. Tapping like,
 * heart or comment starts a MyThread that posts a follow request, and it opens the contact dialog
 * at once without waiting for the reply. The thread reports back through the adapter's Handler. On
 * success the handler stores the row's follow count in likeNumMap and refreshes the list, so
 * getView then shows that count plus one and the count button also opens the dialog. The dialog's
 * icons hand the phone number or email address to an SMS or mail intent.
 */
package com.mivatia.jljy.activity.adapter.service.donttouch;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.ImagePagerActivity;
import com.mivatia.jljy.activity.other.ImageShowActivity;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.DontTouchBeautyBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceDontTouchBeautyAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * May be null, and getCount then reports 0, but getItem and getView index into it without
	 * checking.
	 */
	public List<DontTouchBeautyBean> list = null;
	/**
	 * Position of the last row whose follow request succeeded; only the handler writes it.
	 */
	private Integer curPosition;
	/**
	 * Keyed by row position; the value is the follow_num string captured when a follow succeeded,
	 * and the key's presence marks that row as followed in this session.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> likeNumMap = new HashMap<Integer, String>();

	public ServiceDontTouchBeautyAdapter(Context context,
			List<DontTouchBeautyBean> list) {
		super();
		mContext = context;
		this.list = list;
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<DontTouchBeautyBean> list) {
		// likeNumMap is not cleared here, so recorded follows stay tied to positions even when the
		// new list orders rows differently.
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void updateListView() {
		notifyDataSetChanged();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj is the Integer row position; the count is read from the current list at the
			// moment the message arrives.
			case 1:
				likeNumMap.put((Integer) msg.obj, list.get((Integer) msg.obj)
						.getFollow_num());
				curPosition = (Integer) msg.obj;
				updateListView();
				break;
			// For both codes msg.obj is a String, either the server's head.msg or the fixed
			// fallback set when an exception occurs.
			case 2:
			case 3:
				ToastUtil.showToast(mContext, (String) msg.obj);
				break;
			}

		};
	};
	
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
		// The row position doubles as the id, so ids are not stable when the list is replaced.
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Computed before the holder lookup so both the image load and the click listener use this
		// row's URL, built as RequestJson.HOST plus the bean's avatar path.
		final String  mImageUrl =RequestJson.HOST+ list.get(position).getAvatar();
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.service_donttouch_beauty_item, null);
			viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.sub_title = (TextView) view.findViewById(R.id.sub_title);
			viewHolder.gzdw_desc = (TextView) view.findViewById(R.id.gzdw_desc);
			viewHolder.wdsl_desc = (TextView) view.findViewById(R.id.wdsl_desc);
			viewHolder.xqah_desc = (TextView) view.findViewById(R.id.xqah_desc);
			viewHolder.zoyq_desc = (TextView) view.findViewById(R.id.zoyq_desc);
			viewHolder.like = (TextView) view.findViewById(R.id.popu_like);
			viewHolder.heart = (TextView) view.findViewById(R.id.popu_heart);
			viewHolder.comment = (TextView) view.findViewById(R.id.popu_comment);
			viewHolder.button_focus_nums = (TextView) view.findViewById(R.id.button_focus_nums);
			
			viewHolder.avatar.setTag(mImageUrl);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		/** 图片数据 */
		List<AttachBean> itemEntity = null;
		try {
			// getAttach_list is a JSON object string whose "attach_list" array holds objects with
			// attach_id, type and content_url. Any exception leaves itemEntity null, or holding
			// only the entries parsed before the failure.
			JSONArray jsonArrayBean = new JSONObject(list.get(position).getAttach_list()).getJSONArray("attach_list");
			JSONObject jsonInfoBean;
			itemEntity = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				jsonInfoBean = jsonArrayBean.getJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.getString("attach_id"));
				attachBean.setType(jsonInfoBean.getString("type"));
				attachBean.setContent_url(jsonInfoBean.getString("content_url"));
				itemEntity.add(attachBean);
			}
		} catch (Exception e) {
		}
		// 异步载入图片
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading)
		.showImageOnFail(R.drawable.xwxj_avatar1)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build();
		// Shows the loading drawable until the image arrives and the avatar drawable on failure,
		// caching in memory and on disk. RGB_565 stores 2 bytes per pixel instead of 4.
		ImageLoader.getInstance().displayImage(mImageUrl, viewHolder.avatar,options);
		
		// Each attachment path gets the HOST prefix; the list stays empty when parsing failed or
		// the array had no entries.
		final ArrayList<String> urls =new ArrayList<String>();
		if (itemEntity !=null &&itemEntity.size()>0) {
			for (AttachBean attachBean : itemEntity) {
				urls.add(RequestJson.HOST + attachBean.getContent_url());
			}
		}
		viewHolder.avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the full-size viewer with the same URL that was loaded into the row.
				ImageShowActivity.create(mContext, mImageUrl);//调用相片Activity，显示相片
			}
		});
		
		viewHolder.title.setText(list.get(position).getUsername());
		viewHolder.sub_title.setText(list.get(position).getSex()+" "+list.get(position).getAge()+" "+list.get(position).getJob());
		viewHolder.gzdw_desc.setText("工作单位："+list.get(position).getCorpname());
		viewHolder.wdsl_desc.setText(list.get(position).getAqxy_desc());
		viewHolder.xqah_desc.setText(list.get(position).getDesc());
		viewHolder.zoyq_desc.setText(list.get(position).getZoyq_desc());
		// Visibility is set after setText because it reads the text back. Both branches matter
		// because a recycled row keeps whatever visibility it had before.
		viewHolder.wdsl_desc.setVisibility(TextUtils.isEmpty(
				viewHolder.wdsl_desc.getText()) ? View.GONE : View.VISIBLE);
		viewHolder.xqah_desc.setVisibility(TextUtils.isEmpty(
				viewHolder.xqah_desc.getText()) ? View.GONE : View.VISIBLE);
		viewHolder.zoyq_desc.setVisibility(TextUtils.isEmpty(
				viewHolder.zoyq_desc.getText()) ? View.GONE : View.VISIBLE);
		
		// New listeners on every bind, so a recycled view acts on its current position rather than
		// the one it was first inflated for.
		viewHolder.like.setOnClickListener(new MyOnClickListener1(position));
		viewHolder.heart.setOnClickListener(new MyOnClickListener1(position));
		viewHolder.comment.setOnClickListener(new MyOnClickListener1(position));
		
		// For example, if "12" was stored on success, the button shows "13". A stored value that
		// is not an integer makes parseInt throw.
		if (likeNumMap != null && likeNumMap.containsKey(position)) {
			viewHolder.button_focus_nums.setText(Integer
					.parseInt(likeNumMap.get(position)) + 1 + "");
		} else {
			viewHolder.button_focus_nums.setText(list.get(position).getFollow_num());
		}
		// A listener is attached on every row, but it only opens the dialog for rows that have
		// been followed.
		viewHolder.button_focus_nums.setOnClickListener(new MyOnClickListener(position));
		return view;
	}
	/**
	 * Caches the child views in the row's tag so recycled rows skip findViewById.
	 */
	final static class ViewHolder {
		private ImageView avatar;
		private TextView title;
		private TextView sub_title;
		private TextView gzdw_desc;
		private TextView wdsl_desc;
		private TextView xqah_desc;
		private TextView zoyq_desc;
		private TextView button_focus_nums;
		private TextView like;
		private TextView heart;
		private TextView comment;
	}
	
	/**
	 *显示联系方式的dialog
	 */
	private void showPopWindow(final DontTouchBeautyBean bean, int position){
		// The dialog is built from a fresh layout on every call and filled from the bean's contact
		// fields.
		View exitV = LayoutInflater.from(mContext).inflate(
				R.layout.pop_window_dialog_beauty, null);
		 final TextView phone = (TextView) exitV.findViewById(R.id.phone);
		 final TextView mail = (TextView) exitV.findViewById(R.id.mail);
		 TextView qq = (TextView) exitV.findViewById(R.id.qq);
		 TextView weixin = (TextView) exitV.findViewById(R.id.weixin);
		 
		 phone.setText(bean.getTelephone());
		 mail.setText(bean.getEmail());
		 qq.setText(bean.getQq());
		 weixin.setText(bean.getWeixin());
		
		final Dialog localDialog = new Dialog(mContext, R.style.dialog);
		localDialog.setContentView(exitV);
		// Shown before the icon listeners are attached; this works because both steps run on the
		// same thread before any tap can be handled.
		localDialog.show();
		ImageView phone_img = (ImageView) exitV.findViewById(R.id.phone_img);
		phone_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the bean's telephone to the SMS composer rather than placing a call.
				sendSMS(bean.getTelephone());
			}
		});
		ImageView mail_img = (ImageView) exitV.findViewById(R.id.mail_img);
		mail_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMail(bean.getEmail());
			}
		});
		
		ImageView close = (ImageView) exitV.findViewById(R.id.close_cancel);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				localDialog.dismiss();
			}
		});
	}
	/**
	 * Opens the contact dialog only when this row's follow succeeded in the session or the bean's
	 * is_follow is "1"; otherwise a tap does nothing.
	 */
	private class MyOnClickListener implements OnClickListener {
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			DontTouchBeautyBean bean = list.get(position);
			if (likeNumMap != null&& likeNumMap.containsKey(position)){
				showPopWindow(bean, position);
			}
			else if(bean.getIs_follow().equals("1")){
				showPopWindow(bean, position);
			}
		}
	}
	private class MyOnClickListener1 implements OnClickListener {
		private int position;
		public MyOnClickListener1(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Reads the bean at tap time, so the current list at that moment decides which record
			// is followed.
			DontTouchBeautyBean bean = list.get(position);
			UserBean userBean = SystemTool.getParam(mContext);// 获取用户id
			// "0" is sent as the objecttype parameter and is also part of the signed ApiKey.
			new MyThread(userBean.getUserid(), bean, "0", position).start();
			showPopWindow(bean, position);
		}
	}
	/**
	 * Runs one follow request off the UI thread and turns its outcome into a Handler message with
	 * what 1, 2 or 3.
	 */
	private class MyThread extends Thread {
		private String userId;
		private String objecttype;
		private int position;
		private DontTouchBeautyBean bean;

		public MyThread(String userId, DontTouchBeautyBean bean,String objecttype, int position) {
			this.userId = userId;
			this.bean = bean;
			this.objecttype = objecttype;
			this.position = position;
		}
		@Override
		public void run() {
			super.run();
			// Obtained before the request so the finally block always has a message to send,
			// whichever path ran.
			Message mess = handler.obtainMessage();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// The signature is the MD5 of ApiKey, userId, fc_id and objecttype joined in that
			// order and lowercased. Changing any parameter without changing this string in the
			// same way would break the signature.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId + bean.getFc_id()+objecttype).toLowerCase());
			params.put("Param1", userId);
			params.put("Param2", bean.getFc_id());
			params.put("Param3", objecttype);
			String method = "follow_fcwl.json";
			String jsonStr = null;
			try {
				jsonStr = RequestJson.getJson(
						RequestJson.WEB_HOST + method, params,
						RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
				}
				// Any failure here, such as a missing or malformed response or a missing head,
				// status or msg field, goes to the catch and is reported as code 3.
				JSONObject jsonObject = new JSONObject(jsonStr);
				Integer status = jsonObject.getJSONObject("head").getInt(
						"status");
				String Msg = jsonObject.getJSONObject("head").getString("msg");
				// A status of 0 counts as success, and only the position is passed on; otherwise
				// the server's msg is shown as a toast.
				if (status == 0) {
					mess.what = 1;
					mess.obj = position;
				} else {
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

	}
	
	private void sendMail(String emailReciver){
		Log.i("emailReciver",emailReciver);
		Intent data=new Intent(Intent.ACTION_SENDTO);
		// The mailto URI carries the recipient, and the subject and body are sent empty.
		data.setData(Uri.parse("mailto:"+emailReciver));
		data.putExtra(Intent.EXTRA_SUBJECT, "");
		data.putExtra(Intent.EXTRA_TEXT, "");
		mContext.startActivity(data);
	}
	
	private void sendSMS(String phone){
		// The number travels in the "address" extra rather than in the URI, and the MIME type is
		// set to the SMS/MMS directory type.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		       sendIntent.putExtra("address", phone);
		       sendIntent.putExtra("sms_body", "");
		       sendIntent.setType("vnd.android-dir/mms-sms");
		mContext.startActivity(sendIntent);
	}
	
	/**
	 * 图片浏览
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Log.i("urls2 ",urls.toString());
		// Opens the pager with the full URL list and the index of the image to show first.
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
}
