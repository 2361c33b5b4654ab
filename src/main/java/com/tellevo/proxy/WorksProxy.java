/*
 * Loads a user's works or favourites, or deletes a work, telling the two apart by the delete flag
 * that each public method sets before setRequest and execute. doRequest uses the flag to pick the
 * endpoint. onSuccess uses it to decide whether the reply text is passed on as it is or turned
 * into Work rows by parseWorks. Any non-normal result type sends WORKS_FAILED for either kind of
 * request.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.AppConfig;
import com.tellevo.model.TaskResult;
import com.tellevo.model.Work;
import com.tellevo.parser.GeoUtil;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 用户的作品或收藏（类型 "1"，extra 是 RequestParams{user_id, collect, page, count}，完成发 WORKS_LOADED，
 * info 是 ArrayList&lt;Work&gt;）和删除作品（类型 "delete"，extra 是 RequestParams{work_id}，完成发 WORKS_DELETED）。
 * 网络出错或取消发 WORKS_FAILED
 */
public class WorksProxy extends BaseDataProxy {

	public static final String proxyName = "WorksProxy";
	public static final String WORKS_LOADED = "get_works_list_complete";
	public static final String WORKS_DELETED = "delete_works_complete";
	public static final String WORKS_FAILED = "get_works_list_failed";

	/**
	 * Written by loadWorksList and deleteWorks and read later by doRequest and onSuccess, so it
	 * always reflects the request started last.
	 */
	private boolean delete;

	public WorksProxy() {
		super(proxyName);
	}

	public void loadWorksList(TaskResult task) {
		delete = false;
		setRequest(task);
		execute(task);
	}

	public void deleteWorks(TaskResult task) {
		delete = true;
		setRequest(task);
		execute(task);
	}

	@Override
	protected void doRequest(TaskResult task) {
		startRequest(StringUtil.getUrl("works", delete ? "del_works" : "get_works"),
				(RequestParams) task.extra);
	}

	@Override
	protected void onResult(TaskResult task, ResultType type, String content) {
		super.onResult(task, type, content);
		if (type != ResultType.Normal) {
			sendNotification(WORKS_FAILED, task);
		}
	}

	@Override
	protected void onSuccess(TaskResult task, String url, String data) {
		if (delete) {
			task.info = data;
			sendNotification(WORKS_DELETED, task);
		} else {
			task.info = parseWorks(data);
			sendNotification(WORKS_LOADED, task);
		}
	}

	/**
	 * 作品一行：id 为作者的用户 id，name 为作品 id；imagePaths[0] 是缩略图（"t1"），imagePaths[1] 是大图（"t2"）
	 */
	private static ArrayList<Work> parseWorks(String data) {
		ArrayList<Work> list = new ArrayList<Work>();
		try {
			// The device's own position counts only when both coordinates are more than 0.01 away
			// from zero; otherwise no row gets a distance.
			boolean hasLocation = Math.abs(AppConfig.myLongitude) > 0.01
					&& Math.abs(AppConfig.myLatitude) > 0.01;
			Date now = new Date();
			// One format and one now serve every row, so all rows share the same fetch time and
			// their ages are measured against it.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Work w = new Work();
				w.id = o.getInt("user_id");
				w.name = String.valueOf(o.getInt("work_id"));
				w.nickName = o.getString("user_name");
				w.avatarPath = o.getString("avatar_path").replace("*", "64");
				w.sex = o.getString("sex");
				w.userType = o.getString("user_type");
				w.location = o.getString("user_location");
				String pic = o.getString("work_pic");
				w.imagePaths = new String[] { pic.replace("*", "t1"), pic.replace("*", "t2") };
				int height = o.getInt("pic_height");
				// A zero or negative height gives a ratio of 1 instead of a division by it; 300
				// wide by 200 high gives 1.5.
				w.ratio = height > 0 ? (float) o.getInt("pic_width") / height : 1;
				w.desc = o.getString("work_desc");
				w.fetchTime = now;
				// The age in seconds between now and upload_time, which is parsed in the device's
				// default time zone; uploaded at 12:00:00 and fetched at 12:01:30 gives 90.
				w.secondsAgo = (int) ((now.getTime() - format.parse(o.getString("upload_time")).getTime()) / 1000);
				w.approveCount = o.getInt("praise");
				w.collectCount = o.getInt("collect");
				w.commentCount = o.getInt("comments");
				w.approved = o.getInt("praised") == 1;
				w.collected = o.getInt("collected") == 1;
				// Coordinates arrive scaled by a million, so 116400000 becomes 116.4; a row within
				// 0.01 of zero on either axis shows no distance.
				double longitude = o.getDouble("longitude") / 1000000;
				double latitude = o.getDouble("latitude") / 1000000;
				if (Math.abs(longitude) > 0.01 && Math.abs(latitude) > 0.01 && hasLocation) {
					w.distance = GeoUtil.calculateDistance(AppConfig.myLatitude,
							AppConfig.myLongitude, latitude, longitude);
					w.showDistance = true;
				}
				list.add(w);
			}
		} catch (Exception e) {
			// Any bad row, missing field or unparsable date drops the whole page: an empty list is
			// returned, not the rows read so far.
			Logger.getInstance().error("WorksProxy parseWorks e = " + e);
			list = new ArrayList<Work>();
		}
		return list;
	}
}
