/*
 * Drives SelectImageOrVideoFragment inside a bare FragmentActivity and checks how it collects
 * either up to nine pictures or a single video. Each step taps the add tile, picks an item from
 * the sheet that appears as the latest dialog, and answers the activity the fragment started
 * through the Robolectric shadow, so the result flows back into the fragment. Assertions read the
 * fragment's selectedDataList, videoPath and isSending fields directly and count the children of
 * the selected_image group, where child 0 is the add tile. setUp must run before every test so the
 * fragment is attached and storage reads as mounted.
 */
package com.mivatia.jljy.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvozo.multiimageselector.MultiImageSelectorActivity;
import com.mivatia.jljy.activity.MainCropActivity;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.video.PublicVideoRecActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectImageOrVideoFragmentTest {

	/** A write screen's place for the fragment, with all three sources on. */
	public static class Host extends FragmentActivity {
		/**
		 * Created with all three flags true, and the tests reach this same instance through the
		 * field.
		 */
		SelectImageOrVideoFragment fragment = SelectImageOrVideoFragment.newInstance(true, true, true);

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			// Id 1 must match the container id used by the replace transaction below.
			container.setId(1);
			setContentView(container);
			getSupportFragmentManager().beginTransaction().replace(1, fragment).commit();
		}
	}

	private Host host;
	private SelectImageOrVideoFragment fragment;

	@Before
	public void setUp() {
		// Storage is marked mounted before the host is created, since the tests write files into
		// external dirs and the camera request carries an output path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Robolectric.setupActivity(Host.class);
		// Idling the main looper runs the committed fragment transaction, so the fragment's views
		// exist before any test touches them.
		shadowOf(Looper.getMainLooper()).idle();
		fragment = host.fragment;
	}

	/**
	 * Writes a 40x30 bitmap in the given format at quality 90 to dir/name, creating the directory
	 * first, so the file holds a real decodable image; the video steps reuse it with PNG, so their
	 * ".mp4" file is really a PNG.
	 */
	static File file(File dir, String name, Bitmap.CompressFormat format) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		out.close();
		return file;
	}

	/** Pictures in the gallery, made for the test. */
	static ArrayList<String> galleryPictures(int count) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			paths.add(file(RuntimeEnvironment.getApplication().getExternalFilesDir("gallery"), "g" + i + ".jpg",
					Bitmap.CompressFormat.JPEG).getAbsolutePath());
		}
		return paths;
	}

	private ViewGroup tiles() {
		return (ViewGroup) host.findViewById(R.id.selected_image);
	}

	/** Taps the "+" tile, then this item of the sheet. */
	private void choose(String item) {
		// Child 0 of the tile group is the add tile; clicking its image puts up the source sheet
		// as the latest dialog.
		tiles().getChildAt(0).findViewById(R.id.imgv_item_image).performClick();
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		// Fails when no sheet item carries the label, rather than letting the step silently do
		// nothing.
		throw new AssertionError("no item " + item);
	}

	private String alertAfterChoosing(String item) {
		choose(item);
		// Meant for refused choices: the latest dialog is then the alert, and its txt_msg text is
		// returned for comparison.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
	}

	private void deleteTile(int index) {
		// The index counts the add tile, so index 1 is the first selected item.
		tiles().getChildAt(index).findViewById(R.id.btn_item_delete).performClick();
	}

	/** Chooses 相册 and returns these pictures as the gallery picker does (a copy, as across processes). */
	private IntentForResult pickFromGallery(ArrayList<String> picked) {
		choose("相册");
		// The request is returned so the caller can check the selection it carried to the picker.
		IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		// A new ArrayList goes into the result, so the fragment never holds the caller's list and
		// later checks compare against picked unchanged.
		shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(MultiImageSelectorActivity.OUT_RESULT_IMAGE_LIST, new ArrayList<String>(picked)));
		return request;
	}

	/** Chooses 视频 and returns this file as the recorder does. */
	private void recordVideo(File video) {
		choose("视频");
		IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(PublicVideoRecActivity.class.getName(), request.intent.getComponent().getClassName());
		shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent(request.intent).putExtra("videoPath", video.getAbsolutePath()));
	}

	@Test
	public void collectsACroppedCameraShotAndGalleryPicturesOrElseAVideoAndDeletesTiles() throws Exception {
		assertEquals("上传图片或视频", ((TextView) host.findViewById(R.id.txt_title)).getText().toString());

		// 拍照: the camera writes its shot where it was told, the crop screen cuts it square
		choose("拍照");
		IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent's EXTRA_OUTPUT uri names the file the fragment expects, so a real JPEG
		// is written there before answering.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file(shot.getParentFile(), shot.getName(), Bitmap.CompressFormat.JPEG);
		// Null result data, as from a camera that only writes to EXTRA_OUTPUT; the fragment must
		// then start the crop screen, read next.
		shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult cropRequest = shadowOf(host).getNextStartedActivityForResult();
		// The crop screen is built from the exact request intent, and its result code and intent
		// are handed back to the host.
		MainCropActivity crop = Robolectric.buildActivity(MainCropActivity.class, cropRequest.intent).setup().get();
		crop.findViewById(R.id.btn_select).performClick();
		shadowOf(host).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// After cropping, the raw shot is gone and the single selected path points at a non-empty
		// cropped file.
		assertFalse(shot.exists());
		assertEquals(1, fragment.selectedDataList.size());
		String cropped = fragment.selectedDataList.get(0);
		assertTrue(new File(cropped).length() > 0);

		// 相册: the picker gets the selection so far and its result replaces it
		ArrayList<String> picked = galleryPictures(2);
		// With the cropped path kept first, the gallery result has 3 items, giving 4 tiles with
		// the add tile.
		picked.add(0, cropped);
		IntentForResult gallery = pickFromGallery(picked);
		// The request carries only the selection so far, the cropped path, under I_IMAGE_LIST.
		assertEquals(Arrays.asList(cropped), gallery.intent.getStringArrayListExtra(MultiImageSelectorActivity.I_IMAGE_LIST));
		assertEquals(picked, fragment.selectedDataList);
		assertEquals(4, tiles().getChildCount());

		// Deleting tile 1 removes picked[0] and leaves picked[1] and picked[2]; two more deletes
		// at index 1 empty the list, leaving only the add tile.
		deleteTile(1);
		assertEquals(picked.subList(1, 3), fragment.selectedDataList);
		deleteTile(1);
		deleteTile(1);
		assertEquals(1, tiles().getChildCount());

		// 视频 once no picture is left
		File video = file(RuntimeEnvironment.getApplication().getExternalFilesDir("video"), "v.mp4", Bitmap.CompressFormat.PNG);
		recordVideo(video);
		assertEquals(video.getAbsolutePath(), fragment.videoPath);
		assertEquals(Arrays.asList(video.getAbsolutePath()), fragment.selectedDataList);
		// The selection then holds only the video path, and the 2 tiles are the add tile plus the
		// video.
		assertEquals(2, tiles().getChildCount());
	}

	@Test
	public void atMostNinePicturesPhotosAndAVideoDoNotMixAndNothingChangesWhileSending() throws Exception {
		// Nine pictures reach the limit, so both picture sources get the nine-picture alert and
		// the video source gets the photos-and-video alert.
		pickFromGallery(galleryPictures(9));
		assertEquals("最多只支持9张图片", alertAfterChoosing("拍照"));
		assertEquals("最多只支持9张图片", alertAfterChoosing("相册"));
		assertEquals("对不起，不能同时上传视频和照片", alertAfterChoosing("视频"));
		// Eight deletes at index 1 leave exactly one picture.
		for (int i = 0; i < 8; i++) {
			deleteTile(1);
		}
		// one photo is still a photo, not a video
		assertEquals("对不起，不能同时上传视频和照片", alertAfterChoosing("视频"));
		deleteTile(1);

		// With no pictures left the video is accepted; camera and gallery then get the reverse
		// mixing alert, and a second video gets its own refusal.
		recordVideo(file(RuntimeEnvironment.getApplication().getExternalFilesDir("video"), "v.mp4", Bitmap.CompressFormat.PNG));
		assertEquals("对不起，不能同时上传照片和视频", alertAfterChoosing("拍照"));
		assertEquals("对不起，不能同时上传照片和视频", alertAfterChoosing("相册"));
		assertEquals("对不起，不能同时上传多个视频", alertAfterChoosing("视频"));

		// While isSending is true, a delete only shows the loading-upload toast and keeps the
		// selection; once cleared, the delete goes through, resetting videoPath to null and the
		// title text.
		fragment.isSending = true;
		deleteTile(1);
		assertEquals(host.getString(R.string.text_loading_upload), ShadowToast.getTextOfLatestToast());
		assertEquals(1, fragment.selectedDataList.size());
		fragment.isSending = false;
		deleteTile(1);
		assertNull(fragment.videoPath);
		assertEquals("上传图片或视频", ((TextView) host.findViewById(R.id.txt_title)).getText().toString());
	}
}
