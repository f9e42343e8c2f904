/*
 * Holds one police profile as text fields plus attachment and comment lists. Every accessor stores
 * or returns its value unchanged, and counts such as like_num and reply_num stay strings. Both
 * police_type and police_type_id are kept and set independently, so nothing here keeps them
 * consistent. Lists are shared by reference with the caller.
 */
package com.mivatia.jljy.model;

import java.util.List;

/**
 * 好警察
 */
public class GoodPoliceBean {

	private String position;
	private String desc;
	private String is_like;
	private String userid;
	private String view_num;
	private String reply_num;
	private String avatar;
	/**
	 * A separate image link from avatar. Each is set on its own, and neither falls back to the
	 * other when missing.
	 */
	private String image_url;
	private String name;
	private String poster;
	private String police_type;
	private String attachment_num;
	/**
	 * The like count is text and changes only through setLike_num. Toggling is_like does not
	 * adjust it.
	 */
	private String like_num;
	private String police_id;
	private String corp_name;
	private String post_time;
	private String police_type_id;
	private List<AttachBean> attach_list;
	private List<CommentBean> comment_list;

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setView_num(String view_num) {
		this.view_num = view_num;
	}

	/**
	 * Returns the stored reply count string unparsed. It may be null, and it is independent of the
	 * size of comment_list.
	 */
	public String getReply_num() {
		return reply_num;
	}

	public void setReply_num(String reply_num) {
		this.reply_num = reply_num;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setPolice_type(String police_type) {
		this.police_type = police_type;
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

	public String getPolice_id() {
		return police_id;
	}

	public void setPolice_id(String police_id) {
		this.police_id = police_id;
	}

	public String getCorp_name() {
		return corp_name;
	}

	public void setCorp_name(String corp_name) {
		this.corp_name = corp_name;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}

	public void setPolice_type_id(String police_type_id) {
		this.police_type_id = police_type_id;
	}

	/**
	 * Both list getters return the instances passed to their setters, so edits through them affect
	 * this bean.
	 */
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
}
