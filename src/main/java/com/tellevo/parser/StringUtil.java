/*
 * Static helpers with no state. They build server addresses and image cache keys from
 * AppConfig.serverUrl, test strings for emptiness, and decide whether a server reply is an error.
 * They also reformat server timestamps and distances for display, and the two time helpers share
 * one parse-then-format routine that returns its input unchanged when parsing fails.
 */
package com.tellevo.parser;

import com.tellevo.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

	/**
	 * 接口地址：服务器地址 + 模块 + "/" + 动作
	 */
	public static String getUrl(String module, String action) {
		return AppConfig.serverUrl + module + "/" + action;
	}

	/**
	 * 图片的完整地址；已是 http 地址的原样返回
	 */
	public static String toFullUrl(String path) {
		if (path == null || path.startsWith("http://")) return path;
		return AppConfig.serverUrl + path;
	}

	/**
	 * 图片缓存的键：路径、完整地址和已有的键都得到同一个键
	 */
	public static String toCacheKey(String path) {
		// Full addresses pass through toFullUrl unchanged, so a path and the address built from it
		// give the same key.
		return toFullUrl(path);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 第一个逗号前的部分
	 */
	public static String firstSegment(String s) {
		int i = s.indexOf(',');
		// For "a,b,c" the result is "a"; with no comma the whole string is returned.
		return i < 0 ? s : s.substring(0, i);
	}

	/**
	 * 头像路径；null 和 "null" 为空串
	 */
	public static String formatAvatarPath(String path) {
		if (path == null || path.equals("null")) return "";
		return path;
	}

	/**
	 * 服务器返回的文本，原样交给解析
	 */
	public static String processResponse(String response) {
		return response;
	}

	/**
	 * {"s":"false",...} 或不是 JSON 的文本为出错的回复
	 */
	public static boolean isErrorResponse(String data) {
		String text = data.trim();
		try {
			if (text.startsWith("{")) {
				// A reply object counts as an error only when "s" is exactly "false"; a missing
				// "s" gives an empty string and counts as fine.
				return "false".equals(new JSONObject(text).optString("s"));
			}
			if (text.startsWith("[")) {
				new JSONArray(text);
				return false;
			}
		} catch (Exception e) {
		}
		// Reached for text that starts with neither a brace nor a bracket, and for text that fails
		// to parse, so "ok" and "{bad" are both errors.
		return true;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 为 "MM-dd HH:mm"；别的原样返回
	 */
	public static String formatTime(String time) {
		return reformat(time, "MM-dd HH:mm");
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 为 "yyyy-MM-dd"；别的原样返回
	 */
	public static String formatDate(String time) {
		return reformat(time, "yyyy-MM-dd");
	}

	private static String reformat(String time, String pattern) {
		try {
			// Locale.US keeps digits and separators fixed whatever the device language; any parse
			// failure falls to the catch and returns the input.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
			return new SimpleDateFormat(pattern, Locale.US).format(date);
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * 距离（米）：不到 1 公里为 "350m"，否则 "1.2km"
	 */
	public static String formatDistance(double meters) {
		if (meters < 1000) {
			// The cast truncates, so 999.9 gives "999m"; 1234 gives "1.2km" after rounding to one
			// decimal.
			return (int) meters + "m";
		}
		return String.format(Locale.US, "%.1fkm", meters / 1000);
	}
}
