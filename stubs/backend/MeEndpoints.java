package backend;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import backend.StubServer.Request;

/**
 * The me pages area's endpoints (see Endpoints for the style and the shared ones).
 *
 * No item kind of its own: the profile and the password are fields of the users of Store.users(),
 * changed in place (so the next login returns them). It reads the dating area's "fcwl" items (a
 * profile is followed by the userids in its "followers") and the show-home area's "xwxj" items
 * (posted by their "userid"; pictures and video are Store.attachments of the item).
 *
 * Item kind "yjjy" (a suggestion, posted by post_yjjy.json): "id" (the app's y_id), "userid" (the
 * poster), "posttime", "title", "content", "type" (a t_id of seed "yjjy_types" in
 * backend/seed-me.json, [{t_id, title, content, icon}]). Its pictures are Store.attachments (uploaded
 * with Param2 "4"); its comments, likes and their deletion go through the shared endpoints.
 */
final class MeEndpoints {

	/** The user field each valueNo of update_userinfo.json changes (MeDetailsActivity's NO_* numbers). */
	private static final String[] FIELDS = { null, "sex", "birthday", "marry", "telephone", "qq", "weixin", "email", "desc" };

	static void register() {
		StubServer.api("/api2/update_userinfo.json", MeEndpoints::updateUserinfo);
		StubServer.api("/api2/modify_pwd.json", MeEndpoints::modifyPwd);
		StubServer.api("/api/follow_fcwllist.json", MeEndpoints::followList);
		StubServer.api("/api/xwxj_mypost.json", MeEndpoints::myPosts);
		StubServer.api("/api2/yjjy_type_list.json", r -> Endpoints.seedPage("yjjy_types", r));
		StubServer.api("/api2/post_yjjy.json", MeEndpoints::postYjjy);
		StubServer.api("/api2/yjjy_list.json", MeEndpoints::yjjyList);
		StubServer.api("/api2/yjjy_detail.json", MeEndpoints::yjjyDetail);
		StubServer.api("/api2/getYjjyComments.json", r -> Endpoints.commentPage(r.p("Param2"), r));
		StubServer.api("/api2/replyyjjy.json", ShowHomeEndpoints::replyswsj);
		StubServer.api("/api2/del_yjjy.json", r -> Endpoints.delOwn("yjjy", r));
	}

	/** Param1 userid, Param2 valueNo (1 sex … 8 desc, see FIELDS), Param3 the new value. */
	static Object updateUserinfo(Request r) {
		JsonObject u = Store.user("userid", r.p("Param1"));
		int no = r.p("Param2").matches("[1-8]") ? Integer.parseInt(r.p("Param2")) : 0;
		if (u == null || no == 0) {
			return StubServer.fail("更新信息失败");
		}
		u.addProperty(FIELDS[no], r.p("Param3"));
		return StubServer.ok("更新信息成功", null);
	}

	/** Param1 userid, Param2 old password, Param3 new password. */
	static Object modifyPwd(Request r) {
		JsonObject u = Store.user("userid", r.p("Param1"));
		if (u == null || !u.get("password").getAsString().equals(r.p("Param2"))) {
			return StubServer.fail("原密码错误");
		}
		if (r.p("Param3").isEmpty()) {
			return StubServer.fail("新密码不能为空");
		}
		u.addProperty("password", r.p("Param3"));
		return StubServer.ok("修改密码成功", null);
	}

	/**
	 * Param1 userid, Param2 keyword (in name, job or wish); page, rows → the "fcwl" profiles the user
	 * follows, newest first, as wrapDataDontTouchFocusBeauty reads them.
	 */
	static Object followList(Request r) {
		String userid = r.p("Param1");
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject item : Store.items("fcwl")) {
			String text = Store.field(item, "username") + "\n" + Store.field(item, "job") + "\n" + Store.field(item, "zoyq_desc");
			if (item.has("followers") && item.getAsJsonArray("followers").contains(new JsonPrimitive(userid))
					&& text.contains(r.p("Param2"))) {
				all.add(item);
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject item : Store.page(all, r)) {
			String id = item.get("id").getAsString();
			JsonObject row = item.deepCopy();
			row.remove("followers");
			row.addProperty("fc_id", id);
			row.addProperty("follow_num", String.valueOf(item.getAsJsonArray("followers").size()));
			row.addProperty("is_follow", "1");
			row.addProperty("reply_num", String.valueOf(Store.comments(id).size()));
			row.addProperty("poster", Store.userField(item.get("userid").getAsString(), "username"));
			row.addProperty("post_time", item.get("posttime").getAsString());
			JsonArray pictures = Store.attachList(id, false);
			row.addProperty("attachment_num", String.valueOf(pictures.size()));
			JsonObject attach = new JsonObject(); // the adapter reads {"attach_list":[…]}
			attach.add("attach_list", pictures);
			row.add("attach_list", attach);
			list.add(row);
		}
		return StubServer.ok("", Store.resultlist(list));
	}

	/**
	 * Param1 userid, Param2 keyword (in title or content), Param3 type ("" = all, else a t_id);
	 * page, rows → the user's "xwxj" posts, newest first, as wrapDataPublishTopic reads them.
	 */
	static Object myPosts(Request r) {
		String userid = r.p("Param1");
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject item : Store.items("xwxj")) {
			if (userid.equals(item.get("userid").getAsString()) && (Store.field(item, "title") + "\n" + Store.field(item, "content")).contains(r.p("Param2"))
					&& (r.p("Param3").isEmpty() || r.p("Param3").equals(Store.field(item, "type")))) {
				all.add(item);
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject item : Store.page(all, r)) {
			String id = item.get("id").getAsString();
			JsonObject row = new JsonObject();
			row.addProperty("x_id", id);
			for (String field : new String[] { "title", "content", "type", "posttime" }) {
				row.addProperty(field, Store.field(item, field));
			}
			row.addProperty("view_num", item.has("view_num") ? Store.field(item, "view_num") : "0");
			row.addProperty("posterid", userid);
			row.addProperty("poster", Store.userField(userid, "username"));
			row.addProperty("poster_role", Store.userField(userid, "userrole"));
			row.addProperty("avatar", Store.userField(userid, "avatar"));
			Endpoints.counts(row, id, userid);
			row.addProperty("content_url", "");
			list.add(row);
		}
		return StubServer.ok("", Store.resultlist(list));
	}

	/** Param1 userid, Param2 type t_id, Param3 title, Param4 content → head.object_id, the new suggestion's id. */
	static Object postYjjy(Request r) {
		if (Store.user("userid", r.p("Param1")) == null || r.p("Param3").isEmpty() || r.p("Param4").isEmpty()) {
			return StubServer.fail("提交失败");
		}
		JsonObject fields = new JsonObject();
		fields.addProperty("type", r.p("Param2"));
		fields.addProperty("title", r.p("Param3"));
		fields.addProperty("content", r.p("Param4"));
		JsonObject reply = StubServer.ok("提交成功", null);
		reply.getAsJsonObject("head").add("object_id", Store.addItem("yjjy", r.p("Param1"), fields).get("id"));
		return reply;
	}

	/** A suggestion as the app reads it (MeSuggestionBean), with its type's title. */
	static JsonObject yjjyRow(JsonObject y) {
		String id = y.get("id").getAsString();
		String poster = y.get("userid").getAsString();
		JsonObject row = new JsonObject();
		row.addProperty("y_id", id);
		for (String field : new String[] { "title", "content", "posttime" }) {
			row.addProperty(field, Store.field(y, field));
		}
		JsonObject type = Store.seedType("yjjy_types", Store.field(y, "type"));
		row.addProperty("type", type == null ? "" : Store.field(type, "title"));
		row.addProperty("posterid", poster);
		row.addProperty("poster_role", Store.userField(poster, "userrole"));
		row.addProperty("avatar", Store.userField(poster, "avatar"));
		row.addProperty("reply_num", String.valueOf(Store.comments(id).size()));
		row.addProperty("like_num", String.valueOf(Store.likers(id).size()));
		row.addProperty("attachment_num", String.valueOf(Store.attachList(id, false).size()));
		row.add("attach_list", Store.attachList(id, false));
		return row;
	}

	/**
	 * Param1 userid, Param2 keyword (in title or content), Param3 type ("" = all, else a t_id);
	 * page, rows → the user's own suggestions, newest first.
	 */
	static Object yjjyList(Request r) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject y : Store.items("yjjy")) {
			if (r.p("Param1").equals(y.get("userid").getAsString()) && Store.matches(r.p("Param2"), y, "title", "content")
					&& (r.p("Param3").isEmpty() || r.p("Param3").equals(Store.field(y, "type")))) {
				all.add(y);
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject y : Store.page(all, r)) {
			list.add(yjjyRow(y));
		}
		return StubServer.ok("", Store.resultlist(list));
	}

	/** Param1 userid, Param2 y_id → the suggestion. */
	static Object yjjyDetail(Request r) {
		JsonObject y = Store.item("yjjy", r.p("Param2"));
		return y == null ? StubServer.fail("建议不存在") : StubServer.ok("", yjjyRow(y));
	}

}
