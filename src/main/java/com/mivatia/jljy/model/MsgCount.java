package com.mivatia.jljy.model;

/**
 * Pairs an object id with its message count, both as strings.
 */
public class MsgCount {

	private String postion;
	private String msg;

	public String getPostion() {
		return postion;
	}

	public void setPostion(String postion) {
		this.postion = postion;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
