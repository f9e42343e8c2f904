/*
 * Pairs a position with an up count, both kept as strings with plain accessors.
 */
package com.mivatia.jljy.model;

public class UpCount {
	private String postion;
	
	private String up;

	public String getPostion() {
		return postion;
	}

	public void setPostion(String postion) {
		this.postion = postion;
	}

	public String getUp() {
		return up;
	}

	public void setUp(String up) {
		this.up = up;
	}
	
	
}
