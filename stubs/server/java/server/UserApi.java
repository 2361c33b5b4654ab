// Stand-in for the app's own server (which cannot be had): module "user" (accounts, profiles, follows, messages).
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.Req.Fail;
import server.Store.Message;
import server.Store.User;

/** user/*: login, registration steps, profile, user lists, follows, environment photos, news and messages. */
final class UserApi {

	private UserApi() {
	}

	static void register(Map<String, Server.Handler> routes, Store st) {
		routes.put("user/login", r -> login(st, r));
		routes.put("user/logout", r -> {
			st.sessions.remove(r.sid);
			return "已退出";
		});
		routes.put("user/get_user_info", r -> {
			User viewer = r.user();
			User u = r.opt("user_id") == null ? r.me() : Api.userOrFail(st, r.integer("user_id"));
			return st.userRecord(u, viewer, viewer == u ? r.sid : null);
		});
		routes.put("user/send_code", r -> sendCode(st, r));
		routes.put("user/check_code", r -> {
			String mobile = r.str("mobile");
			checkCode(st, mobile, r.str("code"));
			st.verified.put(mobile, st.codeTypes.get(mobile));
			return "验证成功";
		});
		routes.put("user/register", r -> register(st, r));
		routes.put("user/reset_pass", r -> {
			String mobile = r.str("mobile");
			String pass = r.str("pass");
			if (r.opt("code") != null) {
				checkCode(st, mobile, r.str("code"));
			} else if (!"1".equals(st.verified.get(mobile))) {
				throw new Fail("请先验证手机号");
			}
			User u = st.userByMobile(mobile);
			if (u == null) {
				throw new Fail("该手机号未注册");
			}
			u.pass = pass;
			st.verified.remove(mobile);
			st.codes.remove(mobile);
			return "密码修改成功";
		});
		routes.put("user/change_info", r -> changeInfo(st, r));
		routes.put("user/find_users", r -> {
			List<User> l = filtered(st, r);
			l.sort((a, b) -> Long.compare(st.lastActive(b), st.lastActive(a)));
			return summaries(st, Store.page(l, r.page(), r.count()));
		});
		routes.put("user/get_near_users", r -> {
			long lon = r.optLong("longitude", 0), lat = r.optLong("latitude", 0);
			User me = r.user();
			List<User> l = filtered(st, r);
			l.removeIf(u -> u == me || (u.longitude == 0 && u.latitude == 0));
			l.sort((a, b) -> Double.compare(Api.distance(lon, lat, a.longitude, a.latitude),
					Api.distance(lon, lat, b.longitude, b.latitude)));
			return summaries(st, Store.page(l, r.page(), r.count()));
		});
		routes.put("user/find_relation_users", r -> {
			User u = r.opt("user_id") == null ? r.me() : Api.userOrFail(st, r.integer("user_id"));
			List<Integer> ids = "2".equals(r.opt("user_type")) ? st.fansOf(u.id) : new ArrayList<>(st.followed(u.id));
			Collections.reverse(ids);
			List<User> l = new ArrayList<>();
			for (int id : ids) {
				l.add(st.users.get(id));
			}
			return summaries(st, Store.page(l, r.page(), r.count()));
		});
		routes.put("user/attention", r -> {
			User me = r.me();
			User other = Api.userOrFail(st, r.integer("to_user_id"));
			if (other == me) {
				throw new Fail("不能关注自己");
			}
			boolean on = r.flag("attention", true);
			if (on) {
				st.followed(me.id).add(other.id);
			} else {
				st.followed(me.id).remove(other.id);
			}
			return Api.map("to_user_id", other.id, "attention", on ? 1 : 0, "fans", st.fansOf(other.id).size());
		});
		routes.put("user/del_env", r -> {
			User me = r.me();
			if (!me.env.removeIf(p -> Store.imageName(p).equals(Store.imageName(r.str("env"))))) {
				throw new Fail("图片不存在");
			}
			return "删除成功";
		});
		routes.put("user/get_unread", r -> st.unread(r.me().id));
		routes.put("user/get_news", r -> news(st, r));
		routes.put("user/get_user_msg_list", r -> {
			User me = r.me();
			int other = r.integer("to_user_id");
			List<Message> l = new ArrayList<>();
			for (Message m : st.messagesOf(me.id)) {
				if (m.from == other || m.to == other) {
					l.add(m);
					if (m.to == me.id) {
						m.read = true;
					}
				}
			}
			return messages(st, Store.page(l, r.page(), r.count()), me);
		});
		routes.put("user/send_user_msg", r -> {
			User me = r.me();
			User to = Api.userOrFail(st, r.integer("to_user_id"));
			Message m = new Message();
			m.id = st.nextMessageId();
			m.from = me.id;
			m.to = to.id;
			m.content = r.str("content");
			m.time = System.currentTimeMillis();
			st.messages.add(m);
			return st.messageJson(m, me);
		});
		routes.put("user/delete_user_msg", r -> {
			User me = r.me();
			long id = r.optLong("msg_id", 0);
			boolean removed = st.messages.removeIf(m -> m.id == id && (m.from == me.id || m.to == me.id));
			if (!removed) {
				throw new Fail("消息不存在");
			}
			return "删除成功";
		});
	}

	/** mobile + pass, or uid (a platform identity). */
	private static Object login(Store st, Req r) {
		User found = null;
		if (r.opt("uid") != null) {
			for (User u : st.users.values()) {
				if (u.uid.equals(r.str("uid"))) {
					found = u;
				}
			}
			if (found == null) {
				throw new Fail("该账号尚未注册");
			}
		} else {
			found = st.userByMobile(r.str("mobile"));
			if (found == null) {
				throw new Fail("该手机号未注册");
			}
			if (!found.pass.equals(r.str("pass"))) {
				throw new Fail("密码错误");
			}
		}
		r.newSid = st.newSession(found);
		return st.userRecord(found, found, r.newSid);
	}

	/** type "0" register (mobile must be new), "1" forgot password (mobile must exist). */
	private static Object sendCode(Store st, Req r) {
		String mobile = r.str("mobile");
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail("手机号格式不正确");
		}
		boolean forget = "1".equals(r.opt("type"));
		User u = st.userByMobile(mobile);
		if (!forget && u != null) {
			throw new Fail("该手机号已注册");
		}
		if (forget && u == null) {
			throw new Fail("该手机号未注册");
		}
		String code = st.newCode();
		st.codes.put(mobile, code);
		st.codeTypes.put(mobile, forget ? "1" : "0");
		st.verified.remove(mobile);
		System.out.println("verification code for " + mobile + ": " + code);
		return "验证码已发送";
	}

	private static void checkCode(Store st, String mobile, String code) {
		String sent = st.codes.get(mobile);
		if (sent == null) {
			throw new Fail("请先获取验证码");
		}
		if (!sent.equals(code)) {
			throw new Fail("验证码错误");
		}
	}

	/** With mobile + pass (mobile checked by check_code, or code given), or with uid; logs the new user in. */
	private static Object register(Store st, Req r) {
		User u = new User();
		if (r.opt("uid") != null) {
			u.uid = r.str("uid");
			for (User o : st.users.values()) {
				if (o.uid.equals(u.uid)) {
					throw new Fail("该账号已注册");
				}
			}
		} else {
			u.mobile = r.str("mobile");
			u.pass = r.str("pass");
			if (st.userByMobile(u.mobile) != null) {
				throw new Fail("该手机号已注册");
			}
			if (r.opt("code") != null) {
				checkCode(st, u.mobile, r.str("code"));
			} else if (!"0".equals(st.verified.get(u.mobile))) {
				throw new Fail("请先验证手机号");
			}
			st.verified.remove(u.mobile);
			st.codes.remove(u.mobile);
		}
		u.id = st.nextUserId++;
		u.name = r.opt("user_name") != null ? r.str("user_name")
				: "用户" + (u.mobile.length() >= 4 ? u.mobile.substring(u.mobile.length() - 4) : u.id);
		u.sex = "F".equals(r.opt("sex")) ? "F" : "M";
		u.type = r.opt("user_type") != null ? r.str("user_type") : "";
		u.regTime = System.currentTimeMillis();
		st.users.put(u.id, u);
		r.newSid = st.newSession(u);
		return st.userRecord(u, u, r.newSid);
	}

	/** Sets each given field of the logged-in user; returns the new record. */
	private static Object changeInfo(Store st, Req r) {
		User u = r.me();
		String mobile = r.opt("mobile");
		if (mobile != null && !mobile.equals(u.mobile)) {
			if (st.userByMobile(mobile) != null) {
				throw new Fail("该手机号已被使用");
			}
			u.mobile = mobile;
		}
		u.name = or(r.opt("user_name"), u.name);
		u.sex = or(r.opt("sex"), u.sex);
		u.type = or(r.opt("user_type"), u.type);
		u.location = or(r.opt("user_location"), u.location);
		u.desc = or(r.opt("user_desc"), u.desc);
		u.goCity = or(r.opt("go_city"), u.goCity);
		u.school = or(r.opt("school"), u.school);
		u.enrollCity = or(r.opt("enroll_city"), u.enrollCity);
		u.studioDesc = or(r.opt("studio_desc"), u.studioDesc);
		u.bg = or(r.opt("bg"), u.bg);
		u.avatar = or(r.opt("avatar_path"), u.avatar);
		u.longitude = r.optLong("longitude", u.longitude);
		u.latitude = r.optLong("latitude", u.latitude);
		return st.userRecord(u, u, r.sid);
	}

	private static String or(String v, String old) {
		return v != null ? v : old;
	}

	/** All users, kept by user_types[] (comma list of type ids) and user_sex ("M"/"F") when given. */
	private static List<User> filtered(Store st, Req r) {
		List<String> types = r.opt("user_types[]") == null ? null : Arrays.asList(r.str("user_types[]").split(","));
		String sex = r.opt("user_sex");
		List<User> l = new ArrayList<>();
		for (User u : st.users.values()) {
			if ((types == null || types.contains(u.type)) && (sex == null || sex.equals(u.sex))) {
				l.add(u);
			}
		}
		return l;
	}

	static List<Object> summaries(Store st, List<User> users) {
		List<Object> out = new ArrayList<>();
		for (User u : users) {
			out.add(st.userSummary(u));
		}
		return out;
	}

	private static List<Object> messages(Store st, List<Message> l, User viewer) {
		List<Object> out = new ArrayList<>();
		for (Message m : l) {
			out.add(st.messageJson(m, viewer));
		}
		return out;
	}

	/**
	 * Messages received by the logged-in user, newest first, at most count. news_id is the anchor:
	 * 0 = the newest; > 0 = newer than that msg_id; < 0 = older than -news_id.
	 */
	private static Object news(Store st, Req r) {
		User me = r.me();
		long anchor = r.optLong("news_id", 0);
		List<Message> l = new ArrayList<>();
		for (Message m : st.messagesOf(me.id)) {
			if (m.to == me.id && (anchor == 0 || (anchor > 0 ? m.id > anchor : m.id < -anchor))) {
				l.add(m);
			}
		}
		return messages(st, l.subList(0, Math.min(l.size(), r.count())), me);
	}
}
