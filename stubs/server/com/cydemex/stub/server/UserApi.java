/*
 * 后台服务替身 (stand-in for the app's backend server): accounts - log in, register, SMS codes,
 * passwords, profile and avatar, authentication and investor applications, investors, favourites,
 * created projects, receiving addresses and discussion-group ids (/user/*).
 */
package com.cydemex.stub.server;

import com.cydemex.stub.server.BackendServer.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class UserApi {

	private final BackendServer s;

	UserApi(BackendServer server) {
		s = server;
	}

	JSONObject handle(String path, Call c) throws Exception {
		switch (path) {
		case "/user/login":
			return login(c);
		case "/api/v1/auth/login":
			// 退出：请求头为空，无可注销的 token
			return new JSONObject();
		case "/user/reg":
			return register(c);
		case "/user/regyzm":
			return smsCode(c);
		case "/user/findpass":
			return findPassword(c);
		case "/user/bind":
			return bind(c);
		case "/user/uinfo":
			return new JSONObject().put("data", info(c.user()));
		case "/user/changepass": {
			JSONObject u = c.user();
			int len = c.num("len_info");
			if (!u.optString("password").equals(BackendServer.unpad(c.str("oldpass"), len))) {
				return result(1);
			}
			u.put("password", BackendServer.unpad(c.str("newpass"), len));
			return result(0);
		}
		case "/user/setpaypass":
		case "/user/cpaypass":
			return payPassword(c);
		case "/user/changenick": {
			JSONObject u = c.user();
			if (c.str("nick").trim().isEmpty()) {
				return result(1);
			}
			u.put("nick", c.str("nick").trim());
			return result(0);
		}
		case "/user/uheader": {
			JSONObject u = c.user();
			if (!s.files.containsKey(c.str("img1"))) {
				return result(1);
			}
			u.put("head", s.url("/upfile/" + c.str("img1")));
			return result(0);
		}
		case "/api/v1/img/UploadVideo": {
			String id = s.newId();
			s.db.getJSONArray("videos").put(new JSONObject().put("videoid", id)
					.put("userid", c.str("userid")).put("video", c.str("video")));
			return new JSONObject().put("videoid", id);
		}
		case "/user/rzinfo": {
			JSONObject u = c.user();
			return new JSONObject().put("data", new JSONObject().put("uname", u.optString("uname"))
					.put("user_type", u.optInt("user_type")).put("user_status", u.optInt("user_status"))
					.put("istzr", u.optInt("istzr")).put("iccard", u.optString("iccard"))
					.put("messg", u.optString("messg")).put("mess_time", u.optLong("mess_time")));
		}
		case "/user/person":
			return authenticate(c, 1);
		case "/user/corp":
			return authenticate(c, 2);
		case "/user/applytzr":
			return applyInvestor(c);
		case "/user/tzrlist": {
			List<JSONObject> l = BackendServer.items(s.db.getJSONArray("investors"));
			return new JSONObject().put("total", l.size())
					.put("list", BackendServer.page(l, c.num("startindex"), c.num("pagecount")));
		}
		case "/user/tzrproject": {
			JSONObject inv = BackendServer.find(s.db.getJSONArray("investors"), "uid", c.str("tzrid"));
			List<JSONObject> l = new ArrayList<JSONObject>();
			JSONArray pids = inv == null ? new JSONArray() : inv.getJSONArray("projects");
			for (int i = 0; i < pids.length(); i++) {
				JSONObject p = s.project(pids.getString(i));
				if (p != null) {
					l.add(p);
				}
			}
			return new JSONObject().put("total", l.size())
					.put("list", BackendServer.page(l, c.num("startindex"), c.num("pagecount")));
		}
		case "/user/tzrxmtj":
			return submitToInvestor(c);
		case "/user/yttzr": {
			JSONObject u = c.user();
			if (c.str("xm").trim().isEmpty() || c.str("phone").trim().isEmpty()) {
				return result(1);
			}
			s.db.getJSONArray("interviews").put(new JSONObject().put("uid", u.optString("id"))
					.put("xm", c.str("xm")).put("phone", c.str("phone")).put("projid", c.str("projid"))
					.put("time", BackendServer.now()));
			return result(0);
		}
		case "/user/isfav": {
			JSONObject u = c.optUser();
			boolean fav = u != null && indexOf(u.getJSONArray("favs"), c.str("projid")) >= 0;
			return result(0).put("num", fav ? 1 : 0);
		}
		case "/user/addfav":
			return changeFavourite(c);
		case "/user/myfav":
			return favourites(c);
		case "/user/myglist":
			return myProjects(c, 1);
		case "/user/myzlist":
			return myProjects(c, 2);
		case "/user/myhlist":
			return myProjects(c, 3);
		case "/user/delterm":
			return deleteProject(c);
		case "/user/addpro":
			return createProject(c);
		case "/user/myaddress":
			return new JSONObject().put("list", c.user().getJSONArray("addresses"));
		case "/user/adddz":
		case "/user/updz":
			return saveAddress(c, "/user/updz".equals(path));
		case "/user/deldz":
			return deleteAddress(c);
		case "/user/checkchat":
			c.user();
			return new JSONObject().put("cid", s.db.getJSONObject("groups").optString(c.str("projid"), "0"));
		case "/user/cchat":
			c.user();
			if (c.str("projid").isEmpty() || c.str("cid").isEmpty()) {
				return result(1);
			}
			s.db.getJSONObject("groups").put(c.str("projid"), c.str("cid"));
			return result(0).put("cid", c.str("cid"));
		case "/user/delchat": {
			c.user();
			JSONObject groups = s.db.getJSONObject("groups");
			if (c.str("cid").isEmpty() || !c.str("cid").equals(groups.optString(c.str("projid")))) {
				return result(1);
			}
			groups.remove(c.str("projid"));
			return result(0);
		}
		case "/user/userchat": {
			JSONObject u = c.user();
			s.db.getJSONArray("chats").put(new JSONObject().put("uid", u.optString("id"))
					.put("projid", c.str("projid")).put("cid", c.str("cid")).put("imei", c.str("imei"))
					.put("content", c.str("content")).put("time", BackendServer.now()));
			return result(0);
		}
		default:
			return null;
		}
	}

	static JSONObject result(int code) throws Exception {
		return new JSONObject().put("result", code);
	}

	static int indexOf(JSONArray a, String value) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 登录：0 成功，1 密码错误，2 用户不存在；第三方登录未绑定时 4
	 */
	private JSONObject login(Call c) throws Exception {
		int type = c.num("logintype");
		JSONObject u = null;
		if (type == 0) {
			u = s.userByPhone(c.str("user_name"));
			if (u == null) {
				u = s.userById(c.str("user_name"));
			}
			if (u == null) {
				return result(2);
			}
			if (!u.optString("password").equals(BackendServer.unpad(c.str("password"), c.num("len_info")))) {
				return result(1);
			}
		} else {
			String openid = c.str("loginstr").isEmpty() ? c.str("openid") : c.str("loginstr");
			for (JSONObject o : BackendServer.items(s.db.getJSONArray("users"))) {
				if (!openid.isEmpty() && openid.equals(o.getJSONObject("openids").optString(String.valueOf(type)))) {
					u = o;
				}
			}
			if (u == null) {
				return result(4).put("user_account", "0").put("token", "");
			}
		}
		return result(0).put("user_account", u.optString("id")).put("token", s.issueToken(u));
	}

	/**
	 * 注册：0 成功，1 验证码错误或过期，2 手机号已注册
	 */
	private JSONObject register(Call c) throws Exception {
		String phone = c.str("mobile");
		if (s.userByPhone(phone) != null) {
			return result(2);
		}
		if (!s.takeSms(phone, c.str("smscode"))) {
			return result(1);
		}
		JSONObject u = newUser(phone, BackendServer.unpad(c.str("password"), c.num("len_info")), c.str("nick_name"));
		return result(0).put("userid", u.optString("id")).put("token", s.issueToken(u));
	}

	private JSONObject newUser(String phone, String password, String nick) throws Exception {
		JSONObject u = new JSONObject().put("id", s.newId()).put("phone", phone).put("password", password)
				.put("paypass", "").put("nick", nick.isEmpty() ? phone : nick).put("uname", "").put("head", "")
				.put("address", "").put("regtime", BackendServer.now()).put("user_type", 0).put("user_status", 0)
				.put("istzr", 0).put("iccard", "").put("messg", "").put("mess_time", 0).put("balance", 0.0)
				.put("frozen", 0.0).put("openids", new JSONObject()).put("favs", new JSONArray())
				.put("addresses", new JSONArray()).put("cards", new JSONArray()).put("flows", new JSONArray())
				.put("orders", new JSONArray()).put("auth", new JSONObject());
		s.db.getJSONArray("users").put(u);
		return u;
	}

	/**
	 * 发验证码 (reason 1 注册, 2 找回密码, 3 绑定, 5 设置支付密码, 6 修改支付密码)：0 已发出，1 失败
	 */
	private JSONObject smsCode(Call c) throws Exception {
		String phone = c.str("phone").trim();
		int reason = c.num("reason");
		boolean exists = s.userByPhone(phone) != null;
		if (phone.isEmpty() || (reason == 1 && exists) || ((reason == 2 || reason == 5 || reason == 6) && !exists)) {
			return result(1);
		}
		s.issueSms(phone);
		return result(0);
	}

	/**
	 * 找回密码：0 成功，1 验证码错误，2 手机号不存在
	 */
	private JSONObject findPassword(Call c) throws Exception {
		JSONObject u = s.userByPhone(c.str("phone"));
		if (u == null) {
			return result(2);
		}
		if (!s.takeSms(c.str("phone"), c.str("yzm"))) {
			return result(1);
		}
		u.put("password", c.str("passwd").toLowerCase());
		return result(0);
	}

	/**
	 * 第三方账号绑定手机号：0 成功（没有该手机号的用户时新建），1 验证码错误或过期
	 */
	private JSONObject bind(Call c) throws Exception {
		String phone = c.str("mobile");
		if (!s.takeSms(phone, c.str("smscode"))) {
			return result(1).put("user_account", "").put("token", "");
		}
		JSONObject u = s.userByPhone(phone);
		if (u == null) {
			u = newUser(phone, "", "");
		}
		u.getJSONObject("openids").put(String.valueOf(c.num("logintype")), c.str("loginstr"));
		return result(0).put("user_account", u.optString("id")).put("token", s.issueToken(u));
	}

	private JSONObject info(JSONObject u) throws Exception {
		return new JSONObject().put("loginname", u.optString("id")).put("uname", u.optString("uname"))
				.put("user_phone", u.optString("phone")).put("address", u.optString("address"))
				.put("head", u.optString("head")).put("user_status", u.optInt("user_status"))
				.put("type", u.optInt("user_type")).put("istzr", u.optInt("istzr")).put("nick", u.optString("nick"))
				.put("regtime", u.optLong("regtime")).put("ispaypass", u.optString("paypass").isEmpty() ? 0 : 1);
	}

	/**
	 * 设置或修改支付密码：0 成功，1 验证码错误，2 信息有误（不是本人手机号或密码为空）
	 */
	private JSONObject payPassword(Call c) throws Exception {
		JSONObject u = c.user();
		String password = BackendServer.unpad(c.str("password"), c.num("len_info"));
		if (!u.optString("phone").equals(c.str("phone")) || password.isEmpty()) {
			return result(2);
		}
		if (!s.takeSms(c.str("phone"), c.str("smscode"))) {
			return result(1);
		}
		u.put("paypass", password);
		return result(0);
	}

	/**
	 * 实名认证 (1 个人, 2 企业)：0 已提交审核，1 失败（信息不全或已在审核/已认证）
	 */
	private JSONObject authenticate(Call c, int type) throws Exception {
		JSONObject u = c.user();
		int status = u.optInt("user_status");
		if (c.str("uname").trim().isEmpty() || c.str("iccard").trim().isEmpty() || status == 1 || status == 2) {
			return result(1);
		}
		u.put("user_type", type).put("user_status", 1).put("uname", c.str("uname").trim())
				.put("iccard", c.str("iccard").trim()).put("messg", "").put("mess_time", BackendServer.now());
		JSONObject auth = new JSONObject().put("type", type).put("time", BackendServer.now());
		for (String img : new String[] { "img1", "img2", "img3", "img4" }) {
			auth.put(img, c.str(img));
		}
		u.put("auth", auth);
		return result(0);
	}

	/**
	 * 申请成为投资人：0 已提交，1 失败（未通过实名认证或职位为空），2 重复申请
	 */
	private JSONObject applyInvestor(Call c) throws Exception {
		JSONObject u = c.user();
		int istzr = u.optInt("istzr");
		if (istzr == 1 || istzr == 2) {
			return result(2);
		}
		if (u.optInt("user_status") != 2 || c.str("zw").trim().isEmpty()) {
			return result(1);
		}
		u.put("istzr", 1).put("apply", new JSONObject().put("area", c.num("area")).put("zw", c.str("zw"))
				.put("content", c.str("content")).put("time", BackendServer.now()));
		return result(0);
	}

	/**
	 * 把自己的项目递交给投资人：0 成功，1 项目或投资人不存在，2 已递交过
	 */
	private JSONObject submitToInvestor(Call c) throws Exception {
		JSONObject u = c.user();
		JSONObject p = s.project(c.str("projid"));
		JSONObject inv = BackendServer.find(s.db.getJSONArray("investors"), "uid", c.str("tzrid"));
		if (p == null || inv == null || !p.optString("owner").equals(u.optString("id"))) {
			return result(1);
		}
		if (indexOf(inv.getJSONArray("projects"), p.optString("pid")) >= 0) {
			return result(2);
		}
		inv.getJSONArray("projects").put(p.optString("pid"));
		return result(0);
	}

	/** opt 1 收藏，0 取消 */
	private JSONObject changeFavourite(Call c) throws Exception {
		JSONObject u = c.user();
		String pid = c.str("projid");
		if (s.project(pid) == null) {
			return result(1);
		}
		JSONArray favs = u.getJSONArray("favs");
		int at = indexOf(favs, pid);
		if (c.num("opt") == 1 && at < 0) {
			favs.put(pid);
		} else if (c.num("opt") == 0 && at >= 0) {
			favs.remove(at);
		}
		return result(0);
	}

	/** type 1 股权、2 借贷、3 回报（含公益） */
	static boolean ofType(JSONObject p, int type) {
		int kind = p.optInt("kind");
		return kind == type || (type == 3 && kind == 4);
	}

	private JSONObject favourites(Call c) throws Exception {
		JSONArray favs = c.user().getJSONArray("favs");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = favs.length() - 1; i >= 0; i--) {
			JSONObject p = s.project(favs.getString(i));
			if (p != null && ofType(p, c.num("type"))) {
				l.add(BackendServer.listRow(p));
			}
		}
		return new JSONObject().put("total", l.size())
				.put("list", BackendServer.page(l, c.num("startindex"), c.num("pagecount")));
	}

	private JSONObject myProjects(Call c, int kind) throws Exception {
		String uid = c.user().optString("id");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : BackendServer.items(s.db.getJSONArray("projects"))) {
			if (p.optInt("kind") == kind && p.optString("owner").equals(uid)) {
				l.add(BackendServer.listRow(p));
			}
		}
		BackendServer.newestFirst(l, "tjtime");
		return new JSONObject().put("total", l.size())
				.put("list", BackendServer.page(l, c.num("startindex"), c.num("pagecount")));
	}

	/**
	 * 删除自己的项目 (type 1 股权、2 借贷、3 回报)，只有未提交 (status 0) 的可删：result_num 0 成功，1 失败，2 查不到
	 */
	private JSONObject deleteProject(Call c) throws Exception {
		JSONObject u = c.user();
		JSONObject p = s.project(c.str("pid"));
		if (p == null || !ofType(p, c.num("type")) || !p.optString("owner").equals(u.optString("id"))) {
			return new JSONObject().put("result_num", 2).put("result", "查询不到数据");
		}
		if (p.optInt("status") != 0) {
			return new JSONObject().put("result_num", 1).put("result", "删除失败");
		}
		BackendServer.remove(s.db.getJSONArray("projects"), p);
		return new JSONObject().put("result_num", 0).put("result", "删除成功");
	}

	/**
	 * 发起项目 (type 1 股权、2 借贷、3 回报)，进入系统审核 (status 1)：0 成功，1 信息不全
	 */
	private JSONObject createProject(Call c) throws Exception {
		JSONObject u = c.user();
		int type = c.num("type");
		String name = c.str("pname").trim();
		if (name.isEmpty() || type < 1 || type > 3) {
			return result(1);
		}
		String pid = "p" + s.newId();
		long now = BackendServer.now();
		int hy = c.str("hylx").matches("\\d+") ? Integer.parseInt(c.str("hylx")) : 0;
		JSONObject p = new JSONObject().put("kind", type).put("pid", pid).put("owner", u.optString("id"))
				.put("status", 1).put("title", name).put("tjtime", now).put("link_share", "")
				.put("lxr", c.str("lxr")).put("lxrphone", c.str("lxrphone")).put("xmjd", c.str("xmjd"))
				.put("xrbl", c.num("xrbl"));
		JSONObject init = s.db.getJSONObject("init");
		if (type == 1) {
			p.put("hyid", hy).put("hytype", BackendServer.nameOf(init.getJSONArray("gtype"), hy)).put("areaid", 0)
					.put("tpic", "").put("top_pic", new JSONArray()).put("kxbf", "").put("mjje", c.num("rzje"))
					.put("zrfe", c.num("xrbl")).put("mjsj", c.num("mjsj")).put("cjsj", now).put("video", "")
					.put("xmjj", c.str("xmjj")).put("investors", new JSONArray())
					.put("detail", new JSONObject().put("sprj_id", pid));
		} else if (type == 2) {
			p.put("rate", 0).put("amount", c.num("rzje")).put("brief", c.str("xmjj")).put("cprj_borrower_isuser", 1)
					.put("qs", 0).put("type", "").put("mjts", c.num("mjsj")).put("kstime", now)
					.put("caimdata", new JSONArray()).put("udata", new JSONObject().put("borrower_id", u.optString("id"))
							.put("cname", u.optString("uname").isEmpty() ? u.optString("nick") : u.optString("uname")));
		} else {
			p.put("fqr", u.optString("nick")).put("brief", c.str("xmjj")).put("hyid", hy).put("mjje", c.num("rzje"))
					.put("tpic", new JSONArray()).put("kstime", now).put("mjts", c.num("mjsj"))
					.put("mterm_xcpath", "").put("step", new JSONArray());
		}
		s.refresh(p);
		s.db.getJSONArray("projects").put(p);
		return result(0);
	}

	/** 新增或修改收货地址：0 成功，1 信息不全或地址不存在；第一个地址为默认地址 */
	private JSONObject saveAddress(Call c, boolean modify) throws Exception {
		JSONArray list = c.user().getJSONArray("addresses");
		JSONObject a = modify ? BackendServer.find(list, "id", c.str("id")) : new JSONObject();
		if (a == null || c.str("sjr").trim().isEmpty() || c.str("phone").trim().isEmpty()
				|| c.str("address").trim().isEmpty()) {
			return result(1);
		}
		if (!modify) {
			a.put("id", "a" + s.newId()).put("isdefault", list.length() == 0 ? 1 : 0);
			list.put(a);
		}
		a.put("sjr", c.str("sjr")).put("phone", c.str("phone")).put("address", c.str("address"))
				.put("remark", c.str("remark"));
		return result(0);
	}

	private JSONObject deleteAddress(Call c) throws Exception {
		JSONArray list = c.user().getJSONArray("addresses");
		JSONObject a = BackendServer.find(list, "id", c.str("id"));
		if (a == null) {
			return result(1);
		}
		BackendServer.remove(list, a);
		if (a.optInt("isdefault") == 1 && list.length() > 0) {
			list.getJSONObject(0).put("isdefault", 1);
		}
		return result(0);
	}
}
