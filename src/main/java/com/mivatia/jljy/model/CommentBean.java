/*
 * Data holder for one comment under a list item. Every field is a String. Only commentid, username
 * and content have getters; the other fields can be set but not read through this class.
 */
package com.mivatia.jljy.model;

/**
 * 列表项下附带的评论
 */
public class CommentBean {

	private String commentid;
	private String userid;
	private String username;
	private String useravatar;
	private String content;
	private String poster_role;
	private String avatar;
	/**
	 * Also a String, so it must be parsed before times can be ordered or compared.
	 */
	private String posttime;
	/**
	 * Stored as a String; convert it before counting or comparing.
	 */
	private String reply_num;
	private String poster;
	private String status;

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUseravatar(String useravatar) {
		this.useravatar = useravatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPoster_role(String poster_role) {
		this.poster_role = poster_role;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public void setReply_num(String reply_num) {
		this.reply_num = reply_num;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
