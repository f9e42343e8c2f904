/*
 * Binds each image of one album into a grid cell and toggles its selection on tap. The chosen
 * paths are kept in the list the caller passed in, not in a copy. convert resets the reused cell,
 * loads a thumbnail through Universal Image Loader, and then reapplies the selected look for paths
 * already in the list. Each tap adds or removes the item's imagePath within maxCount, then reports
 * the limit and whether it was exceeded to OnClickImageListener.
 */
package com.lanvozo.multiimageselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lanvozo.multiimageselector.bean.ImageItem;
import com.lanvozo.multiimageselector.utils.CommonAdapter;
import com.lanvozo.multiimageselector.utils.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择适配器
 */
public class SelectorImageAdapter extends CommonAdapter<ImageItem> {

    /**
     * Replaced in the constructor by the caller's list, so additions and removals made here are
     * visible to the caller.
     */
    private List<String> mSelectedImage = new ArrayList<>();
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private int maxCount;
    private OnClickImageListener onClickImageListener;

    public SelectorImageAdapter(Context context, List<ImageItem> mAllDatas, List<String> mSelectedDatas, int maxCount, int itemLayoutId) {
        super(context, mAllDatas, itemLayoutId);
        this.mSelectedImage = mSelectedDatas;
        this.maxCount = maxCount;
        this.mImageLoader = ImageLoader.getInstance();
        // Caches decoded bitmaps in memory only, and decodes as RGB_565, which uses two bytes per
        // pixel instead of four.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pictures_no)    // 设置图片下载期间显示的图片
                .showImageOnFail(R.drawable.pictures_no)       // 设置图片Uri为空或是错误的时候显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)        // 设置图片的解码类型
                .cacheOnDisk(false)
                .cacheInMemory(true)                        // 设置其他
                .build();
    }

    public void setOnClickImageListener(OnClickImageListener listener) {
        this.onClickImageListener = listener;
    }

    @Override
    public void convert(ViewHolder helper, final ImageItem item) {
        // Grid cells are reused, so both images are reset to placeholders before this item's state
        // is applied.
        helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
        helper.setImageResource(R.id.id_item_select, R.drawable.picture_unselected);

        String url = ImageDownloader.Scheme.FILE.wrap(TextUtils.isEmpty(item.thumbnailPath) ? item.imagePath : item.thumbnailPath);

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        mImageLoader.displayImage(url, mImageView, options);

        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        // Clears any dimming left on this cell by a previously bound item.
        mImageView.setColorFilter(null);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays false unless an unselected image is tapped while the list already holds
                // maxCount paths, for example 9 of 9, in which case nothing is added.
                boolean isOutMaxCount = false;
                // Selection is keyed by imagePath, never by the thumbnail path used for display.
                if (mSelectedImage.contains(item.imagePath)) {
                    mSelectedImage.remove(item.imagePath);
                    mSelect.setImageResource(R.drawable.picture_unselected);
                    mImageView.setColorFilter(null);
                } else {
                    // 判断选择数量问题
                    if (mSelectedImage.size() < maxCount) {
                        mSelectedImage.add(item.imagePath);
                        mSelect.setImageResource(R.drawable.picture_selected);
                        // The translucent black filter dims an image to mark it as selected.
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                    } else {
                        isOutMaxCount = true;
                    }
                }

                // Called after every tap, including taps refused by the limit, so the listener can
                // update counts or warn the user.
                if (onClickImageListener != null) {
                    onClickImageListener.onClick(v, maxCount, isOutMaxCount);
                }
            }
        });

        // Restores the selected look for paths already in the list, such as preselected ones or
        // ones picked in another album.
        if (mSelectedImage.contains(item.imagePath)) {
            mSelect.setImageResource(R.drawable.picture_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }
    }

    public interface OnClickImageListener {
        void onClick(View v, int maxCount, boolean isOutMaxCount);
    }
}
