// Stand-in for the app's own server (which cannot be had): the in-memory state, loaded from the seed file.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server knows. Users write users, sessions, works, comments, praise, favourites, follows,
 * messages, environment photos, auth state and skins; the seed gives what only an administrator writes.
 * Public methods are for tests; they lock the store like the request handler does.
 */
public class Store {

	public static class User {
		public int id;
		public String mobile = "", pass = "", uid = "";
		public String name = "", sex = "M", type = "", location = "", desc = "", goCity = "", school = "";
		public String enrollCity = "", studioDesc = "", avatar = "", bg = "";
		/** 0 none, 1 approved, 2 pending, 3 rejected. */
		public int auth, score;
		public long regTime;
		/** Millionths of a degree; 0 = unknown. */
		public long longitude, latitude;
		public final List<String> env = new ArrayList<>();
		public final List<String> skins = new ArrayList<>();
		public final List<String> authFiles = new ArrayList<>();
	}

	public static class Work {
		public int id, userId, type, width, height;
		public String pic = "", desc = "";
		public long time;
		public final Set<Integer> praise = new LinkedHashSet<>();
	}

	public static class Comment {
		/** "work:<id>", "book:<id>" or "exam:<exam_info_id>". */
		public String target;
		public int id, userId, replyTo;
		public String text;
		public long time;
	}

	public static class Message {
		public long id;
		public int from, to;
		public String content;
		public long time;
		public boolean read;
	}

	public static class Activity {
		public String id, name = "", address = "", price = "0", poster = "", page = "";
		public long begin, end;
		public int views;
		/** Viewer ids, oldest view first. */
		public final LinkedHashSet<Integer> viewers = new LinkedHashSet<>();
		public final List<Map<String, Object>> winners = new ArrayList<>();
		public final List<ActivityWork> works = new ArrayList<>();
	}

	public static class ActivityWork {
		public int userId, activityType;
		public String path;
		public long time;
	}

	public static class Book {
		public String id, catId = "", name = "", author = "", publisher = "", cover = "";
		public int views;
		public final List<String> pics = new ArrayList<>();
	}

	/** An exam (cat "1") or a school (cat "2", with a location). */
	public static class Card {
		public String id, name = "", pic = "", intro = "", locationId = "";
		public int views;
	}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final File dataDir;
	final File seedDir;
	final Map<String, File> images = new HashMap<>();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> sessions = new HashMap<>();
	/** Host (and port) the current request was sent to. */
	String host;
	final Map<String, String> codes = new HashMap<>();
	/** mobile -> send_code type ("0" register, "1" forgot password) of the code last sent. */
	final Map<String, String> codeTypes = new HashMap<>();
	/** mobile -> send_code type once its code was checked. */
	final Map<String, String> verified = new HashMap<>();
	final Map<Integer, Work> works = new LinkedHashMap<>();
	/** user -> favourite work ids, oldest first. */
	final Map<Integer, LinkedHashSet<Integer>> favourites = new HashMap<>();
	/** user -> followed user ids, oldest first. */
	final Map<Integer, LinkedHashSet<Integer>> following = new HashMap<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Message> messages = new ArrayList<>();
	final Map<String, Activity> activities = new LinkedHashMap<>();
	final List<Map<String, Object>> banners = new ArrayList<>();
	final Map<String, Book> books = new LinkedHashMap<>();
	final Map<String, Card> exams = new LinkedHashMap<>();
	final Map<String, Card> schools = new LinkedHashMap<>();
	final List<Map<String, Object>> cities = new ArrayList<>();
	final List<Object> userTypes = new ArrayList<>();
	final List<Object> bookTypes = new ArrayList<>();
	final List<String> systemSkins = new ArrayList<>();
	String studioType = "", teacherType = "";
	String appVersion = "1.0", appMustUpdate = "0";
	File appFile;
	int nextUserId = 1, nextWorkId = 1, nextCommentId = 1;
	long lastMessageId;
	private final SecureRandom random = new SecureRandom();

	Store(File dataDir, File seedFile) throws IOException {
		this.dataDir = dataDir;
		this.seedDir = seedFile.getAbsoluteFile().getParentFile();
		dataDir.mkdirs();
		File[] stored = dataDir.listFiles();
		if (stored != null) {
			for (File f : stored) {
				images.put(f.getName(), f);
			}
		}
		loadSeed(seedFile);
	}

	// ---------------------------------------------------------------- public reads for tests

	/** The verification code last sent to this mobile, or null. */
	public synchronized String codeFor(String mobile) {
		return codes.get(mobile);
	}

	public synchronized User user(int id) {
		return users.get(id);
	}

	public synchronized User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** The user's works, newest first. */
	public synchronized List<Work> worksOf(int userId) {
		List<Work> l = new ArrayList<>();
		for (Work w : works.values()) {
			if (w.userId == userId) {
				l.add(0, w);
			}
		}
		return l;
	}

	/** The user's favourite works, newest favourite first. */
	public synchronized List<Work> favouritesOf(int userId) {
		List<Work> l = new ArrayList<>();
		for (int id : favs(userId)) {
			l.add(0, works.get(id));
		}
		return l;
	}

	public synchronized Work work(int id) {
		return works.get(id);
	}

	/** Comments on "work:<id>", "book:<id>" or "exam:<exam_info_id>", newest first. */
	public synchronized List<Comment> commentsOf(String target) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments) {
			if (c.target.equals(target)) {
				l.add(0, c);
			}
		}
		return l;
	}

	/** Messages the user sent or received, newest first. */
	public synchronized List<Message> messagesOf(int userId) {
		List<Message> l = new ArrayList<>();
		for (Message m : messages) {
			if (m.from == userId || m.to == userId) {
				l.add(0, m);
			}
		}
		return l;
	}

	public synchronized boolean follows(int userId, int otherId) {
		return followed(userId).contains(otherId);
	}

	public synchronized Activity activity(String id) {
		return activities.get(id);
	}

	public synchronized Book book(String id) {
		return books.get(id);
	}

	/** Sets a user's studio verification state (0 none, 1 approved, 2 pending, 3 rejected), as an administrator would. */
	public synchronized void setAuth(int userId, int auth) {
		users.get(userId).auth = auth;
	}

	/** The stored file behind an image path such as "img/ab12_*.jpg", or null. */
	public synchronized File imageFile(String path) {
		return images.get(imageName(path));
	}

	// ---------------------------------------------------------------- state helpers

	User sessionUser(String sid) {
		Integer id = sid == null ? null : sessions.get(sid);
		return id == null ? null : users.get(id);
	}

	String newSession(User u) {
		String sid = hex(16);
		sessions.put(sid, u.id);
		return sid;
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	LinkedHashSet<Integer> favs(int userId) {
		return favourites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
	}

	LinkedHashSet<Integer> followed(int userId) {
		return following.computeIfAbsent(userId, k -> new LinkedHashSet<>());
	}

	List<Integer> fansOf(int userId) {
		List<Integer> l = new ArrayList<>();
		for (Map.Entry<Integer, LinkedHashSet<Integer>> e : following.entrySet()) {
			if (e.getValue().contains(userId)) {
				l.add(e.getKey());
			}
		}
		return l;
	}

	int collectCount(int workId) {
		int n = 0;
		for (LinkedHashSet<Integer> s : favourites.values()) {
			if (s.contains(workId)) {
				n++;
			}
		}
		return n;
	}

	int unread(int userId) {
		int n = 0;
		for (Message m : messages) {
			if (m.to == userId && !m.read) {
				n++;
			}
		}
		return n;
	}

	long nextMessageId() {
		lastMessageId = Math.max(lastMessageId + 1, System.currentTimeMillis());
		return lastMessageId;
	}

	/** Stores uploaded bytes in the data folder; returns the image path "img/<name>_*.jpg". */
	String saveUpload(byte[] data) {
		String name = hex(8);
		File f = new File(dataDir, name);
		try {
			Files.write(f.toPath(), data);
		} catch (IOException e) {
			throw new Req.Fail("保存文件失败");
		}
		images.put(name, f);
		return "img/" + name + "_*.jpg";
	}

	/** "img/ab12_*.jpg" or "/img/ab12_t1.jpg" -> "ab12". */
	static String imageName(String path) {
		String p = path;
		int slash = p.lastIndexOf('/');
		if (slash >= 0) {
			p = p.substring(slash + 1);
		}
		int us = p.lastIndexOf('_');
		return us > 0 ? p.substring(0, us) : p;
	}

	// ---------------------------------------------------------------- JSON shapes

	static String time(long millis) {
		return millis <= 0 ? "" : LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME);
	}

	static long parseTime(Object v) {
		if (v == null || v.toString().isEmpty()) {
			return 0;
		}
		if (v instanceof Number) {
			return ((Number) v).longValue() * 1000;
		}
		String s = v.toString();
		if (s.length() == 16) {
			s += ":00";
		}
		return LocalDateTime.parse(s, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** Whether the user has a session (logged in and not logged out). */
	public synchronized boolean loggedIn(int userId) {
		return sessions.containsValue(userId);
	}

	/** An activity as the lists show it (activity/get_activityList_now, the user record's arts). */
	Map<String, Object> activityItem(Activity a) {
		return Api.map("id", a.id, "activity_name", a.name, "otherurl", pageUrl(a), "haibaourl", a.poster,
				"address", a.address, "acbegin", a.begin / 1000, "acend", a.end / 1000, "price", a.price,
				"viewCounts", a.views);
	}

	/** The activity's intro page, on the host the current request came to. */
	String pageUrl(Activity a) {
		return "http://" + host + "/page/" + a.id + ".html";
	}

	/** The user record (user/login, user/get_user_info). */
	Map<String, Object> userRecord(User u, User viewer, String token) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("user_id", u.id);
		m.put("user_name", u.name);
		m.put("sex", u.sex);
		m.put("user_type", u.type);
		m.put("auth", u.auth);
		m.put("user_location", u.location);
		m.put("user_desc", u.desc);
		m.put("go_city", u.goCity);
		m.put("school", u.school);
		m.put("mobile", u.mobile);
		m.put("enroll_city", u.enrollCity);
		m.put("studio_desc", u.studioDesc);
		m.put("env", new ArrayList<>(u.env));
		List<Object> arts = new ArrayList<>();
		for (Activity a : activities.values()) {
			if (a.viewers.contains(u.id)) {
				arts.add(activityItem(a));
			}
		}
		m.put("arts", arts);
		m.put("reg_time", time(u.regTime));
		m.put("score", u.score);
		List<Work> ws = worksOf(u.id);
		m.put("works_count", ws.size());
		List<String> latest = new ArrayList<>();
		for (int i = 0; i < ws.size() && i < 4; i++) {
			latest.add(ws.get(i).pic);
		}
		m.put("works", latest);
		m.put("bg", u.bg);
		m.put("unread", unread(u.id));
		m.put("fans", fansOf(u.id).size());
		m.put("attention", followed(u.id).size());
		m.put("collect", favs(u.id).size());
		m.put("avatar_path", u.avatar);
		m.put("is_attention", viewer != null && followed(viewer.id).contains(u.id) ? 1 : 0);
		if (token != null) {
			m.put("token", token);
		}
		return m;
	}

	/**
	 * One user in a list (find_users, get_near_users, get_win_person, activity_view_person,
	 * find_relation_users, the recommendation lists).
	 */
	Map<String, Object> userSummary(User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("user_id", u.id);
		m.put("user_name", u.name);
		m.put("school", u.school);
		m.put("user_type", u.type);
		m.put("sex", u.sex);
		m.put("user_desc", u.desc);
		m.put("authorized", u.auth == 1 ? 1 : 0);
		m.put("user_city", u.location);
		m.put("user_location", u.location);
		m.put("avatar_path", u.avatar);
		List<Work> ws = worksOf(u.id);
		m.put("uploadtime", ws.isEmpty() ? "" : time(ws.get(0).time));
		m.put("works_count", ws.size());
		m.put("reg_time", time(u.regTime));
		m.put("longitude", u.longitude);
		m.put("latitude", u.latitude);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ws.size() && i < 6; i++) {
			sb.append(i > 0 ? "," : "").append(ws.get(i).pic);
		}
		m.put("works", sb.toString());
		return m;
	}

	/** Latest activity of a user: newest work upload, else registration. */
	long lastActive(User u) {
		List<Work> ws = worksOf(u.id);
		return ws.isEmpty() ? u.regTime : Math.max(u.regTime, ws.get(0).time);
	}

	Map<String, Object> workJson(Work w, User viewer) {
		User u = users.get(w.userId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("work_id", w.id);
		m.put("user_id", w.userId);
		m.put("user_name", u.name);
		m.put("avatar_path", u.avatar);
		m.put("sex", u.sex);
		m.put("user_type", u.type);
		m.put("user_location", u.location);
		m.put("longitude", u.longitude);
		m.put("latitude", u.latitude);
		m.put("work_pic", w.pic);
		m.put("pic_width", w.width);
		m.put("pic_height", w.height);
		m.put("work_type", w.type);
		m.put("work_desc", w.desc);
		m.put("upload_time", time(w.time));
		m.put("praise", w.praise.size());
		m.put("collect", collectCount(w.id));
		m.put("comments", commentsOf("work:" + w.id).size());
		m.put("praised", viewer != null && w.praise.contains(viewer.id) ? 1 : 0);
		m.put("collected", viewer != null && favs(viewer.id).contains(w.id) ? 1 : 0);
		return m;
	}

	Map<String, Object> commentJson(Comment c) {
		User u = users.get(c.userId);
		User r = users.get(c.replyTo);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("comment_id", c.id);
		m.put("user_id", c.userId);
		m.put("user_name", u.name);
		m.put("avatar_path", u.avatar);
		m.put("sex", u.sex);
		m.put("comment", c.text);
		m.put("rid", r == null ? 0 : r.id);
		m.put("r_name", r == null ? "" : r.name);
		m.put("add_time", time(c.time));
		return m;
	}

	Map<String, Object> messageJson(Message msg, User viewer) {
		User from = users.get(msg.from);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("msg_id", msg.id);
		m.put("from_user_id", msg.from);
		m.put("to_user_id", msg.to);
		m.put("user_id", msg.from);
		m.put("user_name", from.name);
		m.put("avatar_path", from.avatar);
		m.put("sex", from.sex);
		m.put("content", msg.content);
		m.put("send_time", time(msg.time));
		m.put("time", (int) Math.max(0, (System.currentTimeMillis() - msg.time) / 1000));
		m.put("read", msg.read ? 1 : 0);
		m.put("mine", viewer != null && msg.from == viewer.id ? 1 : 0);
		return m;
	}

	/** Rows (page-1)*count .. page*count-1 of a list. */
	static <T> List<T> page(List<T> all, int page, int count) {
		int from = (page - 1) * count;
		if (from >= all.size()) {
			return Collections.emptyList();
		}
		return all.subList(from, Math.min(all.size(), from + count));
	}

	// ---------------------------------------------------------------- seed

	@SuppressWarnings("unchecked")
	private void loadSeed(File seedFile) throws IOException {
		Map<String, Object> seed = (Map<String, Object>) Json.parse(
				new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		Map<String, Object> app = (Map<String, Object>) seed.getOrDefault("app", new HashMap<>());
		appVersion = s(app.get("version"), "1.0");
		appMustUpdate = s(app.get("mustUpdate"), "0");
		if (app.get("file") != null) {
			appFile = new File(seedDir, app.get("file").toString());
		}
		studioType = s(seed.get("studio_type"), "");
		teacherType = s(seed.get("teacher_type"), "");
		userTypes.addAll(list(seed, "user_types"));
		bookTypes.addAll(list(seed, "book_types"));
		for (Object o : list(seed, "users")) {
			Map<String, Object> m = (Map<String, Object>) o;
			User u = new User();
			u.id = i(m.get("user_id"), nextUserId);
			nextUserId = Math.max(nextUserId, u.id + 1);
			u.mobile = s(m.get("mobile"), "");
			u.pass = s(m.get("pass"), "");
			u.uid = s(m.get("uid"), "");
			u.name = s(m.get("user_name"), "");
			u.sex = s(m.get("sex"), "M");
			u.type = s(m.get("user_type"), "");
			u.auth = i(m.get("auth"), 0);
			u.location = s(m.get("user_location"), "");
			u.desc = s(m.get("user_desc"), "");
			u.goCity = s(m.get("go_city"), "");
			u.school = s(m.get("school"), "");
			u.enrollCity = s(m.get("enroll_city"), "");
			u.studioDesc = s(m.get("studio_desc"), "");
			u.avatar = seedImage(m.get("avatar"));
			u.bg = seedImage(m.get("bg"));
			for (Object e : (List<Object>) m.getOrDefault("env", new ArrayList<>())) {
				u.env.add(seedImage(e));
			}
			u.score = i(m.get("score"), 0);
			u.regTime = parseTime(m.get("reg_time"));
			u.longitude = i(m.get("longitude"), 0);
			u.latitude = i(m.get("latitude"), 0);
			users.put(u.id, u);
		}
		for (Object o : list(seed, "works")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Work w = new Work();
			w.id = nextWorkId++;
			w.userId = i(m.get("user_id"), 0);
			w.pic = seedImage(m.get("pic"));
			w.type = i(m.get("work_type"), 0);
			w.desc = s(m.get("work_desc"), "");
			w.time = parseTime(m.get("upload_time"));
			int[] size = Api.imageSize(imageFile(w.pic));
			w.width = size[0];
			w.height = size[1];
			works.put(w.id, w);
		}
		for (Object o : list(seed, "activities")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Activity a = new Activity();
			a.id = s(m.get("id"), "");
			a.name = s(m.get("activity_name"), "");
			a.address = s(m.get("address"), "");
			a.begin = parseTime(m.get("begin"));
			a.end = parseTime(m.get("end"));
			a.price = s(m.get("price"), "0");
			a.poster = seedImage(m.get("poster"));
			a.views = i(m.get("views"), 0);
			a.page = s(m.get("page"), "");
			for (Object wo : (List<Object>) m.getOrDefault("winners", new ArrayList<>())) {
				a.winners.add((Map<String, Object>) wo);
			}
			activities.put(a.id, a);
		}
		for (Object o : list(seed, "banners")) {
			Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
			m.put("image", seedImage(m.get("image")));
			banners.add(m);
		}
		for (Object o : list(seed, "books")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Book b = new Book();
			b.id = s(m.get("id"), "");
			b.catId = s(m.get("book_cat_id"), "");
			b.name = s(m.get("book_name"), "");
			b.author = s(m.get("author"), "");
			b.publisher = s(m.get("publisher"), "");
			b.cover = seedImage(m.get("cover"));
			b.views = i(m.get("views"), 0);
			for (Object p : (List<Object>) m.getOrDefault("pics", new ArrayList<>())) {
				b.pics.add(seedImage(p));
			}
			books.put(b.id, b);
		}
		for (Object o : list(seed, "exams")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Card c = card(m, "exam_name", "exam_pic");
			exams.put(c.id, c);
		}
		for (Object o : list(seed, "schools")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Card c = card(m, "school_name", "school_pic");
			c.locationId = s(m.get("location_id"), "");
			schools.put(c.id, c);
		}
		for (Object o : list(seed, "cities")) {
			cities.add((Map<String, Object>) o);
		}
		for (Object o : list(seed, "skins")) {
			systemSkins.add(seedImage(o));
		}
	}

	private Card card(Map<String, Object> m, String nameKey, String picKey) {
		Card c = new Card();
		c.id = s(m.get("id"), "");
		c.name = s(m.get(nameKey), "");
		c.pic = seedImage(m.get(picKey));
		c.views = i(m.get("views"), 0);
		c.intro = s(m.get("intro"), "");
		return c;
	}

	/** A seed file path (relative to the seed file) -> image path "img/seed-<base>_*.jpg"; "" stays "". */
	private String seedImage(Object v) {
		if (v == null || v.toString().isEmpty()) {
			return "";
		}
		String p = v.toString();
		if (p.startsWith("img/") || p.startsWith("http://")) {
			return p;
		}
		File f = new File(seedDir, p);
		String base = f.getName().replaceAll("\\.[^.]*$", "").replaceAll("[^A-Za-z0-9-]", "-");
		String name = "seed-" + base;
		images.put(name, f);
		return "img/" + name + "_*.jpg";
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> seed, String key) {
		Object v = seed.get(key);
		return v == null ? new ArrayList<>() : (List<Object>) v;
	}

	private static String s(Object v, String def) {
		return v == null ? def : v.toString();
	}

	private static int i(Object v, int def) {
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		return v == null || v.toString().isEmpty() ? def : Integer.parseInt(v.toString());
	}
}
