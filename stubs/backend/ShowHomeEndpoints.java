package backend;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import backend.StubServer.Request;

/**
 * The show-home area's endpoints (see Endpoints for the style and the shared ones).
 *
 * Item kind "xwxj" (a show-home post, posted by post_swsj.json): "id" (the app's x_id),
 * "userid" (the poster), "posttime", "title", "content", "type" (a t_id of seed "xwxj_types"),
 * "view_num" (integer string, one more for each viewxwxj.json). Its pictures or video are
 * Store.attachments.get(id) (uploaded with Param2 "1"; a file ending .mp4/.3gp/.avi is the video).
 * A deleted post (del_xwxj.json) is removed from Store.items. Read by a user: Store.isRead(userid,
 * id) (set_read.json, type "4"). A comment on a post is read by the post's poster when
 * Store.isRead(posterid, commentid) (set_xwxjread.json marks all of them). row(item, userid) gives
 * a post as the feed reads it (wrapDataShowHome). A message-centre row of it: title, content.
 *
 * Seed "xwxj_types" (backend/seed-showhome.json): [{t_id, title, content, icon}], in the order listed.
 */
final class ShowHomeEndpoints {

	static void register() {
		StubServer.api("/api/xwxj_list.json", ShowHomeEndpoints::xwxjList);
		StubServer.api("/api/xwxj_detail.json", ShowHomeEndpoints::xwxjDetail);
		StubServer.api("/api/xwxj_type_list.json", r -> Endpoints.seedPage("xwxj_types", r));
		StubServer.api("/api/post_swsj.json", ShowHomeEndpoints::postSwsj);
		StubServer.api("/api/replyswsj.json", ShowHomeEndpoints::replyswsj);
		StubServer.api("/api/del_xwxj.json", r -> Endpoints.delOwn("xwxj", r));
		StubServer.api("/api2/viewxwxj.json", ShowHomeEndpoints::viewxwxj);
		StubServer.api("/api2/getXwxjComments.json", ShowHomeEndpoints::getXwxjComments);
		StubServer.api("/api2/set_xwxjread.json", ShowHomeEndpoints::setXwxjread);
	}

	/**
	 * Param1 userid, Param2 type t_id ("" = all), Param3 keyword in title or content; page, rows → the
	 * posts, newest first, and
	 * body.unread_num: the comments on this user's posts that he has not read.
	 */
	static Object xwxjList(Request r) {
		String userid = r.p("Param1");
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject x : Store.items("xwxj")) {
			if ((r.p("Param2").isEmpty() || r.p("Param2").equals(x.get("type").getAsString()))
					&& (x.get("title").getAsString() + x.get("content").getAsString()).contains(r.p("Param3"))) {
				all.add(x);
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject x : Store.page(all, r)) {
			list.add(row(x, userid));
		}
		int unread = 0;
		for (JsonObject c : commentsOnPostsOf(userid)) {
			unread += Store.isRead(userid, c.get("commentid").getAsString()) ? 0 : 1;
		}
		JsonObject body = Store.resultlist(list);
		body.addProperty("unread_num", unread);
		return StubServer.ok("", body);
	}

	/** A post as the app reads it (ShowHomeBean), seen by this user. */
	static JsonObject row(JsonObject x, String userid) {
		String id = x.get("id").getAsString();
		String poster = x.get("userid").getAsString();
		JsonObject row = new JsonObject();
		row.addProperty("x_id", id);
		row.add("title", x.get("title"));
		row.add("content", x.get("content"));
		row.add("type", x.get("type"));
		row.add("posttime", x.get("posttime"));
		row.addProperty("poster", Store.userField(poster, "username"));
		row.addProperty("posterid", poster);
		row.addProperty("poster_role", Store.userField(poster, "userrole"));
		row.addProperty("avatar", Store.userField(poster, "avatar"));
		row.add("view_num", x.get("view_num"));
		Endpoints.counts(row, id, userid);
		row.addProperty("is_read", Store.isRead(userid, id) ? "1" : "0");
		row.add("comment_list", Endpoints.commentList(id));
		return row;
	}

	/** Param1 userid, Param2 x_id → the post. */
	static Object xwxjDetail(Request r) {
		JsonObject x = Store.item("xwxj", r.p("Param2"));
		return x == null ? StubServer.fail("帖子不存在") : StubServer.ok("", row(x, r.p("Param1")));
	}

	/** Param1 userid, Param2 type t_id, Param3 title, Param4 content → head.object_id, the new post's id. */
	static Object postSwsj(Request r) {
		if (Store.user("userid", r.p("Param1")) == null) {
			return StubServer.fail("用户不存在");
		}
		if (Store.seedType("xwxj_types", r.p("Param2")) == null) {
			return StubServer.fail("请选择类型");
		}
		JsonObject fields = new JsonObject();
		fields.addProperty("title", r.p("Param3"));
		fields.addProperty("content", r.p("Param4"));
		fields.addProperty("type", r.p("Param2"));
		fields.addProperty("view_num", "0");
		JsonObject x = Store.addItem("xwxj", r.p("Param1"), fields);
		JsonObject reply = StubServer.ok("提交成功", null);
		reply.getAsJsonObject("head").add("object_id", x.get("id"));
		return reply;
	}

	/** Param1 userid, Param2 item id, Param3 content: a comment (also used by other areas' screens). */
	static Object replyswsj(Request r) {
		if (Store.item(r.p("Param2")) == null || Store.user("userid", r.p("Param1")) == null) {
			return StubServer.fail("回复失败");
		}
		if (r.p("Param3").trim().isEmpty()) {
			return StubServer.fail("回复内容不能为空");
		}
		Store.addComment(r.p("Param2"), r.p("Param1"), r.p("Param3"));
		return StubServer.ok("回复成功", null);
	}

	/** Param1 userid, Param2 x_id: one more view. */
	static Object viewxwxj(Request r) {
		JsonObject x = Store.item("xwxj", r.p("Param2"));
		if (x == null) {
			return StubServer.fail("帖子不存在");
		}
		x.addProperty("view_num", String.valueOf(Integer.parseInt(x.get("view_num").getAsString()) + 1));
		return StubServer.ok("", null);
	}

	/** The comments of others on this user's posts, newest first. */
	static List<JsonObject> commentsOnPostsOf(String userid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : Store.comments) {
			JsonObject x = Store.item("xwxj", c.get("objectid").getAsString());
			if (x != null && x.get("userid").getAsString().equals(userid) && !c.get("userid").getAsString().equals(userid)
					&& !c.get("deleted").getAsBoolean()) {
				list.add(0, c);
			}
		}
		return list;
	}

	/**
	 * Param1 userid; page, rows → the comments of others on his posts, newest first:
	 * {userid, username, useravatar, posttime, content, object_id, object_title, attach_list}.
	 */
	static Object getXwxjComments(Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : Store.page(commentsOnPostsOf(r.p("Param1")), r)) {
			String id = c.get("objectid").getAsString();
			JsonObject row = Endpoints.comment(c);
			row.addProperty("object_id", id);
			row.add("object_title", Store.item("xwxj", id).get("title"));
			row.add("attach_list", Store.attachList(id, false));
			list.add(row);
		}
		return StubServer.ok("", Store.resultlist(list));
	}

	/** Param1 userid: the comments on his posts are read. */
	static Object setXwxjread(Request r) {
		for (JsonObject c : commentsOnPostsOf(r.p("Param1"))) {
			Store.read(r.p("Param1"), c.get("commentid").getAsString());
		}
		return StubServer.ok("", null);
	}
}
