/*
 * Holds an album's bucket name, count, last-modified time and image list, plus a separate name.
 */
package com.lanvozo.multiimageselector.bean;

import java.util.List;

public class Album {
	public String bucketName;
	public int count = 0;
	public Long lastModified;
	
	private String mName;
	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}
	public List<ImageItem> imageList;
}
