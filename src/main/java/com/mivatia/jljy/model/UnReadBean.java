/*
 * Holds unread counts: one int count plus eight string counts, one per content section named in
 * the field comments. The constructor used decides what is set. Fields a constructor skips keep
 * their defaults: 0 for the int and null for the strings.
 */
package com.mivatia.jljy.model;

public class UnReadBean {

	// 专家讲座
	private int unread_expert_num;
	// 放二维
	private String unread_num;
	// 参考文献
	private String unread_num0;
	// 循证依据
	private String unread_num1;
	// 询证医学
	private String unread_num2;
	// 循证知识库
	private String unread_num3;
	// 妇幼保健
	private String unread_num4;
	// 学校卫生
	private String unread_num5;
	// 职业卫生
	private String unread_num6;

	public UnReadBean() {
		super();
	}

	/**
	 * Sets only the int count, so all eight string counts stay null.
	 */
	public UnReadBean(int unread_expert_num) {
		super();
		this.unread_expert_num = unread_expert_num;
	}

	/**
	 * Sets the eight string counts in declaration order, unread_num first and unread_num6 last.
	 * The int count stays 0.
	 */
	public UnReadBean(String unread_num, String unread_num0,
			String unread_num1, String unread_num2, String unread_num3,
			String unread_num4, String unread_num5, String unread_num6) {
		super();
		this.unread_num = unread_num;
		this.unread_num0 = unread_num0;
		this.unread_num1 = unread_num1;
		this.unread_num2 = unread_num2;
		this.unread_num3 = unread_num3;
		this.unread_num4 = unread_num4;
		this.unread_num5 = unread_num5;
		this.unread_num6 = unread_num6;
	}

	/**
	 * Returns 0 unless set by the one-argument constructor or the setter.
	 */
	public int getUnread_expert_num() {
		return unread_expert_num;
	}

	public void setUnread_expert_num(int unread_expert_num) {
		this.unread_expert_num = unread_expert_num;
	}

	/**
	 * This is null when the bean came from the int-only or no-argument constructor.
	 */
	public String getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(String unread_num) {
		this.unread_num = unread_num;
	}

	public String getUnread_num0() {
		return unread_num0;
	}

	public void setUnread_num0(String unread_num0) {
		this.unread_num0 = unread_num0;
	}

	public String getUnread_num1() {
		return unread_num1;
	}

	public void setUnread_num1(String unread_num1) {
		this.unread_num1 = unread_num1;
	}

	public String getUnread_num2() {
		return unread_num2;
	}

	public void setUnread_num2(String unread_num2) {
		this.unread_num2 = unread_num2;
	}

	public String getUnread_num3() {
		return unread_num3;
	}

	public void setUnread_num3(String unread_num3) {
		this.unread_num3 = unread_num3;
	}

	public String getUnread_num4() {
		return unread_num4;
	}

	public void setUnread_num4(String unread_num4) {
		this.unread_num4 = unread_num4;
	}

	public String getUnread_num5() {
		return unread_num5;
	}

	public void setUnread_num5(String unread_num5) {
		this.unread_num5 = unread_num5;
	}

	public String getUnread_num6() {
		return unread_num6;
	}

	public void setUnread_num6(String unread_num6) {
		this.unread_num6 = unread_num6;
	}

}
