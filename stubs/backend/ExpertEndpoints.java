package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.StubServer.Request;

/** The expert / "don't touch" / life-express area's endpoints (see Endpoints for the style). */
final class ExpertEndpoints {

	static void register() {
		StubServer.api("/api/complain.json", ExpertEndpoints::complain);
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
