package backend;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import backend.StubServer.Request;

/**
 * The good police area's endpoints (see Endpoints for the style and the shared ones).
 *
 * Item kind "police" (seed only, backend/seed-police.json, ids 3101…; the app cannot post them):
 * "id", "kind" "police", "userid" (the policeman's own user, also the entry's poster), "posttime",
 * "name" (his name), "position", "corp_name" (his unit), "desc" (the entry's text: what he did),
 * "image_url" (path relative to HOST, "" = none), "police_type_id" ("0".."5", the menu's six types),
 * "police_type" (that type's name), "theme_id" (t_id of its topic in seed "police_themes", "" = none),
 * "view_num" (integer string, viewpolice.json adds one). Likes, comments and reads are Store's
 * (like_num = Store.likers(id).size(), reply_num = Store.comments(id).size()). A message-centre row
 * of it: title = name, content = desc.
 *
 * Seed "police_themes": [{t_id, title, content}], the topics, in the order listed.
 */
final class PoliceEndpoints {

	static void register() {
		StubServer.api("/api2/police_theme_list.json", r -> Endpoints.seedPage("police_themes", r));
		StubServer.api("/api/nice_policeman.json", PoliceEndpoints::nicePoliceman);
		StubServer.api("/api/policemandetail.json", PoliceEndpoints::policemanDetail);
		StubServer.api("/api/replypolice.json", PoliceEndpoints::replyPolice);
		StubServer.api("/api/viewpolice.json", PoliceEndpoints::viewPolice);
	}

	/**
	 * Param1 userid, Param2 type ("" = all, "0".."5" = police_type_id, else a topic's t_id),
	 * Param3 keyword (in name, position, unit, text or type name); page, rows → entries, newest first.
	 */
	static Object nicePoliceman(Request r) {
		String type = r.p("Param2");
		String keyword = r.p("Param3");
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject item : Store.items("police")) {
			boolean ofType = type.isEmpty() || type.equals(item.get("police_type_id").getAsString())
					|| type.equals(item.get("theme_id").getAsString());
			String text = item.get("name").getAsString() + "\n" + item.get("position").getAsString() + "\n"
					+ item.get("corp_name").getAsString() + "\n" + item.get("desc").getAsString() + "\n"
					+ item.get("police_type").getAsString();
			if (ofType && text.contains(keyword)) {
				all.add(item);
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject item : Store.page(all, r)) {
			list.add(row(item, r.p("Param1")));
		}
		return StubServer.ok("", Store.resultlist(list));
	}

	/** Param1 userid, Param2 police_id → the entry as the user sees it. */
	static Object policemanDetail(Request r) {
		JsonObject item = Store.item("police", r.p("Param2"));
		return item == null ? StubServer.fail("好警信息不存在") : StubServer.ok("", row(item, r.p("Param1")));
	}

	/** Param1 userid, Param2 police_id, Param3 content: a comment on the entry. */
	static Object replyPolice(Request r) {
		if (Store.item("police", r.p("Param2")) == null || Store.user("userid", r.p("Param1")) == null) {
			return StubServer.fail("评论失败");
		}
		if (r.p("Param3").trim().isEmpty()) {
			return StubServer.fail("评论内容不能为空");
		}
		Store.addComment(r.p("Param2"), r.p("Param1"), r.p("Param3"));
		return StubServer.ok("评论成功", null);
	}

	/** Param1 userid, Param2 police_id: one more view of the entry. */
	static Object viewPolice(Request r) {
		JsonObject item = Store.item("police", r.p("Param2"));
		if (item == null) {
			return StubServer.fail("好警信息不存在");
		}
		item.addProperty("view_num", String.valueOf(Integer.parseInt(item.get("view_num").getAsString()) + 1));
		return StubServer.ok("", null);
	}

	/** An entry as the app reads it (GoodPoliceBean, policemandetail), with userid's like. */
	private static JsonObject row(JsonObject item, String userid) {
		String id = item.get("id").getAsString();
		JsonObject row = new JsonObject();
		row.addProperty("police_id", id);
		for (String field : new String[] { "userid", "name", "position", "corp_name", "desc", "image_url",
				"police_type", "police_type_id", "view_num" }) {
			row.add(field, item.get(field));
		}
		row.addProperty("post_time", item.get("posttime").getAsString());
		row.addProperty("poster", Store.userField(item.get("userid").getAsString(), "username"));
		row.addProperty("avatar", Store.userField(item.get("userid").getAsString(), "avatar"));
		row.addProperty("is_like", Store.likers(id).contains(userid) ? "1" : "0");
		row.addProperty("like_num", String.valueOf(Store.likers(id).size()));
		row.addProperty("reply_num", String.valueOf(Store.comments(id).size()));
		row.add("attach_list", Store.attachList(id, true));
		row.addProperty("attachment_num", String.valueOf(Store.attachList(id, true).size()));
		row.add("comment_list", Endpoints.commentList(id));
		return row;
	}
}
