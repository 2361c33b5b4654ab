// Stand-in for the app's own server (which cannot be had): modules "activity", "system", "exam" and "book".
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Req.Fail;
import server.Store.Activity;
import server.Store.Book;
import server.Store.Card;
import server.Store.Comment;
import server.Store.User;

/** What an administrator writes (from the seed) plus the views and comments users add to it. */
final class ContentApi {

	private ContentApi() {
	}

	static void register(Map<String, Server.Handler> routes, Store st) {
		// ---------------------------------------------------------------- activity
		routes.put("activity/get_activityList_now", r -> {
			List<Object> out = new ArrayList<>();
			for (Activity a : Store.page(new ArrayList<>(st.activities.values()), r.page(), r.count())) {
				out.add(st.activityItem(a));
			}
			return out;
		});
		routes.put("activity/get_hot_activity", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> b : st.banners) {
				Activity a = st.activities.get(String.valueOf(b.get("activity_id")));
				if (a != null) {
					out.add(Api.map("activityurl", b.get("image"), "otherurl", st.pageUrl(a), "id", a.id,
							"viewCounts", a.views, "activity_name", a.name));
				}
			}
			return out;
		});
		routes.put("activity/view_activity", r -> {
			Activity a = activity(st, r);
			a.views++;
			User u = r.user();
			if (u != null) {
				a.viewers.remove(u.id);
				a.viewers.add(u.id);
			}
			return Api.map("viewCounts", a.views);
		});
		routes.put("activity/activity_view_person", r -> {
			List<User> l = new ArrayList<>();
			for (int id : activity(st, r).viewers) {
				l.add(0, st.users.get(id));
			}
			return UserApi.summaries(st, Store.page(l, r.page(), r.count()));
		});
		routes.put("activity/del_activity_view", r -> {
			User me = r.me();
			Activity a = activity(st, r);
			a.viewers.remove(me.id);
			a.works.removeIf(w -> w.userId == me.id);
			return "删除成功";
		});
		routes.put("activity/get_win_person", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> w : Store.page(activity(st, r).winners, r.page(), r.count())) {
				User u = st.users.get(((Number) w.get("user_id")).intValue());
				if (u != null) {
					Map<String, Object> m = st.userSummary(u);
					m.put("prize", String.valueOf(w.getOrDefault("prize", "")));
					out.add(m);
				}
			}
			return out;
		});

		// ---------------------------------------------------------------- system
		routes.put("system/system_update", r -> {
			String client = r.opt("version") == null ? "0" : r.str("version");
			boolean update = Api.compareVersions(st.appVersion, client) > 0;
			return Api.map("update", update ? "1" : "0", "mustUpdate", update && "1".equals(st.appMustUpdate) ? "1" : "0",
					"version", st.appVersion);
		});
		routes.put("system/get_systemSkins", r -> {
			List<Object> out = new ArrayList<>();
			for (String p : st.systemSkins) {
				out.add(Api.map("pic_url", p));
			}
			return out;
		});
		routes.put("system/get_basedata", r -> Api.map("user_types", st.userTypes, "book_types", st.bookTypes));
		routes.put("system/push_recommendStudio", r -> {
			// Studios the user does not follow yet: approved first, then by fans.
			int uid = r.optInt("user_id", 0);
			List<User> l = ofType(st, st.studioType);
			l.removeIf(u -> u.id == uid || st.followed(uid).contains(u.id));
			l.sort((a, b) -> a.auth == 1 ^ b.auth == 1 ? (a.auth == 1 ? -1 : 1)
					: Integer.compare(st.fansOf(b.id).size(), st.fansOf(a.id).size()));
			return UserApi.summaries(st, Store.page(l, r.page(), 10));
		});
		routes.put("system/push_recommendTeacher", r -> {
			String location = r.opt("location");
			List<User> l = ofType(st, st.teacherType);
			if (location != null) {
				l.removeIf(u -> !u.location.contains(location) && !location.contains(u.location));
			}
			return UserApi.summaries(st, Store.page(l, r.page(), 10));
		});
		routes.put("system/get_authStudio", r -> {
			List<User> l = ofType(st, st.studioType);
			l.removeIf(u -> u.auth != 1);
			return UserApi.summaries(st, Store.page(l, r.page(), 10));
		});

		// ---------------------------------------------------------------- exam
		routes.put("exam/get_location_exam", r -> {
			List<Object> out = new ArrayList<>();
			for (Card c : Store.page(new ArrayList<>(st.exams.values()), r.page(), r.count())) {
				out.add(Api.map("id", c.id, "exam_pic", c.pic, "exam_name", c.name, "views", c.views));
			}
			return out;
		});
		routes.put("exam/get_school_location", r -> st.cities);
		routes.put("exam/get_school", r -> {
			String loc = r.str("location_id");
			List<Card> l = new ArrayList<>();
			for (Card c : st.schools.values()) {
				if (c.locationId.equals(loc)) {
					l.add(c);
				}
			}
			List<Object> out = new ArrayList<>();
			for (Card c : Store.page(l, r.page(), r.count())) {
				out.add(Api.map("id", c.id, "school_pic", c.pic, "school_name", c.name, "views", c.views));
			}
			return out;
		});
		routes.put("exam/get_exam_info", r -> {
			String cat = "2".equals(r.opt("exam_cat")) ? "2" : "1";
			Card c = ("2".equals(cat) ? st.schools : st.exams).get(r.str("exam_id"));
			if (c == null) {
				throw new Fail("没有找到");
			}
			c.views++;
			String infoId = cat + "_" + c.id;
			return Api.map("exam_info_id", infoId, "exam_id", c.id, "exam_cat", cat, "name", c.name, "pic", c.pic,
					"intro", c.intro, "views", c.views, "comments", st.commentsOf("exam:" + infoId).size());
		});
		routes.put("exam/get_exam_comment", r -> comments(st, r, "exam:" + examInfo(st, r)));
		routes.put("exam/add_exam_comment", r -> addComment(st, r, "exam:" + examInfo(st, r)));

		// ---------------------------------------------------------------- book
		routes.put("book/get_book", r -> {
			String cat = r.opt("book_cat_id");
			List<Book> l = new ArrayList<>();
			for (Book b : st.books.values()) {
				if (cat == null || cat.equals("0") || cat.equals(b.catId)) {
					l.add(b);
				}
			}
			List<Object> out = new ArrayList<>();
			for (Book b : Store.page(l, r.page(), r.count())) {
				out.add(Api.map("id", b.id, "book_name", b.name, "author", b.author, "publisher", b.publisher,
						"cover", b.cover, "views", b.views, "comments", st.commentsOf("book:" + b.id).size(),
						"pics", b.pics));
			}
			return out;
		});
		routes.put("book/view_book", r -> {
			Book b = book(st, r);
			b.views++;
			return Api.map("views", b.views);
		});
		routes.put("book/get_book_comment", r -> comments(st, r, "book:" + book(st, r).id));
		routes.put("book/add_book_comment", r -> addComment(st, r, "book:" + book(st, r).id));
	}

	/** The activity that the request's activity_id names. */
	private static Activity activity(Store st, Req r) {
		Activity a = st.activities.get(r.str("activity_id"));
		if (a == null) {
			throw new Fail("活动不存在");
		}
		return a;
	}

	private static Book book(Store st, Req r) {
		Book b = st.books.get(r.str("book_id"));
		if (b == null) {
			throw new Fail("作品集不存在");
		}
		return b;
	}

	/** exam_info_id is "<exam_cat>_<exam_id>": "1_<exam id>" for an exam, "2_<school id>" for a school. */
	private static String examInfo(Store st, Req r) {
		String id = r.str("exam_info_id");
		String[] p = id.split("_", 2);
		if (p.length != 2 || !("1".equals(p[0]) ? st.exams : st.schools).containsKey(p[1])) {
			throw new Fail("没有找到");
		}
		return id;
	}

	private static List<User> ofType(Store st, String type) {
		List<User> l = new ArrayList<>();
		for (User u : st.users.values()) {
			if (u.type.equals(type)) {
				l.add(u);
			}
		}
		return l;
	}

	/** A page of the comments on target, newest first. */
	static Object comments(Store st, Req r, String target) {
		List<Object> out = new ArrayList<>();
		for (Comment c : Store.page(st.commentsOf(target), r.page(), r.count())) {
			out.add(st.commentJson(c));
		}
		return out;
	}

	/** Adds the logged-in user's comment (text "comment", reply-to user id "rid", 0 = none); returns it. */
	static Object addComment(Store st, Req r, String target) {
		User me = r.me();
		String text = r.opt("comment");
		if (text == null || text.trim().isEmpty()) {
			throw new Fail("评论内容不能为空");
		}
		Comment c = new Comment();
		c.id = st.nextCommentId++;
		c.target = target;
		c.userId = me.id;
		String rid = r.opt("rid");
		c.replyTo = rid != null && rid.matches("\\d+") && st.users.containsKey(Integer.parseInt(rid)) ? Integer.parseInt(rid) : 0;
		c.text = text;
		c.time = System.currentTimeMillis();
		st.comments.add(c);
		return st.commentJson(c);
	}
}
