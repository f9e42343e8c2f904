package com.lanvozo.multiimageselector.bean;

import java.io.Serializable;

/**
 * Serializable so it can travel in an Intent or Bundle; serialVersionUID must stay fixed for
 * stored or passed instances to load.
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	/**
	 * Boxed Long, so it may be null; FileComparator would throw on a null.
	 */
	public Long lastModified;
	public boolean isSelected = false;
	public Long getLastModified() {
		return lastModified;
	}
	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}
}
