/*
 * Holds one feedback entry as text fields plus an AttachBean list, with values passing through
 * accessors unchanged. Counts such as reply_num and attachment_num stay strings.
 */
package com.mivatia.jljy.model;

import java.util.List;

/**
 * 我的视角意见反馈
 */
public class MeSuggestionBean {

	private String posttime;
	private String poster_role;
	private String attachment_num;
	/**
	 * The entry's own id, kept as text like every other field.
	 */
	private String y_id;
	private String reply_num;
	private String avatar;
	private String title;
	/**
	 * type is free text with no validation here. Callers comparing it must match the exact string.
	 */
	private String type;
	private String content;
	private String posterid;
	/**
	 * The attachment list is kept by reference. setAttach_list stores the caller's object, and
	 * getAttach_list returns it unchanged, or null if never set.
	 */
	private List<AttachBean> attach_list;
	private String video_url;

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public void setPoster_role(String poster_role) {
		this.poster_role = poster_role;
	}

	public void setAttachment_num(String attachment_num) {
		this.attachment_num = attachment_num;
	}

	public String getY_id() {
		return y_id;
	}

	public void setY_id(String y_id) {
		this.y_id = y_id;
	}

	public String getReply_num() {
		return reply_num;
	}

	public void setReply_num(String reply_num) {
		this.reply_num = reply_num;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPosterid() {
		return posterid;
	}

	public void setPosterid(String posterid) {
		this.posterid = posterid;
	}

	public List<AttachBean> getAttach_list() {
		return attach_list;
	}

	public void setAttach_list(List<AttachBean> attach_list) {
		this.attach_list = attach_list;
	}

	public String getVideo_url() {
		return video_url;
	}
}
