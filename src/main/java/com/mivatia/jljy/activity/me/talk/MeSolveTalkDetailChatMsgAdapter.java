/*
 * Binds discussion entries to a ListView as chat bubbles, choosing a left or right row layout from
 * each entry's msgType. It holds the caller's list by reference, so the activity edits that list
 * and then calls notifyDataSetChanged. Each row's avatar opens UserInfoDetailActivity for a user
 * id. The logged-in user's role and the question's anonymity flag decide which avatar and id
 * appear. Message text has face keywords replaced with images.
 */
package com.mivatia.jljy.activity.me.talk;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.face.util.FaceConversionUtil;
import com.mivatia.jljy.activity.other.UserInfoDetailActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.SystemTool;

import java.util.List;

public class MeSolveTalkDetailChatMsgAdapter extends BaseAdapter
{

	private Context context;
	private UserBean userBean;
	private List<MeSolveTalkDetailChatMsgEntity> coll;
	private LayoutInflater mInflater;
	/**
	 * 0 lets role "3" users see other users' avatars. Any other value blanks them.
	 */
	private int isAnonymous;

	public interface IMsgViewType
	{
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	public MeSolveTalkDetailChatMsgAdapter(Context context, List<MeSolveTalkDetailChatMsgEntity> coll, int isAnonymous)
	{
		// Stores the caller's list itself, so edits made by the activity show after
		// notifyDataSetChanged.
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.userBean = SystemTool.getParam(context);
		this.isAnonymous = isAnonymous;
	}

	public void updateListView(List<MeSolveTalkDetailChatMsgEntity> list)
	{
		// Swaps in another list. Later edits to the old list no longer reach this adapter.
		coll = list;
		notifyDataSetChanged();
	}
	
	public void updateListView()
	{
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return coll.size();
	}

	@Override
	public Object getItem(int position)
	{
		return coll.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Must agree with getView's layout choice, so a recycled view of one bubble side is never
		// handed to a row of the other.
		MeSolveTalkDetailChatMsgEntity entity = coll.get(position);

		if (entity.getMsgType())
		{
			return IMsgViewType.IMVT_COM_MSG;
		} else
		{
			return IMsgViewType.IMVT_TO_MSG;
		}

	}

	@Override
	public int getViewTypeCount()
	{
		// Two types, IMVT_COM_MSG and IMVT_TO_MSG, which the ListView recycles in separate pools.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		MeSolveTalkDetailChatMsgEntity entity = coll.get(position);
		boolean isComMsg = entity.getMsgType();

		// The layout is picked only when inflating. A recycled view already has the right side
		// because of getItemViewType.
		if (convertView == null)
		{
			if (isComMsg)
			{
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else
			{
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}

			viewHolder = new ViewHolder();
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.isComMsg = isComMsg;

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Visibility and the click listener are reset on every bind, so a recycled row keeps
		// nothing from its previous entry. The send time is bound but stays invisible.
		viewHolder.ivUserHead.setVisibility(View.GONE);
		viewHolder.tvSendTime.setVisibility(View.INVISIBLE);
		viewHolder.avatar.setVisibility(View.VISIBLE);
		//根据当前用户角色显示头像
		if("3".equals(userBean.getUserrole())){
			//判断是否为当前用户的消息
			if(userBean.getUserid().equals(entity.getUserid())){
				// For role "3", an entry from the logged-in user takes its avatar and click id
				// from the stored user, not from the entry.
				ImageTools.showImage(viewHolder.avatar, this.userBean.getAvatar(), R.drawable.ic_launcher,R.drawable.ic_launcher);
				viewHolder.avatar.setOnClickListener(new AvatarClickListener(this.userBean.getUserid()));
			}else{
				if(this.isAnonymous == 0){
					ImageTools.showImage(viewHolder.avatar, entity.getUseravatar(), R.drawable.ic_launcher,R.drawable.ic_launcher);
					viewHolder.avatar.setOnClickListener(new AvatarClickListener(entity.getUserid()));
				}else{
					// On an anonymous question other users get an empty image URL, so the launcher
					// icon passed as fallback stands in, along with an empty id for the click.
					ImageTools.showImage(viewHolder.avatar, "", R.drawable.ic_launcher,R.drawable.ic_launcher);
					viewHolder.avatar.setOnClickListener(new AvatarClickListener(""));
				}
			}
		}else{
			Log.i("msg", "//警察 ");
			// Any other role sees each entry's own avatar and id, whatever the anonymity flag.
			ImageTools.showImage(viewHolder.avatar, entity.getUseravatar(), R.drawable.ic_launcher,R.drawable.ic_launcher);
			viewHolder.avatar.setOnClickListener(new AvatarClickListener(entity.getUserid()));
		}
		
		entity.getId();
		viewHolder.tvSendTime.setText(entity.getPosttime());
		// 将文本内容中包含的表情关键字替换为表情图片
		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(context, entity.getContent());
		viewHolder.tvContent.setText(spannableString);

		return convertView;
	}

	/**
	 * 头像点击事件
	 */
	private class AvatarClickListener implements View.OnClickListener {
		private String userId;
		public AvatarClickListener(String userId){
			this.userId=userId;
		}
		@Override
		public void onClick(View v) {
			// Opens the profile for the id fixed at bind time. Anonymous rows pass an empty id.
			UserInfoDetailActivity.create(context,userId);
		}

	}
	
	class ViewHolder
	{
		public ImageView avatar;
		
		public boolean isComMsg = true;

		public ImageView ivUserHead;
		public TextView tvSendTime;
		public TextView tvContent;

	}
}
