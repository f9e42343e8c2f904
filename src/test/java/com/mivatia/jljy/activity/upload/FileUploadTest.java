/*
 * Tests FileUpload against a backend started in setUp. The files are posted with signed
 * parameters, and the test checks what the server stored for the object id. Two temp files of
 * different contents make it possible to tell which stored file is which. A second test shows that
 * an endpoint the server does not know makes upload throw.
 */
package com.mivatia.jljy.activity.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Held;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

	private File a, b;

	@Before
	public void setUp() throws Exception {
		Screens.startBackend();
		// Contents of 3 and 2 bytes tell the two stored files apart.
		a = File.createTempFile("upa", ".jpg");
		b = File.createTempFile("upb", ".jpg");
		Files.write(a.toPath(), new byte[] { 1, 2, 3 });
		Files.write(b.toPath(), new byte[] { 4, 5 });
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	/** The params the write screens send: userid, type, object id, signed. */
	private static Map<String, String> params(String objectid) {
		Map<String, String> params = new HashMap<String, String>();
		// The key is the lowercase MD5 of RequestJson.ApiKey followed by the three params in
		// order. For object 501, ApiKey + "1001" + "0" + "501" is hashed, so a change to any param
		// or its order breaks the signature.
		params.put("ApiKey", new MD5().getMD5ofStr(RequestJson.ApiKey + "1001" + "0" + objectid).toLowerCase());
		params.put("Param1", "1001");
		params.put("Param2", "0");
		params.put("Param3", objectid);
		return params;
	}

	@Test
	public void eachFileIsPostedOnceAndServedBackAtHostPlusItsPath() throws Exception {
		FileUpload upload = new FileUpload(RequestJson.WEB_HOST + "uploadAttach.json");
		upload.addFile(a);
		upload.addFile(a); // the same file twice is sent once
		upload.addFile(new File(a.getPath() + ".missing")); // a missing file is skipped
		upload.addFile(b);
		upload.upload(params("501"));

		List<String> held = Held.files("501");
		// Of the four addFile calls, only a (once) and b are stored, in the order they were added.
		assertEquals(2, held.size());
		// The stored path is relative; it is served at RequestJson.HOST plus that path.
		try (InputStream in = new URL(RequestJson.HOST + held.get(0)).openStream()) {
			assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		}
		try (InputStream in = new URL(RequestJson.HOST + held.get(1)).openStream()) {
			assertArrayEquals(new byte[] { 4, 5 }, in.readAllBytes());
		}
	}

	@Test
	public void aRequestTheServerRefusesThrows() throws Exception {
		// The server has no such endpoint, so it answers 404.
		FileUpload upload = new FileUpload(RequestJson.WEB_HOST + "noSuchUpload.json");
		upload.addFile(a);
		try {
			upload.upload(params("502"));
			fail("no exception");
		} catch (Exception e) {
			// upload must throw, with the status in its message.
			assertEquals(true, e.getMessage().contains("404"));
		}
	}
}
