/*
 * Mutable holder for one consultation chat message: sender ID, name and avatar, text, poster role,
 * post time, side flag and numeric ID, all set and read through plain accessors.
 */
package com.mivatia.jljy.activity.me.talk;

/**
 * 咨询详情聊天消息；msgType 为 true 时是对方的消息（左侧），false 时是自己的消息（右侧）。
 */
public class MeSolveTalkDetailChatMsgEntity {

	private String userid;
	private String username;
	private String useravatar;
	private String content;
	private String poster_role;
	/**
	 * Kept as a string, unparsed.
	 */
	private String posttime;
	private boolean msgType;
	/**
	 * Stays 0 until setId is called.
	 */
	private int id;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPoster_role(String poster_role) {
		this.poster_role = poster_role;
	}

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
