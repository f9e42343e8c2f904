/*
 * Helpers for images. They display server images through the shared ImageLoader, using a relative
 * path joined to RequestJson.HOST. They open ImagePagerActivity to browse a list of URLs. They
 * also write bitmaps into a cache folder, chosen the same way for every save, and clear that
 * folder. Each display method builds memory and disk cached, RGB_565 options and differs only in
 * its placeholders. The two save methods share getSDRootAndCacheDir, so files from both land in
 * one folder.
 */
package com.mivatia.jljy.activity.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.ImagePagerActivity;
import com.mivatia.jljy.tools.RequestJson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 图片工具：显示服务器图片、打开大图浏览、存取本地缓存图片
 */
public class ImageTools {

	/**
	 * 从Uri读出图片
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		try {
			// Any content URI the resolver can open works here. An IOException is printed and
			// gives null; so does a stream that BitmapFactory cannot decode.
			InputStream input = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 头像的显示选项：加载中 icon_loading，空地址和失败 xwxj_avatar1
	 */
	public static DisplayImageOptions getDefaultAvatarDisplayImageOptions() {
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4. That halves cache memory but
		// drops transparency.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading)
				.showImageForEmptyUri(R.drawable.xwxj_avatar1)
				.showImageOnFail(R.drawable.xwxj_avatar1)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 显示头像，path 是服务器上的相对路径
	 */
	public static void showAvatarImage(ImageView imageView, String path) {
		// The path is appended straight to RequestJson.HOST with no separator added, so its
		// leading slash must match how HOST ends.
		ImageLoader.getInstance().displayImage(RequestJson.HOST + path, imageView,
				getDefaultAvatarDisplayImageOptions());
	}

	/**
	 * 显示商品图片，path 是服务器上的相对路径，第一次显示时淡入
	 */
	public static void showGoodsImage(ImageView imageView, String path) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading)
				.showImageForEmptyUri(R.drawable.icon_load_fail)
				.showImageOnFail(R.drawable.icon_load_fail)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// A new listener is created on each call, but the fade-once record is static, so an image
		// already shown anywhere is not faded again.
		ImageLoader.getInstance().displayImage(RequestJson.HOST + path, imageView, options,
				new AnimateFirstDisplayListener());
	}

	/**
	 * 显示图片，path 是服务器上的相对路径，加载中和失败时显示给定的图片
	 */
	public static void showImage(ImageView imageView, String path, int loadingRes, int failRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(failRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(RequestJson.HOST + path, imageView, options);
	}

	/**
	 * 大图浏览，从第 position 张开始
	 */
	public static void imageBrower(Context context, int position, ArrayList<String> urls) {
		// The whole URL list goes in the intent, and position is the index of the first page
		// shown.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
		context.startActivity(intent);
	}

	/**
	 * 缓存图片的目录：有SD卡用SD卡上的缓存目录，否则用内部缓存目录
	 */
	public static File getSDRootAndCacheDir(Context context) {
		File dir = null;
		// External cache is used only when storage is mounted. getExternalCacheDir can still
		// return null, which the next check covers by falling back to internal cache.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir;
	}

	/**
	 * 删除目录下的所有文件
	 */
	public static void deleteAllPhoto(String dirPath) {
		// listFiles gives null when the path is not a readable directory, and then nothing
		// happens. Subfolders and their contents are left in place.
		File[] files = new File(dirPath).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 把图片存成PNG放到缓存目录
	 */
	public static File savePhotoToSDCard(Context context, Bitmap bitmap, String fileName) {
		// A file with the same name is overwritten. The File is returned even when writing failed,
		// so callers cannot use it as proof of success.
		File file = new File(getSDRootAndCacheDir(context), fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 把图片压成不大于100K的JPEG放到缓存目录
	 */
	public static File compressBmpToFile(Context context, Bitmap bitmap, String fileName) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 80;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 from 80 while the result exceeds 100 KB, stopping at 10 even if
		// still larger. Integer division lets anything below 102400 bytes pass. For example, 150
		// KB at 80 is recompressed at 70, and so on.
		while (baos.size() / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		File file = new File(getSDRootAndCacheDir(context), fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
