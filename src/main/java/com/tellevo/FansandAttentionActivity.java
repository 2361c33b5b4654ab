/*
 * Lists the logged-in user's fans or followed users, chosen by the "user_type" extra ("2" shows
 * the fans title; anything else shows the attention title). Pages of 10 arrive as a JSON array
 * string and are parsed into string maps appended to list. The adapter reads list directly, so
 * every change is followed by notifyDataSetChanged. Each parsed avatar key is marked stale, so
 * loadAvatars fetches it again, and its reply clears the mark. Unfollowing stores the row position
 * in pendingPosition, and the success reply removes that row. Replies whose payload is not this
 * activity are ignored.
 */
package com.tellevo;

import com.loopj.android.http.RequestParams;

import org.puremvc.java.interfaces.INotification;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.adapter.FansAdapter;
import com.tellevo.adapter.FansAdapter.OnFansActionListener;
import com.tellevo.handler.AttentionHandler;
import com.tellevo.handler.ImageHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.model.TaskResult.ResultAction;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;
import com.tellevo.proxy.AvatarService.ImageType;
import com.tellevo.proxy.FansAndAttentionProxy.FansRequest;
import com.tellevo.proxy.WorkProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansandAttentionActivity extends MediatorActivity implements
		View.OnClickListener, OnRefreshListener<ListView>, OnFansActionListener {
	private final static String TAG = "FansandAttentionActivity";

	private PullToRefreshListView listView;
	private TextView titleView;
	private Button backButton;
	/**
	 * onCreate overwrites this with the "user_type" extra, which must be present because initViews
	 * calls equals on it.
	 */
	private String userType = "";

	private FansAdapter adapter;
	/**
	 * The adapter holds this same list, so rows are added or removed here and then redrawn through
	 * the adapter.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Page number of the last request. Pull from start resets it to 1, pull from end raises it
	 * first, and a failed later page lowers it again.
	 */
	private int page = 1;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_attention_activity);

		// 获得传过来的值
		userType = getIntent().getStringExtra("user_type");
		initViews();
		// The overlay covers the list until the first reply hides it, or shows the failed state if
		// no list exists yet.
		attachOverlay((ViewGroup) findViewById(R.id.ll), listView);
		overlay.show();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.top_title_bar_title);
		// 设置标题
		if (userType.equals("2")) {
			titleView.setText(getResources().getString(R.string.fans));
		} else {
			titleView.setText(getResources().getString(R.string.attention));
		}

		listView = (PullToRefreshListView) findViewById(R.id.fans_list);
		// Both pull directions are enabled: from the start reloads page 1, from the end loads the
		// next page.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.demo();
		listView.getRefreshableView()
				.setOnScrollListener(new FansScrollListener(this));
	}

	@Override
	protected void onResume() {
		// Only the first resume loads: returning from a profile keeps the rows already shown.
		super.onResume();
		// 获取关注和列表页面信息
		if (adapter == null) {
			requestFansPage(page);
		}
	}

	// 正在取消关注的列表位置
	private int pendingPosition;

	@Override
	public String[] listNotificationInterests() {
		return new String[] { "get_fans_and_attention_complete",
				"get_fans_and_attention_failed",
				AvatarService.AVATAR_ACTION, WorkProxy.ATTENTION_CANCELLED,
				WorkProxy.CANCEL_ATTENTION_FAILED };
	}

	@Override
	public void handleNotification(INotification e) {
		super.handleNotification(e);
		String evt = e.getName();
		TaskResult result = (TaskResult) e.getBody();
		if (result.payload.equals(this)) {
			if (evt.equals(AvatarService.AVATAR_ACTION)) {
				AvatarResult avatarResult;
				avatarResult = (AvatarResult) result.info;
				AvatarRequest request = (AvatarRequest) result.extra;
				AppConfig.staleImages.remove(request.cacheKey);

				// Unlike the event screen, this uses the bitmap already in the result and caches
				// it only when it is non-null.
				if (avatarResult.bitmap != null) {
					AppConfig.imageCache.put(request.cacheKey, avatarResult.bitmap, avatarResult.data);
					avatarResult.data = null;
				}

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (evt
					.equals("get_fans_and_attention_complete")) {
				// 请求数据成功；拿到数据
				overlay.hide();
				listView.onRefreshComplete();
				// info holds the raw JSON array text of one page.
				String obj = (String) result.info;
				Log.i("888", "Fans 152 data = " + obj);
				JSONArray jsonArray = null;
				try {
					// The text is parsed once here only to check it; invalid JSON reaches the
					// catch and leaves list unchanged, with the refresh already ended.
					jsonArray = new JSONArray(obj);
					if (jsonArray != null) {
						// 解析json数据
						if (listView == null) {
							list.clear();
							parseFansJson(obj);
							loadAvatars();
							setupAdapter();
						} else {
							// Page 1 clears list and builds a fresh adapter. Later pages append to
							// the same list and only redraw.
							if (page == 1) {
								list.clear();
								parseFansJson(obj);
								loadAvatars();
								setupAdapter();
							} else {
								parseFansJson(obj);
								// loadAvatars walks the whole list, but older rows whose replies
								// already cleared their stale mark are skipped while cached.
								loadAvatars();
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e1) {
					Log.e("888", "Fans 182 e = " + e1);
					e1.printStackTrace();
				}
			} else if (evt.equals("get_fans_and_attention_failed")) {
				// 获取数据失败 ，提示用户，获取失败；已有列表时留着它，下次再取这一页
				listView.onRefreshComplete();
				overlay.hide();
				// With no adapter yet, the failed state is shown. Otherwise the page is rolled
				// back, so if page 3 fails it becomes 2 and the next pull asks for 3 again.
				if (adapter == null) {
					overlay.showFailed();
				} else if (page > 1) {
					page--;
				}
			} else if (evt.equals(WorkProxy.ATTENTION_CANCELLED)) {
				// 取消关注成功，移除该项
				hideProgress();
				// pendingPosition indexes list, so this removes the row chosen in
				// onCancelAttention.
				list.remove(pendingPosition);
				adapter.notifyDataSetChanged();
			} else if (evt.equals(WorkProxy.CANCEL_ATTENTION_FAILED)) {
				hideProgress();
				Toast.makeText(this, "取消关注失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void requestFansPage(int page) {
		// 发送请求去获取页面
		TaskResult task = TaskResult.of(this, ResultAction.Quite);
		FansRequest request = new FansRequest();
		// A logged-in user is required, since the request uses that user's id.
		request.userId = String.valueOf(AppConfig.loginState.user.id);
		request.userType = userType;
		request.count = 10;
		request.page = page;
		task.extra = request;
		sendNotification("GET_FANS_AND_ATTENTION", task);
	}

	// 解析Json
	@SuppressLint("NewApi")
	private void parseFansJson(String json) {
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(json);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// 获取每个对象值
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					Map<String, String> map = new HashMap<String, String>();
					// 获取用户的基本信息
					map.put("user_name", jsonObject.getString("user_name"));
					map.put("user_id", jsonObject.getString("user_id"));
					map.put("sex", jsonObject.getString("sex"));
					String avatar_path = StringUtil
							.formatAvatarPath(jsonObject.getString("avatar_path"))
							.replace("*", "64");
					map.put("avatar_path", avatar_path);
					// Marking the key stale makes loadAvatars fetch this avatar again even if it
					// is already cached.
					AppConfig.staleImages.add(StringUtil.toCacheKey(avatar_path));
					list.add(map);
				}
			}
		} catch (Exception e) {
			Log.e("888", "e = " + e);
			e.printStackTrace();
		}
	}

	private void setupAdapter() {
		// The adapter gets userType along with the list and this as the listener for row clicks
		// and unfollow.
		adapter = new FansAdapter(this, list, this, userType);
		listView.setAdapter(adapter);
	}

	/**
	 * 销毁方法
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		overlay.hide();
		list.clear();
		AvatarService.clear();
	}

	// 跳转到他人名片
	@Override
	public void onUserClick(int position) {
		// Rows are read by position from list, which must still hold that index.
		Log.i("888", "position 277 = " + list.get(position).get("user_id"));
		// 跳转到别人的名片
		Intent intent = new Intent(FansandAttentionActivity.this,
				UserCenterOtherActivity.class);
		// user_id is kept as a string and parsed here; a non-numeric value throws
		// NumberFormatException.
		intent.putExtra("user_id", Integer.valueOf(list.get(position).get(
				"user_id")));
		intent.putExtra("user_name", list.get(position).get("user_name"));
		startActivity(intent);
	}

	// 取消关注
	@Override
	public void onCancelAttention(int id) {
		RequestParams params = new RequestParams();
		// id is a list position; the user id sent to the server is read from that row.
		pendingPosition = id;
		params.put("to_user_id", list.get(id).get("user_id"));
		params.put("attention", 0);
		TaskResult task = TaskResult.of(this, ResultAction.Notify);
		task.extra = params;
		sendNotification(AttentionHandler.ATTENTION_ACTION, task);
		// The progress dialog is closed by either the cancelled or the failed reply.
		showProgress("正在取消关注···");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Before the first page has built an adapter, a pull ends at once without sending a
		// request.
		if (adapter == null) {
			listView.onRefreshComplete();
		} else {
			String label = DateUtils.formatDateTime(
					listView.getRefreshableView().getContext()
							.getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
				page = 1;
				requestFansPage(page);
			} else if (listView.getCurrentMode() == Mode.PULL_FROM_END) {
				// The page number advances before the request; a failure rolls it back.
				page++;
				requestFansPage(page);
			}

		}
	}

	// 返回
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	// 无论是第一次加载还是后面的更多，加载头像
	public void loadAvatars() {
		ArrayList<TaskResult> tasks = new ArrayList<TaskResult>();
		// Batches avatar requests for every row in list, skipping empty paths and cached keys that
		// are not stale, and sends one notification only when at least one request remains.
		for (int i = 0; i < list.size(); i++) {
			String path = list.get(i).get("avatar_path");
			if (StringUtil.isEmpty(path)) {
				continue;
			}
			String url = StringUtil.toCacheKey(path);

			if (AppConfig.imageCache.contains(url)) {
				if (!AppConfig.staleImages.contains(url)) {
					continue;
				}
			}
			TaskResult task = TaskResult.of(this, ResultAction.Quite);
			AvatarRequest request = new AvatarRequest();
			request.url = StringUtil.toFullUrl(path);
			request.cacheable = true;
			request.type = ImageType.Avatar;
			request.position = i;
			request.cacheKey = url;
			task.extra = request;
			tasks.add(task);
		}
		if (tasks.size() > 0) {
			sendNotification(ImageHandler.GET_IMAGE_ACTION, tasks);
		}
	}
}
