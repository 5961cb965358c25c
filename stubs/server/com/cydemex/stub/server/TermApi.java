/*
 * 后台服务替身 (stand-in for the app's backend server): the public part - start data (/base/*),
 * project banners, lists, details, comments and customer-service messages (/term/*).
 */
package com.cydemex.stub.server;

import com.cydemex.stub.server.BackendServer.Call;
import com.cydemex.stub.server.BackendServer.Refusal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class TermApi {

	private final BackendServer s;

	TermApi(BackendServer server) {
		s = server;
	}

	JSONObject handle(String path, Call c) throws Exception {
		switch (path) {
		case "/base/init":
			return BackendServer.copy(s.db.getJSONObject("init")).put("systime", BackendServer.now());
		case "/base/area":
			return new JSONObject().put("areauptime", s.db.getJSONObject("init").getLong("areauptime"))
					.put("data", s.db.getJSONArray("areas"));
		case "/base/startad": {
			// 没有启动页广告时回复空主体
			JSONObject ad = s.db.optJSONObject("startad");
			return ad == null ? new JSONObject() : ad;
		}
		case "/base/banklist":
			return new JSONObject().put("list", s.db.getJSONArray("banks"));
		case "/base/yijian":
			return feedback(c);
		case "/base/version":
			// 版本检查和使用报告共用此路径，报告带 "data"
			return c.body.has("data") ? report(c) : s.db.getJSONObject("version");
		case "/term/tpic":
			return banners(c.num("tid"));
		case "/term/glist":
			return list(c, 1);
		case "/term/zlist":
			return list(c, 2);
		case "/term/hlist":
			return list(c, 3);
		case "/term/ginfo": {
			JSONObject p = project(c.str("projid"), 1);
			JSONObject data = BackendServer.copy(p);
			JSONObject u = c.optUser();
			if (u != null) {
				// 该用户已付款的投资额
				double sum = 0;
				for (JSONObject o : BackendServer.items(u.getJSONArray("orders"))) {
					if (o.optString("projid").equals(p.optString("pid")) && o.optInt("status") == 2) {
						sum += o.optDouble("acount", 0);
					}
				}
				data.put("tzje", (int) sum);
			}
			return new JSONObject().put("data", data);
		}
		case "/term/syinfo":
			return new JSONObject().put("data", project(c.str("projid"), 1).getJSONObject("detail"));
		case "/term/gtzinfo": {
			JSONArray list = project(c.str("projid"), 1).getJSONArray("investors");
			return new JSONObject().put("total", list.length()).put("list", list);
		}
		case "/term/zinfo": {
			String pid = c.query.containsKey("sprj_id") ? c.query.get("sprj_id") : c.str("projid");
			return new JSONObject().put("data", project(pid, 2));
		}
		case "/term/ztzinfo": {
			String pid = c.body.has("projid") ? c.str("projid") : c.query.get("proj_id");
			JSONArray list = project(pid, 2).getJSONArray("caimdata");
			return new JSONObject().put("total", list.length()).put("list", list);
		}
		case "/term/zuinfo": {
			JSONObject company = project(c.str("projid"), 2).optJSONObject("cdata");
			return company == null ? new JSONObject() : company;
		}
		case "/term/hinfo":
			return new JSONObject().put("data", project(c.str("projid"), 3));
		case "/term/gyinfo":
			for (JSONObject p : BackendServer.items(s.db.getJSONArray("projects"))) {
				if (p.optInt("kind") == 4 && p.optInt("status") >= 100) {
					return new JSONObject().put("data", p);
				}
			}
			throw new Refusal(1, "暂无公益项目");
		case "/term/plinfo":
			// 发表评论与评论列表共用此路径，发表时带 "content"
			if (c.body.has("content")) {
				return comment(c);
			}
			return comments(c.str("projid"), "", c.str("cid"), c.num("max"));
		case "/term/plfinfo":
			return comments(null, c.str("cid"), c.str("ccid"), c.num("max"));
		case "/term/serviceinfo":
			return services(c);
		case "/user/addservice":
			return addService(c);
		default:
			return null;
		}
	}

	/** 取项目，kind 3 也包括公益项目 */
	private JSONObject project(String pid, int kind) throws Exception {
		JSONObject p = s.project(pid);
		if (p == null || !(p.optInt("kind") == kind || (kind == 3 && p.optInt("kind") == 4))) {
			throw new Refusal(1, "项目不存在");
		}
		return p;
	}

	private JSONObject banners(int tid) throws Exception {
		JSONObject b = s.db.getJSONObject("banners").optJSONObject(String.valueOf(tid));
		return b != null ? b : new JSONObject().put("adstring", "").put("list", new JSONArray());
	}

	/**
	 * 公开的项目列表：s1 行业、s2 地区、s3 关键字筛选，order/orderd 排序，startindex/pagecount 分页
	 */
	private JSONObject list(Call c, final int kind) throws Exception {
		int s1 = c.num("s1");
		int s2 = c.num("s2");
		String keyword = c.str("s3").trim();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : BackendServer.items(s.db.getJSONArray("projects"))) {
			if (p.optInt("kind") != kind || p.optInt("status") < 100
					|| (s1 > 0 && p.optInt("hyid") != s1) || (s2 > 0 && p.optInt("areaid") != s2)
					|| (!keyword.isEmpty() && !p.optString("title").contains(keyword))) {
				continue;
			}
			l.add(BackendServer.listRow(p));
		}
		int order = c.num("order");
		// 借贷列表的列是 1 期限、2 进度、3 时间，换成股权和回报的 1 进度、2 时间、3 期限
		final int column = kind == 2 && order > 0 ? (order == 1 ? 3 : order - 1) : order;
		final boolean desc = order == 0 || "desc".equals(c.str("orderd"));
		Collections.sort(l, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int r = Double.compare(key(a), key(b));
				return desc ? -r : r;
			}

			private double key(JSONObject p) {
				switch (column) {
				case 1:
					return kind == 3 ? p.optDouble("yrg", 0) * 100 / Math.max(1, p.optDouble("mjje", 1))
							: p.optDouble("rgb", 0);
				case 3:
					return p.optInt(kind == 1 ? "mjsj" : kind == 2 ? "qs" : "mjts");
				default:
					return p.optLong(kind == 1 ? "cjsj" : "kstime");
				}
			}
		});
		return new JSONObject().put("total", l.size())
				.put("list", BackendServer.page(l, c.num("startindex"), c.num("pagecount")));
	}

	/**
	 * 评论或回复列表（新的在前）。max 为正取锚点 cid 之后更新的，为负取更早的，无锚点取最新的
	 */
	private JSONObject comments(String projid, String parent, String anchor, int max) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : BackendServer.items(s.db.getJSONArray("comments"))) {
			if (o.optString("parent").equals(parent) && (projid == null || o.optString("projid").equals(projid))) {
				l.add(o);
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject o : anchorPage(l, anchor, max)) {
			int total = 0;
			for (JSONObject r : BackendServer.items(s.db.getJSONArray("comments"))) {
				if (r.optString("parent").equals(o.optString("cid"))) {
					total++;
				}
			}
			data.put(BackendServer.copy(o).put("total", total));
		}
		return new JSONObject().put("data", data);
	}

	static List<JSONObject> anchorPage(List<JSONObject> l, String anchor, int max) {
		Collections.sort(l, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(Long.parseLong(b.optString("cid")), Long.parseLong(a.optString("cid")));
			}
		});
		int n = max == 0 ? 20 : Math.abs(max);
		if (!anchor.matches("\\d+")) {
			return l.subList(0, Math.min(n, l.size()));
		}
		long a = Long.parseLong(anchor);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : l) {
			long id = Long.parseLong(o.optString("cid"));
			if (max > 0 ? id > a : id < a) {
				out.add(o);
			}
		}
		// 更新的一页取紧挨锚点的那些
		return max > 0 ? out.subList(Math.max(0, out.size() - n), out.size()) : out.subList(0, Math.min(n, out.size()));
	}

	private JSONObject comment(Call c) throws Exception {
		JSONObject u = c.user();
		String content = c.str("content").trim();
		if (content.isEmpty()) {
			throw new Refusal(1, "评论内容不能为空");
		}
		JSONObject o = message(u, content).put("projid", c.str("projid")).put("parent", c.str("cid"));
		s.db.getJSONArray("comments").put(o);
		return new JSONObject().put("data", new JSONArray().put(BackendServer.copy(o).put("total", 0)));
	}

	private JSONObject message(JSONObject u, String content) throws Exception {
		String nick = u.optString("nick");
		return new JSONObject().put("cid", s.newId()).put("uid", u.optString("id"))
				.put("uname", nick.isEmpty() ? u.optString("phone") : nick).put("tx", u.optString("head"))
				.put("content", content).put("hftime", BackendServer.now());
	}

	private JSONObject services(Call c) throws Exception {
		JSONObject u = c.user();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : BackendServer.items(s.db.getJSONArray("services"))) {
			if (o.optString("uid").equals(u.optString("id")) && o.optString("projid").equals(c.str("projid"))) {
				l.add(o);
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject o : anchorPage(l, c.str("cid"), c.num("max"))) {
			data.put(o);
		}
		return new JSONObject().put("data", data);
	}

	private JSONObject addService(Call c) throws Exception {
		JSONObject u = c.user();
		String content = c.str("content").trim();
		if (content.isEmpty()) {
			return new JSONObject().put("result", 1);
		}
		s.db.getJSONArray("services").put(message(u, content).put("projid", c.str("projid")));
		return new JSONObject().put("result", 0);
	}

	private JSONObject feedback(Call c) throws Exception {
		String content = c.str("content").trim();
		if (content.isEmpty()) {
			return new JSONObject().put("error", 1);
		}
		JSONObject u = c.optUser();
		s.db.getJSONArray("feedback").put(new JSONObject().put("uid", u == null ? "" : u.optString("id"))
				.put("content", content).put("time", BackendServer.now()));
		return new JSONObject().put("error", 0);
	}

	private JSONObject report(Call c) throws Exception {
		JSONArray data = c.body.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			s.db.getJSONArray("reports").put(BackendServer.copy(data.getJSONObject(i))
					.put("deviceid", c.str("deviceid")).put("client_os", c.str("client_os")));
		}
		return new JSONObject().put("result", 0);
	}
}
