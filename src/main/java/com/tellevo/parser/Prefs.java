/*
 * Wraps the private shared-preferences file "tellevo" with typed getters and setters. The getters
 * fall back to 0, false or an empty string, and each setter writes its value with its own
 * synchronous commit. Filter states are kept as one string entry per role name and are loaded or
 * saved as a map in a single pass.
 */
package com.tellevo.parser;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用的偏好设置
 */
public class Prefs {
	private final SharedPreferences sp;

	private Prefs(Context context) {
		sp = context.getSharedPreferences("tellevo", Context.MODE_PRIVATE);
	}

	/**
	 * Each call builds a new wrapper, but every wrapper reads and writes the same preferences
	 * file.
	 */
	public static Prefs getInstance(Context context) {
		return new Prefs(context);
	}

	public boolean contains(String key) {
		return sp.contains(key);
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public long getLong(String key) {
		return sp.getLong(key, 0);
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	/** 每个角色一个键，值为 "true" 或 "false" */
	public Map<String, String> loadFilterStates(String[] roles) {
		Map<String, String> states = new HashMap<String, String>();
		for (String role : roles) {
			// A role that was never saved reads as "false".
			states.put(role, sp.getString(role, "false"));
		}
		return states;
	}

	public void saveFilterStates(String[] roles, Map<String, String> states) {
		SharedPreferences.Editor editor = sp.edit();
		for (String role : roles) {
			// A role missing from states puts null, which removes its entry, so the next load
			// reads "false" for it; all roles are written together in one commit.
			editor.putString(role, states.get(role));
		}
		editor.commit();
	}
}
