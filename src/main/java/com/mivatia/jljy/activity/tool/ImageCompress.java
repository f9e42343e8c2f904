/*
 * Decodes an image file to fit within a maximum width and height, in two passes. A bounds-only
 * read picks a power-of-two sample size to save memory. The sampled bitmap is then scaled down in
 * proportion if it is still larger than the limits.
 */
package com.mivatia.jljy.activity.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按最大宽高缩小图片
 */
public class ImageCompress {

	public Bitmap compress(Context context, CompressOptions options) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(options.path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		// 先按2的倍数缩小解码，省内存
		int sample = 1;
		// Doubles only while the next halving still meets both maxima. For 4000x3000 into
		// 1000x1000: sample 2 passes (2000, 1500), sample 4 fails on height (750), so decoding
		// uses 2. The later scale of 0.5 gives 1000x750.
		while (width / (sample * 2) >= options.maxWidth && height / (sample * 2) >= options.maxHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(options.path, opts);
		if (bitmap == null) {
			return null;
		}
		// 再等比缩放到最大宽高以内
		float scale = Math.min((float) options.maxWidth / bitmap.getWidth(), (float) options.maxHeight / bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
			// The full-size decode is recycled as soon as the scaled copy exists, so only one
			// bitmap is returned.
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}

	public static class CompressOptions {
		public String path;
		public int maxWidth;
		public int maxHeight;
	}
}
