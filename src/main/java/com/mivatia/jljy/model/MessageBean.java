/*
 * Holds one message-center item as text fields, an AttachBean list and two int fields, isanonymous
 * and is_important. The ints read 0 on a new instance, while unset strings stay null. msg_type and
 * object_id are held side by side, and this class does not interpret either. Like and read states
 * are strings, and counts are unparsed text.
 */
package com.mivatia.jljy.model;

import java.util.List;

/**
 * 消息中心资讯
 */
public class MessageBean {

	private String title;
	/**
	 * A primitive int, so an item whose value was never set reads as 0 and cannot be told apart
	 * from an explicit 0.
	 */
	private int isanonymous;
	private String content;
	private String avatar_url;
	/**
	 * The list is stored by reference. Edits through the returned list change this bean's
	 * attachments.
	 */
	private List<AttachBean> attach_list;
	private String is_like;
	private String msg_type;
	private String object_id;
	private String poster;
	private String corp;
	private String attachment_num;
	private String like_num;
	/**
	 * Unlike the string-typed is_like and is_read, this flag is an int. Tests on it compare
	 * numbers, not text.
	 */
	private int is_important;
	private String reply_num;
	/**
	 * Read state is text. Code marking an item read must set the exact string its comparisons
	 * expect.
	 */
	private String is_read;
	private String video_url;
	private String post_time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIsanonymous() {
		return isanonymous;
	}

	public void setIsanonymous(int isanonymous) {
		this.isanonymous = isanonymous;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public List<AttachBean> getAttach_list() {
		return attach_list;
	}

	public void setAttach_list(List<AttachBean> attach_list) {
		this.attach_list = attach_list;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setCorp(String corp) {
		this.corp = corp;
	}

	public void setAttachment_num(String attachment_num) {
		this.attachment_num = attachment_num;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public int getIs_important() {
		return is_important;
	}

	public void setIs_important(int is_important) {
		this.is_important = is_important;
	}

	public String getReply_num() {
		return reply_num;
	}

	public void setReply_num(String reply_num) {
		this.reply_num = reply_num;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getPost_time() {
		return post_time;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}
}
