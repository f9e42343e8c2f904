package backend;

import java.nio.charset.Charset;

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
		ExpertEndpoints.register();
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
}
