/*
 * Keeps the login session in memory and in the private "session" preferences file. load restores
 * mobile, password, token, user type and user id, using "" or 0 as defaults. loggedIn and
 * pushEnabled are not stored, so a loaded session starts logged out until login is called. login
 * changes memory only, and save must follow for the new values to survive a restart.
 */
package com.tellevo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录会话：账号、密码、用户id、用户类型和服务器给的令牌
 */
public class UserSession {
	private static final String FILE = "session";

	private String mobile = "";
	private String password = "";
	private String token = "";
	private String userType = "";
	private int userId;
	private boolean loggedIn;
	private boolean pushEnabled;

	static UserSession load(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		UserSession session = new UserSession();
		session.mobile = sp.getString("mobile", "");
		session.password = sp.getString("password", "");
		session.token = sp.getString("token", "");
		session.userType = sp.getString("user_type", "");
		session.userId = sp.getInt("user_id", 0);
		return session;
	}

	void save(Context context) {
		// commit writes synchronously, so the values are on disk when save returns.
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString("mobile", mobile)
				.putString("password", password).putString("token", token).putString("user_type", userType)
				.putInt("user_id", userId).commit();
	}

	/** 登录成功后调用 */
	public void login(int userId, String userType, String token) {
		this.userId = userId;
		this.userType = userType;
		this.token = token;
		loggedIn = true;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserType() {
		return userType;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}
}
