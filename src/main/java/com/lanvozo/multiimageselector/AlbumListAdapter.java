/*
 * Binds each Album to a grid_album_item row: the album's first image as cover, loaded from a local
 * file through Universal-Image-Loader, plus the bucket name and image count. Row inflation and
 * reuse come from CommonAdapter, which calls convert for every row shown.
 */
package com.lanvozo.multiimageselector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvozo.multiimageselector.bean.Album;
import com.lanvozo.multiimageselector.utils.CommonAdapter;
import com.lanvozo.multiimageselector.utils.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

/**
 * 相册列表：封面（第一张图）、相册名、张数
 */
public class AlbumListAdapter extends CommonAdapter<Album> {

	private DisplayImageOptions options;

	public AlbumListAdapter(Activity activity, List<Album> albumList) {
		super(activity, albumList, R.layout.grid_album_item);
		// Local files are decoded in RGB_565, two bytes per pixel, and kept only in the memory
		// cache. The folder icon shows while loading and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_dir)
				.showImageOnFail(R.drawable.pic_dir)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(false)
				.cacheInMemory(true)
				.build();
	}

	/**
	 * Only swaps the list; the grid shows the new data once notifyDataSetChanged is called.
	 */
	public void setData(List<Album> albumList) {
		this.mDatas = albumList;
	}

	@Override
	public void convert(ViewHolder helper, Album item) {
		ImageView image = helper.getView(R.id.image);
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(item.imageList.get(0).imagePath), image, options);
		((TextView) helper.getView(R.id.name)).setText(item.bucketName);
		((TextView) helper.getView(R.id.count)).setText(item.count + "张");
	}
}
