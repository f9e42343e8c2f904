package com.mivatia.jljy.model;

import java.util.List;

/**
 * 通告（收件箱、已发布、草稿箱、详情）
 */
public class NoticeBean {

	private String receiver;
	private String status;
	private String is_like;
	private String notice_id;
	private String reply_num;
	private String avatar;
	private String content;
	private String title;
	private String video_url;
	private List<AttachBean> attach_list;
	private String poster;
	private String attachment_num;
	private List<CommentBean> comment_list;
	private String posterid;
	private String like_num;
	private String is_read;
	private String post_time;
	private String receiverid;

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	public String getReply_num() {
		return reply_num;
	}

	public void setReply_num(String reply_num) {
		this.reply_num = reply_num;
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

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getAttachment_num() {
		return attachment_num;
	}

	public void setAttachment_num(String attachment_num) {
		this.attachment_num = attachment_num;
	}

	public List<CommentBean> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<CommentBean> comment_list) {
		this.comment_list = comment_list;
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

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getPost_time() {
		return post_time;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}

	public String getReceiverid() {
		return receiverid;
	}

	public void setReceiverid(String receiverid) {
		this.receiverid = receiverid;
	}
}
