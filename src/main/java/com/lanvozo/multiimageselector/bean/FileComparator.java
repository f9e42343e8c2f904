package com.lanvozo.multiimageselector.bean;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;

public class FileComparator implements Comparator<ImageItem> {

	@Override
	public int compare(ImageItem file0, ImageItem file1) {
		// Newest first: a larger lastModified sorts earlier. Equal values still return 1, so
		// compare(a,b) and compare(b,a) disagree; a null lastModified throws on unboxing.
		return file0.lastModified > file1.lastModified ? -1 : 1;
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
