package com.mivatia.jljy.model;

import java.util.List;

/**
 * 展示视角（首页、我的发布）
 */
public class ShowHomeBean {

	private String posttime;
	private String poster_role;
	private String is_like;
	private String view_num;
	private String reply_num;
	private String type;
	private String avatar;
	private String content;
	private String title;
	// x_id
	private String id;
	private String poster;
	private String attachment_num;
	private String posterid;
	private String like_num;
	private String video_url;
	private List<AttachBean> attach_list;
	private List<CommentBean> comment_list;
	private String content_url;

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public void setPoster_role(String poster_role) {
		this.poster_role = poster_role;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public void setView_num(String view_num) {
		this.view_num = view_num;
	}

	public String getReply_num() {
		return reply_num;
	}

	public void setReply_num(String reply_num) {
		this.reply_num = reply_num;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setAttachment_num(String attachment_num) {
		this.attachment_num = attachment_num;
	}

	public String getPosterid() {
		return posterid;
	}

	public void setPosterid(String posterid) {
		this.posterid = posterid;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public List<AttachBean> getAttach_list() {
		return attach_list;
	}

	public void setAttach_list(List<AttachBean> attach_list) {
		this.attach_list = attach_list;
	}

	public List<CommentBean> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<CommentBean> comment_list) {
		this.comment_list = comment_list;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}
}
