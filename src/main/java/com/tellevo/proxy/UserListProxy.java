/*
 * Fetches user lists by type or by nearness and parses each row into a Work. The two entry points
 * set the shared near flag, which doRequest reads to choose the endpoint, then run the base flow.
 * onSuccess computes a distance when both the device and the row have a position. An error reply
 * or any parse error ends in LIST_FAILED.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.AppConfig;
import com.tellevo.model.TaskResult;
import com.tellevo.model.Work;
import com.tellevo.parser.GeoUtil;
import com.tellevo.parser.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 用户列表：按类型找用户（user/find_users）和附近的人（user/get_near_users）。
 * extra 是 RequestParams；成功时 info 是 ArrayList<Work>，每行的字段同用户资料，头像路径在 address
 */
public class UserListProxy extends BaseDataProxy {
	public static final String proxyName = "UserListProxy";
	public static final String LIST_COMPLETE = "get_user_list_complete";
	public static final String LIST_FAILED = "get_user_list_failed";

	/** 正在进行的是附近的人 */
	private boolean near;

	public UserListProxy() {
		super(proxyName);
	}

	public void loadUserList(TaskResult task) {
		near = false;
		setRequest(task);
		execute(task);
	}

	public void loadNearUsers(TaskResult task) {
		near = true;
		setRequest(task);
		execute(task);
	}

	@Override
	protected void doRequest(TaskResult task) {
		// The flag is read here and nowhere else, so it must be set before execute.
		startRequest(StringUtil.getUrl("user", near ? "get_near_users" : "find_users"),
				(RequestParams) task.extra);
	}

	@Override
	protected void onResult(TaskResult task, ResultType type, String content) {
		super.onResult(task, type, content);
		// A refusal gets NET_INFO_ACTION and then this failure, and non-JSON text gets
		// NET_ERROR_ACTION and then this failure. An accepted reply with a bad "i" is reported
		// once, from onSuccess.
		if (type != ResultType.Normal || StringUtil.isErrorResponse(content)) {
			sendNotification(LIST_FAILED, task);
		}
	}

	@Override
	protected void onSuccess(TaskResult task, String url, String data) {
		ArrayList<Work> users = new ArrayList<Work>();
		// A coordinate within 0.01 degrees of zero counts as unknown, so the device needs both
		// values away from zero before any distance is shown.
		boolean hasLocation = Math.abs(AppConfig.myLongitude) > 0.01
				&& Math.abs(AppConfig.myLatitude) > 0.01;
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Work w = new Work();
				w.id = o.getInt("user_id");
				w.email = o.getString("user_name");
				w.phone = o.getString("sex");
				w.description = o.getString("user_type");
				w.province = o.getString("user_location");
				w.country = o.getString("user_desc");
				w.subject = o.getString("school");
				w.count = o.getInt("authorized");
				// A missing works_count gives 0 instead of failing the row.
				w.width = o.optInt("works_count");
				w.address = o.getString("avatar_path").replace("*", "64");
				// 经纬度是百万分之一度
				double longitude = o.getDouble("longitude") / 1000000;
				// A stored value of 39904200, for example, becomes 39.9042 degrees.
				double latitude = o.getDouble("latitude") / 1000000;
				// Rows without a usable position are added without a distance.
				if (hasLocation && Math.abs(longitude) > 0.01 && Math.abs(latitude) > 0.01) {
					w.distance = GeoUtil.calculateDistance(AppConfig.myLatitude,
							AppConfig.myLongitude, latitude, longitude);
					w.showDistance = true;
				}
				users.add(w);
			}
		} catch (JSONException e) {
			// One bad row fails the whole list, and no partial list is sent.
			sendNotification(LIST_FAILED, task);
			return;
		}
		task.info = users;
		sendNotification(LIST_COMPLETE, task);
	}
}
