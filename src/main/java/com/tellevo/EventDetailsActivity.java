/*
 * Shows one event passed in the launching intent as a serialized ActivityItem, fills the header
 * views from it, then pages through a list of users tied to that event. Each request goes out as a
 * notification carrying a TaskResult whose payload is this activity, and handleNotification acts
 * only on replies whose payload equals this instance, branching on the notification name. List
 * requests are tagged "2"; once the first page arrives, a second request tagged "3" is sent with
 * no page or count. The cover image and the row avatars share the global image cache and stale
 * set: a reply drops its key from the stale set, is decoded, cached and triggers a redraw. page
 * and loadMode are set together before each list request so the reply knows whether to replace or
 * append rows.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.adapter.UserAdapter;
import com.tellevo.adapter.UserAdapter.UserActionListener;
import com.tellevo.handler.ImageHandler;
import com.tellevo.model.ActivityItem;
import com.tellevo.model.TaskResult;
import com.tellevo.model.TaskResult.ResultAction;
import com.tellevo.parser.ImageUtil;
import com.tellevo.parser.Logger;
import com.tellevo.parser.PrizeUser;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.ActionProxy;
import com.tellevo.proxy.ActionProxy.ActionRequest;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;
import com.tellevo.proxy.AvatarService.ImageType;
import com.tellevo.proxy.FoundListProxy.FoundListResult;
import com.tellevo.social.ShareManager;

import java.util.ArrayList;

/** 活动详情界面 **/
public class EventDetailsActivity extends MediatorActivity implements
		View.OnClickListener, OnRefreshListener<ListView>, UserActionListener {
	private final static String TAG = "EventDetailsActivity";

	/**
	 * FIRST_LOAD makes the reply replace the list with a new adapter; LOAD_MORE makes it append to
	 * the existing one.
	 */
	private final static int FIRST_LOAD = 0;
	private final static int LOAD_MORE = 1;
	/**
	 * onCreate and onRefresh set it before each list request, and handleNotification reads it
	 * when the reply arrives.
	 */
	private int loadMode = FIRST_LOAD;

	private TextView titleView;
	private Button backButton;
	private TextView shareButton;

	private LinearLayout detailsLayout;

	private ImageView eventImage;
	private TextView nameView;
	private TextView timeView;
	private TextView addressView;
	private TextView priceView;
	private TextView viewCountView;

	private ActivityItem event;
	private ViewFlipper viewFlipper;
	private PullToRefreshListView listView;
	private UserAdapter adapter;
	/**
	 * Number of the last page requested. It starts at 1, and each pull from the end adds 1 before
	 * the request is sent, with 10 rows asked per page.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity);

		Bundle extras = getIntent().getExtras();
		// The intent must carry extras holding an ActivityItem under "event", because getExtras()
		// is used without a null check and bindEventDetails reads the item's fields at once.
		event = (ActivityItem) extras.getSerializable("event");

		// Views are bound before the first list request because its reply touches viewFlipper and
		// listView.
		bindEventDetails(event);

		page = 1;
		loadMode = FIRST_LOAD;
		requestActionList(page);
	}

	/**
	 * Looks up each header view, fills it from the event and wires the click, refresh and scroll
	 * listeners. beginDate and price must be non-null because equals is called on them.
	 */
	private void bindEventDetails(ActivityItem event) {
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.top_title_bar_title);

		shareButton = (TextView) findViewById(R.id.head_right);
		shareButton.setVisibility(View.VISIBLE);

		// 设置标题信息
		titleView.setText("活动详情页");
		shareButton.setText("分享");
		shareButton.setOnClickListener(this);
		ImageView headImg = (ImageView) findViewById(R.id.head_img);
		headImg.setVisibility(View.VISIBLE);

		this.eventImage = (ImageView) findViewById(R.id.event_img);
		// The cache key, not the full URL, is what the cache and later loadEventImage look up; the
		// full URL is only used for the download.
		String url = StringUtil.toCacheKey(event.imageUrl);
		// A cached cover is shown at once. Otherwise one image request is sent, and its
		// AVATAR_ACTION reply decodes it, caches it and calls loadEventImage.
		if (AppConfig.imageCache.contains(url)) {
			loadEventImage();
		} else {
			ArrayList<TaskResult> tasks = new ArrayList<TaskResult>();
			// The payload of this TaskResult is this activity, which is how handleNotification
			// picks out the reply.
			TaskResult task = TaskResult.of(this, ResultAction.Quite);
			AvatarRequest request = new AvatarRequest();
			request.url = StringUtil.toFullUrl(event.imageUrl);
			request.cacheable = true;
			request.type = ImageType.Avatar;
			request.cacheKey = url;
			task.extra = request;
			tasks.add(task);
			sendNotification(ImageHandler.GET_IMAGE_ACTION, tasks);
		}
		this.nameView = (TextView) findViewById(R.id.event_name);
		nameView.setText(event.name);

		// 设置活动的时间
		this.timeView = (TextView) findViewById(R.id.event_time);
		String timeStr;
		// Different dates give "<beginDate>至<endDate> 每天<beginTime>至<endTime>", a daily time
		// window across a date range; equal dates give "<beginDate> <beginTime>至<endTime>".
		if (!event.beginDate.equals(event.endDate)) {
			timeStr = event.beginDate + "至" + event.endDate + " 每天" + event.beginTime + "至"
					+ event.endTime;
		} else {
			timeStr = event.beginDate + " " + event.beginTime + "至" + event.endTime;
		}
		timeView.setText(timeStr);

		this.priceView = (TextView) findViewById(R.id.event_price);
		// Only the exact string "0" shows the free label. Any other value, including "0.00", is
		// shown with the yuan suffix.
		if (event.price.equals("0")) {
			priceView.setText("免费参与");
		} else {
			priceView.setText(event.price + "元");
		}

		this.addressView = (TextView) findViewById(R.id.event_address);
		addressView.setText(event.address);

		this.viewCountView = (TextView) findViewById(R.id.activity_person);
		viewCountView.setText(event.viewCounts + "人浏览此活动");

		this.detailsLayout = (LinearLayout) findViewById(R.id.ll_event_details);
		detailsLayout.setOnClickListener(this);

		this.viewFlipper = (ViewFlipper) findViewById(R.id.view_event);
		// Child 1 stays on screen until the first successful list reply switches the flipper to
		// child 0.
		viewFlipper.setDisplayedChild(1);

		this.listView = (PullToRefreshListView) findViewById(R.id.event_list);
		// Only pulling from the end is enabled here, so a pull normally requests the next page
		// through onRefresh.
		listView.setMode(Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		listView.demo();
		listView.getRefreshableView()
				.setOnScrollListener(new EventDetailsScrollListener(this));
	}

	/** 加载活动封面图 **/
	private void loadEventImage() {
		// Tries the memory cache first, then decodes the file behind the disk cache URI, and falls
		// back to the bundled event_back drawable when neither has the key.
		String url = StringUtil.toCacheKey(event.imageUrl);
		Bitmap b = AppConfig.imageCache.memoryCache.get(url);
		Bitmap notFound = BitmapFactory.decodeResource(getResources(),
				R.drawable.event_back);
		if (b == null) {
			Uri path = AppConfig.imageCache.diskCache.getUri(url);
			if (path != null) {
				b = BitmapFactory.decodeFile(path.getEncodedPath());
			} else {
				b = notFound;
			}
		}
		eventImage.setImageBitmap(b);
	}

	@Override
	public void handleNotification(INotification e) {
		// Every notification listed in listNotificationInterests must carry a TaskResult body,
		// because it is cast without a check.
		TaskResult result = (TaskResult) e.getBody();
		String event = e.getName();

		// The same notification names reach every registered screen, so replies addressed to
		// another screen are dropped by comparing the payload with this.
		if (result.payload.equals(this)) {
			if (event.equals(AvatarService.AVATAR_ACTION)) {
				AvatarRequest request = (AvatarRequest) result.extra;
				AvatarResult avatarResult = (AvatarResult) result.info;
				// Once the key leaves the stale set, loadVisibleAvatars skips it while it stays
				// cached.
				AppConfig.staleImages.remove(request.cacheKey);
				onAvatarLoaded(request, avatarResult);
			} else if (event.equals("get_action_list_faled")) {
				// The proxy's data holds the tag given to sendNotification. Only "2" replies touch
				// the list, so a failed or completed "3" summary changes nothing here except the
				// flipper visibility.
				String type = (String) ((ActionProxy) result.tag).getData();
				if (type.equals("2")) {
					// A failed list load hides the whole flipper, and the pull indicator is
					// stopped so it does not keep spinning.
					viewFlipper.setVisibility(View.GONE);
					listView.onRefreshComplete();
				}
			} else if (event.equals("get_action_list_complete")) {
				viewFlipper.setVisibility(View.VISIBLE);
				String type = (String) ((ActionProxy) result.tag).getData();
				if (type.equals("2")) {
					viewFlipper.setDisplayedChild(0);
					listView.onRefreshComplete();

					FoundListResult resu = (FoundListResult) result.info;
					ArrayList<PrizeUser> list = resu.winners;
					// An empty page changes no rows and fetches no avatars, but a first load still
					// sends the summary request below.
					if (list.size() != 0) {
						if (loadMode == FIRST_LOAD) {
							if (adapter != null) {
								adapter.clear();
							}
							showActionList(list);
						} else if (loadMode == LOAD_MORE) {
							// adapter is non-null here because onRefresh only sets LOAD_MORE after
							// an adapter exists.
							for (int i = 0; i < list.size(); i++) {
								adapter.add(list.get(i));
							}
							adapter.notifyDataSetChanged();
						}
						// 等列表按新数据排好行之后再取可见行的头像
						listView.post(new Runnable() {
							public void run() {
								loadVisibleAvatars();
							}
						});
					}
					// 记录一次浏览（标记 "3"），只在第一页之后
					if (loadMode == FIRST_LOAD) {
						requestActionSummary();
					}
				}
			}
		}
	}

	@Override
	public String[] listNotificationInterests() {
		// Any event string compared in handleNotification must be listed here, or it is never delivered.
		return new String[] { AvatarService.AVATAR_ACTION,
				"get_action_list_complete",
				"get_action_list_faled" };
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button closes this screen.
		case R.id.back_btn:
			finish();
			break;
		case R.id.ll_event_details:
			// 跳转到活动详情页面
			Intent intent = new Intent(EventDetailsActivity.this,
					IntroduceWebViewActivity.class);
			// The event's otherUrl opens in the web view as "url", along with its id, view count,
			// name and image path.
			String intro_url = event.otherUrl;
			Logger.getInstance().log("EventDeatior 277 =====  url ==  " + intro_url);
			intent.putExtra("url", intro_url);
			intent.putExtra("activity_id", event.id);
			intent.putExtra("viewCounts", event.viewCounts);
			intent.putExtra("activity_name", event.name);
			intent.putExtra("img_path", event.imageUrl);
			startActivity(intent);
			break;
		case R.id.head_right:
			// Shares the event name with the full URL of its cover image.
			ShareManager manager = new ShareManager();
			manager.setContent(event.name, StringUtil.toFullUrl(event.imageUrl));
			manager.share(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Before the first page has built an adapter, a pull is ended at once without sending any
		// request.
		if (adapter == null) {
			listView.onRefreshComplete();
		} else {
			// The current time, formatted with date and time in abbreviated form, becomes the pull
			// header's last-updated label.
			String label = DateUtils.formatDateTime(
					listView.getRefreshableView().getContext()
							.getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// Pulling from the start reloads page 1 as a FIRST_LOAD; pulling from the end advances
			// the page and appends its rows.
			if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
				page = 1;
				loadMode = FIRST_LOAD;
				requestActionList(1);
			} else if (listView.getCurrentMode() == Mode.PULL_FROM_END) {
				page++;
				loadMode = LOAD_MORE;
				requestActionList(page);
			}
		}
	}

	/**
	 * Decodes the downloaded bytes and caches only a decodable bitmap, together with its raw
	 * bytes, before dropping the bytes from the result. Every avatar reply, including row avatars,
	 * redraws the cover through loadEventImage and then the rows.
	 */
	private void onAvatarLoaded(AvatarRequest request, AvatarResult result) {
		result.bitmap = ImageUtil.decodeBytes(result.data);
		if (result.bitmap != null) {
			AppConfig.imageCache.put(request.cacheKey, result.bitmap, result.data);
		}

		result.data = null;
		loadEventImage();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Requests avatars only for rows now on screen, as one batched notification. For example,
	 * first visible 0 and last visible 4 check five positions.
	 */
	public void loadVisibleAvatars() {
		ListView listView = this.listView.getRefreshableView();

		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();

		// When nothing is laid out, the last position falls below the first, and nothing is
		// requested.
		if (start > end) {
			return;
		}

		ArrayList<TaskResult> tasks = new ArrayList<TaskResult>();

		for (int i = start; i <= end; i++) {
			PrizeUser candidate = (PrizeUser) listView.getItemAtPosition(i);
			if (candidate == null) {
				continue;
			}

			// Rows with an empty avatar path are skipped.
			String path = candidate.avatarPath;

			if (StringUtil.isEmpty(path)) {
				continue;
			}

			String url = StringUtil.toCacheKey(path);

			// 已缓存且无需刷新的头像不再请求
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

	// 显示活动的一些内容
	private void showActionList(ArrayList<PrizeUser> list) {
		// Each call builds a new adapter over the given list, passing this as the listener that
		// receives onUserClick.
		adapter = new UserAdapter(this, R.layout.event_list_item, list, this);
		listView.setAdapter(adapter);
	}

	// 跳转到用户中心
	@Override
	public void onUserClick(PrizeUser user) {
		Intent intent;
		// AppConfig.loginState.user must be set. The logged-in user opens their own center with no
		// extras; anyone else opens the other-user center with their id and name.
		if (user.userId == AppConfig.loginState.user.id) {
			intent = new Intent(EventDetailsActivity.this,
					UserCenterSelfActivity.class);
		} else {
			intent = new Intent(EventDetailsActivity.this,
					UserCenterOtherActivity.class);
			intent.putExtra("user_id", user.userId);
			intent.putExtra("user_name", user.userName);
		}

		startActivity(intent);
	}

	private void requestActionList(int page) {
		TaskResult task = TaskResult.of(this, ResultAction.Quite);
		ActionRequest request = new ActionRequest();
		// The list is requested 10 rows at a time, and the "2" tag marks the reply as a list page.
		request.count = 10;
		request.page = page;
		request.activityId = event.id;
		task.extra = request;
		sendNotification("get_action_list", task, "2");
	}

	private void requestActionSummary() {
		// The summary request carries only the event id, with no page or count, and is tagged "3".
		TaskResult task = TaskResult.of(this, ResultAction.Quite);
		ActionRequest request = new ActionRequest();
		request.activityId = event.id;
		task.extra = request;
		sendNotification("get_action_list", task, "3");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics session is paused here and resumed in onResume, so the two calls stay
		// paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
