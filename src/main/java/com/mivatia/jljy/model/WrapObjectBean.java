/*
 * Turns JSON response text into the app's model beans. Each method parses the whole string and
 * takes its "body" object. Detail methods map body itself to one bean; list methods walk
 * body.resultlist and map each element, keeping array order unless the method reorders or filters.
 * Nested attach_list and comment_list arrays become AttachBean and CommentBean lists on the parent
 * bean. The only state touched outside the arguments is the unread-expert count, which
 * wrapDataExpertMessage reads and writes back through SystemTool.
 */
package com.mivatia.jljy.model;

import android.content.Context;
import android.text.TextUtils;

import com.mivatia.jljy.activity.me.talk.MeSolveTalkDetailChatMsgEntity;
import com.mivatia.jljy.tools.StringTools;
import com.mivatia.jljy.tools.SystemTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so a method's result depends only on its arguments, apart from the counter kept
 * through SystemTool; one instance can serve any number of calls.
 */
public class WrapObjectBean {
	public WrapObjectBean() {
	}

	/**
	 * 封装用户信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public UserBean wrapData(String jsonStr) throws JSONException {
		// Builds one UserBean from the body object. Every field is copied with optString, so a
		// numeric JSON value arrives as its text form (isfamily 1 becomes "1"), and a missing key
		// becomes an empty string rather than null.
		UserBean userInfo = new UserBean();
		JSONObject jsonObject = new JSONObject(jsonStr);
		// If the response has no body object, optJSONObject returns null and the first setter call
		// below throws NullPointerException rather than JSONException, so a caller that only
		// catches JSONException will not catch that case.
		JSONObject jsonInfo = jsonObject.optJSONObject("body");
		// isfamily and marry are the two fields wrapDataMessage later reads from this bean to
		// decide whether msg_type "2" and "3" items are hidden.
		userInfo.setIsfamily(jsonInfo.optString("isfamily"));
		userInfo.setPosition(jsonInfo.optString("position"));
		userInfo.setBirthday(jsonInfo.optString("birthday"));
		userInfo.setSex(jsonInfo.optString("sex"));
		userInfo.setDesc(jsonInfo.optString("desc"));
		userInfo.setCorpid(jsonInfo.optString("corpid"));
		userInfo.setUserid(jsonInfo.optString("userid"));
		userInfo.setJob(jsonInfo.optString("job"));
		userInfo.setUserrole(jsonInfo.optString("userrole"));
		userInfo.setCorpname(jsonInfo.optString("corpname"));
		userInfo.setAvatar(jsonInfo.optString("avatar"));
		userInfo.setUsername(jsonInfo.optString("username"));
		userInfo.setWeixin(jsonInfo.optString("weixin"));
		userInfo.setEmail(jsonInfo.optString("email"));
		userInfo.setAccount(jsonInfo.optString("account"));
		userInfo.setTelephone(jsonInfo.optString("telephone"));
		userInfo.setQq(jsonInfo.optString("qq"));
		userInfo.setMarry(jsonInfo.optString("marry"));
		return userInfo;
	}

	/**
	 * 封装通告信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<NoticeBean> wrapDataNoticeIn(String jsonStr)
			throws JSONException {
		// The result keeps the order of body.resultlist, and an empty array yields an empty list.
		// A missing resultlist makes optJSONArray return null, so length() throws
		// NullPointerException.
		List<NoticeBean> lst = new ArrayList<NoticeBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		// Each pass creates a fresh NoticeBean. An exception on any element aborts the whole call,
		// so no partial list is ever returned.
		for (int i = 0; i < jsonArray.length(); i++) {
			// optJSONObject gives null for an element that is not a JSON object, and the setter on
			// the next line would then throw; every element is expected to be an object.
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			NoticeBean obj = new NoticeBean();
			obj.setReceiver(jsonInfo.optString("receiver"));
			obj.setStatus(jsonInfo.optString("status"));
			obj.setIs_like(jsonInfo.optString("is_like"));
			obj.setNotice_id(jsonInfo.optString("notice_id"));
			obj.setReply_num(jsonInfo.optString("reply_num"));
			// The avatar goes through SystemTool.null2Str before it is stored, which the comment
			// avatars further down do not.
			obj.setAvatar(SystemTool
					.null2Str(jsonInfo.optString("avatar")));
			obj.setContent(jsonInfo.optString("content"));
			obj.setTitle(jsonInfo.optString("title"));
			obj.setVideo_url(jsonInfo.optString("video_url"));
			// attach_list must be present as an array on every notice. An empty array still gives
			// an empty AttachBean list, so each bean ends up with a list, not null.
			JSONArray jsonArrayAttachBean = jsonInfo
					.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			// j indexes attachments of the current notice only, so the bean's attachment order
			// matches attach_list.
			for (int j = 0; j < jsonArrayAttachBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayAttachBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setAttachment_num(jsonInfo.optString("attachment_num"));
			// comment_list is required in the same way as attach_list. Each comment's posttime
			// goes through SystemTool.DateConvert, as the notice's own post_time does below.
			JSONArray jsonArrayCommentBean = jsonInfo
					.optJSONArray("comment_list");
			List<CommentBean> lstCommentBean = new ArrayList<CommentBean>();
			for (int j = 0; j < jsonArrayCommentBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayCommentBean.optJSONObject(j);
				CommentBean bean = new CommentBean();
				bean.setCommentid(jsonInfoBean.optString("commentid"));
				bean.setUserid(jsonInfoBean.optString("userid"));
				bean.setUsername(jsonInfoBean.optString("username"));
				bean.setUseravatar(jsonInfoBean.optString("useravatar"));
				bean.setContent(jsonInfoBean.optString("content"));
				bean.setPoster_role(jsonInfoBean.optString("poster_role"));
				bean.setAvatar(jsonInfoBean.optString("avatar"));
				bean.setPosttime(SystemTool.DateConvert(jsonInfoBean
						.optString("posttime")));
				bean.setReply_num(jsonInfoBean.optString("reply_num"));
				bean.setPoster(jsonInfoBean.optString("poster"));
				bean.setStatus(jsonInfoBean.optString("status"));
				lstCommentBean.add(bean);
			}
			obj.setComment_list(lstCommentBean);
			obj.setPosterid(jsonInfo.optString("posterid"));
			obj.setLike_num(jsonInfo.optString("like_num"));
			// is_read is copied only in this received-notice variant; wrapDataNoticeOut and
			// wrapDataNoticeDraft leave it unset. That is the one field that separates this
			// mapping from theirs.
			obj.setIs_read(jsonInfo.optString("is_read"));
			obj.setPost_time(SystemTool.DateConvert(jsonInfo
					.optString("post_time")));
			obj.setReceiverid(jsonInfo.optString("receiverid"));
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 封装已发布通告信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<NoticeBean> wrapDataNoticeOut(String jsonStr)
			throws JSONException {
		// Same field-for-field mapping as wrapDataNoticeIn except that is_read is not read. A
		// change to the notice JSON layout has to be made here, in the other two list methods and
		// in wrapDataNoticeDetail.
		List<NoticeBean> lst = new ArrayList<NoticeBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			NoticeBean obj = new NoticeBean();
			obj.setReceiver(jsonInfo.optString("receiver"));
			obj.setStatus(jsonInfo.optString("status"));
			obj.setIs_like(jsonInfo.optString("is_like"));
			obj.setNotice_id(jsonInfo.optString("notice_id"));
			obj.setReply_num(jsonInfo.optString("reply_num"));
			obj.setAvatar(SystemTool
					.null2Str(jsonInfo.optString("avatar")));
			obj.setContent(jsonInfo.optString("content"));
			obj.setTitle(jsonInfo.optString("title"));
			obj.setVideo_url(jsonInfo.optString("video_url"));
			// Attachments and comments are rebuilt per notice, so no AttachBean or CommentBean
			// instance is shared between two notices.
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setAttachment_num(jsonInfo.optString("attachment_num"));
			JSONArray jsonArrayCommentBean = jsonInfo
					.optJSONArray("comment_list");
			List<CommentBean> lstCommentBean = new ArrayList<CommentBean>();
			for (int j = 0; j < jsonArrayCommentBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayCommentBean.optJSONObject(j);
				CommentBean bean = new CommentBean();
				bean.setCommentid(jsonInfoBean.optString("commentid"));
				bean.setUserid(jsonInfoBean.optString("userid"));
				bean.setUsername(jsonInfoBean.optString("username"));
				bean.setUseravatar(jsonInfoBean.optString("useravatar"));
				bean.setContent(jsonInfoBean.optString("content"));
				bean.setPoster_role(jsonInfoBean.optString("poster_role"));
				bean.setAvatar(jsonInfoBean.optString("avatar"));
				bean.setPosttime(SystemTool.DateConvert(jsonInfoBean
						.optString("posttime")));
				bean.setReply_num(jsonInfoBean.optString("reply_num"));
				bean.setPoster(jsonInfoBean.optString("poster"));
				bean.setStatus(jsonInfoBean.optString("status"));
				lstCommentBean.add(bean);
			}
			obj.setComment_list(lstCommentBean);
			obj.setPosterid(jsonInfo.optString("posterid"));
			obj.setLike_num(jsonInfo.optString("like_num"));
			// Only post_time and the comment times pass through DateConvert; counters such as
			// like_num and reply_num stay exactly as the server sent them, as strings.
			obj.setPost_time(SystemTool.DateConvert(jsonInfo
					.optString("post_time")));
			obj.setReceiverid(jsonInfo.optString("receiverid"));
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 草稿箱信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<NoticeBean> wrapDataNoticeDraft(String jsonStr)
			throws JSONException {
		// Identical field mapping to wrapDataNoticeOut, so drafts are parsed like published
		// notices and the two methods have to change together.
		List<NoticeBean> lst = new ArrayList<NoticeBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			NoticeBean obj = new NoticeBean();
			obj.setReceiver(jsonInfo.optString("receiver"));
			obj.setStatus(jsonInfo.optString("status"));
			obj.setIs_like(jsonInfo.optString("is_like"));
			obj.setNotice_id(jsonInfo.optString("notice_id"));
			obj.setReply_num(jsonInfo.optString("reply_num"));
			obj.setAvatar(SystemTool
					.null2Str(jsonInfo.optString("avatar")));
			obj.setContent(jsonInfo.optString("content"));
			obj.setTitle(jsonInfo.optString("title"));
			obj.setVideo_url(jsonInfo.optString("video_url"));
			// As in the other notice lists, attach_list and comment_list are required arrays, and
			// a draft lacking either key makes this method throw NullPointerException.
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setAttachment_num(jsonInfo.optString("attachment_num"));
			JSONArray jsonArrayCommentBean = jsonInfo
					.optJSONArray("comment_list");
			List<CommentBean> lstCommentBean = new ArrayList<CommentBean>();
			for (int j = 0; j < jsonArrayCommentBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayCommentBean.optJSONObject(j);
				CommentBean bean = new CommentBean();
				bean.setCommentid(jsonInfoBean.optString("commentid"));
				bean.setUserid(jsonInfoBean.optString("userid"));
				bean.setUsername(jsonInfoBean.optString("username"));
				bean.setUseravatar(jsonInfoBean.optString("useravatar"));
				bean.setContent(jsonInfoBean.optString("content"));
				bean.setPoster_role(jsonInfoBean.optString("poster_role"));
				bean.setAvatar(jsonInfoBean.optString("avatar"));
				bean.setPosttime(SystemTool.DateConvert(jsonInfoBean
						.optString("posttime")));
				bean.setReply_num(jsonInfoBean.optString("reply_num"));
				bean.setPoster(jsonInfoBean.optString("poster"));
				bean.setStatus(jsonInfoBean.optString("status"));
				lstCommentBean.add(bean);
			}
			obj.setComment_list(lstCommentBean);
			obj.setPosterid(jsonInfo.optString("posterid"));
			obj.setLike_num(jsonInfo.optString("like_num"));
			obj.setPost_time(SystemTool.DateConvert(jsonInfo
					.optString("post_time")));
			obj.setReceiverid(jsonInfo.optString("receiverid"));
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 封装通告详情信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public NoticeBean wrapDataNoticeDetail(String jsonStr) throws JSONException {
		// Maps the body object itself, not a resultlist, to a single NoticeBean.
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonInfo = jsonObject.optJSONObject("body");
		NoticeBean obj = new NoticeBean();
		obj.setReceiver(jsonInfo.optString("receiver"));
		obj.setStatus(jsonInfo.optString("status"));
		obj.setIs_like(jsonInfo.optString("is_like"));
		obj.setNotice_id(jsonInfo.optString("notice_id"));
		obj.setReply_num(jsonInfo.optString("reply_num"));
		obj.setAvatar(SystemTool.null2Str(jsonInfo
				.optString("avatar")));
		obj.setContent(jsonInfo.optString("content"));
		obj.setTitle(jsonInfo.optString("title"));
		obj.setVideo_url(jsonInfo.optString("video_url"));
		// Attachments are copied, but comment_list and is_read are not read here, so those stay at
		// whatever NoticeBean holds by default.
		JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
		List<AttachBean> lstBean = new ArrayList<AttachBean>();
		for (int j = 0; j < jsonArrayBean.length(); j++) {
			JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
			AttachBean attachBean = new AttachBean();
			attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
			attachBean.setType(jsonInfoBean.optString("type"));
			attachBean.setContent_url(jsonInfoBean.optString("content_url"));
			lstBean.add(attachBean);
		}
		obj.setAttach_list(lstBean);
		obj.setPoster(jsonInfo.optString("poster"));
		obj.setAttachment_num(jsonInfo.optString("attachment_num"));
		obj.setPosterid(jsonInfo.optString("posterid"));
		obj.setLike_num(jsonInfo.optString("like_num"));
		obj.setPost_time(SystemTool.DateConvert(jsonInfo
				.optString("post_time")));
		obj.setReceiverid(jsonInfo.optString("receiverid"));
		return obj;
	}

	/**
	 * 展示首页详情封装信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public ShowHomeBean wrapDataShowHomeDetail(String jsonStr)
			throws JSONException {
		// Reads one show-home item straight from body.
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonInfo = jsonObject.optJSONObject("body");
		ShowHomeBean obj = new ShowHomeBean();
		// posttime is stored as sent, without SystemTool.DateConvert, while wrapDataShowHome
		// converts the same key for list items. Beans from the two methods can therefore hold the
		// time in different forms.
		obj.setPosttime(jsonInfo.optString("posttime"));
		obj.setPoster_role(jsonInfo.optString("poster_role"));
		obj.setIs_like(jsonInfo.optString("is_like"));
		obj.setView_num(jsonInfo.optString("view_num"));
		obj.setReply_num(jsonInfo.optString("reply_num"));
		obj.setType(jsonInfo.optString("type"));
		obj.setAvatar(jsonInfo.optString("avatar"));
		obj.setContent(jsonInfo.optString("content"));
		obj.setTitle(jsonInfo.optString("title"));
		// The bean's id comes from the key x_id, the same key wrapDataShowHome and
		// wrapDataPublishTopic use.
		obj.setId(jsonInfo.optString("x_id"));
		obj.setPoster(jsonInfo.optString("poster"));
		obj.setAttachment_num(jsonInfo.optString("attachment_num"));
		obj.setPosterid(jsonInfo.optString("posterid"));
		obj.setLike_num(jsonInfo.optString("like_num"));
		obj.setVideo_url(jsonInfo.optString("video_url"));
		// attach_list is required; no comment list is read for this detail.
		JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
		List<AttachBean> lstBean = new ArrayList<AttachBean>();
		for (int j = 0; j < jsonArrayBean.length(); j++) {
			JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
			AttachBean attachBean = new AttachBean();
			attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
			attachBean.setType(jsonInfoBean.optString("type"));
			attachBean.setContent_url(jsonInfoBean.optString("content_url"));
			lstBean.add(attachBean);
		}
		obj.setAttach_list(lstBean);
		return obj;
	}

	/**
	 * 我的视角意见反馈信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public MeSuggestionBean wrapDataMeSuggestionDetail(String jsonStr)
			throws JSONException {
		// Same field set as one element of wrapDataMeSuggestion, read from body instead of
		// resultlist. posttime is converted here just as it is in the list.
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonInfo = jsonObject.optJSONObject("body");
		MeSuggestionBean obj = new MeSuggestionBean();
		obj.setPosttime(SystemTool.DateConvert(jsonInfo
				.optString("posttime")));
		obj.setPoster_role(jsonInfo.optString("poster_role"));
		obj.setAttachment_num(jsonInfo.optString("attachment_num"));
		obj.setY_id(jsonInfo.optString("y_id"));
		obj.setReply_num(jsonInfo.optString("reply_num"));
		obj.setAvatar(jsonInfo.optString("avatar"));
		obj.setTitle(jsonInfo.optString("title"));
		obj.setType(jsonInfo.optString("type"));
		obj.setContent(jsonInfo.optString("content"));
		obj.setPosterid(jsonInfo.optString("posterid"));
		// attach_list must exist as an array, even an empty one, or length() throws
		// NullPointerException.
		JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
		List<AttachBean> lstBean = new ArrayList<AttachBean>();
		for (int j = 0; j < jsonArrayBean.length(); j++) {
			JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
			AttachBean attachBean = new AttachBean();
			attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
			attachBean.setType(jsonInfoBean.optString("type"));
			attachBean.setContent_url(jsonInfoBean.optString("content_url"));
			lstBean.add(attachBean);
		}
		obj.setAttach_list(lstBean);
		return obj;
	}

	/**
	 * 生活快报详情封装信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public LifeExpressBean wrapDataLifeExpressDetail(String jsonStr)
			throws JSONException {
		// Maps a life-express detail. Beyond the fields that wrapDataLifeExpress copies, it also
		// reads payment type and description, address, telephone and goods_desc, and it builds the
		// picture list goods_pic.
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonInfo = jsonObject.optJSONObject("body");
		LifeExpressBean obj = new LifeExpressBean();
		obj.setPosttime(SystemTool.DateConvert(jsonInfo
				.optString("posttime")));
		// begin_date is filled from the key begin_time, while end_date uses the key end_date;
		// wrapDataLifeExpress reads the same pair of keys.
		obj.setBegin_date(jsonInfo.optString("begin_time"));
		obj.setEnd_date(jsonInfo.optString("end_date"));
		obj.setServerTime(jsonInfo.optString("server_time"));
		obj.setSeller(jsonInfo.optString("seller"));
		obj.setComment_num(jsonInfo.optString("comment_num"));
		obj.setSeller_content(jsonInfo.optString("seller_content"));
		obj.setDiscount_price(jsonInfo.optString("discount_price"));
		obj.setAvatar(jsonInfo.optString("avatar"));
		obj.setType(jsonInfo.optString("type"));
		obj.setProduct_name(jsonInfo.optString("product_name"));
		obj.setContent(jsonInfo.optString("content"));
		obj.setPosterid(jsonInfo.optString("posterid"));
		obj.setSeller_address(jsonInfo.optString("seller_address"));
		obj.setAvg_level(jsonInfo.optString("avg_level"));
		obj.setS_id(jsonInfo.optString("s_id"));
		obj.setPrice(jsonInfo.optString("price"));
		obj.setLeave_num(jsonInfo.optString("leave_num"));
		obj.setSeller_phone(jsonInfo.optString("seller_phone"));
		obj.setPic_url(jsonInfo.optString("pic_url"));
		obj.setSaled_num(jsonInfo.optString("saled_num"));
		obj.setPoster(jsonInfo.optString("poster"));
		obj.setBuy_tip(jsonInfo.optString("buy_tip"));
		obj.setBuyer_role(jsonInfo.optString("buyer_role"));
		obj.setBuyLimitNum(jsonInfo.optString("buy_limit_num"));
		obj.setBuyed_num(jsonInfo.optString("buyed_num"));
		JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
		List<AttachBean> lstBean = new ArrayList<AttachBean>();
		for (int j = 0; j < jsonArrayBean.length(); j++) {
			JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
			AttachBean attachBean = new AttachBean();
			attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
			attachBean.setType(jsonInfoBean.optString("type"));
			attachBean.setContent_url(jsonInfoBean.optString("content_url"));
			lstBean.add(attachBean);
		}
		obj.setAttach_list(lstBean);
		obj.setPay_type(jsonInfo.optString("pay_type"));
		obj.setPay_desc(jsonInfo.optString("pay_desc"));
		obj.setAddress(jsonInfo.optString("address"));
		obj.setTelephone(jsonInfo.optString("telephone"));
		obj.setBegin_status(jsonInfo.optString("begin_status"));
		// top_flag is read as a long with an explicit fallback of 0, which applies when the key is
		// absent or its value cannot be read as a number.
		obj.setTop_flag(jsonInfo.optLong("top_flag", 0));
		// The server key goods_desc is stored through setGoods_details.
		obj.setGoods_details(jsonInfo.optString("goods_desc"));
		JSONArray jsonPicUrl = jsonInfo.optJSONArray("goods_pic_list");
		// goods_pic is built with pic_url first, then the gallery entries, skipping empty strings
		// and any repeat of pic_url. For example, pic_url a with goods_pic_list [a, b, ""] yields
		// [a, b].
		List<String> lstPicUrl = new ArrayList<String>();
		if (!TextUtils.isEmpty(obj.getPic_url())) {
			lstPicUrl.add(obj.getPic_url());
		}
		// goods_pic_list is optional: a missing key leaves only pic_url in the list. attach_list
		// above, by contrast, must be present.
		if (jsonPicUrl != null) {
			for (int i = 0; i < jsonPicUrl.length(); i++) {
				String url = jsonPicUrl.optString(i);
				// An entry is compared only with pic_url, not with earlier gallery entries. So
				// with pic_url a, the gallery [b, b] gives [a, b, b].
				if (!TextUtils.isEmpty(url) && !url.equals(obj.getPic_url())) {
					lstPicUrl.add(url);
				}
			}
		}

		// Guarantees at least one element. When pic_url and every gallery entry are empty, the
		// list becomes a single empty string taken from pic_url, so consumers see size 1, never 0.
		if (lstPicUrl.size() == 0) {
			lstPicUrl.add(obj.getPic_url());
		}
		obj.setGoods_pic(lstPicUrl);
		return obj;
	}

	/**
	 * 封装资讯信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<MessageBean> wrapDataMessage(String jsonStr, Integer page,
			UserBean userBean) throws JSONException {
		// Builds the message list for one page and also applies pinning and audience filtering, so
		// the result can be shorter than resultlist and its order can differ from it.
		List<MessageBean> lst = new ArrayList<MessageBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		// index counts the important items already pinned to the front of page 1. It caps pinning
		// at two and is also the slot where the next pinned item is inserted.
		int index = 0;// 首页会有两条置顶信息（特殊信息）
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			MessageBean obj = new MessageBean();
			obj.setTitle(jsonInfo.optString("title"));
			// isanonymous and is_important are read as ints, so a missing or non-numeric value
			// becomes 0, which the page logic below treats as an ordinary item.
			obj.setIsanonymous(jsonInfo.optInt("isanonymous"));
			obj.setContent(jsonInfo.optString("content"));
			obj.setAvatar_url(jsonInfo.optString("avatar_url"));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			obj.setIs_like(jsonInfo.optString("is_like"));
			obj.setMsg_type(jsonInfo.optString("msg_type"));
			obj.setObject_id(jsonInfo.optString("object_id"));
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setCorp(jsonInfo.optString("corp"));
			obj.setAttachment_num(jsonInfo.optString("attachment_num"));
			obj.setLike_num(jsonInfo.optString("like_num"));
			obj.setIs_important(jsonInfo.optInt("is_important"));
			obj.setReply_num(jsonInfo.optString("reply_num"));
			obj.setIs_read(jsonInfo.optString("is_read"));
			obj.setVideo_url(jsonInfo.optString("video_url"));
			obj.setPost_time((SystemTool.DateConvert(jsonInfo
					.optString("post_time"))));
			// page is an Integer compared with an int, so it is unboxed, and a null page throws
			// NullPointerException. Page 1 pins up to two recent important items. Other pages keep
			// only items whose is_important is exactly 0 and drop every other item.
			if (page == 1) {
				if (1 == obj.getIs_important()) {
					// A qualifying important item goes to position index: ahead of all ordinary
					// items but after earlier pins. Example with all items recent: A important
					// gives [A], B ordinary gives [A, B], C important is inserted at 1 giving [A,
					// C, B], and D important is dropped because index is already 2.
					if (index < 2) {
						// calHour is applied to the raw post_time, not to the DateConvert result
						// stored on the bean. An important item is kept only when that value lies
						// between 0 and 48 inclusive; otherwise it is dropped, not appended as an
						// ordinary item.
						float calTime = StringTools.calHour(jsonInfo
								.optString("post_time"));
						if (calTime >= 0 && calTime <= 48) {
							lst.add(index, obj);
							index++;
						}
					}

				} else {
					// On page 1, any is_important value other than 1, including 0 or 2, counts as
					// ordinary and is appended in server order.
					lst.add(obj);
					// Audience filter: when isfamily is "1", or otherwise when marry equals the
					// literal 已婚, an item whose msg_type is "2" or "3" is taken back out right
					// after being added, so it never appears. userBean must be non-null once an
					// ordinary item reaches this point.
					if ("1".equals(userBean.getIsfamily())) {
						if ("2".equals(obj.getMsg_type())) {
							lst.remove(obj);
						} else if ("3".equals(obj.getMsg_type())) {
							lst.remove(obj);
						}
					} else {
						if ("已婚".equals(userBean.getMarry())) {
							if ("2".equals(obj.getMsg_type())) {
								lst.remove(obj);
							} else if ("3".equals(obj.getMsg_type())) {
								lst.remove(obj);
							}
						}
					}

				}
			} else {
				// Later pages apply the same audience filter as page 1 but never pin, so an
				// important item that arrives outside page 1 is left out of the result entirely.
				if (obj.getIs_important() == 0) {
					lst.add(obj);
					if ("1".equals(userBean.getIsfamily())) {
						if ("2".equals(obj.getMsg_type())) {
							lst.remove(obj);
						} else if ("3".equals(obj.getMsg_type())) {
							lst.remove(obj);
						}
					} else {
						if ("已婚".equals(userBean.getMarry())) {
							if ("2".equals(obj.getMsg_type())) {
								lst.remove(obj);
							} else if ("3".equals(obj.getMsg_type())) {
								lst.remove(obj);
							}
						}
					}
				}
			}
		}
		return lst;
	}

	/**
	 * 封装专家信息
	 * 
	 * @param context
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<MessageBean> wrapDataExpertMessage(Context context,
			String jsonStr) throws JSONException {
		// Parses the expert message list with the same per-item fields as wrapDataMessage, but
		// with no paging, pinning or filtering. As a side effect, it updates the stored
		// unread-expert counter.
		List<MessageBean> lst = new ArrayList<MessageBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		// The counter starts from the value SystemTool last saved for this context, not from zero,
		// so it accumulates. If 2 is stored and a response holds three unread items, 5 is saved;
		// parsing that same response again would save 8.
		UnReadBean unReadBean = SystemTool.getUnreadExpertInfo(context);
		// unread_num is a local int copy; the UnReadBean read here is not modified, and a new one
		// is saved at the end.
		int unread_num = unReadBean.getUnread_expert_num();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			MessageBean obj = new MessageBean();
			obj.setTitle(jsonInfo.optString("title"));
			obj.setIsanonymous(jsonInfo.optInt("isanonymous"));
			obj.setContent(jsonInfo.optString("content"));
			obj.setAvatar_url(jsonInfo.optString("avatar_url"));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			obj.setIs_like(jsonInfo.optString("is_like"));
			obj.setMsg_type(jsonInfo.optString("msg_type"));
			obj.setObject_id(jsonInfo.optString("object_id"));
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setCorp(jsonInfo.optString("corp"));
			obj.setAttachment_num(jsonInfo.optString("attachment_num"));
			obj.setLike_num(jsonInfo.optString("like_num"));
			obj.setIs_important(jsonInfo.optInt("is_important"));
			obj.setReply_num(jsonInfo.optString("reply_num"));
			obj.setIs_read(jsonInfo.optString("is_read"));
			obj.setVideo_url(jsonInfo.optString("video_url"));
			obj.setPost_time((SystemTool.DateConvert(jsonInfo
					.optString("post_time"))));
			lst.add(obj);
			// Only the exact string "0" counts as unread. A missing is_read yields an empty string
			// and is not counted.
			if ("0".equals(jsonInfo.optString("is_read"))) {
				unread_num++;
			}
		}
		// The new total is written back only after the loop has finished. If parsing throws
		// midway, nothing is saved and the stored count stays as it was.
		UnReadBean unRead = new UnReadBean(unread_num);
		SystemTool.saveUnreadExpertInfo(context, unRead);
		return lst;
	}

	/**
	 * 好警察封装信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<GoodPoliceBean> wrapDataGoodPolice(String jsonStr)
			throws JSONException {
		// Maps the good-police list. Each item carries its own attachment and comment lists, and
		// both keys must be arrays on every element.
		List<GoodPoliceBean> lst = new ArrayList<GoodPoliceBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			GoodPoliceBean obj = new GoodPoliceBean();
			obj.setPosition(jsonInfo.optString("position"));
			obj.setDesc(jsonInfo.optString("desc"));
			obj.setIs_like(jsonInfo.optString("is_like"));
			obj.setUserid(jsonInfo.optString("userid"));
			obj.setView_num(jsonInfo.optString("view_num"));
			obj.setReply_num(jsonInfo.optString("reply_num"));
			obj.setAvatar(jsonInfo.optString("avatar"));
			obj.setImage_url(jsonInfo.optString("image_url"));
			obj.setName(jsonInfo.optString("name"));
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setPolice_type(jsonInfo.optString("police_type"));
			obj.setAttachment_num(jsonInfo.optString("attachment_num"));
			obj.setLike_num(jsonInfo.optString("like_num"));
			obj.setPolice_id(jsonInfo.optString("police_id"));
			obj.setCorp_name(jsonInfo.optString("corp_name"));
			obj.setPost_time(SystemTool.DateConvert(jsonInfo
					.optString("post_time")));
			obj.setPolice_type_id(jsonInfo.optString("police_type_id"));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			// Comment beans here are filled exactly as in the notice lists, with posttime passed
			// through SystemTool.DateConvert.
			JSONArray jsonArrayCommentBean = jsonInfo
					.optJSONArray("comment_list");
			List<CommentBean> lstCommentBean = new ArrayList<CommentBean>();
			for (int j = 0; j < jsonArrayCommentBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayCommentBean.optJSONObject(j);
				CommentBean bean = new CommentBean();
				bean.setCommentid(jsonInfoBean.optString("commentid"));
				bean.setUserid(jsonInfoBean.optString("userid"));
				bean.setUsername(jsonInfoBean.optString("username"));
				bean.setUseravatar(jsonInfoBean.optString("useravatar"));
				bean.setContent(jsonInfoBean.optString("content"));
				bean.setPoster_role(jsonInfoBean.optString("poster_role"));
				bean.setAvatar(jsonInfoBean.optString("avatar"));
				bean.setPosttime(SystemTool.DateConvert(jsonInfoBean
						.optString("posttime")));
				bean.setReply_num(jsonInfoBean.optString("reply_num"));
				bean.setPoster(jsonInfoBean.optString("poster"));
				bean.setStatus(jsonInfoBean.optString("status"));
				lstCommentBean.add(bean);
			}
			obj.setComment_list(lstCommentBean);
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 封装好警察话题信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<GoodPoliceTopicBean> wrapDataGoodPoliceTopic(String jsonStr)
			throws JSONException {
		// Copies only t_id, title and content for each topic; the result keeps array order and has
		// no nested lists.
		List<GoodPoliceTopicBean> lst = new ArrayList<GoodPoliceTopicBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			GoodPoliceTopicBean obj = new GoodPoliceTopicBean();
			obj.setT_id(jsonInfo.optString("t_id"));
			obj.setTitle(jsonInfo.optString("title"));
			obj.setContent(jsonInfo.optString("content"));
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 婚恋征婚封装信息(type 1 取本人字段，type 2 取对象字段)
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<DontTouchBeautyWriteBean> wrapDataDontTouchBeautyWrite(
			String jsonStr, int type) throws JSONException {
		// type selects which side of each record is mapped onto the same three bean fields. Type 1
		// uses fc_id, username and avatar; type 2 uses objectid, objectname and objectavatar.
		List<DontTouchBeautyWriteBean> lst = new ArrayList<DontTouchBeautyWriteBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			DontTouchBeautyWriteBean obj = new DontTouchBeautyWriteBean();
			if (type == 1) {
				obj.setId(jsonInfo.optString("fc_id"));
				obj.setUsername(jsonInfo.optString("username"));
				obj.setAvatar(jsonInfo.optString("avatar"));
			} else if (type == 2) {
				obj.setId(jsonInfo.optString("objectid"));
				obj.setUsername(jsonInfo.optString("objectname"));
				obj.setAvatar(jsonInfo.optString("objectavatar"));
			}
			// Any other type still adds one bean per element, with id, username and avatar left
			// unset, so the list length always equals the length of resultlist.
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 婚恋征婚详情封装信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public DontTouchBeautyBean wrapDataDontTouchBeautyDetail(String jsonStr)
			throws JSONException {
		// Maps a single profile from body; it uses the same per-item mapping that
		// wrapDataDontTouchBeauty applies to each list element.
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonInfo = jsonObject.optJSONObject("body");
		DontTouchBeautyBean obj = new DontTouchBeautyBean();
		obj.setPosition(jsonInfo.optString("position"));
		obj.setSex(jsonInfo.optString("sex"));
		obj.setDesc(jsonInfo.optString("desc"));
		obj.setFollow_num(jsonInfo.optString("follow_num"));
		obj.setUsername(jsonInfo.optString("username"));
		obj.setHeight(jsonInfo.optString("height"));
		obj.setWeixin(jsonInfo.optString("weixin"));
		obj.setAge(jsonInfo.optString("age"));
		obj.setTelephone(jsonInfo.optString("telephone"));
		obj.setQq(jsonInfo.optString("qq"));
		obj.setIs_follow(jsonInfo.optString("is_follow"));
		// status is parsed again from its string form: optString returns the text of a nested
		// object, which a new JSONObject reads back. If status is missing, optString gives an
		// empty string and this constructor throws JSONException, which fails the whole parse.
		JSONObject jsonStatusBean = new JSONObject(
				jsonInfo.optString("status"));
		// The status object's code and text become status_no and status_name.
		obj.setStatus_no(jsonStatusBean.optString("code"));
		obj.setStatus_name(jsonStatusBean.optString("text"));
		obj.setFc_id(jsonInfo.optString("fc_id"));
		obj.setJob(jsonInfo.optString("job"));
		obj.setView_num(jsonInfo.optString("view_num"));
		obj.setCorpname(jsonInfo.optString("corpname"));
		obj.setReply_num(jsonInfo.optString("reply_num"));
		obj.setAvatar(jsonInfo.optString("avatar"));
		obj.setZoyq_desc(jsonInfo.optString("zoyq_desc"));
		obj.setEmail(jsonInfo.optString("email"));
		// attach_list is stored here as its raw string, not parsed into AttachBean objects as in
		// most other mappings.
		obj.setAttach_list(jsonInfo.optString("attach_list"));
		obj.setPoster(jsonInfo.optString("poster"));
		obj.setAttachment_num(jsonInfo.optString("attachment_num"));
		obj.setXieli(jsonInfo.optString("xieli"));
		obj.setAqxy_desc(jsonInfo.optString("aqxy_desc"));
		obj.setPost_time(SystemTool.DateConvert(jsonInfo
				.optString("post_time")));
		return obj;
	}

	/**
	 * 婚恋征婚封装信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<DontTouchBeautyBean> wrapDataDontTouchBeauty(String jsonStr)
			throws JSONException {
		// Applies the profile mapping of wrapDataDontTouchBeautyDetail to each resultlist element,
		// in array order.
		List<DontTouchBeautyBean> lst = new ArrayList<DontTouchBeautyBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			DontTouchBeautyBean obj = new DontTouchBeautyBean();
			obj.setPosition(jsonInfo.optString("position"));
			obj.setSex(jsonInfo.optString("sex"));
			obj.setDesc(jsonInfo.optString("desc"));
			obj.setFollow_num(jsonInfo.optString("follow_num"));
			obj.setUsername(jsonInfo.optString("username"));
			obj.setHeight(jsonInfo.optString("height"));
			obj.setWeixin(jsonInfo.optString("weixin"));
			obj.setAge(jsonInfo.optString("age"));
			obj.setTelephone(jsonInfo.optString("telephone"));
			obj.setQq(jsonInfo.optString("qq"));
			obj.setIs_follow(jsonInfo.optString("is_follow"));
			// Every element needs a status value that parses as a JSON object. One element without
			// it makes the whole list fail with JSONException.
			JSONObject jsonStatusBean = new JSONObject(
					jsonInfo.optString("status"));
			obj.setStatus_no(jsonStatusBean.optString("code"));
			obj.setStatus_name(jsonStatusBean.optString("text"));
			obj.setFc_id(jsonInfo.optString("fc_id"));
			obj.setJob(jsonInfo.optString("job"));
			obj.setView_num(jsonInfo.optString("view_num"));
			obj.setCorpname(jsonInfo.optString("corpname"));
			obj.setReply_num(jsonInfo.optString("reply_num"));
			obj.setAvatar(jsonInfo.optString("avatar"));
			obj.setZoyq_desc(jsonInfo.optString("zoyq_desc"));
			obj.setEmail(jsonInfo.optString("email"));
			obj.setAttach_list(jsonInfo.optString("attach_list"));
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setAttachment_num(jsonInfo.optString("attachment_num"));
			obj.setXieli(jsonInfo.optString("xieli"));
			obj.setAqxy_desc(jsonInfo.optString("aqxy_desc"));
			obj.setPost_time(SystemTool.DateConvert(jsonInfo
					.optString("post_time")));
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 婚恋征婚封装信息(关注的列表)
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<DontTouchBeautyBean> wrapDataDontTouchFocusBeauty(String jsonStr)
			throws JSONException {
		// Mapping for the followed list. It matches wrapDataDontTouchBeauty except that telephone
		// is never copied, so beans from this list leave telephone unset.
		List<DontTouchBeautyBean> lst = new ArrayList<DontTouchBeautyBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			DontTouchBeautyBean obj = new DontTouchBeautyBean();
			obj.setPosition(jsonInfo.optString("position"));
			obj.setSex(jsonInfo.optString("sex"));
			obj.setDesc(jsonInfo.optString("desc"));
			obj.setFollow_num(jsonInfo.optString("follow_num"));
			obj.setUsername(jsonInfo.optString("username"));
			obj.setHeight(jsonInfo.optString("height"));
			obj.setWeixin(jsonInfo.optString("weixin"));
			obj.setAge(jsonInfo.optString("age"));
			obj.setQq(jsonInfo.optString("qq"));
			obj.setIs_follow(jsonInfo.optString("is_follow"));
			// The same status rule holds here: an element without a parseable status object aborts
			// the whole call.
			JSONObject jsonStatusBean = new JSONObject(
					jsonInfo.optString("status"));
			obj.setStatus_no(jsonStatusBean.optString("code"));
			obj.setStatus_name(jsonStatusBean.optString("text"));
			obj.setFc_id(jsonInfo.optString("fc_id"));
			obj.setJob(jsonInfo.optString("job"));
			obj.setView_num(jsonInfo.optString("view_num"));
			obj.setCorpname(jsonInfo.optString("corpname"));
			obj.setReply_num(jsonInfo.optString("reply_num"));
			obj.setAvatar(jsonInfo.optString("avatar"));
			obj.setZoyq_desc(jsonInfo.optString("zoyq_desc"));
			obj.setEmail(jsonInfo.optString("email"));
			obj.setAttach_list(jsonInfo.optString("attach_list"));
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setAttachment_num(jsonInfo.optString("attachment_num"));
			obj.setXieli(jsonInfo.optString("xieli"));
			obj.setAqxy_desc(jsonInfo.optString("aqxy_desc"));
			obj.setPost_time(SystemTool.DateConvert(jsonInfo
					.optString("post_time")));
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 婚恋执手封装信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<DontTouchHandBean> wrapDataDontTouchHand(String jsonStr)
			throws JSONException {
		// Maps hand items with comments and attachments. comment_list and attach_list must both be
		// arrays on every element.
		List<DontTouchHandBean> lst = new ArrayList<DontTouchHandBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObject2 = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObject2.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			DontTouchHandBean obj = new DontTouchHandBean();
			obj.setPosition(jsonInfo.optString("position"));
			obj.setSex(jsonInfo.optString("sex"));
			obj.setT_id(jsonInfo.optString("t_id"));
			obj.setDesc(jsonInfo.optString("desc"));
			obj.setUserid(jsonInfo.optString("userid"));
			obj.setUseravatar(jsonInfo.optString("useravatar"));
			obj.setObjectname(jsonInfo.optString("objectname"));
			obj.setFollow_num(jsonInfo.optString("follow_num"));
			obj.setHeight(jsonInfo.optString("height"));
			obj.setAge(jsonInfo.optString("age"));
			obj.setName(jsonInfo.optString("name"));
			obj.setLike_num(jsonInfo.optString("like_num"));
			obj.setVideo_url(jsonInfo.optString("video_url"));
			// status is optional here: optJSONObject returns null for a missing or non-object
			// value, and then this block is skipped instead of failing as in the profile mappings.
			JSONObject jsonArrayStatusBean = jsonInfo.optJSONObject("status");
			if (jsonArrayStatusBean != null) {
				List<StatusBean> lstStatusBean = new ArrayList<StatusBean>();
				for (int j = 0; j < jsonArrayStatusBean.length(); j++) {
					StatusBean statusBean = new StatusBean();
					statusBean.setCode(jsonArrayStatusBean.optString("code"));
					statusBean.setText(jsonArrayStatusBean.optString("text"));
					lstStatusBean.add(statusBean);
				}
			}
			// Comment beans are built the same way as in the notice lists, with posttime
			// converted.
			JSONArray jsonArrayCommentBean = jsonInfo
					.optJSONArray("comment_list");
			List<CommentBean> lstCommentBean = new ArrayList<CommentBean>();
			for (int j = 0; j < jsonArrayCommentBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayCommentBean.optJSONObject(j);
				CommentBean bean = new CommentBean();
				bean.setCommentid(jsonInfoBean.optString("commentid"));
				bean.setUserid(jsonInfoBean.optString("userid"));
				bean.setUsername(jsonInfoBean.optString("username"));
				bean.setUseravatar(jsonInfoBean.optString("useravatar"));
				bean.setContent(jsonInfoBean.optString("content"));
				bean.setPoster_role(jsonInfoBean.optString("poster_role"));
				bean.setAvatar(jsonInfoBean.optString("avatar"));
				bean.setPosttime(SystemTool.DateConvert(jsonInfoBean
						.optString("posttime")));
				bean.setReply_num(jsonInfoBean.optString("reply_num"));
				bean.setPoster(jsonInfoBean.optString("poster"));
				bean.setStatus(jsonInfoBean.optString("status"));
				lstCommentBean.add(bean);
			}
			obj.setComment_list(lstCommentBean);
			obj.setIs_like(jsonInfo.optString("is_like"));
			obj.setObjectavatar(jsonInfo.optString("objectavatar"));
			obj.setJob(jsonInfo.optString("job"));
			obj.setCorpname(jsonInfo.optString("corpname"));
			obj.setZoyq_desc(jsonInfo.optString("zoyq_desc"));
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setComment_num(jsonInfo.optString("comment_num"));
			obj.setXieli(jsonInfo.optString("xieli"));
			obj.setObjectid(jsonInfo.optString("objectid"));
			obj.setAqxy_desc(jsonInfo.optString("aqxy_desc"));
			obj.setPost_time(SystemTool.DateConvert(jsonInfo
					.optString("post_time")));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 婚恋封装信息(DontTouchOff)
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<DontTouchOffBean> wrapDataDontTouchOff(String jsonStr)
			throws JSONException {
		// Copies the same scalar fields, comments and attachments as wrapDataDontTouchHand but
		// does not read status. Attachments are mapped before comments here, which does not change
		// the resulting bean.
		List<DontTouchOffBean> lst = new ArrayList<DontTouchOffBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObject2 = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObject2.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			DontTouchOffBean obj = new DontTouchOffBean();
			obj.setPosition(jsonInfo.optString("position"));
			obj.setSex(jsonInfo.optString("sex"));
			obj.setT_id(jsonInfo.optString("t_id"));
			obj.setDesc(jsonInfo.optString("desc"));
			obj.setUserid(jsonInfo.optString("userid"));
			obj.setUseravatar(jsonInfo.optString("useravatar"));
			obj.setObjectname(jsonInfo.optString("objectname"));
			obj.setFollow_num(jsonInfo.optString("follow_num"));
			obj.setHeight(jsonInfo.optString("height"));
			obj.setAge(jsonInfo.optString("age"));
			obj.setName(jsonInfo.optString("name"));
			obj.setLike_num(jsonInfo.optString("like_num"));
			obj.setIs_like(jsonInfo.optString("is_like"));
			obj.setObjectavatar(jsonInfo.optString("objectavatar"));
			obj.setJob(jsonInfo.optString("job"));
			obj.setCorpname(jsonInfo.optString("corpname"));
			obj.setZoyq_desc(jsonInfo.optString("zoyq_desc"));
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setComment_num(jsonInfo.optString("comment_num"));
			obj.setXieli(jsonInfo.optString("xieli"));
			obj.setObjectid(jsonInfo.optString("objectid"));
			obj.setAqxy_desc(jsonInfo.optString("aqxy_desc"));
			obj.setVideo_url(jsonInfo.optString("video_url"));
			obj.setPost_time(SystemTool.DateConvert(jsonInfo
					.optString("post_time")));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			JSONArray jsonArrayCommentBean = jsonInfo
					.optJSONArray("comment_list");
			List<CommentBean> lstCommentBean = new ArrayList<CommentBean>();
			for (int j = 0; j < jsonArrayCommentBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayCommentBean.optJSONObject(j);
				CommentBean bean = new CommentBean();
				bean.setCommentid(jsonInfoBean.optString("commentid"));
				bean.setUserid(jsonInfoBean.optString("userid"));
				bean.setUsername(jsonInfoBean.optString("username"));
				bean.setUseravatar(jsonInfoBean.optString("useravatar"));
				bean.setContent(jsonInfoBean.optString("content"));
				bean.setPoster_role(jsonInfoBean.optString("poster_role"));
				bean.setAvatar(jsonInfoBean.optString("avatar"));
				bean.setPosttime(SystemTool.DateConvert(jsonInfoBean
						.optString("posttime")));
				bean.setReply_num(jsonInfoBean.optString("reply_num"));
				bean.setPoster(jsonInfoBean.optString("poster"));
				bean.setStatus(jsonInfoBean.optString("status"));
				lstCommentBean.add(bean);
			}
			obj.setComment_list(lstCommentBean);
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 聊天消息详情
	 * 
	 * @param jsonStr
	 * @param userid
	 *            当前用户id，与之相同的消息标记为己方消息
	 * @return
	 * @throws JSONException
	 */
	public List<MeSolveTalkDetailChatMsgEntity> wrapMeSolveTalkDetailChatMsgEntity(
			String jsonStr, String userid) throws JSONException {
		// Maps chat messages in server order and marks each one with a direction flag relative to
		// the current user.
		List<MeSolveTalkDetailChatMsgEntity> lst = new ArrayList<MeSolveTalkDetailChatMsgEntity>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			MeSolveTalkDetailChatMsgEntity bean = new MeSolveTalkDetailChatMsgEntity();
			bean.setUserid(jsonInfo.optString("userid"));
			bean.setUsername(jsonInfo.optString("username"));
			bean.setUseravatar(jsonInfo.optString("useravatar"));
			bean.setContent(jsonInfo.optString("content"));
			bean.setPoster_role(jsonInfo.optString("poster_role"));
			// posttime is kept as sent; unlike comment beans elsewhere, it is not passed through
			// SystemTool.DateConvert.
			bean.setPosttime(jsonInfo.optString("posttime"));
			// msgType is false when the message's userid equals the userid argument and true for
			// everyone else. For example, with userid 7, a message from 7 gets false and one from
			// 9 gets true.
			if (bean.getUserid().equals(userid)) {
				bean.setMsgType(false);
			} else {
				bean.setMsgType(true);
			}
			lst.add(bean);
		}
		return lst;
	}

	/**
	 * 回复列表
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<ReplyBean> wrapReplyDetail(String jsonStr) throws JSONException {
		// Maps a flat reply list. Compared with CommentBean mapping, reply_num, poster and status
		// are not read, and there are no nested lists.
		List<ReplyBean> lst = new ArrayList<ReplyBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			ReplyBean bean = new ReplyBean();
			bean.setCommentid(jsonInfo.optString("commentid"));
			bean.setUserid(jsonInfo.optString("userid"));
			bean.setUsername(jsonInfo.optString("username"));
			bean.setUseravatar(jsonInfo.optString("useravatar"));
			bean.setContent(jsonInfo.optString("content"));
			bean.setPoster_role(jsonInfo.optString("poster_role"));
			bean.setAvatar(jsonInfo.optString("avatar"));
			bean.setPosttime(SystemTool.DateConvert(jsonInfo
					.optString("posttime")));
			lst.add(bean);
		}

		return lst;
	}

	/**
	 * 赞
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<UpsBean> wrapUpsBean(String jsonStr) throws JSONException {
		// Maps the like list. Each entry records the liked object through objectid along with the
		// user fields, and posttime is converted.
		List<UpsBean> lst = new ArrayList<UpsBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			UpsBean bean = new UpsBean();
			bean.setObjectid(jsonInfo.optString("objectid"));
			bean.setUserid(jsonInfo.optString("userid"));
			bean.setUsername(jsonInfo.optString("username"));
			bean.setUseravatar(jsonInfo.optString("useravatar"));
			bean.setPoster_role(jsonInfo.optString("poster_role"));
			bean.setAvatar(jsonInfo.optString("avatar"));
			bean.setPosttime(SystemTool.DateConvert(jsonInfo
					.optString("posttime")));
			lst.add(bean);
		}

		return lst;
	}

	/**
	 * 生活快报评论列表
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<ReplyBean> wrapReplyLifeDetail(String jsonStr)
			throws JSONException {
		// Reply list for life-express comments. Besides the reply fields, it reads level and a
		// required attach_list, but not avatar, which wrapReplyDetail does copy.
		List<ReplyBean> lst = new ArrayList<ReplyBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			ReplyBean bean = new ReplyBean();
			bean.setCommentid(jsonInfo.optString("commentid"));
			bean.setUserid(jsonInfo.optString("userid"));
			bean.setUsername(jsonInfo.optString("username"));
			bean.setUseravatar(jsonInfo.optString("useravatar"));
			bean.setContent(jsonInfo.optString("content"));
			bean.setPoster_role(jsonInfo.optString("poster_role"));
			bean.setLevel(jsonInfo.optString("level"));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			bean.setAttach_list(lstBean);
			bean.setPosttime(SystemTool.DateConvert(jsonInfo
					.optString("posttime")));
			lst.add(bean);
		}
		return lst;
	}

	/**
	 * 封装展示首页信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<ShowHomeBean> wrapDataShowHome(String jsonStr)
			throws JSONException {
		// Maps the show-home list with the same per-item fields as wrapDataShowHomeDetail, plus a
		// comment list for each item. Both attach_list and comment_list are required arrays.
		List<ShowHomeBean> lst = new ArrayList<ShowHomeBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			ShowHomeBean obj = new ShowHomeBean();
			obj.setPosttime(SystemTool.DateConvert(jsonInfo
					.optString("posttime")));
			obj.setPoster_role(jsonInfo.optString("poster_role"));
			obj.setIs_like(jsonInfo.optString("is_like"));
			obj.setView_num(jsonInfo.optString("view_num"));
			obj.setReply_num(jsonInfo.optString("reply_num"));
			obj.setType(jsonInfo.optString("type"));
			obj.setAvatar(jsonInfo.optString("avatar"));
			obj.setContent(jsonInfo.optString("content"));
			obj.setTitle(jsonInfo.optString("title"));
			obj.setId(jsonInfo.optString("x_id"));
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setAttachment_num(jsonInfo.optString("attachment_num"));
			obj.setPosterid(jsonInfo.optString("posterid"));
			obj.setLike_num(jsonInfo.optString("like_num"));
			obj.setVideo_url(jsonInfo.optString("video_url"));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			JSONArray jsonArrayCommentBean = jsonInfo
					.optJSONArray("comment_list");
			List<CommentBean> lstCommentBean = new ArrayList<CommentBean>();
			for (int j = 0; j < jsonArrayCommentBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayCommentBean.optJSONObject(j);
				CommentBean bean = new CommentBean();
				bean.setCommentid(jsonInfoBean.optString("commentid"));
				bean.setUserid(jsonInfoBean.optString("userid"));
				bean.setUsername(jsonInfoBean.optString("username"));
				bean.setUseravatar(jsonInfoBean.optString("useravatar"));
				bean.setContent(jsonInfoBean.optString("content"));
				bean.setPoster_role(jsonInfoBean.optString("poster_role"));
				bean.setAvatar(jsonInfoBean.optString("avatar"));
				bean.setPosttime(SystemTool.DateConvert(jsonInfoBean
						.optString("posttime")));
				bean.setReply_num(jsonInfoBean.optString("reply_num"));
				bean.setPoster(jsonInfoBean.optString("poster"));
				bean.setStatus(jsonInfoBean.optString("status"));
				lstCommentBean.add(bean);
			}
			obj.setComment_list(lstCommentBean);
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 封装我的发布信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<ShowHomeBean> wrapDataPublishTopic(String jsonStr)
			throws JSONException {
		// Maps the user's published topics into ShowHomeBean. Compared with wrapDataShowHome, it
		// adds content_url and skips comment_list, so these beans carry no comments.
		List<ShowHomeBean> lst = new ArrayList<ShowHomeBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			ShowHomeBean obj = new ShowHomeBean();
			obj.setPosttime((SystemTool.DateConvert(jsonInfo
					.optString("posttime"))));
			obj.setView_num(jsonInfo.optString("view_num"));
			obj.setLike_num(jsonInfo.optString("like_num"));
			obj.setContent_url(jsonInfo.optString("content_url"));
			obj.setAvatar(jsonInfo.optString("avatar"));
			obj.setTitle(jsonInfo.optString("title"));
			obj.setType(jsonInfo.optString("type"));
			obj.setContent(jsonInfo.optString("content"));
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setPoster_role(jsonInfo.optString("poster_role"));
			obj.setVideo_url(jsonInfo.optString("video_url"));
			obj.setId(jsonInfo.optString("x_id"));
			obj.setIs_like(jsonInfo.optString("is_like"));
			obj.setAttachment_num(jsonInfo.optString("attachment_num"));
			obj.setReply_num(jsonInfo.optString("reply_num"));
			obj.setPosterid(jsonInfo.optString("posterid"));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			lst.add(obj);
		}

		return lst;
	}

	/**
	 * 封装生活快报信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<LifeExpressBean> wrapDataLifeExpress(String jsonStr)
			throws JSONException {
		// List form of the life-express mapping. Each item gets the shared fields, begin_status,
		// top_flag and attachments, but not the payment, address, telephone, goods_desc or
		// goods_pic data that only the detail method fills.
		List<LifeExpressBean> lst = new ArrayList<LifeExpressBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			LifeExpressBean obj = new LifeExpressBean();
			obj.setPosttime(SystemTool.DateConvert(jsonInfo
					.optString("posttime")));
			obj.setBegin_date(jsonInfo.optString("begin_time"));
			obj.setEnd_date(jsonInfo.optString("end_date"));
			obj.setServerTime(jsonInfo.optString("server_time"));
			obj.setSeller(jsonInfo.optString("seller"));
			obj.setComment_num(jsonInfo.optString("comment_num"));
			obj.setSeller_content(jsonInfo.optString("seller_content"));
			obj.setDiscount_price(jsonInfo.optString("discount_price"));
			obj.setAvatar(jsonInfo.optString("avatar"));
			obj.setType(jsonInfo.optString("type"));
			obj.setProduct_name(jsonInfo.optString("product_name"));
			obj.setContent(jsonInfo.optString("content"));
			obj.setPosterid(jsonInfo.optString("posterid"));
			obj.setSeller_address(jsonInfo.optString("seller_address"));
			obj.setBegin_status(jsonInfo.optString("begin_status"));
			obj.setAvg_level(jsonInfo.optString("avg_level"));
			obj.setS_id(jsonInfo.optString("s_id"));
			obj.setPrice(jsonInfo.optString("price"));
			obj.setLeave_num(jsonInfo.optString("leave_num"));
			obj.setSeller_phone(jsonInfo.optString("seller_phone"));
			obj.setPic_url(jsonInfo.optString("pic_url"));
			obj.setSaled_num(jsonInfo.optString("saled_num"));
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setBuy_tip(jsonInfo.optString("buy_tip"));
			obj.setBuyer_role(jsonInfo.optString("buyer_role"));
			obj.setBuyLimitNum(jsonInfo.optString("buy_limit_num"));
			obj.setBuyed_num(jsonInfo.optString("buyed_num"));
			// A missing or non-numeric top_flag is stored as 0 through the explicit optLong
			// fallback.
			obj.setTop_flag(jsonInfo.optLong("top_flag", 0));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 封装我的订单信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<MyOrderBean> wrapDataMyorder(String jsonStr)
			throws JSONException {
		// Maps order rows one to one, with posttime converted and no nested lists.
		List<MyOrderBean> lst = new ArrayList<MyOrderBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			MyOrderBean obj = new MyOrderBean();
			obj.setPosttime(SystemTool.DateConvert(jsonInfo
					.optString("posttime")));
			obj.setBuy_num(jsonInfo.optString("buy_num"));
			obj.setPay_Status(jsonInfo.optString("pay_status"));
			obj.setOrderid(jsonInfo.optString("orderid"));
			obj.setLevel(jsonInfo.optString("level"));
			obj.setDiscount_price(jsonInfo.optString("discount_price"));
			obj.setProduct_id(jsonInfo.optString("product_id"));
			obj.setPay_type(jsonInfo.optString("pay_type"));
			obj.setPic_url(jsonInfo.optString("pic_url"));
			obj.setProduct_name(jsonInfo.optString("product_name"));
			obj.setComment_Status(jsonInfo.optString("comment_status"));
			// Status keys are spelled differently: pay_status and comment_status are lower case,
			// while order_Status has a capital S. Key lookup is case-sensitive, so the server key
			// must match that spelling exactly, or the field becomes an empty string.
			obj.setOrder_Status(jsonInfo.optString("order_Status"));
			lst.add(obj);
		}

		return lst;
	}

	/**
	 * 封装专家列表信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<ExpertBean> wrapDataExpertBean(String jsonStr)
			throws JSONException {
		// Maps the expert directory, one ExpertBean per element, with posttime converted and no
		// nested lists.
		List<ExpertBean> lst = new ArrayList<ExpertBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			ExpertBean obj = new ExpertBean();
			obj.setO_id(jsonInfo.optString("o_id"));
			obj.setName(jsonInfo.optString("name"));
			obj.setSpec(jsonInfo.optString("spec"));
			obj.setContent(jsonInfo.optString("content"));
			obj.setCorp(jsonInfo.optString("corp"));
			obj.setAvatar(jsonInfo.optString("avatar"));
			obj.setPosttime(SystemTool.DateConvert(jsonInfo
					.optString("posttime")));
			obj.setHt_num(jsonInfo.optString("ht_num"));
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 封装专家热点信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<ExpertTalkBean> wrapDataExpertTalkBean(String jsonStr)
			throws JSONException {
		// Maps expert hot-topic items, including the is_read flag, top_flag (0 when absent) and a
		// required attach_list.
		List<ExpertTalkBean> lst = new ArrayList<ExpertTalkBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			ExpertTalkBean obj = new ExpertTalkBean();
			obj.setO_id(jsonInfo.optString("o_id"));
			obj.setTitle(jsonInfo.optString("title"));
			obj.setContent(jsonInfo.optString("content"));
			obj.setPosterid(jsonInfo.optString("posterid"));
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setType(jsonInfo.optString("type"));
			obj.setAvatar(jsonInfo.optString("avatar"));
			obj.setPosttime(SystemTool.DateConvert(jsonInfo
					.optString("posttime")));
			obj.setIs_like(jsonInfo.optString("is_like"));
			obj.setLike_num(jsonInfo.optString("like_num"));
			obj.setComment_num(jsonInfo.optString("comment_num"));
			obj.setHit_num(jsonInfo.optString("hit_num"));
			obj.setVideo_url(jsonInfo.optString("video_url"));
			obj.setIs_read(jsonInfo.optString("is_read"));
			obj.setTop_flag(jsonInfo.optLong("top_flag", 0));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			lst.add(obj);
		}

		return lst;
	}

	/**
	 * 封装专家热点详情信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public ExpertTalkBean wrapDataExpertTalkDetail(String jsonStr)
			throws JSONException {

		// Same field mapping as one element of wrapDataExpertTalkBean, taken from body; the two
		// should change together when the topic layout changes.
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonInfo = jsonObject.optJSONObject("body");
		ExpertTalkBean obj = new ExpertTalkBean();
		obj.setO_id(jsonInfo.optString("o_id"));
		obj.setTitle(jsonInfo.optString("title"));
		obj.setContent(jsonInfo.optString("content"));
		obj.setPosterid(jsonInfo.optString("posterid"));
		obj.setPoster(jsonInfo.optString("poster"));
		obj.setType(jsonInfo.optString("type"));
		obj.setAvatar(jsonInfo.optString("avatar"));
		obj.setPosttime(SystemTool.DateConvert(jsonInfo
				.optString("posttime")));
		obj.setIs_like(jsonInfo.optString("is_like"));
		obj.setLike_num(jsonInfo.optString("like_num"));
		obj.setComment_num(jsonInfo.optString("comment_num"));
		obj.setHit_num(jsonInfo.optString("hit_num"));
		obj.setVideo_url(jsonInfo.optString("video_url"));
		obj.setIs_read(jsonInfo.optString("is_read"));
		obj.setTop_flag(jsonInfo.optLong("top_flag", 0));
		JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
		List<AttachBean> lstBean = new ArrayList<AttachBean>();
		for (int j = 0; j < jsonArrayBean.length(); j++) {
			JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
			AttachBean attachBean = new AttachBean();
			attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
			attachBean.setType(jsonInfoBean.optString("type"));
			attachBean.setContent_url(jsonInfoBean.optString("content_url"));
			lstBean.add(attachBean);
		}
		obj.setAttach_list(lstBean);
		return obj;
	}

	/**
	 * 封装专家答疑封装信息
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<ExpertAnswerBean> wrapDataExpertAnswerBean(String jsonStr)
			throws JSONException {
		// Maps expert question-and-answer threads, including the expert's id, name and avatar
		// alongside the poster's fields.
		List<ExpertAnswerBean> lst = new ArrayList<ExpertAnswerBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			ExpertAnswerBean obj = new ExpertAnswerBean();
			obj.setC_id(jsonInfo.optString("c_id"));
			obj.setTitle(jsonInfo.optString("title"));
			obj.setPosterid(jsonInfo.optString("posterid"));
			obj.setPoster(jsonInfo.optString("poster"));
			obj.setPoster_role(jsonInfo.optString("poster_role"));
			// unread, has_unread, status and isanonymous are read as ints, so missing values
			// become 0. posttime below is stored raw, without DateConvert.
			obj.setUnread(jsonInfo.optInt("unread"));
			obj.setContent(jsonInfo.optString("content"));
			obj.setAvatar(jsonInfo.optString("avatar"));
			obj.setExpertId(jsonInfo.optString("expertid"));
			obj.setExpertName(jsonInfo.optString("expertname"));
			obj.setExpertAvatar(jsonInfo.optString("expertavatar"));
			obj.setPosttime(jsonInfo.optString("posttime"));
			obj.setComment_num(jsonInfo.optString("comment_num"));
			obj.setHas_unread(jsonInfo.optInt("has_unread"));
			obj.setStatus(jsonInfo.optInt("status"));
			obj.setIsanonymous(jsonInfo.optInt("isanonymous"));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			// attach_list is optional only in this method and in the goods picture list. When it
			// is missing, the bean's attachment list is never set and keeps its default, instead
			// of the method throwing.
			if (jsonArrayBean != null) {
				List<AttachBean> lstBean = new ArrayList<AttachBean>();
				for (int j = 0; j < jsonArrayBean.length(); j++) {
					JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
					AttachBean attachBean = new AttachBean();
					attachBean.setAttach_id(jsonInfoBean
							.optString("attach_id"));
					attachBean.setType(jsonInfoBean.optString("type"));
					attachBean.setContent_url(jsonInfoBean
							.optString("content_url"));
					lstBean.add(attachBean);
				}
				obj.setAttach_list(lstBean);
			}
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 我的视角意见反馈列表
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<MeSuggestionBean> wrapDataMeSuggestion(String jsonStr)
			throws JSONException {
		// Maps feedback items with the same per-item fields as wrapDataMeSuggestionDetail;
		// attach_list is required on each element.
		List<MeSuggestionBean> lst = new ArrayList<MeSuggestionBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			MeSuggestionBean obj = new MeSuggestionBean();
			obj.setPosttime(SystemTool.DateConvert(jsonInfo
					.optString("posttime")));
			obj.setPoster_role(jsonInfo.optString("poster_role"));
			obj.setAttachment_num(jsonInfo.optString("attachment_num"));
			obj.setY_id(jsonInfo.optString("y_id"));
			obj.setReply_num(jsonInfo.optString("reply_num"));
			obj.setAvatar(jsonInfo.optString("avatar"));
			obj.setTitle(jsonInfo.optString("title"));
			obj.setType(jsonInfo.optString("type"));
			obj.setContent(jsonInfo.optString("content"));
			obj.setPosterid(jsonInfo.optString("posterid"));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 展示视角详情回复列表
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<ShowHomeReplyBean> wrapDataShowHomeReplyBean(String jsonStr)
			throws JSONException {
		// Maps replies together with the id and title of the object replied to. posttime is left
		// unconverted, and attach_list is required.
		List<ShowHomeReplyBean> lst = new ArrayList<ShowHomeReplyBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			ShowHomeReplyBean obj = new ShowHomeReplyBean();
			obj.setUserid(jsonInfo.optString("userid"));
			obj.setUsername(jsonInfo.optString("username"));
			obj.setUseravatar(jsonInfo.optString("useravatar"));
			obj.setPosttime(jsonInfo.optString("posttime"));
			obj.setContent(jsonInfo.optString("content"));
			obj.setObject_id(jsonInfo.optString("object_id"));
			obj.setObject_title(jsonInfo.optString("object_title"));
			JSONArray jsonArrayBean = jsonInfo.optJSONArray("attach_list");
			List<AttachBean> lstBean = new ArrayList<AttachBean>();
			for (int j = 0; j < jsonArrayBean.length(); j++) {
				JSONObject jsonInfoBean = jsonArrayBean.optJSONObject(j);
				AttachBean attachBean = new AttachBean();
				attachBean.setAttach_id(jsonInfoBean.optString("attach_id"));
				attachBean.setType(jsonInfoBean.optString("type"));
				attachBean.setContent_url(jsonInfoBean
						.optString("content_url"));
				lstBean.add(attachBean);
			}
			obj.setAttach_list(lstBean);
			lst.add(obj);
		}
		return lst;
	}

	/**
	 * 封装展示首页类型信息（结果倒序返回）
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public List<ShowHomeTypeBean> wrapDataShowHomeType(String jsonStr)
			throws JSONException {
		// Maps show-home categories (t_id, title, content, icon) and returns them in the reverse
		// of server order.
		List<ShowHomeTypeBean> lst = new ArrayList<ShowHomeTypeBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject jsonObj = jsonObject.optJSONObject("body");
		JSONArray jsonArray = jsonObj.optJSONArray("resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.optJSONObject(i);
			ShowHomeTypeBean obj = new ShowHomeTypeBean();
			obj.setT_id(jsonInfo.optString("t_id"));
			obj.setTitle(jsonInfo.optString("title"));
			obj.setContent(jsonInfo.optString("content"));
			obj.setIcon(jsonInfo.optString("icon"));
			lst.add(obj);
		}
		// Reverses the list in place after every element has been mapped, so [a, b, c] from the
		// server comes back as [c, b, a]; an empty list stays empty.
		Collections.reverse(lst);
		return lst;
	}
}
