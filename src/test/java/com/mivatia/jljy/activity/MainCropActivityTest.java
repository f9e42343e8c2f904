/*
 * Robolectric test of the crop screen with native graphics, so Bitmap and Canvas draw real pixels.
 * It writes a red-and-blue PNG, opens the screen on its file URI, drags the picture 100 px right
 * and taps select. It then decodes the bytes returned under the bitmap extra and checks their size
 * and colours.
 */
package com.mivatia.jljy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.mivatia.jljy.cutomcrop.widget.ClipView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MainCropActivityTest {

	/** A 200x100 PNG: left half red, right half blue. */
	static File redBluePicture() throws Exception {
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.RED);
		// The clip limits the second fill to x 100 to 200, which leaves the left half red.
		canvas.clipRect(100, 0, 200, 100);
		canvas.drawColor(Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "redblue.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	static boolean isRed(int pixel) {
		// Loose thresholds, so pixels blended by scaling still count as their colour.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 50;
	}

	static boolean isBlue(int pixel) {
		return Color.blue(pixel) > 200 && Color.red(pixel) < 50;
	}

	@Test
	public void returnsTheBytesOfTheSquareCutFromTheMovedPicture() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainCropActivity.class)
				.setData(Uri.fromFile(redBluePicture()));
		MainCropActivity crop = Robolectric.buildActivity(MainCropActivity.class, intent).setup().get();
		// Runs what the screen posted during setup before the view is measured and touched.
		shadowOf(Looper.getMainLooper()).idle();
		View picture = crop.findViewById(R.id.src_pic);
		// The expected side of the square: the view's width less ClipView.BORDERDISTANCE on each
		// side.
		int side = picture.getWidth() - 2 * ClipView.BORDERDISTANCE;

		// drag the picture 100px to the right
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 150, 0));
		// x goes from 100 to 200 while y stays at 150, a purely horizontal move of 100 px.
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 150, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 150, 0));
		crop.findViewById(R.id.btn_select).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		byte[] bytes = shadowOf(crop).getResultIntent().getByteArrayExtra("bitmap");
		Bitmap square = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The returned image is exactly the square, side by side pixels, whatever the picture's
		// own 200x100 size.
		assertEquals(side, square.getWidth());
		assertEquals(side, square.getHeight());
		// the picture was fitted over the square, centred (red left half, blue right half), then
		// moved right: red reaches the square's third quarter, blue stays at its right edge
		assertTrue(isRed(square.getPixel(side / 4, side / 2)));
		assertTrue(isRed(square.getPixel(side * 3 / 4, side / 2)));
		// Sampled five pixels inside the right edge, to stay off the border column.
		assertTrue(isBlue(square.getPixel(side - 5, side / 2)));
		assertTrue(crop.isFinishing());
	}
}
