package com.mivatia.jljy.model;

/**
 * 状态（code, text）
 */
public class StatusBean {

	private String code;
	private String text;

	public void setCode(String code) {
		this.code = code;
	}

	public void setText(String text) {
		this.text = text;
	}
}
