/*
 * Holds one expert hot-topic post as text fields, an AttachBean list and a long top_flag. Strings,
 * including like and comment counts and the like and read states, pass through accessors
 * unchanged. top_flag is the only numeric field and defaults to 0. The attachment list is stored
 * and returned by reference.
 */
package com.mivatia.jljy.model;

import java.util.List;

/**
 * 专家热点
 */
public class ExpertTalkBean {

	private String o_id;
	private String title;
	private String content;
	private String posterid;
	private String poster;
	private String type;
	private String avatar;
	private String posttime;
	/**
	 * Like state is a string, not a boolean. Code flipping it must also update like_num itself,
	 * because the two fields are set separately.
	 */
	private String is_like;
	private String like_num;
	private String comment_num;
	private String hit_num;
	private String video_url;
	private String is_read;
	/**
	 * A primitive long, so a post whose value was never set reads 0, not null. It can be compared
	 * or sorted numerically without parsing, unlike the string fields.
	 */
	private long top_flag;
	private List<AttachBean> attach_list;

	public String getO_id() {
		return o_id;
	}

	public void setO_id(String o_id) {
		this.o_id = o_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public void setHit_num(String hit_num) {
		this.hit_num = hit_num;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public long getTop_flag() {
		return top_flag;
	}

	public void setTop_flag(long top_flag) {
		this.top_flag = top_flag;
	}

	/**
	 * Returns the stored list object directly. Null means setAttach_list was never called.
	 */
	public List<AttachBean> getAttach_list() {
		return attach_list;
	}

	public void setAttach_list(List<AttachBean> attach_list) {
		this.attach_list = attach_list;
	}
}
