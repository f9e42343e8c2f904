package com.mivatia.jljy.model;

/**
 * 赞
 */
public class UpsBean {

	private String objectid;
	private String userid;
	private String username;
	private String useravatar;
	private String poster_role;
	private String avatar;
	private String posttime;

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUseravatar() {
		return useravatar;
	}

	public void setUseravatar(String useravatar) {
		this.useravatar = useravatar;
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
}
