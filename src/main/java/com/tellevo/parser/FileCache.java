/*
 * Helpers for the app's text data. read and save keep strings in files under the avatar root
 * directory. parse and parseEvents turn server JSON arrays into model lists, and serialize and
 * deserialize convert the signed-in user's Work to and from JSON. The list parsers fail as a
 * whole: one bad entry throws, the partly built list is thrown away, and an empty list is
 * returned. Image paths arrive with a * placeholder, which each field replaces with its own fixed
 * marker.
 */
package com.tellevo.parser;

import com.tellevo.AppConfig;
import com.tellevo.model.ActivityItem;
import com.tellevo.model.Event;
import com.tellevo.model.Recommendation;
import com.tellevo.model.TextFormatter;
import com.tellevo.model.Work;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本缓存文件、服务器列表的解析、用户资料的存取和显示文字
 */
public class FileCache {

	/**
	 * 缓存目录下的文本；没有或读不了时为 null
	 */
	public static String read(String fileName) {
		byte[] data = FileUtil.readBytes(AvatarUtils.getRootDir() + fileName);
		// Decoded with the platform default charset, which matches the encoding used by save.
		return data == null ? null : new String(data);
	}

	public static void save(String fileName, String data) {
		// The file name is appended to the root path as given; no separator is added here.
		FileUtil.writeBytes(AvatarUtils.getRootDir() + fileName, data.getBytes());
	}

	/**
	 * 用户类型编码对应的名称；不认识的编码为 ""
	 */
	public static String getTypeName(String code) {
		String[] ids = TextFormatter.DEFAULT_TYPE_IDS;
		for (int i = 0; i < ids.length; i++) {
			// equals is called on the known id, so a null code falls through to "" instead of
			// throwing.
			if (ids[i].equals(code)) return TextFormatter.getTypeNames()[i];
		}
		return "";
	}

	/**
	 * 几秒前，显示为 "刚刚"、"5分钟前"、"3小时前"、"2天前"
	 */
	public static String format(int seconds) {
		// Integer division truncates. For example, 125 gives 2分钟前, 7199 gives 1小时前 and 90000 gives
		// 1天前.
		if (seconds < 60) return "刚刚";
		if (seconds < 3600) return seconds / 60 + "分钟前";
		if (seconds < 86400) return seconds / 3600 + "小时前";
		return seconds / 86400 + "天前";
	}

	/**
	 * 推荐的画室、老师列表；出错时为空表
	 */
	public static ArrayList<Recommendation> parse(String data) {
		ArrayList<Recommendation> list = new ArrayList<Recommendation>();
		try {
			// The device location counts as known only when both coordinates are more than 0.01
			// degrees from zero, so 0,0 is treated as unset.
			boolean hasLocation = Math.abs(AppConfig.myLongitude) > 0.01
					&& Math.abs(AppConfig.myLatitude) > 0.01;
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Recommendation r = new Recommendation();
				r.userId = object.getInt("user_id");
				r.name = object.getString("user_name");
				r.avatar = object.getString("avatar_path").replace("*", "64");
				r.sex = object.getString("sex");
				r.category = object.getString("user_type");
				r.location = object.getString("user_location");
				r.signature = object.getString("user_desc");
				r.attestation = object.getInt("authorized");
				// Coordinates come as millionths of a degree; for example, 116397128 becomes
				// 116.397128.
				double longitude = object.getDouble("longitude") / 1000000;
				double latitude = object.getDouble("latitude") / 1000000;
				// When either side lacks coordinates, hasDistance stays false and distance stays
				// 0.
				if (Math.abs(longitude) > 0.01 && Math.abs(latitude) > 0.01 && hasLocation) {
					r.distance = GeoUtil.calculateDistance(AppConfig.myLatitude,
							AppConfig.myLongitude, latitude, longitude);
					r.hasDistance = true;
				}
				list.add(r);
			}
		} catch (Exception e) {
			Logger.getInstance().error("FileCache parse e = " + e);
			// A fresh list replaces the partial one, so callers never see a truncated result.
			list = new ArrayList<Recommendation>();
		}
		return list;
	}

	/**
	 * 作品集（书）列表；出错时为空表
	 */
	public static List<Event> parseEvents(String data) {
		List<Event> list = new ArrayList<Event>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Event event = new Event();
				event.id = object.getString("id");
				event.name = object.getString("book_name");
				event.author = object.getString("author");
				event.publisher = object.getString("publisher");
				event.avatar = object.getString("cover").replace("*", "t1");
				event.viewCount = String.valueOf(object.getInt("views"));
				event.commentCount = String.valueOf(object.getInt("comments"));
				JSONArray pics = object.getJSONArray("pics");
				event.imageUrls = new String[pics.length()];
				for (int j = 0; j < pics.length(); j++) {
					event.imageUrls[j] = pics.getString(j).replace("*", "t2");
				}
				// An empty pics array gives a zero-length imageUrls array but a null works.
				event.works = pics.length() == 0 ? null : event.imageUrls;
				list.add(event);
			}
		} catch (Exception e) {
			Logger.getInstance().error("FileCache parseEvents e = " + e);
			// As in parse, a single bad entry discards the whole list.
			list = new ArrayList<Event>();
		}
		return list;
	}

	/**
	 * 登录用户的资料为 JSON，字段同服务器的用户记录
	 */
	public static String serialize(Work user) {
		JSONObject o = new JSONObject();
		try {
			// Each key here must match the one deserialize reads, or that field is lost when the
			// profile is reloaded from its file.
			o.put("user_id", user.id);
			o.put("user_name", user.email);
			o.put("sex", user.phone);
			o.put("user_type", user.description);
			o.put("auth", user.count);
			o.put("user_location", user.province);
			o.put("user_desc", user.country);
			o.put("go_city", user.zipCode);
			o.put("school", user.subject);
			o.put("mobile", user.category);
			o.put("enroll_city", user.label);
			o.put("studio_desc", user.remark);
			o.put("reg_time", user.city);
			o.put("score", user.level);
			o.put("works_count", user.width);
			o.put("bg", user.website);
			o.put("unread", user.votes);
			o.put("fans", user.views);
			o.put("attention", user.height);
			o.put("collect", user.rating);
			o.put("avatar_path", user.avatarPath);
			o.put("token", user.name);
			// Null arrays and lists are left out of the JSON entirely, while empty ones are
			// written as empty arrays.
			if (user.tags != null) {
				JSONArray env = new JSONArray();
				for (String tag : user.tags) env.put(tag);
				o.put("env", env);
			}
			if (user.attachments != null) {
				o.put("arts", new JSONArray(EventUtil.activitiesToJson(user.attachments)));
			}
			if (user.extras != null) {
				JSONArray works = new JSONArray();
				for (Work.WorkExtra extra : user.extras) works.put(extra.title);
				o.put("works", works);
			}
		} catch (Exception e) {
			// A failing put keeps the fields already written, so a partial record is returned
			// rather than nothing.
			Logger.getInstance().error("FileCache serialize e = " + e);
		}
		return o.toString();
	}

	/**
	 * 服务器的用户记录（或 serialize 的结果）为 Work；出错时为空的 Work
	 */
	public static Work deserialize(String json) {
		Work user = new Work();
		try {
			JSONObject o = new JSONObject(json);
			// optInt yields 0 for a missing key, so absent counters read as zero instead of
			// failing the whole parse.
			user.id = o.optInt("user_id");
			user.email = text(o, "user_name");
			user.phone = text(o, "sex");
			user.description = text(o, "user_type");
			user.count = o.optInt("auth");
			user.province = text(o, "user_location");
			user.country = text(o, "user_desc");
			user.zipCode = text(o, "go_city");
			user.subject = text(o, "school");
			user.category = text(o, "mobile");
			user.label = text(o, "enroll_city");
			user.remark = text(o, "studio_desc");
			user.city = text(o, "reg_time");
			user.level = o.optInt("score");
			user.width = o.optInt("works_count");
			user.website = text(o, "bg");
			// The replace runs only on present values, because text returns null for absent or
			// JSON null keys.
			if (user.website != null) user.website = user.website.replace("*", "t2");
			user.votes = o.optInt("unread");
			user.views = o.optInt("fans");
			user.height = o.optInt("attention");
			user.rating = o.optInt("collect");
			user.collected = o.optInt("is_attention") == 1;
			user.avatarPath = text(o, "avatar_path");
			if (user.avatarPath != null) user.avatarPath = user.avatarPath.replace("*", "64");
			user.name = text(o, "token");

			JSONArray env = o.optJSONArray("env");
			// 没有环境照片时 tags 为 null（StudioEnvironmentActivity 也这样存），自己的空间显示“暂无”
			if (env != null && env.length() > 0) {
				user.tags = new String[env.length()];
				for (int i = 0; i < env.length(); i++) {
					user.tags[i] = env.getString(i).replace("*", "t1");
				}
			}
			JSONArray arts = o.optJSONArray("arts");
			// A missing arts array leaves attachments null.
			if (arts != null) {
				user.attachments = EventUtil.toActivities(arts);
			}
			// extras is always a list, possibly empty, unlike tags and attachments, which stay
			// null when their data is absent.
			user.extras = new ArrayList<Work.WorkExtra>();
			JSONArray works = o.optJSONArray("works");
			if (works != null) {
				for (int i = 0; i < works.length(); i++) {
					Work.WorkExtra extra = new Work.WorkExtra();
					extra.title = works.getString(i).replace("*", "t1");
					user.extras.add(extra);
				}
			}
		} catch (Exception e) {
			Logger.getInstance().error("FileCache deserialize e = " + e);
			// Replaces the half-filled user, so any parse failure yields a Work with only default
			// values.
			user = new Work();
		}
		return user;
	}

	/** 字符串字段；没有或为 null 时为 null */
	private static String text(JSONObject o, String key) {
		// isNull covers both a missing key and an explicit JSON null; optString would turn the
		// latter into the text "null".
		return o.isNull(key) ? null : o.optString(key);
	}
}
