package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.StubServer.Request;

/**
 * The notices area's endpoints (see Endpoints for the style and the shared ones).
 *
 * Item kind "notice" (posted by postnotice.json; notice_id = id): "id", "kind" "notice", "userid"
 * (the sender), "posttime" (set again when a draft is sent), "title", "content", "userids" (array of
 * the receivers' userids, in the order chosen), "draft" (boolean: true while it is a saved draft,
 * which is for no one but its sender), "deleted" (boolean: the sender deleted it from the sent box
 * or the drafts), "deleted_by" (array of the receivers that deleted it from their inbox). A notice
 * is "for" each receiver in userids while it is not a draft and that receiver is not in deleted_by.
 * Its pictures (or a video: a path ending .mp4/.3gp) are Store's attachments under its id; likes,
 * comments and reads are Store's. A message-centre row of it: title, content.
 */
final class NoticeEndpoints {

	static void register() {
		StubServer.api("/api/noticelist.json", NoticeEndpoints::noticelist);
		StubServer.api("/api/noticedetail.json", NoticeEndpoints::noticedetail);
		StubServer.api("/api/postnotice.json", NoticeEndpoints::postnotice);
		StubServer.api("/api/del_notice.json", NoticeEndpoints::delNotice);
		StubServer.api("/api/replynotice.json", NoticeEndpoints::replynotice);
		StubServer.api("/api3/view_notice.json", NoticeEndpoints::viewNotice);
		StubServer.api("/api/deptlist.json", NoticeEndpoints::deptlist);
		StubServer.api("/api/userlist.json", NoticeEndpoints::userlist);
	}

	/**
	 * Param1 userid, Param2 keyword (in title or content, "" = all), Param3 box "0" inbox, "1" sent,
	 * "2" drafts; page, rows → that box's notices, newest first.
	 */
	static Object noticelist(Request r) {
		String userid = r.p("Param1");
		List<JsonObject> box = new ArrayList<JsonObject>();
		for (JsonObject n : Store.items("notice")) {
			if (inBox(n, userid, r.p("Param3")) && (n.get("title").getAsString().contains(r.p("Param2"))
					|| n.get("content").getAsString().contains(r.p("Param2")))) {
				box.add(n);
			}
		}
		Collections.sort(box, (a, b) -> b.get("posttime").getAsString().compareTo(a.get("posttime").getAsString()));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject n : Store.page(box, r)) {
			list.add(row(n, userid));
		}
		return StubServer.ok("", Store.resultlist(list));
	}

	/** Whether the notice shows in the user's box: "0" inbox, "1" sent, "2" drafts. */
	static boolean inBox(JsonObject n, String userid, String box) {
		boolean own = n.get("userid").getAsString().equals(userid) && !n.get("deleted").getAsBoolean();
		boolean draft = n.get("draft").getAsBoolean();
		switch (box) {
		case "0":
			return !draft && Store.has(n.getAsJsonArray("userids"), userid) && !Store.has(n.getAsJsonArray("deleted_by"), userid);
		case "1":
			return own && !draft;
		case "2":
			return own && draft;
		default:
			return false;
		}
	}

	/** A notice as the app reads it (NoticeBean), seen by this user. */
	static JsonObject row(JsonObject n, String userid) {
		String id = n.get("id").getAsString();
		String sender = n.get("userid").getAsString();
		List<String> ids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (JsonElement e : n.getAsJsonArray("userids")) {
			ids.add(e.getAsString());
			names.add(Store.userField(e.getAsString(), "username"));
		}
		JsonObject row = new JsonObject();
		row.addProperty("notice_id", id);
		row.add("title", n.get("title"));
		row.add("content", n.get("content"));
		row.add("post_time", n.get("posttime"));
		row.addProperty("poster", Store.userField(sender, "username"));
		row.addProperty("posterid", sender);
		row.addProperty("avatar", Store.userField(sender, "avatar"));
		row.addProperty("receiver", String.join(",", names));
		row.addProperty("receiverid", String.join(",", ids));
		row.addProperty("status", n.get("draft").getAsBoolean() ? "0" : "1");
		Endpoints.counts(row, id, userid);
		row.addProperty("is_read", Store.isRead(userid, id) ? "1" : "0");
		row.add("comment_list", Endpoints.commentList(id));
		return row;
	}

	/** Param1 notice id, Param2 userid → the notice, for its sender or one of its receivers. */
	static Object noticedetail(Request r) {
		JsonObject n = Store.item("notice", r.p("Param1"));
		String userid = r.p("Param2");
		if (n == null || !(n.get("userid").getAsString().equals(userid)
				|| !n.get("draft").getAsBoolean() && Store.has(n.getAsJsonArray("userids"), userid))) {
			return StubServer.fail("通知不存在");
		}
		return StubServer.ok("", row(n, userid));
	}

	/**
	 * Param1 userid, Param2 "1" send / "0" save as draft, Param3 title, Param4 content, Param5
	 * receivers' userids "a,b", Param6..8 receiving departments, posts, jobs (unused, ""); unsigned
	 * notice_id: the sender's draft being edited, updated in place → head.id, the notice's id.
	 */
	static Object postnotice(Request r) {
		String userid = r.p("Param1");
		boolean draft = "0".equals(r.p("Param2"));
		JsonArray receivers = new JsonArray();
		for (String id : r.p("Param5").split(",")) {
			if (!id.trim().isEmpty()) {
				if (Store.user("userid", id.trim()) == null) {
					return StubServer.fail("接收人不存在");
				}
				receivers.add(id.trim());
			}
		}
		if (Store.user("userid", userid) == null) {
			return StubServer.fail("用户不存在");
		}
		if (!draft && (r.p("Param3").trim().isEmpty() || receivers.size() == 0)) {
			return StubServer.fail(receivers.size() == 0 ? "请选择接收人" : "主题不能为空");
		}
		JsonObject n;
		if (r.p("notice_id").isEmpty()) {
			n = Store.addItem("notice", userid, new JsonObject());
			n.addProperty("deleted", false);
			n.add("deleted_by", new JsonArray());
		} else {
			n = Store.item("notice", r.p("notice_id"));
			if (n == null || !inBox(n, userid, "2")) {
				return StubServer.fail("草稿不存在");
			}
			n.addProperty("posttime", Store.now());
		}
		n.addProperty("title", r.p("Param3"));
		n.addProperty("content", r.p("Param4"));
		n.add("userids", receivers);
		n.addProperty("draft", draft);
		JsonObject reply = StubServer.ok(draft ? "保存成功" : "发送成功", null);
		reply.getAsJsonObject("head").add("id", n.get("id"));
		return reply;
	}

	/** Param1 userid, Param2 notice id, Param3 box "1" inbox, "0" sent, "2" drafts: gone from it. */
	static Object delNotice(Request r) {
		JsonObject n = Store.item("notice", r.p("Param2"));
		String userid = r.p("Param1");
		// The delete codes of the inbox and the sent box are the list codes swapped.
		String box = "1".equals(r.p("Param3")) ? "0" : "0".equals(r.p("Param3")) ? "1" : r.p("Param3");
		if (n == null || !inBox(n, userid, box)) {
			return StubServer.fail("删除失败");
		}
		if ("0".equals(box)) {
			n.getAsJsonArray("deleted_by").add(userid);
		} else {
			n.addProperty("deleted", true);
		}
		return StubServer.ok("删除成功", null);
	}

	/** Param1 userid, Param2 notice id, Param3 content: a comment on a sent notice. */
	static Object replynotice(Request r) {
		JsonObject n = Store.item("notice", r.p("Param2"));
		if (n == null || n.get("draft").getAsBoolean() || Store.user("userid", r.p("Param1")) == null) {
			return StubServer.fail("回复失败");
		}
		if (r.p("Param3").trim().isEmpty()) {
			return StubServer.fail("回复内容不能为空");
		}
		Store.addComment(n.get("id").getAsString(), r.p("Param1"), r.p("Param3"));
		return StubServer.ok("回复成功", null);
	}

	/** Param1 userid, Param2 notice id: the user has read it. */
	static Object viewNotice(Request r) {
		if (Store.item("notice", r.p("Param2")) == null) {
			return StubServer.fail("通知不存在");
		}
		Store.read(r.p("Param1"), r.p("Param2"));
		return StubServer.ok("", null);
	}

	/** Param1 userid → the departments {dept_id, name}, as seeded. */
	static Object deptlist(Request r) {
		if (Store.user("userid", r.p("Param1")) == null) {
			return StubServer.fail("用户不存在");
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement d : Store.seed.getAsJsonArray("departments")) {
			list.add(d.getAsJsonObject().deepCopy());
		}
		return StubServer.ok("", Store.resultlist(list));
	}

	/**
	 * Param1 dept_id → body.userList, its people {userid, name, isfamily "0"/"1", belongUser (the
	 * name of the user a family member belongs to)}.
	 */
	static Object userlist(Request r) {
		boolean known = false;
		for (JsonElement d : Store.seed.getAsJsonArray("departments")) {
			known |= d.getAsJsonObject().get("dept_id").getAsString().equals(r.p("Param1"));
		}
		if (!known) {
			return StubServer.fail("部门不存在");
		}
		JsonArray people = new JsonArray();
		for (JsonElement e : Store.users()) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("corpid").getAsString().equals(r.p("Param1"))) {
				JsonObject p = new JsonObject();
				p.add("userid", u.get("userid"));
				p.add("name", u.get("username"));
				p.add("isfamily", u.get("isfamily"));
				p.addProperty("belongUser", u.has("belong_userid") ? Store.userField(u.get("belong_userid").getAsString(), "username") : "");
				people.add(p);
			}
		}
		JsonObject body = new JsonObject();
		body.add("userList", people);
		return StubServer.ok("", body);
	}
}
