package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * What the stand-in holds: the seed (backend/seed.json, plus backend/seed-AREA.json for each area
 * in AREAS, whose keys are added to it and whose "items" join the items) and what the app has
 * posted since the last load(). StubServer handles one request at a time while holding this
 * class's lock.
 *
 * Everything that can be liked, commented on or read is an item: a JsonObject with "id" (unique
 * over all items, so the shared endpoints need no type code), "kind" (notice, police, xwxj, qsxx,
 * tdxy, fcwl, ht, consult, yjjy, shkc, order …), "userid" (who posted it), "posttime", and the
 * fields of its area.
 */
final class Store {

	/** The seed as read; users are changed in place (passwords). */
	static JsonObject seed;
	/** Files served at GET HOST + path, by path ("upload/…", "update/…", "launch/…"). */
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Uploaded attachments by the object id they were posted for. */
	static final Map<String, List<Attach>> attachments = new HashMap<String, List<Attach>>();
	/** The areas whose seed-AREA.json, if present, is added to the seed. */
	private static final String[] AREAS = { "message", "notice", "police", "showhome", "donttouch", "expert", "life", "me" };
	/** All items by id, in the order they were added. */
	static final Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();
	/** The userids that liked each item, in order, and when ("itemid:userid"). */
	static final Map<String, List<String>> likes = new HashMap<String, List<String>>();
	static final Map<String, String> likeTimes = new HashMap<String, String>();
	/** All comments, in order: {commentid, objectid, userid, content, posttime, deleted}. */
	static final List<JsonObject> comments = new ArrayList<JsonObject>();
	/** "userid:itemid" for each item a user has read. */
	static final Set<String> reads = new HashSet<String>();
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
		items.clear();
		likes.clear();
		likeTimes.clear();
		comments.clear();
		reads.clear();
		nextId = 10000;
		for (String area : AREAS) {
			try (InputStream in = Store.class.getResourceAsStream("/backend/seed-" + area + ".json")) {
				if (in != null) {
					for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
						if (!e.getKey().equals("items")) {
							seed.add(e.getKey(), e.getValue());
						}
						for (JsonElement item : e.getKey().equals("items") ? e.getValue().getAsJsonArray() : new JsonArray()) {
							items.put(item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject());
						}
					}
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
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

	/** The seed array under this key, as objects in seed order. */
	static List<JsonObject> seedList(String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	/** The entry of the seed array under this key whose t_id is this, or null. */
	static JsonObject seedType(String key, String tid) {
		for (JsonObject t : seedList(key)) {
			if (field(t, "t_id").equals(tid)) {
				return t;
			}
		}
		return null;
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

	/** Adds an item of this kind posted by userid now, with these fields; returns it. */
	static JsonObject addItem(String kind, String userid, JsonObject fields) {
		JsonObject item = fields.deepCopy();
		item.addProperty("id", newId());
		item.addProperty("kind", kind);
		item.addProperty("userid", userid);
		item.addProperty("posttime", now());
		items.put(item.get("id").getAsString(), item);
		return item;
	}

	/** The item with this id, or null. */
	static JsonObject item(String id) {
		return items.get(id);
	}

	/** The item of this kind with this id, or null. */
	static JsonObject item(String kind, String id) {
		JsonObject item = items.get(id);
		return item != null && item.get("kind").getAsString().equals(kind) ? item : null;
	}

	/** A field of the object as text, "" when absent. */
	static String field(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}

	/** Whether the array (null: none) holds this string. */
	static boolean has(JsonArray array, String value) {
		for (JsonElement e : array == null ? new JsonArray() : array) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the keyword is empty or in one of these fields. */
	static boolean matches(String keyword, JsonObject o, String... fields) {
		for (String f : fields) {
			if (o.has(f) && o.get(f).getAsString().contains(keyword)) {
				return true;
			}
		}
		return keyword.isEmpty();
	}

	/** The items of this kind, newest first. */
	static List<JsonObject> items(String kind) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject item : items.values()) {
			if (item.get("kind").getAsString().equals(kind)) {
				list.add(item);
			}
		}
		Collections.reverse(list);
		return list;
	}

	/** userid likes the item; false if it already had. */
	static boolean like(String id, String userid) {
		List<String> users = likers(id);
		if (users.contains(userid)) {
			return false;
		}
		if (!likes.containsKey(id)) {
			likes.put(id, users);
		}
		users.add(userid);
		likeTimes.put(id + ":" + userid, now());
		return true;
	}

	/** The userids that liked the item, in order. */
	static List<String> likers(String id) {
		List<String> users = likes.get(id);
		return users == null ? new ArrayList<String>() : users;
	}

	/** Adds userid's comment on the item; returns it. */
	static JsonObject addComment(String objectid, String userid, String content) {
		JsonObject c = new JsonObject();
		c.addProperty("commentid", newId());
		c.addProperty("objectid", objectid);
		c.addProperty("userid", userid);
		c.addProperty("content", content);
		c.addProperty("posttime", now());
		c.addProperty("deleted", false);
		comments.add(c);
		return c;
	}

	/** The comments on the item that are not deleted, newest first. */
	static List<JsonObject> comments(String objectid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : comments) {
			if (c.get("objectid").getAsString().equals(objectid) && !c.get("deleted").getAsBoolean()) {
				list.add(0, c);
			}
		}
		return list;
	}

	/** The comment with this id, deleted or not, or null. */
	static JsonObject comment(String commentid) {
		for (JsonObject c : comments) {
			if (c.get("commentid").getAsString().equals(commentid)) {
				return c;
			}
		}
		return null;
	}

	static void read(String userid, String id) {
		reads.add(userid + ":" + id);
	}

	static boolean isRead(String userid, String id) {
		return reads.contains(userid + ":" + id);
	}

	/** The page the request asks for (params page, from 1, and rows; all when absent). */
	static <T> List<T> page(List<T> all, StubServer.Request r) {
		int rows = r.p("rows").isEmpty() ? all.size() : Integer.parseInt(r.p("rows"));
		int page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"));
		int from = Math.min(all.size(), Math.max(0, (page - 1) * rows));
		return all.subList(from, Math.min(all.size(), from + rows));
	}

	/** {"resultlist":[…]} */
	static JsonObject resultlist(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject o : list) {
			array.add(o);
		}
		JsonObject body = new JsonObject();
		body.add("resultlist", array);
		return body;
	}

	/** A field of the user with this id, "" when there is none. */
	static String userField(String userid, String field) {
		JsonObject u = user("userid", userid);
		return u == null || !u.has(field) ? "" : u.get(field).getAsString();
	}

	/** The time as the app reads it: yyyy-MM-dd HH:mm:ss. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Whether an upload is a video, by its name. */
	static boolean isVideo(Attach a) {
		return a.path.toLowerCase().matches(".*\\.(mp4|3gp|avi|mov)");
	}

	/** The object's uploads as the app reads an attach_list: [{attach_id, type, content_url}], all or pictures only. */
	static JsonArray attachList(String objectid, boolean withVideos) {
		JsonArray list = new JsonArray();
		for (Attach a : attachments.containsKey(objectid) ? attachments.get(objectid) : new ArrayList<Attach>()) {
			if (withVideos || !isVideo(a)) {
				JsonObject o = new JsonObject();
				o.addProperty("attach_id", a.id);
				o.addProperty("type", a.type);
				o.addProperty("content_url", a.path);
				list.add(o);
			}
		}
		return list;
	}

	/** The path of the object's first uploaded video, or "". */
	static String videoUrl(String objectid) {
		for (Attach a : attachments.containsKey(objectid) ? attachments.get(objectid) : new ArrayList<Attach>()) {
			if (isVideo(a)) {
				return a.path;
			}
		}
		return "";
	}

	/** A small one-colour PNG. */
	static byte[] png(int rgb) {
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
