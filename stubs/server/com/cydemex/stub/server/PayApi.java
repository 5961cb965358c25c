/*
 * 后台服务替身 (stand-in for the app's backend server): money - orders and paying them with the
 * pay password against the balance, my investments, wallet, cash flow, withdrawals and bank cards
 * (/claim/*, /user/mycash, /user/mycashflow, /user/*card*, /user/mytz, /bill/appsign).
 */
package com.cydemex.stub.server;

import com.cydemex.stub.server.BackendServer.Call;
import com.cydemex.stub.server.BackendServer.Refusal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class PayApi {

	/** 订单状态，与项目的 pay_status 相同：2 已支付，3 未支付 */
	static final int PAID = 2;
	static final int UNPAID = 3;
	/** 下单后的付款期限（秒） */
	static final long PAY_TIME = 3600;

	private final BackendServer s;

	PayApi(BackendServer server) {
		s = server;
	}

	JSONObject handle(String path, Call c) throws Exception {
		switch (path) {
		case "/claim/cclaim":
			return takeOrder(c);
		case "/claim/lockclaim":
			return pay(c);
		case "/claim/pginfo":
		case "/claim/phinfo":
			return orderInfo(c);
		case "/claim/dclaim": {
			JSONObject u = c.user();
			JSONObject o = BackendServer.find(u.getJSONArray("orders"), "claim_id", c.str("cid"));
			int n = o == null ? 2 : o.optInt("status") == PAID ? 1 : 0;
			if (n == 0) {
				BackendServer.remove(u.getJSONArray("orders"), o);
			}
			return new JSONObject().put("result_num", n);
		}
		case "/user/mytz":
			return investments(c);
		case "/user/mycash": {
			JSONObject u = c.user();
			return new JSONObject().put("data", new JSONObject()
					.put("ye", BackendServer.money(u.optDouble("balance", 0) + u.optDouble("frozen", 0)))
					.put("ky", u.optDouble("balance", 0)).put("dj", u.optDouble("frozen", 0)));
		}
		case "/api/v1/credit/get_credit_project_borrow_user_info":
			return accountInfo(c.user());
		case "/user/mycashflow":
			return cashflow(c);
		case "/claim/getcash":
			return withdraw(c);
		case "/user/cardlist":
			return new JSONObject().put("list", c.user().getJSONArray("cards"));
		case "/user/addcard":
			return addCard(c);
		case "/user/delcard": {
			JSONArray cards = c.user().getJSONArray("cards");
			JSONObject card = BackendServer.find(cards, "id", c.str("id"));
			return UserApi.result(card != null && BackendServer.remove(cards, card) ? 0 : 1);
		}
		case "/bill/appsign":
			c.user();
			return new JSONObject().put("result", BackendServer.md5("appsign:" + c.str("dinfo")));
		default:
			return null;
		}
	}

	/**
	 * 下单 (type 1 股权，3 回报)：0 成功并回 claim_id，1 失败，5 同一项目（档位）已有未支付的订单
	 */
	private JSONObject takeOrder(Call c) throws Exception {
		JSONObject u = c.user();
		JSONObject p = s.project(c.str("projid"));
		int type = c.num("type");
		String sid = c.str("sid");
		int num = c.num("num");
		double amount = c.body.optDouble("acount", 0);
		double post = 0;
		JSONObject address = null;
		if (p == null || p.optInt("status") != 100) {
			return UserApi.result(1);
		}
		if (type == 1) {
			if (p.optInt("kind") != 1 || !(amount > 0) || amount > p.optDouble("mjje", 0) - p.optDouble("rgje", 0)) {
				return UserApi.result(1);
			}
			num = 1;
		} else if (type == 3 && UserApi.ofType(p, 3)) {
			JSONObject step = BackendServer.find(p.getJSONArray("step"), "sid", sid);
			address = BackendServer.find(u.getJSONArray("addresses"), "id", c.str("addressid"));
			if (step == null || address == null || num < 1 || num > step.optInt("num") - step.optInt("ydrs")
					|| (step.optInt("mrxg") > 0 && num > step.optInt("mrxg"))) {
				return UserApi.result(1);
			}
			amount = BackendServer.money(num * step.optDouble("cost", 0));
			post = step.optDouble("yjfy", 0);
		} else {
			return UserApi.result(1);
		}
		for (JSONObject o : BackendServer.items(u.getJSONArray("orders"))) {
			if (o.optString("projid").equals(p.optString("pid")) && o.optString("sid").equals(sid)
					&& o.optInt("status") == UNPAID && o.optLong("stime") >= BackendServer.now()) {
				return UserApi.result(5);
			}
		}
		String id = s.newId();
		JSONObject order = new JSONObject().put("claim_id", id).put("projid", p.optString("pid")).put("type", type)
				.put("islt", c.num("islt")).put("sid", sid).put("num", num).put("acount", amount)
				.put("postacount", post).put("payy", amount).put("payc", BackendServer.money(amount + post))
				.put("ctime", BackendServer.now()).put("stime", BackendServer.now() + PAY_TIME).put("status", UNPAID);
		if (address != null) {
			order.put("adress", BackendServer.copy(address));
		}
		u.getJSONArray("orders").put(order);
		return UserApi.result(0).put("claim_id", id);
	}

	/**
	 * 用支付密码从余额付款：0 成功，1 支付密码错误，2 余额不足，3 未设置支付密码，4 订单不存在、已支付或已过期
	 */
	private JSONObject pay(Call c) throws Exception {
		JSONObject u = c.user();
		JSONObject o = BackendServer.find(u.getJSONArray("orders"), "claim_id", c.str("claim_id"));
		if (o == null || o.optInt("status") != UNPAID || o.optLong("stime") < BackendServer.now()) {
			return UserApi.result(4);
		}
		if (u.optString("paypass").isEmpty()) {
			return UserApi.result(3);
		}
		if (!u.optString("paypass").equals(BackendServer.unpad(c.str("paypass"), c.num("len_info")))) {
			return UserApi.result(1);
		}
		// 应付为订单金额（回报订单详情的 scost，股权的 sj_cost 与之相同）
		double due = o.optDouble("acount", 0);
		if (u.optDouble("balance", 0) < due) {
			return UserApi.result(2);
		}
		u.put("balance", BackendServer.money(u.optDouble("balance", 0) - due));
		o.put("status", PAID).put("paytime", BackendServer.now());
		JSONObject p = s.project(o.optString("projid"));
		s.addFlow(u, 3, -due, "支付订单" + o.optString("claim_id") + (p == null ? "" : " " + p.optString("title")));
		if (p != null && p.optInt("kind") == 1) {
			String nick = u.optString("nick");
			p.getJSONArray("investors").put(new JSONObject().put("uid", u.optString("id"))
					.put("name", nick.isEmpty() ? u.optString("phone") : nick).put("islt", o.optInt("islt") == 1 ? 1 : 2)
					.put("amount", (long) o.optDouble("acount", 0)).put("ttime", BackendServer.now()));
			s.refresh(p);
		} else if (p != null) {
			JSONObject step = BackendServer.find(p.getJSONArray("step"), "sid", o.optString("sid"));
			if (step != null) {
				step.put("ydrs", step.optInt("ydrs") + o.optInt("num"));
				s.refresh(p);
			}
		}
		return UserApi.result(0);
	}

	/** 订单详情：股权 (pginfo) 与回报 (phinfo) 共用，result 1 为订单不存在 */
	private JSONObject orderInfo(Call c) throws Exception {
		JSONObject u = c.user();
		JSONObject o = BackendServer.find(u.getJSONArray("orders"), "claim_id", c.str("claim_id"));
		JSONObject p = o == null ? null : s.project(o.optString("projid"));
		if (p == null) {
			return UserApi.result(1).put("data", new JSONObject());
		}
		JSONObject data = new JSONObject().put("projid", p.optString("pid")).put("claim_id", o.optString("claim_id"))
				.put("mterm_name", p.optString("title")).put("payy", o.optDouble("payy", 0))
				.put("payc", o.optDouble("payc", 0)).put("stime", o.optLong("stime")).put("status", o.optInt("status"));
		if (p.optInt("kind") == 1) {
			data.put("z_cost", o.optDouble("acount", 0)).put("sj_cost", o.optDouble("payc", 0))
					.put("tpic", p.optJSONArray("top_pic"));
		} else {
			JSONObject step = BackendServer.find(p.getJSONArray("step"), "sid", o.optString("sid"));
			data.put("sname", step == null ? "" : step.optString("title")).put("scost", o.optDouble("acount", 0))
					.put("num", o.optInt("num")).put("tpic", p.optJSONArray("tpic")).put("adress", o.optJSONObject("adress"))
					.put("exnum", o.optString("exnum")).put("extype", o.optInt("extype")).put("exname", o.optString("exname"))
					.put("extime", o.optLong("extime"));
		}
		return UserApi.result(0).put("data", data);
	}

	/** 我的投资 (type 1 股权，2 借贷，3 回报)：每笔订单一行，项目加上订单的 tzje、claim_id、pay_status、claim_untime */
	private JSONObject investments(Call c) throws Exception {
		JSONObject u = c.user();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : BackendServer.newestFirst(BackendServer.items(u.getJSONArray("orders")), "ctime")) {
			JSONObject p = s.project(o.optString("projid"));
			if (p != null && UserApi.ofType(p, c.num("type"))) {
				l.add(BackendServer.listRow(p).put("tzje", (int) o.optDouble("acount", 0))
						.put("claim_id", o.optString("claim_id")).put("pay_status", o.optInt("status"))
						.put("claim_untime", o.optLong("stime")));
			}
		}
		return new JSONObject().put("total", l.size())
				.put("list", BackendServer.page(l, c.num("startindex"), c.num("pagecount")));
	}

	private JSONObject accountInfo(JSONObject u) throws Exception {
		double charged = 0;
		double withdrawn = 0;
		for (JSONObject f : BackendServer.items(u.getJSONArray("flows"))) {
			if (f.optInt("typeid") == 1) {
				charged += f.optDouble("jy", 0);
			} else if (f.optInt("typeid") == 2) {
				withdrawn -= f.optDouble("jy", 0);
			}
		}
		return new JSONObject().put("user_account", u.optString("id"))
				.put("account_rest", BackendServer.money(u.optDouble("balance", 0) + u.optDouble("frozen", 0)))
				.put("account_avaiable", u.optDouble("balance", 0)).put("account_charged", BackendServer.money(charged))
				.put("account_freezing", u.optDouble("frozen", 0)).put("account_withdraw", BackendServer.money(withdrawn));
	}

	/** 资金流水（新的在前），typeid 0 为全部 */
	private JSONObject cashflow(Call c) throws Exception {
		JSONObject u = c.user();
		int typeid = c.num("typeid");
		JSONArray types = s.db.getJSONObject("init").getJSONArray("flowtype");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject f : BackendServer.newestFirst(BackendServer.items(u.getJSONArray("flows")), "time")) {
			if (typeid == 0 || f.optInt("typeid") == typeid) {
				l.add(new JSONObject().put("cid", f.optString("cid")).put("ti", BackendServer.time(f.optLong("time")))
						.put("jy", f.optString("jy")).put("re", f.optString("re"))
						.put("ty", BackendServer.nameOf(types, f.optInt("typeid"))));
			}
		}
		return new JSONObject().put("data", BackendServer.page(l, c.num("startindex"), c.num("perpage")));
	}

	/**
	 * 提现：金额在 "cardnum"。支付密码对且余额够时从余额扣除并记流水；否则在回复头里拒绝（错误码 1）
	 */
	private JSONObject withdraw(Call c) throws Exception {
		JSONObject u = c.user();
		double amount = c.body.optDouble("cardnum", 0);
		JSONObject card = BackendServer.find(u.getJSONArray("cards"), "id", c.str("cardid"));
		if (card == null) {
			throw new Refusal(1, "请选择提现银行卡");
		}
		if (!(amount > 0)) {
			throw new Refusal(1, "提现金额有误");
		}
		if (u.optString("paypass").isEmpty()) {
			throw new Refusal(1, "请先设置支付密码");
		}
		if (!u.optString("paypass").equals(BackendServer.unpad(c.str("paypass"), c.num("len_info")))) {
			throw new Refusal(1, "支付密码错误");
		}
		if (u.optDouble("balance", 0) < amount) {
			throw new Refusal(1, "可用余额不足");
		}
		u.put("balance", BackendServer.money(u.optDouble("balance", 0) - amount));
		String num = card.optString("cardnum");
		s.addFlow(u, 2, -amount, "提现到" + card.optString("bankname") + "(" + num.substring(Math.max(0, num.length() - 4)) + ")");
		return UserApi.result(0);
	}

	/** 绑定银行卡：0 成功，1 信息不全，2 卡号重复 */
	private JSONObject addCard(Call c) throws Exception {
		JSONObject u = c.user();
		String num = c.str("num").replace(" ", "");
		if (num.isEmpty() || c.str("bname").trim().isEmpty()) {
			return UserApi.result(1);
		}
		for (JSONObject other : BackendServer.items(s.db.getJSONArray("users"))) {
			if (BackendServer.find(other.getJSONArray("cards"), "cardnum", num) != null) {
				return UserApi.result(2);
			}
		}
		u.getJSONArray("cards").put(new JSONObject().put("id", "c" + s.newId()).put("bankname", c.str("bname").trim())
				.put("cardnum", num).put("type", c.num("type")).put("addtime", BackendServer.now()));
		return UserApi.result(0);
	}
}
