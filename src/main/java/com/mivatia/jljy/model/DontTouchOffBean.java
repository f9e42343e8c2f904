/*
 * Holds one matchmaking entry with the same field names, types and accessors as DontTouchHandBean,
 * but as a separate type. An instance of one cannot be passed where the other is expected, and
 * moving data between them means copying field by field. Text fields pass through unchanged, and
 * counts stay strings. The attachment and comment lists are stored and returned by reference, so
 * edits through a returned list change the bean.
 */
package com.mivatia.jljy.model;

import java.util.List;

/**
 * 婚恋
 */
public class DontTouchOffBean {

	private String position;
	private String sex;
	private String t_id;
	private String desc;
	private String userid;
	private String useravatar;
	private String objectname;
	private String follow_num;
	private String height;
	private String age;
	private String name;
	private String like_num;
	private String is_like;
	private String objectavatar;
	private String job;
	private String corpname;
	private String zoyq_desc;
	private String poster;
	/**
	 * comment_num is independent text. It is not derived from comment_list, so the two can
	 * disagree, and any numeric use needs parsing with null handling.
	 */
	private String comment_num;
	private String xieli;
	private String objectid;
	private String aqxy_desc;
	/**
	 * The video link is kept as text exactly as set. This class does not check whether it is empty
	 * or well formed.
	 */
	private String video_url;
	private String post_time;
	private List<AttachBean> attach_list;
	private List<CommentBean> comment_list;

	public void setPosition(String position) {
		this.position = position;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getT_id() {
		return t_id;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUseravatar() {
		return useravatar;
	}

	public void setUseravatar(String useravatar) {
		this.useravatar = useravatar;
	}

	public String getObjectname() {
		return objectname;
	}

	public void setObjectname(String objectname) {
		this.objectname = objectname;
	}

	public void setFollow_num(String follow_num) {
		this.follow_num = follow_num;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public void setObjectavatar(String objectavatar) {
		this.objectavatar = objectavatar;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setCorpname(String corpname) {
		this.corpname = corpname;
	}

	public void setZoyq_desc(String zoyq_desc) {
		this.zoyq_desc = zoyq_desc;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public void setXieli(String xieli) {
		this.xieli = xieli;
	}

	public String getObjectid() {
		return objectid;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public void setAqxy_desc(String aqxy_desc) {
		this.aqxy_desc = aqxy_desc;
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

	/**
	 * Returns the caller-supplied list object unchanged, or null if it was never set, so callers
	 * should null-check before iterating.
	 */
	public List<AttachBean> getAttach_list() {
		return attach_list;
	}

	public void setAttach_list(List<AttachBean> attach_list) {
		this.attach_list = attach_list;
	}

	/**
	 * Hands back the same list instance that setComment_list stored. Modifying it alters this
	 * bean's comments directly.
	 */
	public List<CommentBean> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<CommentBean> comment_list) {
		this.comment_list = comment_list;
	}
}
