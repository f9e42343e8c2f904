/*
 * Fetches one frame of a video URL on a two-thread pool shared by every instance, shrinks it to
 * size×size and keeps it in a static LRU cache. The result is posted back to the main thread
 * through a Handler. showCacheBitmap finds the frame only under the key it was stored with.
 */
package com.mivatia.jljy.tools.asyn;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频截图异步加载：取网络视频的一帧，缩成size×size，按地址去掉非字母数字后的key缓存在内存中
 */
public class ImageDownLoader {

	private static LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Each entry is weighed in bytes, so the cap of one eighth of the maximum heap is a
			// byte budget.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	private static ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);

	private Handler handler = new Handler(Looper.getMainLooper());
	private int size;

	public ImageDownLoader(Context context, int size) {
		this.size = size;
	}

	/**
	 * 取缓存中的截图，没有则返回null
	 */
	public Bitmap showCacheBitmap(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * 后台取截图，完成后在主线程回调（失败时bitmap为null）
	 */
	public void downloadImage(final String url, final onImageLoaderListener listener) {
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getVideoThumbnail(url);
				if (bitmap != null) {
					// The key is the URL with its non-word characters removed, so a/b-1.mp4
					// becomes ab1mp4; a failed frame is not cached.
					mMemoryCache.put(url.replaceAll("[^\\w]", ""), bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// This runs on the main looper even when bitmap is null, so the listener
						// must handle null.
						listener.onImageLoader(bitmap, url);
					}
				});
			}
		});
	}

	private Bitmap getVideoThumbnail(String url) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(url, new HashMap<String, String>());
			Bitmap bitmap = retriever.getFrameAtTime();
			return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, size, size);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}
}
