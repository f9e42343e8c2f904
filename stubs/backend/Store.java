package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * What the stand-in holds: the seed (backend/seed.json) and what the app has posted since the
 * last load(). StubServer handles one request at a time while holding this class's lock.
 */
final class Store {

	/** The seed as read; users are changed in place (passwords). */
	static JsonObject seed;
	/** Files served at GET HOST + path, by path ("upload/…", "update/…", "launch/…"). */
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Uploaded attachments by the object id they were posted for. */
	static final Map<String, List<Attach>> attachments = new HashMap<String, List<Attach>>();
	private static int nextId;

	/** One uploaded file of an object. */
	static final class Attach {
		String id;
		String type; // Param2 of the upload
		String path; // relative to HOST
	}

	static synchronized void load() {
		try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		files.clear();
		attachments.clear();
		nextId = 10000;
		// The files the seed points at, made here rather than kept as binaries.
		files.put(seed.getAsJsonObject("version").get("file").getAsString(),
				"placeholder for the app's apk (backend stand-in)".getBytes(StandardCharsets.UTF_8));
		for (int i = 1; i <= 6; i++) {
			String image = seed.getAsJsonObject("launch").get("launchImage" + i).getAsString();
			if (!image.isEmpty()) {
				files.put(image, png(0x1E5AA8));
			}
		}
	}

	/** A new id, unique over everything the app posts. */
	static String newId() {
		return String.valueOf(++nextId);
	}

	static JsonArray users() {
		return seed.getAsJsonArray("users");
	}

	/** The user whose field has this value, or null. */
	static JsonObject user(String field, String value) {
		for (JsonElement e : users()) {
			JsonObject u = e.getAsJsonObject();
			if (u.has(field) && u.get(field).getAsString().equals(value)) {
				return u;
			}
		}
		return null;
	}

	/** The user as the app sees it: without password and answer. */
	static JsonObject publicUser(JsonObject u) {
		JsonObject copy = u.deepCopy();
		copy.remove("password");
		copy.remove("answer");
		return copy;
	}

	/** Keeps an uploaded file under its object; returns its path. */
	static Attach addAttach(String objectid, String type, String filename, byte[] bytes) {
		Attach a = new Attach();
		a.id = newId();
		a.type = type;
		a.path = "upload/" + objectid + "/" + a.id + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(a.path, bytes);
		List<Attach> list = attachments.get(objectid);
		if (list == null) {
			list = new ArrayList<Attach>();
			attachments.put(objectid, list);
		}
		list.add(a);
		return a;
	}

	/** A small one-colour PNG. */
	private static byte[] png(int rgb) {
		BufferedImage img = new BufferedImage(48, 80, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
