package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonObject;

import backend.StubServer.Request;

/**
 * The message centre and unread counts area's endpoints (see Endpoints for the style and the shared
 * ones).
 *
 * No item kind of its own: the lists and counts are made from the other areas' items in Store
 * (their generic fields id, kind, userid, posttime, title, content; a police entry's name and desc)
 * and Store's likes, comments, reads and attachments. A message-centre row's msg_type is its kind's
 * index in MESSAGE_KINDS, an expert-centre row's its index in EXPERT_KINDS; get_unread.json's
 * unread_numN counts the kind UNREAD_KINDS[N] (Const's *_READ codes). An item is for a user when it
 * is a notice that is not a draft, lists the user among its receivers ("userids") and was not
 * deleted by them ("deleted_by"), a consultation asked of that expert ("expertid"), or of any other
 * kind. It is read by a user who posted it or whom Store.isRead says read it.
 *
 * Seed (seed-message.json): "important_senders", the userids whose notices are important
 * (is_important 1: pinned, shown as 重要通知 in the message centre).
 */
final class MessageEndpoints {

	static final String[] MESSAGE_KINDS = { "notice", "police", "qsxx", "tdxy", "xwxj" };
	static final String[] EXPERT_KINDS = { "ht", "consult" };
	static final String[] UNREAD_KINDS = { "notice", "police", "qsxx", "tdxy", "xwxj", "fcwl", "ht" };

	static void register() {
		StubServer.api("/api/homeMessage.json", MessageEndpoints::homeMessage);
		StubServer.api("/api3/expertHomeMessage.json", MessageEndpoints::expertHomeMessage);
		StubServer.api("/api2/get_unread.json", MessageEndpoints::getUnread);
	}

	/**
	 * Param1 userid, Param2 keyword (in title or content, "" = all); page, rows → the user's notices,
	 * police entries, hand and off news and show-home posts: important ones first, each newest first.
	 */
	static Object homeMessage(Request r) {
		String userid = r.p("Param1");
		if (Store.user("userid", userid) == null) {
			return StubServer.fail("用户不存在");
		}
		List<JsonObject> found = found(MESSAGE_KINDS, userid, r.p("Param2"));
		Collections.sort(found, (a, b) -> Boolean.compare(important(b), important(a)));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject item : Store.page(found, r)) {
			list.add(row(item, userid, MESSAGE_KINDS));
		}
		return StubServer.ok("", Store.resultlist(list));
	}

	/** Param1 the expert's userid, Param2 keyword; page, rows → the talks and his consultations, newest first. */
	static Object expertHomeMessage(Request r) {
		String userid = r.p("Param1");
		if (Store.user("userid", userid) == null) {
			return StubServer.fail("用户不存在");
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject item : Store.page(found(EXPERT_KINDS, userid, r.p("Param2")), r)) {
			list.add(row(item, userid, EXPERT_KINDS));
		}
		return StubServer.ok("", Store.resultlist(list));
	}

	/**
	 * Param1 userid, Param2 type (callers send "") → unread_num0..6, the items of each kind for the
	 * user that they have not read, and unread_num, the sum of those the message centre shows them
	 * (no hand or off news for family members and married users), all integer strings.
	 */
	static Object getUnread(Request r) {
		String userid = r.p("Param1");
		if (Store.user("userid", userid) == null) {
			return StubServer.fail("用户不存在");
		}
		boolean noDating = "1".equals(Store.userField(userid, "isfamily")) || "已婚".equals(Store.userField(userid, "marry"));
		JsonObject body = new JsonObject();
		int total = 0;
		for (int i = 0; i < UNREAD_KINDS.length; i++) {
			int unread = 0;
			for (JsonObject item : Store.items(UNREAD_KINDS[i])) {
				unread += isFor(item, userid) && !isRead(item, userid) ? 1 : 0;
			}
			body.addProperty("unread_num" + i, String.valueOf(unread));
			total += i < MESSAGE_KINDS.length && !(noDating && (i == 2 || i == 3)) ? unread : 0;
		}
		body.addProperty("unread_num", String.valueOf(total));
		return StubServer.ok("", body);
	}

	/** The items of these kinds for the user whose title or content holds the keyword, newest first. */
	static List<JsonObject> found(String[] kinds, String userid, String keyword) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject item : Store.items.values()) {
			if (Arrays.asList(kinds).contains(item.get("kind").getAsString()) && isFor(item, userid)
					&& (title(item).contains(keyword) || content(item).contains(keyword))) {
				found.add(0, item);
			}
		}
		Collections.sort(found, (a, b) -> b.get("posttime").getAsString().compareTo(a.get("posttime").getAsString()));
		return found;
	}

	static boolean isFor(JsonObject item, String userid) {
		switch (item.get("kind").getAsString()) {
		case "notice":
			return NoticeEndpoints.inBox(item, userid, "0");
		case "consult":
			return userid.equals(Store.field(item, "expertid"));
		default:
			return true;
		}
	}

	static boolean isRead(JsonObject item, String userid) {
		return userid.equals(Store.field(item, "userid")) || Store.isRead(userid, Store.field(item, "id"));
	}

	static boolean important(JsonObject item) {
		return "notice".equals(Store.field(item, "kind")) && Store.seed.has("important_senders")
				&& Store.has(Store.seed.getAsJsonArray("important_senders"), Store.field(item, "userid"));
	}

	/** The row's title: a police entry's name, the item's title, or else its poster's name. */
	static String title(JsonObject item) {
		String title = Store.field(item, "police".equals(Store.field(item, "kind")) ? "name" : "title");
		return title.isEmpty() ? Store.userField(Store.field(item, "userid"), "username") : title;
	}

	static String content(JsonObject item) {
		return Store.field(item, "police".equals(Store.field(item, "kind")) ? "desc" : "content");
	}

	/** An item as a message row (MessageBean) seen by this user; msg_type is its kind's index in kinds. */
	static JsonObject row(JsonObject item, String userid, String[] kinds) {
		String id = Store.field(item, "id");
		String poster = Store.field(item, "userid");
		boolean anonymous = "1".equals(Store.field(item, "isanonymous"));
		JsonObject row = new JsonObject();
		row.addProperty("object_id", id);
		row.addProperty("msg_type", String.valueOf(Arrays.asList(kinds).indexOf(Store.field(item, "kind"))));
		row.addProperty("title", title(item));
		row.addProperty("content", content(item));
		row.addProperty("poster", anonymous ? "匿名" : Store.userField(poster, "username"));
		row.addProperty("corp", anonymous ? "" : Store.userField(poster, "corpname"));
		row.addProperty("avatar_url", anonymous ? "" : Store.field(item, "image_url").isEmpty() ? Store.userField(poster, "avatar") : Store.field(item, "image_url"));
		row.addProperty("isanonymous", anonymous ? 1 : 0);
		row.addProperty("is_important", important(item) ? 1 : 0);
		row.addProperty("post_time", Store.field(item, "posttime"));
		Endpoints.counts(row, id, userid);
		row.addProperty("is_read", isRead(item, userid) ? "1" : "0");
		return row;
	}
}
