/*
 * Holds one expert's record as eight text fields, stored and returned by plain accessors that
 * neither check nor convert values, so any field never set stays null.
 */
package com.mivatia.jljy.model;

/**
 * 专家
 */
public class ExpertBean {

	private String o_id;
	private String name;
	private String spec;
	private String content;
	private String corp;
	private String avatar;
	private String posttime;
	/**
	 * Kept as text. Any count or arithmetic on it requires parsing first, with null and
	 * non-numeric input handled by the caller.
	 */
	private String ht_num;

	public String getO_id() {
		return o_id;
	}

	public void setO_id(String o_id) {
		this.o_id = o_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCorp() {
		return corp;
	}

	public void setCorp(String corp) {
		this.corp = corp;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
	}

	public void setHt_num(String ht_num) {
		this.ht_num = ht_num;
	}
}
