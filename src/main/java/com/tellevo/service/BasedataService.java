/*
 * Started to fetch the base data. It posts with the shared cookie store and, when the reply's s
 * field is "true", stores the user type and book type arrays in AppConfig. The service stops
 * itself once the reply has come back, whether it was parsed, rejected or failed, and
 * START_NOT_STICKY keeps the system from restarting it.
 */
package com.tellevo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tellevo.AppConfig;
import com.tellevo.parser.StringUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动时取基础数据：用户类型和书的类型
 */
public class BasedataService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(AppConfig.COOKIE_STORE);
		client.post(StringUtil.getUrl("system", "get_basedata"), null, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				try {
					JSONObject reply = new JSONObject(content);
					// A reply whose s is anything else leaves the arrays already in AppConfig
					// untouched.
					if (reply.getString("s").equals("true")) {
						JSONObject data = reply.getJSONObject("i");
						AppConfig.userTypes = data.getJSONArray("user_types");
						AppConfig.bookTypes = data.getJSONArray("book_types");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				stopSelf();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable e) {
				stopSelf();
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
