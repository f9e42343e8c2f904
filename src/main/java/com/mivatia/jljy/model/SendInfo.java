package com.mivatia.jljy.model;

/**
 * 接收人（或类型）的 id 与名称
 */
public class SendInfo {

	private String receiverId;
	private String receiverName;

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}
}
