/*
 * Under Robolectric, gives the shadow media retriever a 64×48 frame for a video address. It asks
 * an ImageDownLoader built with size 32 for that address and waits for its callback. It then
 * checks that the bitmap came back 32×32, and that a second, new loader finds the same object
 * under the key the lists use.
 */
package com.mivatia.jljy.tools.asyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.mivatia.jljy.activity.Screens;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class ImageDownLoaderTest {

	private static final String URL = "http://127.0.0.1:8088/upload/9/10001_v.mp4";

	/** The lists look the thumbnail up under the address without its non-word characters. */
	@Test
	public void aVideosThumbnailIsSquaredAndCachedUnderTheKeyTheListsLookUp() {
		// the shadow's getFrameAtTime() returns the frame put at time 1
		ShadowMediaMetadataRetriever.addFrame(URL, new HashMap<String, String>(), 1,
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		ImageDownLoader loader = new ImageDownLoader(RuntimeEnvironment.getApplication(), 32);
		// \w keeps letters, digits and underscores, so the key is
		// "http1270018088upload910001_vmp4".
		String key = URL.replaceAll("[^\\w]", "");
		// Before the download, nothing is cached under the key.
		assertNull(loader.showCacheBitmap(key));
		// A one-slot array, because the callback lambda cannot assign a local variable.
		Bitmap[] got = new Bitmap[1];
		loader.downloadImage(URL, (bitmap, url) -> got[0] = bitmap);
		Screens.waitFor(() -> got[0] != null);
		assertEquals(32, got[0].getWidth());
		assertEquals(32, got[0].getHeight());
		// A fresh loader returning the very same Bitmap shows that the cache outlives the loader
		// that filled it.
		assertSame(got[0], new ImageDownLoader(RuntimeEnvironment.getApplication(), 32).showCacheBitmap(key));
	}
}
