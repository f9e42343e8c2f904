/*
 * Lets the user pick up to nine photos (camera or gallery) or a single video, shown as a row of
 * thumbnail tiles with delete buttons. The chosen paths are left in selectedDataList for the host.
 * The row starts with a plus tile whose action sheet offers only the sources enabled by the
 * arguments from newInstance. Camera shots go through MainCropActivity, gallery picks come back
 * from MultiImageSelectorActivity as a whole replacement list, and videos come from
 * PublicVideoRecActivity, with each result handled in onActivityResult by request code. Photos and
 * a video are never mixed. selectedDataList, selectedOriginalDataList and selectedImageMap are
 * updated together on add and delete, and isSending blocks changes while it is true.
 */
package com.mivatia.jljy.activity.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvozo.multiimageselector.MultiImageSelectorActivity;
import com.mivatia.jljy.activity.MainCropActivity;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.tool.ImageCompress;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.activity.video.PublicVideoRecActivity;
import com.mivatia.jljy.custom.iosdialog.widget.ActionSheetDialog;
import com.mivatia.jljy.tools.ImageAndVideo;
import com.mivatia.jljy.tools.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SelectImageOrVideoFragment extends Fragment {
    /* 用来标识请求照相功能的activity */
    private static final int PHOTO_REQUEST_CAREMA = 1;
    /* 用来标识请求gallery的activity */
    private static final int PHOTO_REQUEST_GALLERY = 2;
    /* 用来标识请求裁剪图片后的activity */
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * onActivityResult tells the four flows apart only by these distinct codes.
     */
    private static final int VIDEO_REQUEST = 4;

    /**
     * The full-size camera shot, set when the camera returns and deleted after the crop result
     * arrives.
     */
    private File tempFile;
    /**
     * The directory and name are chosen in camera() before the camera starts. They are saved in
     * onSaveInstanceState so the path can be rebuilt if the fragment is recreated while the camera
     * is in front.
     */
    private File cameraDirectory;
    private String cameraFileName;

    /**
     * Non-empty only while a video is selected. It blocks the photo items, makes showPic draw
     * video thumbnails, and is cleared when the last tile is deleted or when the returned file is
     * missing.
     */
    public String videoPath;

    private LinearLayout layout_selectedImage;
    private TextView txt_title;

    /**
     * Paths in tile order, either photos or the one video. Its size is what the nine-item limit is
     * checked against.
     */
    public ArrayList<String> selectedDataList = new ArrayList<String>();
    /**
     * Photo paths only. They are handed to the gallery as its preselection and replaced by its
     * result, and a video never enters this list.
     */
    private ArrayList<String> selectedOriginalDataList = new ArrayList<String>();
    /**
     * Maps each shown photo path to its entry in selectedOriginalDataList. Every put here uses the
     * same string as key and value, and a video gets no key.
     */
    private HashMap<String, String> selectedImageMap = new HashMap<String, String>();

    /**
     * Public so the host can set it during an upload. While true, the plus tile and the delete
     * buttons only show a toast.
     */
    public boolean isSending = false;
    private Activity activity;

    /**
     * All three sources are enabled when no arguments are given.
     */
    private boolean isCreateCameraButton = true;
    private boolean isCreateGalleryButton = true;
    private boolean isCreateVideoButton = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_image_video, container, false);
        layout_selectedImage = (LinearLayout) view.findViewById(R.id.selected_image);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isCreateCameraButton = bundle.getBoolean("CreateCameraButton", true);
            isCreateGalleryButton = bundle.getBoolean("CreateGalleryButton", true);
            isCreateVideoButton = bundle.getBoolean("CreateVideoButton", true);
        }

        // Any photo source with video gives the image-or-video title, and a photo source without
        // video gives the image title. Video alone gives the video title, and all three disabled
        // keeps the initial image-or-video title.
        String strTitle = "上传图片或视频";
        if (isCreateCameraButton || isCreateGalleryButton) {
            if (isCreateVideoButton) {
                strTitle = "上传图片或视频";
            } else {
                strTitle = "上传图片";
            }
        } else {
            if (isCreateVideoButton) {
                strTitle = "上传视频";
            }
        }
        txt_title.setText(strTitle);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Restores the camera path only when a directory was saved, which happens after camera()
        // has run.
        if (savedInstanceState != null && savedInstanceState.getString("cameraDirectory") != null) {
            cameraDirectory = new File(savedInstanceState.getString("cameraDirectory"));
            cameraFileName = savedInstanceState.getString("cameraFileName");
        }
        addAttach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraDirectory != null) {
            outState.putString("cameraDirectory", cameraDirectory.getAbsolutePath());
        }
        // Written even when null, so the restore reads null for the name in that case.
        outState.putString("cameraFileName", cameraFileName);
    }

    @Override
    public void onDestroy() {
        // Empties the selection before deleting the files in the directory
        // ImageTools.getSDRootAndCacheDir reports for this activity.
        selectedDataList.clear();
        ImageTools.deleteAllPhoto(ImageTools.getSDRootAndCacheDir(activity)
                .getAbsolutePath());
        super.onDestroy();
    }

    /**
     * 添加预留的加号
     */
    private void addAttach() {
        // Inflated with the row as parent for layout params but not attached. addView appends it
        // at the end, so callers add it right after removeAllViews to keep it first.
        final View view = LayoutInflater.from(activity).inflate(
                R.layout.block_camera_item, layout_selectedImage, false);
        final ImageView imageView = (ImageView) view
                .findViewById(R.id.imgv_item_image);
        final Button button = (Button) view.findViewById(R.id.btn_item_delete);
        imageView.setImageResource(R.drawable.xwxj_tpxq_newpic);
        // The "newpic" tag marks the plus tile among tiles whose tags are file paths.
        imageView.setTag("newpic");
        button.setVisibility(View.GONE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isSending == false) {
                    showIOSSelectPopWindow();
                } else {
                    ToastUtil.showToast(activity, getString(R.string.text_loading_upload));
                }
            }
        });
        layout_selectedImage.addView(view);
    }

    private void showIOSSelectPopWindow() {

        // Neither back nor an outside touch dismisses the sheet. With all three flags false it has
        // no items.
        ActionSheetDialog dialog = new ActionSheetDialog(activity).builder()
                .builder().setCancelable(false).setCanceledOnTouchOutside(false);
        if (isCreateCameraButton) {
            dialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (TextUtils.isEmpty(videoPath)) {
                                // The limit counts current tiles: with 8 the camera opens, with 9
                                // it is refused.
                                if (selectedDataList.size() >= 9) {
                                    ToastUtil.showAlertDialog(activity, "最多只支持9张图片");
                                } else {
                                    camera();
                                }
                            } else {
                                ToastUtil.showAlertDialog(activity, "对不起，不能同时上传照片和视频");
                            }
                        }
                    });
        }
        if (isCreateGalleryButton) {
            dialog.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (TextUtils.isEmpty(videoPath)) {
                                if (selectedDataList.size() >= 9) {
                                    ToastUtil.showAlertDialog(activity, "最多只支持9张图片");
                                } else {
                                    gallery();
                                }
                            } else {
                                ToastUtil.showAlertDialog(activity, "对不起，不能同时上传照片和视频");
                            }

                        }
                    });
        }
        if (isCreateVideoButton) {
            dialog.addSheetItem("视频", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // A video is allowed only when nothing is selected yet. With one entry
                            // that is the video, the "multiple videos" message is shown.
                            if (selectedDataList.size() == 0 && TextUtils.isEmpty(videoPath)) {
                                Intent videoIntent = new Intent(activity, PublicVideoRecActivity.class);
                                startActivityForResult(videoIntent, VIDEO_REQUEST);
                                // The slide animation applies to the switch to the recording
                                // screen.
                                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } else {
                                if(selectedDataList.size() == 1 && !TextUtils.isEmpty(videoPath)){
                                    ToastUtil.showAlertDialog(activity, "对不起，不能同时上传多个视频");
                                }else{
                                    ToastUtil.showAlertDialog(activity, "对不起，不能同时上传视频和照片");
                                }
                            }
                        }
                    });
        }
        dialog.show();
    }

    /**
     * 判断SDCard是否存在
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only storage also makes camera() refuse.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            Log.i("TestFile", "SD card is not avaiable/writeable right now.");
            return false;
        }
    }

    /**
     * 拍照
     */
    @SuppressLint("SimpleDateFormat")
    public void camera() {
        if (hasSdcard()) {
            // mkdir creates only the last level, so DCIM must already exist for the Camera folder
            // to be made.
            cameraDirectory = new File(
                    Environment.getExternalStorageDirectory(), "DCIM/Camera");
            if (!cameraDirectory.exists())
                cameraDirectory.mkdir();
            SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss");
            // The name has a one-second resolution, so two shots within the same second share one
            // file name.
            cameraFileName = "IMG_" + timeStampFormat.format(new Date())
                    + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to this file. That is why the
            // result handler rebuilds the file from the saved directory and name rather than
            // reading data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    cameraDirectory, cameraFileName)));
            startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
        } else {
            Toast.makeText(activity, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 相册
     */
    public void gallery() {
        Intent intent = new Intent(activity,
                MultiImageSelectorActivity.class);
        // The current photo paths are passed as the preselection, and the result replaces all of
        // them.
        intent.putStringArrayListExtra("SelectImage", selectedOriginalDataList);
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 相册
            if (data != null && resultCode == Activity.RESULT_OK) {
                // Rebuilds the row from scratch: plus tile first, then one tile per returned path.
                // Cropped camera shots survive only if they came back in the result. The returned
                // list becomes the new preselection.
                layout_selectedImage.removeAllViews();
                addAttach();
                selectedImageMap.clear();
                selectedDataList.clear();
                selectedOriginalDataList = data.getStringArrayListExtra("ResultImageList");
                for (String oldFilePath : selectedOriginalDataList) {
                    showPic(oldFilePath);
                    selectedImageMap.put(oldFilePath, oldFilePath);
                    selectedDataList.add(selectedDataList.size(), oldFilePath);
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA) {
            if (resultCode == Activity.RESULT_OK) {
                // Rebuilt from the fields that camera() set, or that onActivityCreated restored.
                tempFile = new File(cameraDirectory, cameraFileName);
                if (tempFile != null) {
                    String tempFileName = tempFile.getAbsolutePath();
                    Log.i("Carema", tempFileName);
                    // The shot goes to the crop screen; its square crop is added under
                    // PHOTO_REQUEST_CUT, which then deletes the shot.
                    startActivityForResult(new Intent(activity, MainCropActivity.class)
                            .setData(Uri.fromFile(tempFile)), PHOTO_REQUEST_CUT);
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // 取得裁剪后的图片
            if (data != null) {
                // The crop screen returns the square image as encoded bytes under "bitmap". They
                // are decoded and saved again as a new .png file.
                byte[] b = data.getByteArrayExtra("bitmap");
                Bitmap mBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                if (mBitmap != null) {
                    String fileName = getFileNameByDateNamed();
                    File cutImageFile = ImageTools.savePhotoToSDCard(activity, mBitmap, fileName);
                    String cutFileName = cutImageFile.getAbsolutePath();
                    if (cutFileName != null) {
                        selectedDataList.add(selectedDataList.size(), cutFileName);
                    }
                    // The crop is added to the preselection too, so the next gallery call shows it
                    // as already chosen.
                    selectedOriginalDataList.add(cutFileName);
                    selectedImageMap.put(cutFileName, cutFileName);
                    showPic(cutFileName);
                }
            }
            try {
                // This runs for every result with this request code, including a cancelled crop
                // where data is null.
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == VIDEO_REQUEST) {
            if (data != null) {
                // Set before the existence check, so the else branch can still show the path.
                videoPath = data.getExtras().getString("videoPath");// 路径
                File file = new File(videoPath);
                if (file.exists()) {
                    // Only accepted while the list was empty, so the video is always the single
                    // entry.
                    selectedDataList.add(selectedDataList.size(), videoPath);
                    showPic(videoPath);
                } else {
                    // If the file does not exist, the toast shows the path and videoPath is
                    // cleared.
                    Toast.makeText(activity, videoPath, Toast.LENGTH_LONG).show();
                    videoPath = null;
                }
            }
        }
    }

    private String getFileNameByDateNamed() {
        // Two calls within the same millisecond give the same name.
        return System.currentTimeMillis() + ".png";
    }

    /**
     * Decodes the file through ImageCompress with the display's width and height as maxWidth and
     * maxHeight, then writes the bitmap to a new timestamp-named file and returns it.
     */
    public File compressImage(String filePath) {
        ImageCompress compress = new ImageCompress();
        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
        options.path = filePath;
        options.maxWidth = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        options.maxHeight = activity.getWindowManager().getDefaultDisplay()
                .getHeight();
        Bitmap bm = compress.compress(activity, options);
        String fileName = getFileNameByDateNamed();
        Log.i("CompressImage", filePath);
        return ImageTools.compressBmpToFile(activity, bm, fileName);
    }

    /**
     * Each tile carries its file path as the tag on both the image and the delete button, and the
     * delete handler reads it back from there.
     */
    @SuppressLint("InflateParams")
    private void showPic(String filePath) {
        if (filePath != null) {
            Log.i("selectedDataList", selectedDataList.size() + " " + filePath);
            final View view = activity.getLayoutInflater().inflate(
                    R.layout.block_camera_item, null);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.imgv_item_image);
            final Button button = (Button) view.findViewById(R.id.btn_item_delete);
            // Chooses the thumbnail kind from videoPath rather than from the file. This works
            // because photos and a video are never selected together. Both kinds are 100 by 100.
            if (videoPath != null) {
                imageView.setImageBitmap(ImageAndVideo
                        .getVideoThumbnail(filePath, 100, 100,
                                MediaStore.Images.Thumbnails.MICRO_KIND));
            } else {
                imageView.setImageBitmap(ImageAndVideo.getImageThumbnail(
                        filePath, 100, 100));
            }
            button.setTag(filePath);
            imageView.setTag(filePath);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (isSending == false) {
                        layout_selectedImage.removeView(view);
                        String path = button.getTag().toString();
                        Log.i("RemoveImage", path + "  :  "
                                + selectedImageMap.get(path));
                        selectedDataList.remove(path);
                        // The map is read before its key is removed, and for a video the lookup
                        // gives null, so the original list is left alone.
                        selectedOriginalDataList.remove(selectedImageMap
                                .get(path));
                        selectedImageMap.remove(path);
                        // Deleting the last tile clears videoPath, which opens the photo sources
                        // again.
                        if (selectedDataList.size() == 0) {
                            videoPath = null;
                        }
                    } else {
                        ToastUtil.showToast(activity, getString(R.string.text_loading_upload));
                    }
                }
            });
            layout_selectedImage.addView(view);
        }
    }

    /**
     * Arguments must be set before the fragment is attached, and onCreateView reads them back
     * under the same three keys.
     */
    public static SelectImageOrVideoFragment newInstance(boolean isCreateCameraButton, boolean isCreateGalleryButton, boolean isCreateVideoButton) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CreateCameraButton", isCreateCameraButton);
        bundle.putBoolean("CreateGalleryButton", isCreateGalleryButton);
        bundle.putBoolean("CreateVideoButton", isCreateVideoButton);
        SelectImageOrVideoFragment selectImageFragment = new SelectImageOrVideoFragment();
        selectImageFragment.setArguments(bundle);
        return selectImageFragment;
    }

}
