/*
 * Holds one consultation entry as text fields, an attachment list and four int fields: unread,
 * has_unread, status and isanonymous. The ints default to 0 on a new instance, unlike the strings,
 * which default to null. A 0 read back can therefore mean either an unset value or a real zero.
 * Every accessor stores or returns its value unchanged.
 */
package com.mivatia.jljy.model;

import java.util.List;

/**
 * 专家答疑（咨询）
 */
public class ExpertAnswerBean {

	private String c_id;
	private String title;
	private String posterid;
	private String poster;
	private String poster_role;
	/**
	 * Primitive ints cannot be null, so a missing value shows up as 0 rather than as an absent
	 * one.
	 */
	private int unread;
	private String content;
	private String avatar;
	private String expertId;
	private String expertName;
	private String expertAvatar;
	private String posttime;
	private String comment_num;
	/**
	 * Kept apart from unread. The two ints are set independently, and nothing here derives one
	 * from the other.
	 */
	private int has_unread;
	private int status;
	private int isanonymous;
	private List<AttachBean> attach_list;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPosterid() {
		return posterid;
	}

	public void setPosterid(String posterid) {
		this.posterid = posterid;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setPoster_role(String poster_role) {
		this.poster_role = poster_role;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getExpertId() {
		return expertId;
	}

	public void setExpertId(String expertId) {
		this.expertId = expertId;
	}

	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}

	public void setExpertAvatar(String expertAvatar) {
		this.expertAvatar = expertAvatar;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	/**
	 * Returns the raw int. Callers treating it as a flag decide the meaning of non-zero
	 * themselves, since no boolean view is offered.
	 */
	public int getHas_unread() {
		return has_unread;
	}

	public void setHas_unread(int has_unread) {
		this.has_unread = has_unread;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Anonymity is an int, not a boolean. A new instance reads 0 until setIsanonymous is called.
	 */
	public int getIsanonymous() {
		return isanonymous;
	}

	public void setIsanonymous(int isanonymous) {
		this.isanonymous = isanonymous;
	}

	/**
	 * Stores the caller's list by reference, so later edits to that list remain visible through
	 * this bean.
	 */
	public void setAttach_list(List<AttachBean> attach_list) {
		this.attach_list = attach_list;
	}
}
