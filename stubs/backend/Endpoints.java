package backend;

import java.nio.charset.Charset;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.StubServer.Part;
import backend.StubServer.Request;

/**
 * The endpoints of the stand-in, one small handler each. To add one: write a method
 * {@code static Object name(Request r)} that reads r.p("Param1")…, works on Store and returns
 * StubServer.ok(msg, body) or StubServer.fail(msg), then register it in register() under the
 * path the app's code uses (StubServer.api checks the ApiKey over Param1..ParamN).
 */
final class Endpoints {

	static void register() {
		StubServer.open("/police-portal/app/LaunchScreen", Endpoints::launchScreen);
		StubServer.get("/update/version.json", Endpoints::version);

		StubServer.api("/api/userlogin.json", Endpoints::userlogin);
		StubServer.api("/api/login.json", Endpoints::login);
		StubServer.api("/api/loginCheck.json", Endpoints::loginCheck);
		StubServer.api("/api/loginResetPwd.json", Endpoints::loginResetPwd);

		StubServer.api("/api/uploadAttach.json", Endpoints::upload);
		StubServer.api("/api3/uploadVideo.json", Endpoints::upload);

		StubServer.api("/api/userinfo.json", Endpoints::userinfo);

		// Shared by every area: items have ids unique over all kinds, so the type codes are not needed.
		StubServer.api("/api/upnotice.json", Endpoints::upnotice);
		StubServer.api("/api2/upnotice.json", Endpoints::upnotice);
		StubServer.api("/api3/getUps.json", Endpoints::getUps);
		StubServer.api("/api/getComments.json", Endpoints::getComments);
		StubServer.api("/api2/set_read.json", Endpoints::setRead);
		StubServer.api("/api2/del_comment.json", Endpoints::delComment);
		StubServer.api("/api2/del_yjjy_comment.json", Endpoints::delComment);
		StubServer.api("/api3/del_ht_comment.json", Endpoints::delComment);
		StubServer.api("/api/complain.json", Endpoints::complain);

		MessageEndpoints.register();
		NoticeEndpoints.register();
		PoliceEndpoints.register();
		ShowHomeEndpoints.register();
		DontTouchEndpoints.register();
		ExpertEndpoints.register();
		LifeEndpoints.register();
		MeEndpoints.register();
	}

	/** platform, bundleID → {"SUCCESS":true,"DATA":{…}} with the images as full URLs. */
	static Object launchScreen(Request r) {
		JsonObject data = Store.seed.getAsJsonObject("launch").deepCopy();
		for (int i = 1; i <= 6; i++) {
			String image = data.get("launchImage" + i).getAsString();
			data.addProperty("launchImage" + i, image.isEmpty() ? "" : r.base + image);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("SUCCESS", true);
		reply.add("DATA", data);
		return reply;
	}

	/** GET, GB2312: {AndroidUrl, AndroidVersion, AndroidForce}. */
	static Object version(Request r) {
		JsonObject v = Store.seed.getAsJsonObject("version");
		JsonObject body = new JsonObject();
		body.addProperty("AndroidUrl", r.base + v.get("file").getAsString());
		body.add("AndroidVersion", v.get("AndroidVersion"));
		body.add("AndroidForce", v.get("AndroidForce"));
		String json = StubServer.ok("", body).toString();
		return new StubServer.Raw("application/json;charset=GB2312", json.getBytes(Charset.forName("GB2312")));
	}

	/** Param1 account, Param2 password → the user. */
	static Object userlogin(Request r) {
		JsonObject u = Store.user("account", r.p("Param1"));
		if (u == null || !u.get("password").getAsString().equals(r.p("Param2"))) {
			return StubServer.fail("账号或密码错误");
		}
		return StubServer.ok("登录成功", Store.publicUser(u));
	}

	/** Param1 real name, Param2 phone → the user whose name and phone both match. */
	static Object login(Request r) {
		JsonObject u = Store.user("telephone", r.p("Param2"));
		if (u == null || !u.get("username").getAsString().equals(r.p("Param1"))) {
			return StubServer.fail("信息不匹配");
		}
		return StubServer.ok("匹配成功", Store.publicUser(u));
	}

	/** Param1 userid, Param2 answer to the security question. */
	static Object loginCheck(Request r) {
		JsonObject u = Store.user("userid", r.p("Param1"));
		if (u == null || !u.get("answer").getAsString().equals(r.p("Param2"))) {
			return StubServer.fail("验证问题回答错误");
		}
		return StubServer.ok("验证成功", null);
	}

	/** Param1 userid, Param2 new password. */
	static Object loginResetPwd(Request r) {
		JsonObject u = Store.user("userid", r.p("Param1"));
		if (u == null || r.p("Param2").isEmpty()) {
			return StubServer.fail("重设密码失败");
		}
		u.addProperty("password", r.p("Param2"));
		return StubServer.ok("重设密码成功", null);
	}

	/** Param1 userid → that user (UserInfoDetailActivity). */
	static Object userinfo(Request r) {
		JsonObject u = Store.user("userid", r.p("Param1"));
		return u == null ? StubServer.fail("用户不存在") : StubServer.ok("", Store.publicUser(u));
	}

	/**
	 * Multipart: Param1 userid, Param2 type, Param3 object id, file part "file" (one per request).
	 * Each file is kept under its object.
	 */
	static Object upload(Request r) {
		if (Store.user("userid", r.p("Param1")) == null || r.files.isEmpty()) {
			return StubServer.fail("上传失败");
		}
		for (Part f : r.files) {
			Store.addAttach(r.p("Param3"), r.p("Param2"), f.filename, f.bytes);
		}
		return StubServer.ok("上传成功", null);
	}

	/** Param1 userid, Param2 item id, Param3 type: a like, once per user. */
	static Object upnotice(Request r) {
		if (Store.item(r.p("Param2")) == null) {
			return StubServer.fail("对象不存在");
		}
		return Store.like(r.p("Param2"), r.p("Param1")) ? StubServer.ok("点赞成功", null) : StubServer.fail("您已经赞过了");
	}

	/** Param1 item id, Param2 type → who liked it, first first. */
	static Object getUps(Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String userid : Store.likers(r.p("Param1"))) {
			JsonObject up = person(userid);
			up.addProperty("objectid", r.p("Param1"));
			up.addProperty("posttime", Store.likeTimes.get(r.p("Param1") + ":" + userid));
			list.add(up);
		}
		return StubServer.ok("", Store.resultlist(list));
	}

	/** Param1 userid, Param2 type, Param3 item id; page, rows → its comments, newest first. */
	static Object getComments(Request r) {
		return commentPage(r.p("Param3"), r);
	}

	/** The item's comments, newest first, on the page the request asks for (all without page and rows). */
	static Object commentPage(String objectid, Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : Store.page(Store.comments(objectid), r)) {
			list.add(comment(c));
		}
		return StubServer.ok("", Store.resultlist(list));
	}

	/** page, rows → the seed array under this key (a type list), in seed order. */
	static Object seedPage(String key, Request r) {
		return StubServer.ok("", Store.resultlist(Store.page(Store.seedList(key), r)));
	}

	/** Param1 userid, Param2 item id: the poster deletes his own item of this kind. */
	static Object delOwn(String kind, Request r) {
		JsonObject item = Store.item(kind, r.p("Param2"));
		if (item == null || !item.get("userid").getAsString().equals(r.p("Param1"))) {
			return StubServer.fail("删除失败");
		}
		Store.items.remove(r.p("Param2"));
		return StubServer.ok("删除成功", null);
	}

	/** The item's comments as a comment_list: newest first, as the app reads them. */
	static JsonArray commentList(String objectid) {
		JsonArray list = new JsonArray();
		for (JsonObject c : Store.comments(objectid)) {
			list.add(comment(c));
		}
		return list;
	}

	/** A comment as the app reads it (ReplyBean). */
	static JsonObject comment(JsonObject c) {
		JsonObject row = person(c.get("userid").getAsString());
		row.add("commentid", c.get("commentid"));
		row.add("content", c.get("content"));
		row.add("posttime", c.get("posttime"));
		return row;
	}

	/**
	 * The item's counts as the app's rows read them, for this viewer: is_like, like_num, reply_num,
	 * video_url, attachment_num (all uploads) and attach_list (the pictures).
	 */
	static void counts(JsonObject row, String id, String viewer) {
		row.addProperty("is_like", Store.likers(id).contains(viewer) ? "1" : "0");
		row.addProperty("like_num", String.valueOf(Store.likers(id).size()));
		row.addProperty("reply_num", String.valueOf(Store.comments(id).size()));
		row.addProperty("video_url", Store.videoUrl(id));
		row.addProperty("attachment_num", String.valueOf(Store.attachList(id, true).size()));
		row.add("attach_list", Store.attachList(id, false));
	}

	/** userid, username, useravatar, avatar, poster_role of a user. */
	static JsonObject person(String userid) {
		JsonObject p = new JsonObject();
		p.addProperty("userid", userid);
		p.addProperty("username", Store.userField(userid, "username"));
		p.addProperty("useravatar", Store.userField(userid, "avatar"));
		p.addProperty("avatar", Store.userField(userid, "avatar"));
		p.addProperty("poster_role", Store.userField(userid, "userrole"));
		return p;
	}

	/** Param1 userid, Param2 type, Param3 item id: marked read by this user. */
	static Object setRead(Request r) {
		Store.read(r.p("Param1"), r.p("Param3"));
		return StubServer.ok("", null);
	}

	/** Param1 userid, Param2 comment id: the user's own comment is deleted (again is fine). */
	static Object delComment(Request r) {
		JsonObject c = Store.comment(r.p("Param2"));
		if (c == null || !c.get("userid").getAsString().equals(r.p("Param1"))) {
			return StubServer.fail("删除失败");
		}
		c.addProperty("deleted", true);
		return StubServer.ok("删除成功", null);
	}

	/** Param1 userid, Param2 object type, Param3 object id: a report, kept with the held data. */
	static Object complain(Request r) {
		if (Store.user("userid", r.p("Param1")) == null || r.p("Param3").isEmpty()) {
			return StubServer.fail("举报失败");
		}
		if (!Store.seed.has("complaints")) {
			Store.seed.add("complaints", new JsonArray());
		}
		JsonObject c = new JsonObject();
		c.addProperty("userid", r.p("Param1"));
		c.addProperty("type", r.p("Param2"));
		c.addProperty("objectid", r.p("Param3"));
		Store.seed.getAsJsonArray("complaints").add(c);
		return StubServer.ok("举报成功", null);
	}
}
