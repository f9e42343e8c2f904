/*
 * Holds one pickable entry as id, username and avatar text, stored and returned by plain accessors
 * with no validation, so unset fields stay null.
 */
package com.mivatia.jljy.model;

/**
 * 婚恋征婚选择项（本人或对象）
 */
public class DontTouchBeautyWriteBean {

	private String id;
	private String username;
	private String avatar;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
