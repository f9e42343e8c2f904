/*
 * Queries the external images table of MediaStore and groups the rows by bucket ID into Album
 * objects, each holding its ImageItems and a count. A single lazily created instance is shared,
 * and init must supply a ContentResolver before getImagesBucketList is called.
 */
package com.lanvozo.multiimageselector.bean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读出所有图片，按所在文件夹（bucket）分成相册
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 每次都重新查询媒体库
	 */
	public List<Album> getImagesBucketList() {
		// LinkedHashMap keeps albums in the order their bucket first appears in the cursor. With
		// rows in buckets A, B, A the result is [A with 2 images, B with 1].
		Map<String, Album> bucketList = new LinkedHashMap<String, Album>();
		// The cursor is read by index, so positions 0 to 4 here must stay in step with the
		// getString and getLong calls below.
		String[] columns = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_MODIFIED };
		// No selection and no sort order, so every image row comes back in the provider's default
		// order.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		// A null cursor yields an empty list.
		if (cur != null) {
			while (cur.moveToNext()) {
				String bucketId = cur.getString(1);
				Album album = bucketList.get(bucketId);
				if (album == null) {
					album = new Album();
					album.bucketName = cur.getString(2);
					album.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, album);
				}
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = cur.getString(0);
				imageItem.imagePath = cur.getString(3);
				imageItem.lastModified = cur.getLong(4);
				album.imageList.add(imageItem);
				// Kept equal to imageList.size().
				album.count++;
			}
			cur.close();
		}
		return new ArrayList<Album>(bucketList.values());
	}
}
