/*
 * Holds one topic as id, title and content strings, stored by plain accessors with no validation,
 * so unset values stay null.
 */
package com.mivatia.jljy.model;

/**
 * 好警察话题
 */
public class GoodPoliceTopicBean {

	private String t_id;
	private String title;
	private String content;

	public String getT_id() {
		return t_id;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
