package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import backend.StubServer.Request;

/**
 * The dating ("don't touch") area's endpoints (see Endpoints for the style and the shared ones).
 *
 * Item kinds (besides id, kind, userid = poster, posttime):
 * <ul>
 * <li>"fcwl", a beauty profile (seed-donttouch.json only; the app cannot post one; fc_id = id):
 * username, avatar, sex, age, height, job, corpname, position, desc, aqxy_desc, zoyq_desc,
 * xieli, telephone, qq, weixin, email, status {code, text}, followers (array of the userids that
 * follow it; follow_num is its size, is_follow whether the asking user is in it).</li>
 * <li>"qsxx", hand news (post_qjxx.json): objectid (the fc_id of the profile it is about),
 * content.</li>
 * <li>"tdxy", an off declaration (post_tgxy.json): objectid (an fc_id, or "" for none), title,
 * content.</li>
 * </ul>
 * qsxx and tdxy items also get view_num (a number, once view_qsxx/view_tdxy.json has counted a
 * view). In the lists a post's objectname is its profile's username, or the title when it has
 * no profile.
 * Likes, comments and reads of qsxx/tdxy items are Store's; their attachments are Store's
 * attachments under the item id (a video file gives the video_url).
 */
final class DontTouchEndpoints {

	static void register() {
		StubServer.api("/api/fcwl_list.json", DontTouchEndpoints::fcwlList);
		StubServer.api("/api/hcfldetail.json", DontTouchEndpoints::hcfldetail);
		StubServer.api("/api/follow_fcwl.json", DontTouchEndpoints::followFcwl);
		StubServer.api("/api/qsxx_list.json", r -> postList("qsxx", r));
		StubServer.api("/api/tdxy_list.json", r -> postList("tdxy", r));
		StubServer.api("/api/qsxx_detail.json", r -> postDetail("qsxx", r));
		StubServer.api("/api/tdxy_detail.json", r -> postDetail("tdxy", r));
		StubServer.api("/api3/view_qsxx.json", DontTouchEndpoints::view);
		StubServer.api("/api3/view_tdxy.json", DontTouchEndpoints::view);
		StubServer.api("/api/replyxstd.json", DontTouchEndpoints::replyxstd);
		StubServer.api("/api/my_post_qsxx.json", DontTouchEndpoints::myPostQsxx);
		StubServer.api("/api/post_qjxx.json", DontTouchEndpoints::postQjxx);
		StubServer.api("/api/post_tgxy.json", DontTouchEndpoints::postTgxy);
	}

	/** Param1 userid, Param2 keyword; page, rows → the profiles, newest first. */
	static Object fcwlList(Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject fc : Store.items("fcwl")) {
			if (Store.matches(r.p("Param2"), fc, "username", "job", "corpname", "desc")) {
				list.add(profile(fc, r.p("Param1")));
			}
		}
		return StubServer.ok("", Store.resultlist(Store.page(list, r)));
	}

	/** Param1 userid, Param2 fc_id → that profile. */
	static Object hcfldetail(Request r) {
		JsonObject fc = Store.item("fcwl", r.p("Param2"));
		return fc == null ? StubServer.fail("对象不存在") : StubServer.ok("", profile(fc, r.p("Param1")));
	}

	/** Param1 userid, Param2 fc_id, Param3 "0" follow (once) or "1" unfollow. */
	static Object followFcwl(Request r) {
		JsonObject fc = Store.item("fcwl", r.p("Param2"));
		if (fc == null || Store.user("userid", r.p("Param1")) == null) {
			return StubServer.fail("关注失败");
		}
		JsonArray followers = fc.getAsJsonArray("followers");
		if (r.p("Param3").equals("1")) {
			return followers.remove(new JsonPrimitive(r.p("Param1"))) ? StubServer.ok("取消关注成功", null) : StubServer.fail("您还没有关注");
		}
		if (followers.contains(new JsonPrimitive(r.p("Param1")))) {
			return StubServer.fail("您已经关注过了");
		}
		followers.add(r.p("Param1"));
		return StubServer.ok("关注成功", null);
	}

	/** Param1 userid, Param2 keyword; page, rows → hand news or off declarations, newest first. */
	static Object postList(String kind, Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject post : Store.items(kind)) {
			JsonObject row = post(post, r.p("Param1"));
			if (Store.matches(r.p("Param2"), row, "desc", "name", "objectname")) {
				list.add(row);
			}
		}
		return StubServer.ok("", Store.resultlist(Store.page(list, r)));
	}

	/** Param1 userid, Param2 t_id → that post. */
	static Object postDetail(String kind, Request r) {
		JsonObject post = Store.item(kind, r.p("Param2"));
		return post == null ? StubServer.fail("信息不存在") : StubServer.ok("", post(post, r.p("Param1")));
	}

	/** Param1 userid, Param2 t_id: read once more (view_num) and marked read by the user. */
	static Object view(Request r) {
		JsonObject post = Store.item(r.p("Param2"));
		if (post == null) {
			return StubServer.fail("信息不存在");
		}
		post.addProperty("view_num", (post.has("view_num") ? post.get("view_num").getAsInt() : 0) + 1);
		Store.read(r.p("Param1"), r.p("Param2"));
		return StubServer.ok("", null);
	}

	/** Param1 userid, Param2 type (0 hand, 1 off), Param3 t_id, Param4 content: a comment. */
	static Object replyxstd(Request r) {
		JsonObject post = Store.item(r.p("Param2").equals("1") ? "tdxy" : "qsxx", r.p("Param3"));
		if (post == null || Store.user("userid", r.p("Param1")) == null || r.p("Param4").trim().isEmpty()) {
			return StubServer.fail("回复失败");
		}
		Store.addComment(r.p("Param3"), r.p("Param1"), r.p("Param4"));
		return StubServer.ok("回复成功", null);
	}

	/** Param1 userid; page, rows → the profiles of the user's hand news, once each. */
	static Object myPostQsxx(Request r) {
		Map<String, JsonObject> objects = new LinkedHashMap<String, JsonObject>();
		for (JsonObject post : Store.items("qsxx")) {
			String objectid = post.get("objectid").getAsString();
			if (post.get("userid").getAsString().equals(r.p("Param1")) && !objects.containsKey(objectid)) {
				JsonObject row = post(post, r.p("Param1"));
				JsonObject o = new JsonObject();
				o.addProperty("objectid", objectid);
				o.add("objectname", row.get("objectname"));
				o.add("objectavatar", row.get("objectavatar"));
				objects.put(objectid, o);
			}
		}
		return StubServer.ok("", Store.resultlist(Store.page(new ArrayList<JsonObject>(objects.values()), r)));
	}

	/** Param1 userid, Param2 fc_id, Param3 content → hand news; head.id is its id. */
	static Object postQjxx(Request r) {
		if (Store.user("userid", r.p("Param1")) == null || Store.item("fcwl", r.p("Param2")) == null || r.p("Param3").trim().isEmpty()) {
			return StubServer.fail("提交失败");
		}
		JsonObject fields = new JsonObject();
		fields.addProperty("objectid", r.p("Param2"));
		fields.addProperty("content", r.p("Param3"));
		return posted("id", Store.addItem("qsxx", r.p("Param1"), fields));
	}

	/** Param1 userid, Param2 fc_id or "", Param3 title, Param4 content → an off declaration; head.object_id. */
	static Object postTgxy(Request r) {
		boolean object = r.p("Param2").isEmpty() || Store.item("fcwl", r.p("Param2")) != null;
		if (Store.user("userid", r.p("Param1")) == null || !object || r.p("Param3").trim().isEmpty() || r.p("Param4").trim().isEmpty()) {
			return StubServer.fail("提交失败");
		}
		JsonObject fields = new JsonObject();
		fields.addProperty("objectid", r.p("Param2"));
		fields.addProperty("title", r.p("Param3"));
		fields.addProperty("content", r.p("Param4"));
		return posted("object_id", Store.addItem("tdxy", r.p("Param1"), fields));
	}

	/** ok, with the new item's id in head under this name. */
	private static Object posted(String name, JsonObject item) {
		JsonObject reply = StubServer.ok("提交成功", null);
		reply.getAsJsonObject("head").add(name, item.get("id"));
		return reply;
	}

	/** A profile as the app reads it (DontTouchBeautyBean), for this user. */
	private static JsonObject profile(JsonObject fc, String userid) {
		JsonObject row = fc.deepCopy();
		JsonArray followers = row.getAsJsonArray("followers");
		row.remove("followers");
		row.add("fc_id", fc.get("id"));
		row.addProperty("follow_num", String.valueOf(followers.size()));
		row.addProperty("is_follow", followers.contains(new JsonPrimitive(userid)) ? "1" : "0");
		int views = 0;
		for (String read : Store.reads) {
			views += read.endsWith(":" + fc.get("id").getAsString()) ? 1 : 0;
		}
		row.addProperty("view_num", String.valueOf(views));
		row.addProperty("reply_num", String.valueOf(Store.comments(fc.get("id").getAsString()).size()));
		row.addProperty("poster", Store.userField(fc.get("userid").getAsString(), "username"));
		row.add("post_time", fc.get("posttime"));
		JsonArray attach = Store.attachList(fc.get("id").getAsString(), true);
		row.addProperty("attachment_num", String.valueOf(attach.size()));
		row.add("attach_list", attach);
		return row;
	}

	/** A hand news or off declaration as the app reads it (DontTouchHandBean/OffBean), for this user. */
	private static JsonObject post(JsonObject post, String userid) {
		String id = post.get("id").getAsString();
		String poster = post.get("userid").getAsString();
		JsonObject fc = Store.item("fcwl", post.get("objectid").getAsString());
		JsonObject row = fc == null ? new JsonObject() : profile(fc, userid);
		for (String f : new String[] { "id", "kind", "posttime", "fc_id", "username", "avatar", "telephone", "qq",
				"weixin", "email", "is_follow", "view_num", "reply_num", "attachment_num", "attach_list" }) {
			row.remove(f);
		}
		if (fc == null || post.get("kind").getAsString().equals("tdxy")) {
			row.remove("status");
		}
		row.addProperty("t_id", id);
		row.addProperty("view_num", post.has("view_num") ? post.get("view_num").getAsString() : "0");
		row.addProperty("userid", poster);
		row.addProperty("useravatar", Store.userField(poster, "avatar"));
		row.addProperty("name", Store.userField(poster, "username"));
		row.addProperty("poster", Store.userField(poster, "username"));
		row.add("objectid", post.get("objectid"));
		row.addProperty("objectname", fc == null ? post.get("title").getAsString() : fc.get("username").getAsString());
		row.addProperty("objectavatar", fc == null ? "" : fc.get("avatar").getAsString());
		row.add("desc", post.get("content"));
		row.addProperty("like_num", String.valueOf(Store.likers(id).size()));
		row.addProperty("is_like", Store.likers(id).contains(userid) ? "1" : "0");
		row.addProperty("comment_num", String.valueOf(Store.comments(id).size()));
		row.add("post_time", post.get("posttime"));
		JsonArray attach = Store.attachList(id, false);
		row.addProperty("video_url", Store.videoUrl(id));
		row.addProperty("attachment_num", String.valueOf(attach.size()));
		row.add("attach_list", attach);
		JsonArray comments = new JsonArray();
		for (JsonObject c : Store.comments(id)) {
			JsonObject comment = Endpoints.comment(c);
			comment.addProperty("reply_num", "0");
			comment.add("poster", comment.get("username"));
			comment.addProperty("status", "");
			comments.add(comment);
		}
		row.add("comment_list", comments);
		return row;
	}
}
