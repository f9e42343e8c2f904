/*
 * Serializable holder for one post entry: the poster's id, name and avatar, the text, the linked
 * article's id and title, an attachment list and the post time. Every field except the list is a
 * string.
 */
package com.mivatia.jljy.model;

import java.io.Serializable;
import java.util.List;

/**
 * 公用类，在首页和回复我的类中使用
 */
public class ShowHomeReplyBean implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable across recompiles while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	// 用户ID
	private String userid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	// 用户昵称
	// PID为0（问题）时，为提问者名称
	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	// 用户头像
	// PID为0（问题）时，为提问者头像
	private String useravatar;

	public String getUseravatar() {
		return useravatar;
	}

	public void setUseravatar(String useravatar) {
		this.useravatar = useravatar;
	}

	// 内容

	private String Content;

	
	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	// 文章ID
	private String Object_id;

	public String getObject_id() {
		return Object_id;
	}

	public void setObject_id(String object_id) {
		Object_id = object_id;
	}

	// 文章标题
	private String Object_title;

	public String getObject_title() {
		return Object_title;
	}

	public void setObject_title(String object_title) {
		Object_title = object_title;
	}

	// 附件
	private List<AttachBean> attach_list;

	/**
	 * Returns the stored list itself, not a copy; it is null until set.
	 */
	public List<AttachBean> getAttach_list() {
		return attach_list;
	}

	public void setAttach_list(List<AttachBean> attach_list) {
		this.attach_list = attach_list;
	}

	// 发表时间
	private String posttime;

	/**
	 * The post time is text, in whatever format the setter received.
	 */
	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

}
