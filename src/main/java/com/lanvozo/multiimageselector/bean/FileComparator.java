package com.lanvozo.multiimageselector.bean;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;

public class FileComparator implements Comparator<ImageItem> {

	@Override
	public int compare(ImageItem file0, ImageItem file1) {
		// Newest first: a larger lastModified sorts earlier; equal values compare as equal. A null
		// lastModified throws.
		return file1.lastModified.compareTo(file0.lastModified);
	}
	
	public FileFilter fileFilter = new FileFilter() {

		@Override
		public boolean accept(File f) {
			String tmp = f.getName().toLowerCase();
			// Accepts files by lowercased name suffix only, so ".JPG" also passes; ".mov" admits
			// video files alongside images.
			if (tmp.endsWith(".mov") || tmp.endsWith(".jpg") || tmp.endsWith(".png") || tmp.endsWith(".jpeg"))
				return true;
			return false;
		}
	};

}
