// Stand-in for the app's own server (which cannot be had): modules "upload" (multipart files) and "works".
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Req.Fail;
import server.Store.Activity;
import server.Store.ActivityWork;
import server.Store.User;
import server.Store.Work;

/** upload/*: stores the file part(s) in the data folder. works/*: a user's works, praise, favourites, comments. */
final class WorksApi {

	private WorksApi() {
	}

	static void register(Map<String, Server.Handler> routes, Store st) {
		// ---------------------------------------------------------------- upload
		routes.put("upload/upload_env", r -> {
			User me = r.me();
			String path = st.saveUpload(r.file("qqfile", true));
			me.env.add(path);
			return path;
		});
		routes.put("upload/upload_skin", r -> {
			User me = r.me();
			String path = st.saveUpload(r.file("qqfile", true));
			me.skins.add(path);
			return path;
		});
		routes.put("upload/upload_avatar", r -> {
			User me = r.me();
			me.avatar = st.saveUpload(r.file("qqfile", true));
			return me.avatar;
		});
		routes.put("upload/upload_auth", r -> {
			User me = r.me();
			for (int i = 0; i < 3; i++) {
				if (r.file("qqfile" + i, false) == null) {
					throw new Fail("请上传完整的认证资料");
				}
			}
			me.authFiles.clear();
			for (int i = 0; i < 4; i++) {
				byte[] b = r.file("qqfile" + i, false);
				if (b != null) {
					me.authFiles.add(st.saveUpload(b));
				}
			}
			me.auth = 2;
			return "认证资料已提交，请等待审核";
		});
		routes.put("upload/upload_activityWork", r -> {
			User u = r.user() != null ? r.user() : Api.userOrFail(st, r.integer("user_id"));
			Activity a = st.activities.get(r.str("activity_id"));
			if (a == null) {
				throw new Fail("活动不存在");
			}
			ActivityWork w = new ActivityWork();
			w.userId = u.id;
			w.activityType = r.optInt("activity_type", 0);
			w.path = st.saveUpload(r.file("qqfile", true));
			w.time = System.currentTimeMillis();
			a.works.add(w);
			return w.path;
		});
		routes.put("upload/upload_work", r -> {
			User me = r.me();
			Work w = new Work();
			w.pic = st.saveUpload(r.file("qqfile", true));
			w.id = st.nextWorkId++;
			w.userId = me.id;
			w.type = r.optInt("work_type", 0);
			w.desc = r.opt("work_desc") == null ? "" : r.str("work_desc");
			w.time = System.currentTimeMillis();
			int[] size = Api.imageSize(st.imageFile(w.pic));
			w.width = size[0];
			w.height = size[1];
			st.works.put(w.id, w);
			return st.workJson(w, me);
		});

		// ---------------------------------------------------------------- works
		routes.put("works/get_works", r -> {
			User viewer = r.user();
			User u = r.opt("user_id") == null ? r.me() : Api.userOrFail(st, r.integer("user_id"));
			List<Work> l = r.flag("collect", false) ? st.favouritesOf(u.id) : st.worksOf(u.id);
			List<Object> out = new ArrayList<>();
			for (Work w : Store.page(l, r.page(), r.count())) {
				out.add(st.workJson(w, viewer));
			}
			return out;
		});
		routes.put("works/del_works", r -> {
			User me = r.me();
			Work w = work(st, r);
			if (w.userId != me.id) {
				throw new Fail("只能删除自己的作品");
			}
			st.works.remove(w.id);
			for (java.util.Set<Integer> s : st.favourites.values()) {
				s.remove(w.id);
			}
			st.comments.removeIf(c -> c.target.equals("work:" + w.id));
			return "删除成功";
		});
		routes.put("works/change_info", r -> {
			User me = r.me();
			Work w = work(st, r);
			if (r.opt("praise") != null) {
				if (r.flag("praise", true)) {
					w.praise.add(me.id);
				} else {
					w.praise.remove(me.id);
				}
			}
			if (r.opt("collect") != null) {
				if (r.flag("collect", true)) {
					st.favs(me.id).add(w.id);
				} else {
					st.favs(me.id).remove(w.id);
				}
			}
			return st.workJson(w, me);
		});
		routes.put("works/get_works_comment", r -> ContentApi.comments(st, r, "work:" + work(st, r).id));
		routes.put("works/add_works_comment", r -> ContentApi.addComment(st, r, "work:" + work(st, r).id));
	}

	private static Work work(Store st, Req r) {
		Work w = st.works.get(r.integer("work_id"));
		if (w == null) {
			throw new Fail("作品不存在");
		}
		return w;
	}
}
