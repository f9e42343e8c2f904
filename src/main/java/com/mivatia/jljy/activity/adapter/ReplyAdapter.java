/*
 * Backs a list of replies on a detail screen, binding each ReplyBean to a reused row that shows an
 * avatar, the user name, the text with emoji codes converted, the time, and reply and delete
 * buttons. The class-type string decides which avatar field is shown, which host activity the
 * reply button calls, and which endpoint a delete goes to. A delete runs on a worker thread that
 * posts its outcome to a Handler. On success the Handler removes the bean from the shared list,
 * records the deletion through SystemTool, updates the host's reply count and redraws the list.
 */
package com.mivatia.jljy.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.face.util.FaceConversionUtil;
import com.mivatia.jljy.activity.me.remark.MeSuggestionDetailsActivity;
import com.mivatia.jljy.activity.other.UserInfoDetailActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchHandDetailsActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchOffDetailsActivity;
import com.mivatia.jljy.activity.service.expert.ServiceExpertTalkDetailsActivity;
import com.mivatia.jljy.activity.service.notice.ServiceNoticeDetaisActivity;
import com.mivatia.jljy.activity.service.police.ServiceGoodPoliceDetailsActivity;
import com.mivatia.jljy.activity.service.showhome.ServiceShowHomeDetailsActivity;
import com.mivatia.jljy.circleimageview.CircularImage;
import com.mivatia.jljy.model.ReplyBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：回复适配器
 */
public class ReplyAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Public and shared with the delete handler, which removes beans from it. After updateListView
	 * swaps it, later rows and deletions use the new list.
	 */
	public List<ReplyBean> list = null;
	/**
	 * A code from "0" to "7" that picks the host-activity casts and delete endpoints; "7" also
	 * switches the avatar source. Any other value makes the reply button and the count update do
	 * nothing.
	 */
	private String mClassType;
	/**
	 * Used only by SystemTool.saveDelReply, so a deleted comment is recorded against the object it
	 * belongs to.
	 */
	private String objectid;

	public ReplyAdapter(Context mContext, String mClassType,
			List<ReplyBean> list,String objectid) {
		this.mContext = mContext;
		this.mClassType = mClassType;
		this.list = list;
		this.objectid=objectid;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<ReplyBean> list) {
		// Assignment shares the caller's list instead of copying it, so removals made here after a
		// delete also show up in the caller's list.
		this.list = list;
		notifyDataSetChanged();
	}

	public void updateListView() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of failing; getItem and getView still assume the
		// list is non-null.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when a reply above is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Both URLs are built for every row by prefixing the server host to a relative path,
		// although only one is displayed below.
		final String mImageUrl = RequestJson.HOST
				+ list.get(position).getAvatar();
		final String mImageTalkUrl = RequestJson.HOST
				+ list.get(position).getUseravatar();
		// View-holder recycling: a new row is inflated and its children looked up once, and later
		// binds reuse the holder kept in the tag. Every value below is set again on each bind so a
		// recycled row shows no stale data.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.reply_item,
					null);
			viewHolder.avatar = (CircularImage) view.findViewById(R.id.avatar);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.sub_title = (TextView) view.findViewById(R.id.sub_title);
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.buttonReply = (ImageButton) view
					.findViewById(R.id.button_reply);
			viewHolder.buttonDel = (ImageButton) view
					.findViewById(R.id.button_del);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Rebuilt for every row: a placeholder shows while loading, the default avatar shows on
		// failure, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.xwxj_avatar1) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();

		// Class type 7 shows the user-avatar field; all other types show the avatar field.
		if ("7".equals(mClassType)) {
			ImageLoader.getInstance().displayImage(mImageTalkUrl,
					viewHolder.avatar, options);
		} else {
			ImageLoader.getInstance().displayImage(mImageUrl,
					viewHolder.avatar, options);
		}

		// The click reads the list when it happens, using the captured position, so it opens the
		// profile of whichever bean sits at that index at that moment.
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfoDetailActivity.create(mContext, list.get(position)
						.getUserid());
			}
		});
		viewHolder.title.setText(list.get(position).getUsername());
		// Emoji codes in the reply text become image spans before display.
		SpannableString cs = FaceConversionUtil.getInstace().getExpressionString(
				mContext, list.get(position).getContent());
		viewHolder.sub_title.setText(cs);
		viewHolder.time.setText(list.get(position).getPosttime());
		// The logged-in user is read on every bind. It decides whether the delete button shows and
		// is handed to the delete listener to sign the request.
		UserBean userBean = SystemTool.getParam(mContext);
		// 判断评论列表中的用户是否是登录用户的评论
		if (list.get(position).getUserid().equals(userBean.getUserid())) {// 自己的评论可以删除
			// Only the author of a reply sees the delete button; the comparison needs a non-null
			// userid on the reply.
			viewHolder.buttonDel.setVisibility(View.VISIBLE);
		} else {
			viewHolder.buttonDel.setVisibility(View.GONE);
		}
		// New listeners are attached on every bind so that a recycled row acts on its current bean
		// and position.
		viewHolder.buttonReply
				.setOnClickListener(new ButtonReplyListener(list.get(position),
						position));
		viewHolder.buttonDel.setOnClickListener(new ButtonDelListener(list
				.get(position), userBean, position));
		return view;
	}

	/**
	 * Holds the child views of one row and is stored as that row's tag.
	 */
	static final class ViewHolder {
		private CircularImage avatar;
		private TextView title;
		private TextView sub_title;
		private TextView time;
		private ImageButton buttonReply;
		private ImageButton buttonDel;
	}

	/**
	 * Passes a reply tap to the host activity so it can open its input box aimed at this bean.
	 * mContext must be the activity class matching mClassType, or the cast throws
	 * ClassCastException.
	 */
	private class ButtonReplyListener implements View.OnClickListener {

		private ReplyBean replyBean;
		private int curPostion;

		public ButtonReplyListener(ReplyBean replyBean, int curPostion) {
			this.replyBean = replyBean;
			this.curPostion = curPostion;
		}

		@Override
		public void onClick(View v) {
			// Types 0 to 7 each cast to their own host; type 4 and unknown types do nothing.
			if ("0".equals(mClassType)) {// 日常提示
				((ServiceNoticeDetaisActivity) mContext).showSendMsgView(
						replyBean, curPostion);
			} else if ("1".equals(mClassType)) {// 警风亮秀
				((ServiceShowHomeDetailsActivity) mContext).showSendMsgView(
						replyBean, curPostion);
			} else if ("2".equals(mClassType)) {// 职责范围黑白榜
				((ServiceDontTouchHandDetailsActivity) mContext)
						.showSendMsgView(replyBean, curPostion);
			} else if ("3".equals(mClassType)) {// 啥管的黑白榜
				((ServiceDontTouchOffDetailsActivity) mContext).showSendMsgView(
						replyBean, curPostion);
			} else if ("4".equals(mClassType)) {// 管生活的黑白榜

			} else if ("5".equals(mClassType)) {// 警察好
				((ServiceGoodPoliceDetailsActivity) mContext).showSendMsgView(
						replyBean, curPostion);
			} else if ("6".equals(mClassType)) {// 意见建议
				((MeSuggestionDetailsActivity) mContext).showSendMsgView(
						replyBean, curPostion);
			} else if ("7".equals(mClassType)) {// 警嫂谈
				((ServiceExpertTalkDetailsActivity) mContext).showSendMsgView(
						replyBean, curPostion);
			}
		}
	}

	/**
	 * Each tap starts a new thread, so repeated taps send repeated delete requests.
	 */
	private class ButtonDelListener implements View.OnClickListener {

		private ReplyBean replyBean;
		private UserBean userBean;
		private int curPostion;

		public ButtonDelListener(ReplyBean replyBean, UserBean userBean,
				int curPostion) {
			this.replyBean = replyBean;
			this.userBean = userBean;
			this.curPostion = curPostion;
		}

		@Override
		public void onClick(View v) {
			MyThread myThread = new MyThread(userBean, replyBean, curPostion);
			myThread.start();

		}
	}

	/**
	 * 开子线程
	 */
	private class MyThread extends Thread {

		private UserBean userBean;
		private ReplyBean replyBean;
		private int curPostion;

		/**
		 * Built inside onClick on the UI thread, which matters because the Handler field below
		 * binds to the looper of the thread that constructs it.
		 */
		public MyThread(UserBean userBean, ReplyBean replyBean, int curPostion) {
			this.userBean = userBean;
			this.replyBean = replyBean;
			this.curPostion = curPostion;
		}

		@Override
		public void run() {
			super.run();

			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// The request signature is the MD5 of the API key followed by the userid and the
			// commentid, lowercased. For example, userid "12" and commentid "345" hash the key
			// plus "12345".
			params.put(
					"ApiKey",
					md5.getMD5ofStr(
							RequestJson.ApiKey + userBean.getUserid()
									+ replyBean.getCommentid()).toLowerCase());
			// 用户id
			params.put("Param1", userBean.getUserid());
			params.put("Param2", replyBean.getCommentid());
			Log.i("params", params + "");
			try {
				// The general delete endpoint is always called. For types 6 and 7 a second call to
				// a type-specific endpoint follows, and its response replaces the first.
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2
						+ "del_comment.json", params,
						RequestJson.HttpMethod.POST);
				if ("6".equals(mClassType)) {
					jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2
							+ "del_yjjy_comment.json", params,
							RequestJson.HttpMethod.POST);
				} else if ("7".equals(mClassType)) {
					jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3
							+ "del_ht_comment.json", params,
							RequestJson.HttpMethod.POST);
				}
				// Success needs a non-null body whose head.status is 0. A null body, any other
				// status, or an exception while fetching or parsing posts message 1.
				if (null != jsonStr) {
					jsonStr = jsonStr.trim();
					JSONObject jsonObj = new JSONObject(jsonStr);

					JSONObject jsonHeadObj = jsonObj.getJSONObject("head");
					// 返回状态
					Integer status = jsonHeadObj.getInt("status");
					if (status == 0) {
						deleteHandler.sendEmptyMessage(0);
					} else {
						deleteHandler.sendEmptyMessage(1);
					}
				} else {
					deleteHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				deleteHandler.sendEmptyMessage(1);
			}
		}

		/**
		 * Created with no Looper argument while MyThread is constructed on the main thread, so
		 * messages sent from run() are handled on the main thread, where the list and views can be
		 * changed.
		 */
		private Handler deleteHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Removes the bean captured at tap time instead of an index, so it still finds the
				// right entry if rows shifted after the tap.
				case 0:// 删除成功
					// 删除list中的item
					list.remove(replyBean);
					// 记录已删除的commentid
					SystemTool.saveDelReply(mContext, objectid, replyBean.getCommentid(),
							mClassType);
					// The host's count is set to the new size, so 5 replies become 4 after one
					// delete; type 4 updates no count.
					if ("0".equals(mClassType)) {// 日常提示
						((ServiceNoticeDetaisActivity) mContext)
								.setReplyCount(list.size());
					} else if ("1".equals(mClassType)) {// 警风亮秀
						((ServiceShowHomeDetailsActivity) mContext)
								.setReplyCount(list.size());
					} else if ("2".equals(mClassType)) {// 职责范围黑白榜
						((ServiceDontTouchHandDetailsActivity) mContext)
								.setReplyCount(list.size());
					} else if ("3".equals(mClassType)) {// 啥管的黑白榜
						((ServiceDontTouchOffDetailsActivity) mContext)
								.setReplyCount(list.size());
					} else if ("4".equals(mClassType)) {// 管生活的黑白榜

					} else if ("5".equals(mClassType)) {// 警察好
						((ServiceGoodPoliceDetailsActivity) mContext)
								.setReplyCount(list.size());
					} else if ("6".equals(mClassType)) {// 意见建议
						((MeSuggestionDetailsActivity) mContext)
								.setReplyCount(list.size());
					} else if ("7".equals(mClassType)) {// 警嫂谈
						((ServiceExpertTalkDetailsActivity) mContext)
								.setReplyCount(list.size());
					}
					// Redraws the list so the deleted row disappears.
					updateListView();
					break;
				case 1:// 删除失败
					// On failure the list and the count stay unchanged.
					ToastUtil.showToast(mContext, "删除失败");
					break;
				default:
					break;
				}
			}
		};

	}

}
