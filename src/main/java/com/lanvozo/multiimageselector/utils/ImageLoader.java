/*
 * App-wide singleton whose only job is to empty the Universal-Image-Loader memory cache. That
 * library's class is named in full here because it shares this class's simple name.
 */
package com.lanvozo.multiimageselector.utils;

/**
 * 选图界面的图片缓存：缩略图由 Universal-Image-Loader 载入并缓存在内存里，这里负责清掉
 */
public class ImageLoader {
	private static ImageLoader mInstance;

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	/**
	 * 清掉内存里缓存的图片
	 */
	public void cleanImageCache() {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
	}
}
