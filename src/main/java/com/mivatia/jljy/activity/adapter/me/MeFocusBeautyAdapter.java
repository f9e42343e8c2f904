/*
 * Binds followed profiles into list rows, each showing an avatar, a grid of attachment images
 * parsed from a JSON string, text fields and an unfollow button. Tapping the avatar or a grid cell
 * opens an image viewer. The unfollow button posts a signed request on a background thread, and a
 * per-listener Handler on the main thread dismisses the shared loading dialog, shows the server
 * message and, on success, removes that bean from the list and refreshes.
 */
package com.mivatia.jljy.activity.adapter.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.ImagePagerActivity;
import com.mivatia.jljy.activity.other.ImageShowActivity;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.DontTouchBeautyBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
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

/**
 * 实体Entiey适配器
 *
 */
public class MeFocusBeautyAdapter extends BaseAdapter {
	/**
	 * Shared by all row listeners; each click replaces it and the handler dismisses whichever
	 * dialog was stored last.
	 */
	private Dialog mDialog = null;
	private Context mContext;
	public List<DontTouchBeautyBean> list = null;
	private Integer curPosition;

	public MeFocusBeautyAdapter(Context mContext,
			List<DontTouchBeautyBean> list) {

		super();
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Replaces the backing list; the no-argument overload only refreshes after the current list
	 * was changed in place, as the unfollow handler does.
	 */
	public void updateListView(List<DontTouchBeautyBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void updateListView() {
		notifyDataSetChanged();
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

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final String mImageUrl = RequestJson.HOST + list.get(position).getAvatar();
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.me_focus_beauty_item, null);

			viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.sub_title = (TextView) view.findViewById(R.id.sub_title);
			viewHolder.desc = (TextView) view.findViewById(R.id.desc);
			viewHolder.gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
			viewHolder.button_focus_nums = (TextView) view.findViewById(R.id.button_focus_nums);
			viewHolder.button_unfocus = (TextView) view.findViewById(R.id.button_unfocus);
			viewHolder.avatar.setTag(mImageUrl);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		/*解析GriView数据*/
		List<AttachBean> itemEntity = null;
		// Builds AttachBean items from the bean's attach_list JSON; any failure is swallowed,
		// leaving itemEntity null if parsing fails before the loop or holding only the items read
		// before a bad element, e.g. the first one if the second lacks "type".
		try {
			JSONArray jsonArrayBean = new JSONObject(list.get(position).getAttach_list()).getJSONArray("attach_list");
			itemEntity = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) { // 遍历JSONArray
				JSONObject jsonInfoBean = jsonArrayBean.getJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.getString("attach_id"));
				attachBean.setType(jsonInfoBean.getString("type"));
				attachBean.setContent_url(jsonInfoBean.getString("content_url"));
				itemEntity.add(attachBean);
			}
		} catch (Exception e) {
		}
		
		
		// 渲染美女头像
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.xwxj_avatar1) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The display options are rebuilt on every bind and cache the avatar in memory and on
		// disk.
		ImageLoader.getInstance().displayImage(mImageUrl,
				viewHolder.avatar, options);
		
		// 点击查看大图 美女头像
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageShowActivity.create(mContext, mImageUrl);
			}
		});
		

		
		/*渲染GridView*/
		final ArrayList<String> urls = new ArrayList<String>();
		if (itemEntity != null && itemEntity.size() > 0) {
			for (AttachBean attachBean : itemEntity) {
				urls.add(RequestJson.HOST + attachBean.getContent_url());
			}
		}

		// A new grid adapter is made on each bind; itemEntity may be null here when parsing
		// failed.
		viewHolder.gridview.setAdapter(new NoScrollGridAdapter(mContext,
				itemEntity, 0));
		
		// The inner position parameter shadows the row position and is the grid cell index.
		viewHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				imageBrower(position, urls);
			}
		});

		/*其他数据渲染*/
		viewHolder.title.setText(list.get(position).getUsername());
		viewHolder.sub_title.setText(list.get(position).getSex()+" "+list.get(position).getAge()+" "+list.get(position).getJob());
		viewHolder.desc.setText(list.get(position).getZoyq_desc());
		viewHolder.button_focus_nums.setText(list.get(position).getFollow_num());

		/* 取消关注 */
		UserBean userBean = SystemTool.getParam(mContext);
		// The listener captures the bean at bind time and sends the fixed value "1" as Param3.
		viewHolder.button_unfocus.setOnClickListener(new ButtonLikeClickListener(userBean.getUserid(),list.get(position),"1",position));
		
		return view;
	}

	/**
	 * Opens ImagePagerActivity with the full URL list and the tapped index as the starting page.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Log.i("urls2 ", urls.toString());
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	public void cancelTask() {

	}
	
	final static class ViewHolder {
		private ImageView avatar;
		private TextView title;
		private TextView sub_title;
		private TextView desc;
		private NoScrollGridView gridview;
		private TextView button_focus_nums;
		private TextView button_unfocus;

	}
	
	/**
	 * Removal later uses the captured bean object, not its index, so it still removes the right
	 * entry if rows above were removed first.
	 */
	private class ButtonLikeClickListener implements View.OnClickListener {
		private DontTouchBeautyBean bean;
		private String userId;
		private String type;
		private Integer position;

		public ButtonLikeClickListener(String userId,DontTouchBeautyBean bean,String type,Integer position) {
			this.userId=userId;
			this.bean = bean;
			this.type = type;
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			// The dialog is shown before the thread starts and stays up until the handler receives
			// the result.
			mDialog = CusDialogFactory.showRequestDialog(mContext,
					mContext.getString(R.string.text_loading));
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The message is sent in finally, so every outcome reaches the handler and the
					// dialog is always dismissed.
					Message mess = handler.obtainMessage();
					MD5 md5 = new MD5();
					String url = "follow_fcwl.json";
					Map<String, String> params = new HashMap<String, String>();
					// The signature is the lowercase MD5 of the API key, user id, fc_id and type
					// concatenated in that order, matching the three Param values sent alongside
					// it.
					params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+ userId+bean.getFc_id()
							+ type).toLowerCase());
					params.put("Param1", userId);
					params.put("Param2", bean.getFc_id());
					params.put("Param3", type);
					
					try {
						String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST
								+ url, params, RequestJson.HttpMethod.POST);
						// A null response is not trimmed and makes JSON parsing throw, which lands
						// in the catch as code 3.
						if (jsonStr != null) {
							jsonStr = jsonStr.trim();
						}
						JSONObject jsonObject = new JSONObject(jsonStr);
						JSONObject head = jsonObject.getJSONObject("head");
						Integer status = head.getInt("status");
						String Msg = head.getString("msg");
						// Status 0 maps to code 1 and any other status to code 2, both carrying
						// the server's msg; exceptions give code 3 with a fixed text.
						if (status == 0) {
							mess.what = 1;
							mess.obj = Msg;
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
			}).start();
		}

		/**
		 * Created without an explicit Looper while the listener is built in getView, so it handles
		 * messages on the UI thread and may touch the list and views.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed first for every code, so the dialog closes whether the request
				// succeeded or failed.
				mDialog.dismiss();
				switch (msg.what) {
				case 1:
					ToastUtil.showToast(mContext,(String) msg.obj);
					// Only a successful response removes the bean and refreshes the list.
					list.remove(bean);
					updateListView();
					break;
				case 2:
					ToastUtil.showToast(mContext,(String) msg.obj);
					break;
				case 3:
					ToastUtil.showToast(mContext,(String) msg.obj);
					break;
				default:
					break;
				}
			}
		};
	}

}
