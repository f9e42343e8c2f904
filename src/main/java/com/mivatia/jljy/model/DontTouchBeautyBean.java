/*
 * Carries one matchmaking profile as text fields, each stored and returned unchanged by plain
 * accessors with no checks, defaults or conversion. Counts, age, height and follow state all stay
 * strings as received, and any field never set stays null. The class implements Serializable so a
 * whole instance can be passed between screens. Every field is a String, so serializing it needs
 * no custom code.
 */
package com.mivatia.jljy.model;

import java.io.Serializable;

/**
 * 婚恋征婚资料；整个对象经 Intent extra "item" 传给详情页，故须可序列化。
 */
public class DontTouchBeautyBean implements Serializable {

	/**
	 * Fixed version id for Java serialization. Without an explicit value the runtime derives one
	 * from the class shape, so any member change would make an older serialized copy fail to read
	 * back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * None of the numeric-looking fields here, such as follow_num, age, height, view_num or
	 * reply_num, are parsed by this class. Code that sorts, sums or compares them must convert the
	 * text and handle null or non-numeric values itself.
	 */
	private String position;
	private String sex;
	private String desc;
	private String follow_num;
	private String username;
	private String height;
	private String weixin;
	private String age;
	private String telephone;
	private String qq;
	/**
	 * The follow state is a string, not a boolean, so any test on it has to compare text. A null
	 * value means it was never set.
	 */
	private String is_follow;
	private String status_no;
	private String status_name;
	private String fc_id;
	private String job;
	private String view_num;
	private String corpname;
	private String reply_num;
	private String avatar;
	private String zoyq_desc;
	private String email;
	// 附件列表的原始 JSON 文本
	private String attach_list;
	private String poster;
	private String attachment_num;
	private String xieli;
	private String aqxy_desc;
	private String post_time;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFollow_num() {
		return follow_num;
	}

	public void setFollow_num(String follow_num) {
		this.follow_num = follow_num;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public void setStatus_no(String status_no) {
		this.status_no = status_no;
	}

	public String getStatus_name() {
		return status_name;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	public String getFc_id() {
		return fc_id;
	}

	public void setFc_id(String fc_id) {
		this.fc_id = fc_id;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setView_num(String view_num) {
		this.view_num = view_num;
	}

	public String getCorpname() {
		return corpname;
	}

	public void setCorpname(String corpname) {
		this.corpname = corpname;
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

	public String getZoyq_desc() {
		return zoyq_desc;
	}

	public void setZoyq_desc(String zoyq_desc) {
		this.zoyq_desc = zoyq_desc;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns the stored text as is. Whoever decodes it into attachments must cope with null or
	 * malformed content, because nothing here checks it.
	 */
	public String getAttach_list() {
		return attach_list;
	}

	public void setAttach_list(String attach_list) {
		this.attach_list = attach_list;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setAttachment_num(String attachment_num) {
		this.attachment_num = attachment_num;
	}

	public String getXieli() {
		return xieli;
	}

	public void setXieli(String xieli) {
		this.xieli = xieli;
	}

	public String getAqxy_desc() {
		return aqxy_desc;
	}

	public void setAqxy_desc(String aqxy_desc) {
		this.aqxy_desc = aqxy_desc;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}
}
