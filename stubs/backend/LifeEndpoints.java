package backend;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.StubServer.Request;

/**
 * The life express and orders area's endpoints (see Endpoints for the style and the shared ones).
 *
 * Item kinds (Store.items; besides id, kind, userid, posttime):
 * <ul>
 * <li>"shkc", goods (seed only, seed-life.json): "type" (a t_id of seed "shkc_types"),
 * "product_name", "content", "pic_url" and "goods_pic_list" (picture paths, made as PNGs on first
 * use), "price", "discount_price", "stock" (int: how many there were before any order),
 * "begin_time", "end_date" (fixed times: the sale is on from begin to end), "buyer_role" (bits: 1
 * police, 2 family), "buy_limit_num" ("0" = no limit), "top_flag", "seller", "seller_content",
 * "seller_address", "seller_phone", "buy_tip", "pay_type" ("0" cash, "1" at the store), "pay_desc",
 * "address", "telephone", "goods_desc" (HTML). Sales are the counts of its orders that are not
 * cancelled; what is left is stock minus sales. Its reviews are Store comments on it with "level"
 * (1..5) and "orderid"; a review's pictures are Store.attachments under its commentid.</li>
 * <li>"order", posted by post_shkc_order.json: userid = the buyer; "s_id" (the goods), "buy_num"
 * (int), "total" (count times the goods' discount price), "mobile", "pay_type", "remark",
 * "pay_status" ("1" unpaid, "2" paid: the stand-in has no seller side to take payments, so an order
 * paid in cash (pay type "0") counts as paid when placed, one paid at the store ("1") stays
 * unpaid), "comment_status" ("1" not reviewed, "2" reviewed), "order_status" ("0", "1" cancelled),
 * "level" (the review's stars, "0" before).</li>
 * </ul>
 */
final class LifeEndpoints {

	static void register() {
		StubServer.api("/api3/shkc_type_list.json", LifeEndpoints::typeList);
		StubServer.api("/api3/shkc_list.json", LifeEndpoints::shkcList);
		StubServer.api("/api3/shkc_detail.json", LifeEndpoints::shkcDetail);
		StubServer.api("/api3/getShkcComments.json", LifeEndpoints::shkcComments);
		StubServer.api("/api3/post_shkc_order.json", LifeEndpoints::postOrder);
		StubServer.api("/api3/getShkcOrders.json", LifeEndpoints::orders);
		StubServer.api("/api3/cancel_order.json", LifeEndpoints::cancelOrder);
		StubServer.api("/api3/comment_order.json", LifeEndpoints::commentOrder);
	}

	/** Param1 userid; page, rows → the goods types, in seed order. */
	static Object typeList(Request r) {
		for (JsonObject t : Store.seedList("shkc_types")) {
			picture(t.get("icon").getAsString());
		}
		return Endpoints.seedPage("shkc_types", r);
	}

	/** Param1 userid, Param2 keyword (in name or content), Param3 type ("" = all); page, rows → goods, newest first. */
	static Object shkcList(Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : Store.items("shkc")) {
			if ((r.p("Param3").isEmpty() || r.p("Param3").equals(g.get("type").getAsString()))
					&& (g.get("product_name").getAsString().contains(r.p("Param2"))
							|| g.get("content").getAsString().contains(r.p("Param2")))) {
				list.add(g);
			}
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject g : Store.page(list, r)) {
			rows.add(goods(g, r.p("Param1")));
		}
		return StubServer.ok("", Store.resultlist(rows));
	}

	/** Param1 userid, Param2 s_id → the goods with its pictures, sales, stock, rating and what this user bought. */
	static Object shkcDetail(Request r) {
		JsonObject g = Store.item("shkc", r.p("Param2"));
		return g == null ? StubServer.fail("商品不存在") : StubServer.ok("", goods(g, r.p("Param1")));
	}

	/** Param1 userid, Param2 s_id → the goods' reviews, newest first, with stars and pictures. */
	static Object shkcComments(Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : reviews(r.p("Param2"))) {
			JsonObject row = Endpoints.comment(c);
			row.addProperty("level", c.get("level").getAsString());
			row.add("attach_list", Store.attachList(c.get("commentid").getAsString(), true));
			list.add(row);
		}
		return StubServer.ok("", Store.resultlist(list));
	}

	/**
	 * Param1 userid, Param2 s_id, Param3 count, Param4 total (recomputed here), Param5 mobile,
	 * Param6 pay type ("0"/"1"), buyerRemark: an order, while the sale is on, within the stock and
	 * the user's limit, by a buyer whose role may buy.
	 */
	static Object postOrder(Request r) {
		String userid = r.p("Param1");
		JsonObject g = Store.item("shkc", r.p("Param2"));
		int count = number(r.p("Param3"));
		if (g == null || Store.user("userid", userid) == null) {
			return StubServer.fail("商品不存在");
		}
		if (!state(g).equals("1")) {
			return StubServer.fail("不在抢购时间内");
		}
		if (!mayBuy(g, userid)) {
			return StubServer.fail("您没有权限购买");
		}
		if (count <= 0 || count > left(g)) {
			return StubServer.fail("库存不足");
		}
		int limit = number(g.get("buy_limit_num").getAsString());
		if (limit > 0 && bought(g, userid) + count > limit) {
			return StubServer.fail("超过限购数量");
		}
		if (!r.p("Param6").equals("0") && !r.p("Param6").equals("1")) {
			return StubServer.fail("支付方式错误");
		}
		JsonObject o = new JsonObject();
		o.addProperty("s_id", g.get("id").getAsString());
		o.addProperty("buy_num", count);
		o.addProperty("total", String.format("%.2f", count * Double.parseDouble(g.get("discount_price").getAsString())));
		o.addProperty("mobile", r.p("Param5"));
		o.addProperty("pay_type", r.p("Param6"));
		o.addProperty("remark", r.p("buyerRemark"));
		o.addProperty("pay_status", r.p("Param6").equals("0") ? "2" : "1");
		o.addProperty("comment_status", "1");
		o.addProperty("order_status", "0");
		o.addProperty("level", "0");
		Store.addItem("order", userid, o);
		return StubServer.ok("提交订单成功", null);
	}

	/**
	 * Param1 userid, Param2 pay status ("" = any; else cancelled ones are left out), Param3 comment
	 * status ("" = any), Param4 keyword (in the goods' name); page, rows → the user's orders, newest first.
	 */
	static Object orders(Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : Store.items("order")) {
			JsonObject g = Store.item("shkc", o.get("s_id").getAsString());
			if (o.get("userid").getAsString().equals(r.p("Param1"))
					&& (r.p("Param2").isEmpty() || r.p("Param2").equals(o.get("pay_status").getAsString())
							&& o.get("order_status").getAsString().equals("0"))
					&& (r.p("Param3").isEmpty() || r.p("Param3").equals(o.get("comment_status").getAsString()))
					&& g.get("product_name").getAsString().contains(r.p("Param4"))) {
				list.add(o);
			}
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : Store.page(list, r)) {
			JsonObject g = Store.item("shkc", o.get("s_id").getAsString());
			JsonObject row = new JsonObject();
			row.addProperty("orderid", o.get("id").getAsString());
			row.addProperty("product_id", g.get("id").getAsString());
			row.add("product_name", g.get("product_name"));
			row.add("pic_url", g.get("pic_url"));
			row.add("discount_price", g.get("discount_price"));
			row.addProperty("buy_num", o.get("buy_num").getAsString());
			row.add("pay_type", o.get("pay_type"));
			row.add("pay_status", o.get("pay_status"));
			row.add("comment_status", o.get("comment_status"));
			row.add("order_Status", o.get("order_status"));
			row.add("level", o.get("level"));
			row.add("posttime", o.get("posttime"));
			rows.add(row);
			picture(g.get("pic_url").getAsString());
		}
		return StubServer.ok("", Store.resultlist(rows));
	}

	/** Param1 userid, Param2 orderid: the user's unpaid order is cancelled, its count goes back to the stock. */
	static Object cancelOrder(Request r) {
		JsonObject o = order(r.p("Param2"), r.p("Param1"));
		if (o == null || !o.get("order_status").getAsString().equals("0") || !o.get("pay_status").getAsString().equals("1")) {
			return StubServer.fail("取消订单失败");
		}
		o.addProperty("order_status", "1");
		return StubServer.ok("订单已取消", null);
	}

	/**
	 * Param1 userid, Param2 orderid, Param3 stars (1..5), Param4 text: the review of the user's paid
	 * order, once; it shows on the goods. Reply head.object_id = its id, for its pictures.
	 */
	static Object commentOrder(Request r) {
		JsonObject o = order(r.p("Param2"), r.p("Param1"));
		int level = number(r.p("Param3"));
		if (o == null || !o.get("order_status").getAsString().equals("0") || !o.get("pay_status").getAsString().equals("2")
				|| !o.get("comment_status").getAsString().equals("1") || level < 1 || level > 5 || r.p("Param4").isEmpty()) {
			return StubServer.fail("评价失败");
		}
		JsonObject c = Store.addComment(o.get("s_id").getAsString(), r.p("Param1"), r.p("Param4"));
		c.addProperty("level", String.valueOf(level));
		c.addProperty("orderid", o.get("id").getAsString());
		o.addProperty("comment_status", "2");
		o.addProperty("level", String.valueOf(level));
		JsonObject reply = StubServer.ok("评价成功", null);
		reply.getAsJsonObject("head").add("object_id", c.get("commentid"));
		return reply;
	}

	/** The goods as the app reads them (list row and detail), for this user. */
	static JsonObject goods(JsonObject g, String userid) {
		JsonObject row = g.deepCopy();
		String id = g.get("id").getAsString();
		row.addProperty("s_id", id);
		row.addProperty("saled_num", String.valueOf(sold(g)));
		row.addProperty("leave_num", String.valueOf(left(g)));
		row.addProperty("buyed_num", String.valueOf(bought(g, userid)));
		row.addProperty("server_time", Store.now());
		row.addProperty("begin_status", state(g));
		List<JsonObject> reviews = reviews(id);
		double sum = 0;
		for (JsonObject c : reviews) {
			sum += number(c.get("level").getAsString());
		}
		row.addProperty("comment_num", String.valueOf(reviews.size()));
		row.addProperty("avg_level", String.format("%.1f", reviews.isEmpty() ? 0 : sum / reviews.size()));
		row.addProperty("posterid", g.get("userid").getAsString());
		row.addProperty("poster", Store.userField(g.get("userid").getAsString(), "username"));
		row.addProperty("avatar", Store.userField(g.get("userid").getAsString(), "avatar"));
		row.add("attach_list", Store.attachList(id, true));
		picture(g.get("pic_url").getAsString());
		for (JsonElement p : g.getAsJsonArray("goods_pic_list")) {
			picture(p.getAsString());
		}
		return row;
	}

	/** The order with this id when it is this user's, or null. */
	static JsonObject order(String id, String userid) {
		JsonObject o = Store.item(id);
		return o != null && o.get("kind").getAsString().equals("order") && o.get("userid").getAsString().equals(userid) ? o : null;
	}

	/** "0" not started, "1" on sale, "2" ended, from the goods' times and now. */
	static String state(JsonObject g) {
		String now = Store.now();
		return now.compareTo(g.get("begin_time").getAsString()) < 0 ? "0"
				: now.compareTo(g.get("end_date").getAsString()) <= 0 ? "1" : "2";
	}

	/** Whether the user's role may buy the goods: family with bit 2, others with bit 1. */
	static boolean mayBuy(JsonObject g, String userid) {
		int role = number(g.get("buyer_role").getAsString());
		return (role & ("1".equals(Store.userField(userid, "isfamily")) ? 2 : 1)) != 0;
	}

	/** How many of the goods the orders that are not cancelled hold: this user's, or all for "". */
	static int count(JsonObject g, String userid) {
		int n = 0;
		for (JsonObject o : Store.items("order")) {
			if (o.get("s_id").getAsString().equals(g.get("id").getAsString()) && o.get("order_status").getAsString().equals("0")
					&& (userid.isEmpty() || o.get("userid").getAsString().equals(userid))) {
				n += o.get("buy_num").getAsInt();
			}
		}
		return n;
	}

	static int sold(JsonObject g) {
		return count(g, "");
	}

	static int bought(JsonObject g, String userid) {
		return userid.isEmpty() ? 0 : count(g, userid);
	}

	static int left(JsonObject g) {
		return g.get("stock").getAsInt() - sold(g);
	}

	/** The goods' reviews (comments with stars), newest first. */
	static List<JsonObject> reviews(String id) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : Store.comments(id)) {
			if (c.has("level")) {
				list.add(c);
			}
		}
		return list;
	}

	/** A seed picture is made (a PNG of a colour of its own) the first time it is served. */
	static void picture(String path) {
		if (!path.isEmpty() && !Store.files.containsKey(path)) {
			Store.files.put(path, Store.png(0x808080 ^ (path.hashCode() & 0x7F7F7F)));
		}
	}

	/** The integer in s, 0 when there is none. */
	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
