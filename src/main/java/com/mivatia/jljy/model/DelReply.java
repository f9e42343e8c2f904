/*
 * Holds one record of removed comments as three plain text fields; replyids packs several comment
 * ids into a single comma-joined string, so callers must split it themselves.
 */
package com.mivatia.jljy.model;

/**
 * 已删除的评论：对象类型、对象 id、逗号分隔的评论 id
 */
public class DelReply {

	private String objecttype;
	private String objectid;
	private String replyids;

	public void setObjecttype(String objecttype) {
		this.objecttype = objecttype;
	}

	public String getObjectid() {
		return objectid;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public String getReplyids() {
		return replyids;
	}

	public void setReplyids(String replyids) {
		this.replyids = replyids;
	}
}
