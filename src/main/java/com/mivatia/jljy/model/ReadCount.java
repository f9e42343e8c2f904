/*
 * Pairs a position with a read count, both kept as strings with plain accessors.
 */
package com.mivatia.jljy.model;

public class ReadCount {
	
	private String postion;
	
   private String read;


	public String getPostion() {
		return postion;
	}

	public void setPostion(String postion) {
		this.postion = postion;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}
   
   
}
