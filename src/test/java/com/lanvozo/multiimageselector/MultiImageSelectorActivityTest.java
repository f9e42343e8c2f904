/*
 * Robolectric tests of the picker over MediaStoreStandIn. Each test writes small PNG files,
 * inserts their rows through the ContentResolver, opens the picker and taps an album and then
 * pictures. It then checks the button text, the toast or the result intent. Albums are listed by
 * name and pictures newest first, so the positions used in the tests follow from the dateModified
 * values given.
 */
package com.lanvozo.multiimageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.lanvozo.multiimageselector.bean.Album;
import com.lanvozo.multiimageselector.bean.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorActivityTest {

	@Before
	public void setUp() {
		// Must run before addPicture, whose inserts go to the media authority this registers.
		MediaStoreStandIn.install();
	}

	/** Writes a small PNG into the folder named after its album and adds it to the media store. */
	static String addPicture(String album, String name, long dateModified) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), album);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		// Pictures in one folder share a bucket id, the folder path's hashCode as a string, so
		// each folder forms one album.
		values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.getAbsolutePath().hashCode()));
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
		values.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file.getAbsolutePath();
	}

	static MultiImageSelectorActivity openPicker(Intent intent) {
		MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
		// Runs whatever the picker posted to the main looper during setup before the test reads
		// its views.
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	/** Taps the album at this place in the album list. */
	static void openAlbum(Activity picker, int position) {
		GridView albums = (GridView) picker.findViewById(R.id.gridview);
		// The child at this index is passed as the clicked view, so the album grid must already be
		// laid out.
		albums.performItemClick(albums.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static GridView pictures(Activity picker) {
		return (GridView) picker.findViewById(R.id.id_gridView);
	}

	static void tapPicture(Activity picker, int position) {
		pictures(picker).getChildAt(position).findViewById(R.id.id_item_image).performClick();
	}

	@Test
	public void picksPicturesFromAnAlbumAndFinishReturnsThemWhileCancelReturnsNothing() throws Exception {
		String older = addPicture("Camera", "IMG_1.png", 1000);
		String newer = addPicture("Camera", "IMG_2.png", 2000);
		addPicture("Download", "d.png", 1500);

		MultiImageSelectorActivity picker = openPicker(new Intent().putStringArrayListExtra(
				MultiImageSelectorActivity.I_IMAGE_LIST, new ArrayList<String>()));
		// Camera sorts before Download, so position 0 is Camera, whose grid shows IMG_2 (2000) and
		// then IMG_1 (1000).
		openAlbum(picker, 0);
		tapPicture(picker, 0);
		tapPicture(picker, 1);
		Button finish = (Button) picker.findViewById(R.id.btn_finish);
		// No I_MAX_COUNT was given, so the limit shown is 9.
		assertEquals("完成(2/9)", finish.getText().toString());
		finish.performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The result keeps tap order: newer, at position 0, was tapped first.
		assertEquals(Arrays.asList(newer, older), shadowOf(picker).getResultIntent()
				.getStringArrayListExtra(MultiImageSelectorActivity.OUT_RESULT_IMAGE_LIST));
		assertTrue(picker.isFinishing());

		// An intent without I_IMAGE_LIST still opens; here position 1 is Download.
		MultiImageSelectorActivity cancelled = openPicker(new Intent());
		openAlbum(cancelled, 1);
		tapPicture(cancelled, 0);
		cancelled.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertNull(shadowOf(cancelled).getResultIntent());
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void albumsAreSortedByNameAndABusyAlbumSortsNewestFirstEvenWithPicturesOfTheSameSecond() throws Exception {
		addPicture("Zoo", "z.png", 500);
		// 32 shots taken within two seconds, in the order the media store returns them
		int[] seconds = { 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 1, 1, 0, 0, 0, 0, 1, 0, 1 };
		for (int i = 0; i < seconds.length; i++) {
			// Of the 32 values, 17 give 1001 and 15 give 1000, all above Zoo's 500 but in another
			// album.
			addPicture("Burst", "b" + i + ".png", 1000 + seconds[i]);
		}

		MultiImageSelectorActivity picker = openPicker(new Intent());
		GridView albums = (GridView) picker.findViewById(R.id.gridview);
		// Burst lists before Zoo by name, although Zoo was inserted first.
		assertEquals("Burst", ((Album) albums.getItemAtPosition(0)).bucketName);
		assertEquals("Zoo", ((Album) albums.getItemAtPosition(1)).bucketName);

		openAlbum(picker, 0);
		GridView grid = pictures(picker);
		assertEquals(32, grid.getCount());
		// Neighbours may be equal, so this checks only that no 1000 picture comes before a 1001
		// one.
		for (int i = 1; i < 32; i++) {
			assertTrue(((ImageItem) grid.getItemAtPosition(i - 1)).lastModified
					>= ((ImageItem) grid.getItemAtPosition(i)).lastModified);
		}
	}

	@Test
	public void aPickPastTheLimitIsRefusedWithAToast() throws Exception {
		String first = addPicture("Camera", "1.png", 3);
		String second = addPicture("Camera", "2.png", 2);
		// Decreasing dateModified puts 1.png, 2.png and 3.png at positions 0, 1 and 2.
		addPicture("Camera", "3.png", 1);

		MultiImageSelectorActivity picker = openPicker(new Intent().putExtra(MultiImageSelectorActivity.I_MAX_COUNT, 2));
		openAlbum(picker, 0);
		tapPicture(picker, 0);
		tapPicture(picker, 1);
		// The third tap goes past the I_MAX_COUNT of 2, so it is refused with a toast and the
		// result holds only the first two.
		tapPicture(picker, 2);
		assertEquals("最多只能选择2张", ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.btn_finish).performClick();
		assertEquals(Arrays.asList(first, second), shadowOf(picker).getResultIntent()
				.getStringArrayListExtra(MultiImageSelectorActivity.OUT_RESULT_IMAGE_LIST));
	}
}
