/*
 * Lets the user pick images from device albums, up to a limit, and returns their paths as the
 * activity result. onCreate reads any preselected paths and the limit from the intent, wires the
 * buttons, then calls getImages. getImages loads and sorts the albums and installs an
 * AlbumListFragment that starts visible. Picking an album hides the fragment and fills the grid
 * with a SelectorImageAdapter, which edits mCurrentSelectImage directly, so that list drives the
 * finish label and becomes the result. Finish returns the list with RESULT_OK; cancel returns
 * RESULT_CANCELED.
 */
package com.lanvozo.multiimageselector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvozo.multiimageselector.bean.Album;
import com.lanvozo.multiimageselector.bean.AlbumHelper;
import com.lanvozo.multiimageselector.bean.FileComparator;
import com.lanvozo.multiimageselector.bean.SortList;
import com.lanvozo.multiimageselector.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多图选择
 */
public class MultiImageSelectorActivity extends FragmentActivity {

    // 结果数据
    public static final String OUT_RESULT_IMAGE_LIST = "ResultImageList";
    /**
     * Optional string list of image paths that should start out selected.
     */
    public static final String I_IMAGE_LIST = "SelectImage";
    // 选择数量
    public static final String I_MAX_COUNT = "MaxCount";

    /**
     * 最大图片选择次数，int类型，默认9
     */
    private int maxImageCount = 9;

    private Context mContext;
    private GridView mGirdView;
    private TextView txt_album_name;
    private TextView txt_prompt;
    private Button btn_album;
    private Button btn_cancel;
    private Button btn_preview;
    private Button btn_finish;

    //图片适配器
    private SelectorImageAdapter mAdapter;
    private AlbumHelper helper;
    private List<Album> albumList;

    /**
     * Selected image paths; the same object is handed to every SelectorImageAdapter, which adds
     * and removes entries, and is returned as the result.
     */
    private ArrayList<String> mCurrentSelectImage = new ArrayList<String>();
    private AlbumListFragment albumListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);

        this.mContext = this;

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        ArrayList<String> selectImage = getIntent().getStringArrayListExtra(I_IMAGE_LIST);
        if (selectImage != null) {
            // Using the caller's list keeps those paths marked as selected when any album is
            // opened.
            mCurrentSelectImage = selectImage;
        }
        // Falls back to 9 when the intent has no such extra.
        maxImageCount = getIntent().getIntExtra(I_MAX_COUNT, maxImageCount);

        initView();
        // With 2 preselected paths and the default limit, this reads 完成(2/9).
        btn_finish.setText(String.format("完成(%d/%d)", mCurrentSelectImage.size(), maxImageCount));

        getImages();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("MultiImageSelectorActivity", "onLowMemory");
        ImageLoader.getInstance().cleanImageCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().cleanImageCache();
    }

    private void initView() {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        txt_album_name = (TextView) findViewById(R.id.id_choose_dir);
        txt_prompt = (TextView) findViewById(R.id.txt_prompt);
        btn_album = (Button) findViewById(R.id.btn_album);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_preview = (Button) findViewById(R.id.btn_preview);
        btn_finish = (Button) findViewById(R.id.btn_finish);


        btn_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the album list again; picking an album hides it.
                getSupportFragmentManager().beginTransaction()
                        .show(albumListFragment)
                        .commit();
            }


        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //finish
                btn_finish.setEnabled(false);
                // The button was disabled just above, so a second tap cannot set the result again
                // while the activity closes.
                Intent data = new Intent();
                // Returns the live selection list, including any preselected paths the user did
                // not deselect.
                data.putStringArrayListExtra(OUT_RESULT_IMAGE_LIST, mCurrentSelectImage);
                setResult(RESULT_OK, data);
                onBackPressed();
            }
        });
    }

    /**
     * 获取图片 albumList like:{bucketname:camera, imagelist[url,url1,url2], bucketname:wallpaper, imagelist[url3,url4]}
     */
    private void getImages() {
        helper = AlbumHelper.getHelper();
        helper.init(this);

        albumList = helper.getImagesBucketList();

        //相册分组子项排序
        for (int i = 0; i < albumList.size(); i++) {
            // Orders the images inside each album with FileComparator before anything is
            // displayed.
            Collections.sort(albumList.get(i).imageList, new FileComparator());
        }
        //相册分组排序
        for (int i = 0; i < albumList.size(); i++) {
            // Copies each bucket name into mName. This must happen before the sort below, which
            // reads it through getmName.
            albumList.get(i).setmName(albumList.get(i).bucketName.toString());
        }
        SortList<Album> sortList = new SortList<Album>();
        // Sorts the albums by the value returned from the method named in the string, here
        // getmName.
        sortList.Sort(albumList, "getmName", null);

        albumListFragment = new AlbumListFragment();
        // The fragment is added without being hidden, so the album list is the first thing the
        // user sees.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, albumListFragment).commit();
        albumListFragment.setOnSelectedAlbumListener(new AlbumListFragment.OnSelectedAlbumListener() {
            @Override
            public void onSelectedAlbum(Album floder) {
                getSupportFragmentManager().beginTransaction().hide(albumListFragment).commit();
                selected(floder);
            }
        });
        albumListFragment.setOnClickBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // commit only schedules the transaction, so this assignment is in place before the
        // fragment's onCreateView passes the list to init.
        albumListFragment.albumList = albumList;


    }

    // 选择相册
    public void selected(Album floder) {

        // Each album gets a new adapter, but all share mCurrentSelectImage, so picks made in
        // earlier albums still count toward maxImageCount.
        mAdapter = new SelectorImageAdapter(mContext, floder.imageList, mCurrentSelectImage, maxImageCount, R.layout.grid_image_item);
        mAdapter.setOnClickImageListener(onClickImageListener);
        mGirdView.setAdapter(mAdapter);
        // Shows the chosen album's bucket name above the grid of its images.
        txt_album_name.setText(floder.bucketName);

    }


    private SelectorImageAdapter.OnClickImageListener onClickImageListener = new SelectorImageAdapter.OnClickImageListener() {
        @Override
        public void onClick(View v, int maxImageCount, boolean isOutMaxCount) {
            // Refreshes the counter after every tap, for example 完成(9/9) once the limit is
            // reached. A further tap on an unselected image leaves the count unchanged and shows
            // the toast.
            btn_finish.setText(String.format("完成(%d/%d)", mCurrentSelectImage.size(), maxImageCount));
            if (isOutMaxCount) {
                Toast.makeText(getApplicationContext(), String.format("最多只能选择%d张", maxImageCount), Toast.LENGTH_SHORT).show();
            }
        }
    };


}
