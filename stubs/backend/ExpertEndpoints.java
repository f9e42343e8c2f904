package backend;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.StubServer.Request;

/**
 * The experts, talks and consultations area's endpoints (see Endpoints for the style and the
 * shared ones).
 *
 * Item kinds (Store.items; besides id, kind, userid, posttime):
 * <ul>
 * <li>"ht", a talk: userid = its poster; "type" (a t_id of seed "expert_types"), "title",
 * "content", "hit_num" (int, one per viewht.json). Likes and comments are the shared ones
 * (Store.like, Store.addComment); attachments are Store.attachments under its id (a video is the
 * one whose path ends in .mp4/.3gp/.avi/.mov). Deleting a talk (del_hotht.json) removes the item.</li>
 * <li>"consult", a consultation: userid = the asker; "expertid" (the expert's userid), "title",
 * "content", "isanonymous" ("1" = the asker is hidden from the expert, else "0"), "status" ("0"
 * unanswered, "1" once the expert has replied). Its messages are Store comments on it
 * (reply_consult.json, or reply_ht.json from the expert's message centre). Unread:
 * Store.isRead(userid, id) per user; posting marks it read for the writer and unread for the
 * other side.</li>
 * </ul>
 * Seed (seed-expert.json): "expert_types" [{t_id, title, content, icon}] and "experts"
 * [{userid, type (a t_id), spec, content, posttime}], each an expert among the seed users
 * (userrole "3"); name, avatar and corp come from the user. An expert's o_id is its userid.
 */
final class ExpertEndpoints {

	static void register() {
		StubServer.api("/api3/zxzjht_type_list.json", r -> Endpoints.seedPage("expert_types", r));
		StubServer.api("/api3/hotzj_list.json", ExpertEndpoints::hotzjList);
		StubServer.api("/api3/hotht_list.json", ExpertEndpoints::hothtList);
		StubServer.api("/api3/zxzj_detail.json", ExpertEndpoints::expertDetail);
		StubServer.api("/api3/myht_list.json", ExpertEndpoints::myhtList);
		StubServer.api("/api3/zxzj_ht_detail.json", ExpertEndpoints::talkDetail);
		StubServer.api("/api3/getHtComments.json", ExpertEndpoints::talkComments);
		StubServer.api("/api3/viewht.json", ExpertEndpoints::viewht);
		StubServer.api("/api3/reply_ht.json", ExpertEndpoints::replyHt);
		StubServer.api("/api3/del_hotht.json", r -> Endpoints.delOwn("ht", r));
		StubServer.api("/api3/post_ht.json", ExpertEndpoints::postHt);
		StubServer.api("/api3/post_consult.json", ExpertEndpoints::postConsult);
		StubServer.api("/api3/my_consult_list.json", ExpertEndpoints::myConsultList);
		StubServer.api("/api3/my_answer_list.json", ExpertEndpoints::myAnswerList);
		StubServer.api("/api3/get_consult_comments.json", ExpertEndpoints::consultComments);
		StubServer.api("/api3/reply_consult.json", ExpertEndpoints::replyConsult);
	}

	/** Param1 userid, Param2 keyword, Param3 type ("" = all); page, rows → the experts. */
	static Object hotzjList(Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : Store.seed.getAsJsonArray("experts")) {
			JsonObject row = expert(e.getAsJsonObject().get("userid").getAsString());
			if (row != null && (r.p("Param3").isEmpty() || r.p("Param3").equals(row.get("type").getAsString()))
					&& Store.matches(r.p("Param2").trim(), row, "name", "corp", "spec", "content")) {
				list.add(row);
			}
		}
		return StubServer.ok("", Store.resultlist(Store.page(list, r)));
	}

	/** Param1 userid, Param2 keyword, Param3 type ("" = all); page, rows → the talks, newest first. */
	static Object hothtList(Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : Store.items("ht")) {
			if ((r.p("Param3").isEmpty() || r.p("Param3").equals(t.get("type").getAsString()))
					&& Store.matches(r.p("Param2").trim(), t, "title", "content")) {
				list.add(t);
			}
		}
		return StubServer.ok("", talks(Store.page(list, r), r.p("Param1")));
	}

	/** Param1 userid, Param2 the expert's o_id → the expert. */
	static Object expertDetail(Request r) {
		JsonObject row = expert(r.p("Param2"));
		return row == null ? StubServer.fail("专家不存在") : StubServer.ok("", row);
	}

	/** Param1 the poster's userid (an expert's o_id), Param2 keyword; page, rows → that user's talks, newest first. */
	static Object myhtList(Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : Store.items("ht")) {
			if (t.get("userid").getAsString().equals(r.p("Param1")) && Store.matches(r.p("Param2").trim(), t, "title", "content")) {
				list.add(t);
			}
		}
		// No viewer is sent: is_like and is_read are those of the poster.
		return StubServer.ok("", talks(Store.page(list, r), r.p("Param1")));
	}

	/** Param1 userid, Param2 talk id → the talk. */
	static Object talkDetail(Request r) {
		JsonObject t = Store.item("ht", r.p("Param2"));
		return t == null ? StubServer.fail("话题不存在") : StubServer.ok("", talk(t, r.p("Param1")));
	}

	/** Param1 userid, Param2 talk id; page, rows → its comments, newest first. */
	static Object talkComments(Request r) {
		if (Store.item("ht", r.p("Param2")) == null) {
			return StubServer.fail("话题不存在");
		}
		return Endpoints.commentPage(r.p("Param2"), r);
	}

	/** Param1 userid, Param2 talk or consultation id: read by the user; a talk counts one more hit. */
	static Object viewht(Request r) {
		JsonObject t = Store.item(r.p("Param2"));
		if (t == null || !(t.get("kind").getAsString().equals("ht") || t.get("kind").getAsString().equals("consult"))) {
			return StubServer.fail("对象不存在");
		}
		if (t.get("kind").getAsString().equals("ht")) {
			t.addProperty("hit_num", t.get("hit_num").getAsInt() + 1);
		}
		Store.read(r.p("Param1"), r.p("Param2"));
		return StubServer.ok("", null);
	}

	/**
	 * Param1 userid, Param2 talk id, Param3 content: a comment on the talk; given a consultation's
	 * id, a message in it as reply_consult.json.
	 */
	static Object replyHt(Request r) {
		if (Store.item("consult", r.p("Param2")) != null) {
			return replyConsult(r);
		}
		if (Store.item("ht", r.p("Param2")) == null || Store.user("userid", r.p("Param1")) == null) {
			return StubServer.fail("评论失败");
		}
		if (r.p("Param3").trim().isEmpty()) {
			return StubServer.fail("评论内容不能为空");
		}
		Store.addComment(r.p("Param2"), r.p("Param1"), r.p("Param3"));
		return StubServer.ok("评论成功", null);
	}

	/** Param1 userid, Param2 type (t_id), Param3 title, Param4 content → head.object_id of the new talk. */
	static Object postHt(Request r) {
		if (Store.user("userid", r.p("Param1")) == null || Store.seedType("expert_types", r.p("Param2")) == null) {
			return StubServer.fail("请选择话题类型");
		}
		if (r.p("Param3").trim().isEmpty() || r.p("Param4").trim().isEmpty()) {
			return StubServer.fail("标题和内容不能为空");
		}
		JsonObject fields = new JsonObject();
		fields.addProperty("type", r.p("Param2"));
		fields.addProperty("title", r.p("Param3"));
		fields.addProperty("content", r.p("Param4"));
		fields.addProperty("hit_num", 0);
		return posted(Store.addItem("ht", r.p("Param1"), fields));
	}

	/**
	 * Param1 userid, Param2 the expert's o_id, Param3 title, Param4 content, Param5 (unused),
	 * Param6 "1" anonymous / "0" → head.object_id of the new consultation.
	 */
	static Object postConsult(Request r) {
		if (Store.user("userid", r.p("Param1")) == null || expert(r.p("Param2")) == null) {
			return StubServer.fail("专家不存在");
		}
		if (r.p("Param3").trim().isEmpty() || r.p("Param4").trim().isEmpty()) {
			return StubServer.fail("标题和内容不能为空");
		}
		JsonObject fields = new JsonObject();
		fields.addProperty("expertid", r.p("Param2"));
		fields.addProperty("title", r.p("Param3"));
		fields.addProperty("content", r.p("Param4"));
		fields.addProperty("isanonymous", "1".equals(r.p("Param6")) ? "1" : "0");
		fields.addProperty("status", "0");
		JsonObject c = Store.addItem("consult", r.p("Param1"), fields);
		Store.read(r.p("Param1"), c.get("id").getAsString());
		return posted(c);
	}

	/** Param1 userid, Param2 keyword; page, rows → the consultations the user asked, newest first. */
	static Object myConsultList(Request r) {
		return consults(r, "userid");
	}

	/** Param1 userid (an expert), Param2 keyword; page, rows → the consultations put to the user, newest first. */
	static Object myAnswerList(Request r) {
		return consults(r, "expertid");
	}

	/** Param1 userid (the asker or the expert), Param2 consultation id; page, rows → its messages, newest first. */
	static Object consultComments(Request r) {
		JsonObject c = Store.item("consult", r.p("Param2"));
		if (c == null || side(c, r.p("Param1")) == null) {
			return StubServer.fail("咨询不存在");
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject m : Store.page(Store.comments(r.p("Param2")), r)) {
			JsonObject row = Endpoints.comment(m);
			if (hidden(c, r.p("Param1")) && c.get("userid").equals(m.get("userid"))) {
				row.addProperty("username", "匿名");
				row.addProperty("useravatar", "");
				row.addProperty("avatar", "");
			}
			list.add(row);
		}
		Store.read(r.p("Param1"), r.p("Param2"));
		return StubServer.ok("", Store.resultlist(list));
	}

	/** Param1 userid (the asker or the expert), Param2 consultation id, Param3 content: a message in it. */
	static Object replyConsult(Request r) {
		JsonObject c = Store.item("consult", r.p("Param2"));
		String other = c == null ? null : side(c, r.p("Param1"));
		if (other == null) {
			return StubServer.fail("回复失败");
		}
		if (r.p("Param3").trim().isEmpty()) {
			return StubServer.fail("回复内容不能为空");
		}
		Store.addComment(r.p("Param2"), r.p("Param1"), r.p("Param3"));
		if (r.p("Param1").equals(c.get("expertid").getAsString())) {
			c.addProperty("status", "1");
		}
		Store.read(r.p("Param1"), r.p("Param2"));
		Store.reads.remove(other + ":" + r.p("Param2"));
		return StubServer.ok("回复成功", null);
	}

	/** The consultations whose field (userid or expertid) is Param1 and that match Param2, paged. */
	private static Object consults(Request r, String field) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : Store.items("consult")) {
			if (c.get(field).getAsString().equals(r.p("Param1")) && Store.matches(r.p("Param2").trim(), c, "title", "content")) {
				list.add(c);
			}
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : Store.page(list, r)) {
			rows.add(consult(c, r.p("Param1")));
		}
		return StubServer.ok("", Store.resultlist(rows));
	}

	/** A consultation as ExpertAnswerBean reads it, for this viewer. */
	private static JsonObject consult(JsonObject c, String viewer) {
		String id = c.get("id").getAsString();
		String asker = c.get("userid").getAsString();
		String expertid = c.get("expertid").getAsString();
		boolean hide = hidden(c, viewer);
		int unread = Store.isRead(viewer, id) ? 0 : 1;
		JsonObject row = new JsonObject();
		row.addProperty("c_id", id);
		row.add("title", c.get("title"));
		row.add("content", c.get("content"));
		row.addProperty("posterid", asker);
		row.addProperty("poster", hide ? "匿名" : Store.userField(asker, "username"));
		row.addProperty("poster_role", Store.userField(asker, "userrole"));
		row.addProperty("avatar", hide ? "" : Store.userField(asker, "avatar"));
		row.addProperty("expertid", expertid);
		row.addProperty("expertname", Store.userField(expertid, "username"));
		row.addProperty("expertavatar", Store.userField(expertid, "avatar"));
		row.add("posttime", c.get("posttime"));
		row.addProperty("comment_num", String.valueOf(Store.comments(id).size()));
		row.addProperty("unread", unread);
		row.addProperty("has_unread", unread);
		row.addProperty("status", c.get("status").getAsInt());
		row.addProperty("isanonymous", c.get("isanonymous").getAsInt());
		return row;
	}

	/** Whether the consultation's asker is hidden from this viewer (anonymous, and the viewer is not the asker). */
	private static boolean hidden(JsonObject c, String viewer) {
		return "1".equals(c.get("isanonymous").getAsString()) && !viewer.equals(c.get("userid").getAsString());
	}

	/** The other side of the consultation for this user (asker ↔ expert), or null when the user is neither. */
	private static String side(JsonObject c, String userid) {
		String asker = c.get("userid").getAsString();
		String expertid = c.get("expertid").getAsString();
		return userid.equals(asker) ? expertid : userid.equals(expertid) ? asker : null;
	}

	/** The expert with this o_id (userid) as ExpertBean reads it, or null. */
	private static JsonObject expert(String userid) {
		JsonObject u = Store.user("userid", userid);
		if (u == null || !"3".equals(Store.userField(userid, "userrole"))) {
			return null;
		}
		for (JsonElement e : Store.seed.getAsJsonArray("experts")) {
			JsonObject x = e.getAsJsonObject();
			if (x.get("userid").getAsString().equals(userid)) {
				int talks = 0;
				for (JsonObject t : Store.items("ht")) {
					talks += t.get("userid").getAsString().equals(userid) ? 1 : 0;
				}
				JsonObject row = new JsonObject();
				row.addProperty("o_id", userid);
				row.addProperty("name", Store.userField(userid, "username"));
				row.addProperty("avatar", Store.userField(userid, "avatar"));
				row.addProperty("corp", Store.userField(userid, "corpname"));
				row.add("type", x.get("type"));
				row.add("spec", x.get("spec"));
				row.add("content", x.get("content"));
				row.add("posttime", x.get("posttime"));
				row.addProperty("ht_num", String.valueOf(talks));
				return row;
			}
		}
		return null;
	}

	/** {"resultlist":[…]} of these talks for this viewer. */
	private static JsonObject talks(List<JsonObject> list, String viewer) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject t : list) {
			rows.add(talk(t, viewer));
		}
		return Store.resultlist(rows);
	}

	/** A talk as ExpertTalkBean reads it, for this viewer. */
	private static JsonObject talk(JsonObject t, String viewer) {
		String id = t.get("id").getAsString();
		String poster = t.get("userid").getAsString();
		JsonObject type = Store.seedType("expert_types", t.get("type").getAsString());
		JsonObject row = new JsonObject();
		row.addProperty("o_id", id);
		row.add("title", t.get("title"));
		row.add("content", t.get("content"));
		row.addProperty("posterid", poster);
		row.addProperty("poster", Store.userField(poster, "username"));
		row.addProperty("avatar", Store.userField(poster, "avatar"));
		row.addProperty("type", type == null ? "" : type.get("title").getAsString());
		row.add("posttime", t.get("posttime"));
		row.addProperty("is_like", Store.likers(id).contains(viewer) ? "1" : "0");
		row.addProperty("like_num", String.valueOf(Store.likers(id).size()));
		row.addProperty("comment_num", String.valueOf(Store.comments(id).size()));
		row.addProperty("hit_num", t.get("hit_num").getAsString());
		row.addProperty("is_read", Store.isRead(viewer, id) ? "1" : "0");
		row.addProperty("top_flag", 0);
		row.addProperty("video_url", Store.videoUrl(id));
		row.add("attach_list", Store.attachList(id, false));
		return row;
	}

	/** "提交成功" with the new item's id as head.object_id. */
	private static JsonObject posted(JsonObject item) {
		JsonObject reply = StubServer.ok("提交成功", null);
		reply.getAsJsonObject("head").add("object_id", item.get("id"));
		return reply;
	}
}
