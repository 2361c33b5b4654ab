/*
 * Shows a paged, pull-to-refresh list of events filtered by a type chosen from a grid, and fetches
 * their avatar images in the background. Work pages are requested by sending a "get_set_work"
 * notification. The results come back through handleNotification as completion, failure or avatar
 * results, each matched to this activity by its payload. The page and currentTypeId fields hold
 * the paging state shared by onRefresh, onResume, the grid click and the failure path. Type lists
 * must be loaded before initViews, which sizes the grid from them. A worker thread fed by
 * pendingTasks runs from onCreate until onDestroy clears active and wakes it.
 */
package com.tellevo;

import org.puremvc.java.interfaces.INotification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.tellevo.adapter.EventAdapter;
import com.tellevo.adapter.WorkGridAdapter;
import com.tellevo.handler.ImageHandler;
import com.tellevo.model.Event;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.AvatarUtils;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.FileUtil;
import com.tellevo.parser.Logger;
import com.tellevo.parser.Prefs;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.WorkSetProxy;
import com.tellevo.service.NetstateReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkSetActivity extends MediatorActivity implements View.OnClickListener, OnRefreshListener<ListView>, WorkGridAdapter.GridItemListener, EventAdapter.EventActionListener {
	private static final String TAG = "WorkSetActivity";
	static final int MSG_WORKS_LOADED = 0;
	static final int MSG_REFRESH = 1;
	private ViewFlipper viewFlipper;
	PullToRefreshListView pullList;
	private EventAdapter workAdapter;
	private ImageView expandButton;
	private GridView typeGrid;
	private LinearLayout hintLayout;
	private WorkGridAdapter typeAdapter;
	private Prefs prefs;

	private List<String> visibleTypes; // 可显示书籍类别,默认显示前四个,展开后可显示全部
	/**
	 * The worker thread reads this flag, and onDestroy sets it to false to end the worker's loop.
	 */
	boolean active = true;

	Handler handler = null;

	private List<Event> works;
	private Thread workerThread = null;
	/**
	 * The worker thread shares this queue; each access here synchronizes on the list itself, and
	 * notify on it wakes the waiting worker.
	 */
	LinkedList<TaskResult> pendingTasks = new LinkedList<TaskResult>();
	/**
	 * One-based page of the current type that was last requested; it is reset to 1 on a type
	 * change, on a pull from the start and on resume.
	 */
	private int page = 1;
	private String currentTypeId = "0"; // 书籍类别id
	private boolean expanded = true;
	/**
	 * Maps a type's display name to the id sent as bookCatId; if a name appears twice, the last id
	 * put wins.
	 */
	private Map<String, String> typeIds = new HashMap<String, String>();
	private List<String> allTypes = new ArrayList<String>();// 全部
	private List<String> defaultTypes = new ArrayList<String>();
	/**
	 * Parallel resource arrays: typeKeys[i] is a display name and typeValues[i] is its id. They
	 * are used only when no other type source works.
	 */
	private String[] typeKeys;
	private String[] typeValues;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public void handleNotification(INotification notification) {
		super.handleNotification(notification);
		TaskResult taskResult = (TaskResult) notification.getBody();
		// Only results whose payload is this activity are handled; results requested by other
		// objects under the same names are ignored.
		if (taskResult.payload.equals(this)) {
			final String name = notification.getName();
			if (name.equals("get_work_complete")) {
				viewFlipper.setDisplayedChild(0);
				pullList.onRefreshComplete();
				// works holds only the page just received, not the whole list, and
				// refreshVisibleAvatars iterates this page.
				works = ((WorkSetProxy.WorkSetResult) taskResult.info).workSetList;
				// An empty page switches to pull-from-start only, so pulling up stops asking for
				// more, and an empty page 1 empties the list. A non-empty page re-enables both
				// directions.
				if (works.size() != 0) {
					pullList.setMode(Mode.BOTH);
					// Page 1 installs a new adapter over works; later pages append item by item to
					// the existing adapter. That adapter is already present, because onRefresh
					// only advances page when an adapter exists.
					if (page == 1) {
						if (workAdapter != null) {
							workAdapter.clear();
						}
						setWorkAdapter(works);
					} else {
						for (int i = 0; i < works.size(); i++) {
							workAdapter.add(works.get(i));
							workAdapter.notifyDataSetChanged();
						}
					}
					refreshVisibleAvatars();
				} else {
					pullList.setMode(Mode.PULL_FROM_START);
					if (page == 1 && workAdapter != null) {
						workAdapter.clear();
					}
				}
			} else if (name.equals("get_work_falied")) {
				pullList.onRefreshComplete();
				// The page that failed is asked for again by the next pull.
				if (page > 1 && ((WorkSetProxy.BookListRequest) taskResult.extra).page == page) page--;
				// If no list has ever been shown, the whole flipper is hidden instead of staying
				// on its current child.
				if (workAdapter == null) {
					viewFlipper.setVisibility(View.GONE);
				}
			} else if (name.equals(AvatarService.AVATAR_ACTION)) {
				final AvatarService.AvatarResult imageResult = (AvatarService.AvatarResult) taskResult.info;
				AvatarService.AvatarRequest imageRequest = (AvatarService.AvatarRequest) taskResult.extra;
				// Queuing wakes the worker thread, which posts the result back to the main
				// thread's WorkSetHandler.
				enqueueTask(taskResult);
				// Only a decoded bitmap is posted to the handler and stored in the shared cache
				// under the request's key, along with its raw data.
				if (imageResult.bitmap != null) {
					Message message = Message.obtain();
					message.obj = taskResult;
					message.what = MSG_WORKS_LOADED;
					handler.sendMessage(message);
					AppConfig.imageCache
							.put(imageRequest.cacheKey, imageResult.bitmap, imageResult.data);
				}

				// The result's reference to the raw data is dropped after it has been handed to
				// the cache.
				imageResult.data = null;
			}
		}
	}

	/**
	 * Appends a result for the worker thread and wakes it, then redraws the list so rows can pick
	 * up newly cached images.
	 */
	public void enqueueTask(TaskResult task) {
		synchronized (pendingTasks) {
			pendingTasks.addLast(task);
			pendingTasks.notify();
		}
		if (workAdapter != null) {
			workAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @see com.tellevo.MediatorActivity#listNotificationInterests()
	 */
	@Override
	public String[] listNotificationInterests() {
		// These names must match those tested in handleNotification, including the spelling of
		// "get_work_falied".
		return new String[] { "get_work_complete", "get_work_falied",
				AvatarService.AVATAR_ACTION };
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Types are loaded before the views because initViews sets the expand button's visibility
		// and binds the grid from allTypes and visibleTypes.
		loadTypes();
		setContentView(R.layout.work_set);
		initViews();
		// The handler and the worker are created once per instance; the worker is started here and
		// stopped only through onDestroy.
		if (handler == null) {
			handler = createHandler();
		}
		if (workerThread == null) {
			workerThread = createWorkerThread();
			workerThread.start();
		}
		// The scroll listener's callbacks are empty, so scrolling by itself triggers no loading.
		pullList.getRefreshableView()
				.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView absListView,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}
				});
	}

	private void initViews() {
		prefs = Prefs.getInstance(this);
		long currentTime = System.currentTimeMillis();
		boolean isWorkHint = prefs.getBoolean("WorkHint");
		hintLayout = (LinearLayout) findViewById(R.id.work_hint);
		// On the first visit the time is recorded, and the hint is shown only on a network that is
		// neither WIFI nor NONE. WorkHint is set only in that case, so this branch repeats until
		// such a network is seen.
		if (!isWorkHint) {
			prefs.putLong("view_time", currentTime);
			int netState = NetstateReceiver.getNetState(this);
			Logger.getInstance().log("workSetActivity 209 = " + netState);
			if (netState != NetstateReceiver.WIFI
					&& netState != NetstateReceiver.NONE) {
				prefs.putBoolean("WorkHint", true);
				hintLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// Later visits hide the hint if the previous visit was less than seven days ago
			// (604,800,000 ms); otherwise they show it when not on WIFI. Either way view_time
			// moves to now, so weekly visits keep the hint hidden.
			long time = prefs.getLong("view_time");
			if ((currentTime - time < 7 * 24 * 60 * 60 * 1000L)) {
				hintLayout.setVisibility(View.GONE);
			} else {
				int netState = NetstateReceiver.getNetState(this);
				Logger.getInstance().log("workSetActivity 221 = " + netState);
				if (netState != NetstateReceiver.WIFI) {
					hintLayout.setVisibility(View.VISIBLE);
				}
			}
			prefs.putLong("view_time", currentTime);
		}
		hintLayout.setOnClickListener(this);
		typeGrid = (GridView) findViewById(R.id.grid);
		expandButton = (ImageView) findViewById(R.id.down);
		// Counts rows at four per row, rounded up. For example, 4 types give 1 row and hide the
		// expand button, while 5 types give 2 rows and show it.
		if ((allTypes.size() / 4 + (allTypes.size() % 4 > 0 ? 1 : 0)) < 2) {
			expandButton.setVisibility(View.GONE);
		} else {
			expandButton.setVisibility(View.VISIBLE);
		}
		expandButton.setOnClickListener(this);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.top_title_bar_title);
		titleView.setText(getResources().getString(R.string.work_all));
		bindTypes(visibleTypes);

		viewFlipper = (ViewFlipper) findViewById(R.id.view_found);
		// Child 1 stays shown until a completed request or a cached list switches the flipper to
		// child 0.
		viewFlipper.setDisplayedChild(1);
		pullList = (PullToRefreshListView) findViewById(R.id.work_list);
		pullList.setMode(Mode.BOTH);
		pullList.setOnRefreshListener(this);
		pullList.demo();
		// A cached list in work_set_book.dat is shown at once, before the request made by onResume
		// returns.
		if (FileCache.read("work_set_book.dat") != null) {
			works = FileCache.parseEvents(FileCache.read("work_set_book.dat"));
			setWorkAdapter(works);
			viewFlipper.setDisplayedChild(0);
		}
	}

	/**
	 * Builds a fresh adapter for the given list each time, so switching lists replaces the grid's
	 * data rather than changing it in place.
	 */
	private void bindTypes(List<String> visibleTypes) {
		typeAdapter = new WorkGridAdapter(this, visibleTypes, this,
				R.layout.book_item, 1);
		typeGrid.setAdapter(typeAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: {
			// isView holds the last chosen grid position and is reset to 0 on leaving, both here
			// and in onKeyDown.
			Prefs.getInstance(this).putInt("isView", 0);
			finish();
			break;
		}

		case R.id.work_hint: {
			hintLayout.setVisibility(View.GONE);
			break;
		}
		case R.id.down: {
			// While expanded is true the grid shows defaultTypes. A click switches to allTypes and
			// the up icon, and the next click switches back.
			if (expanded) {
				expandButton.setImageResource(R.drawable.up);
				expanded = false;
				visibleTypes = allTypes;
				bindTypes(visibleTypes);
			} else {
				expanded = true;
				expandButton.setImageResource(R.drawable.down);
				visibleTypes = defaultTypes;
				bindTypes(visibleTypes);
			}
			break;
		}
		}
	}

	/**
	 * Fills typeIds, allTypes and defaultTypes from the first available source: the book_type.dat
	 * file, then AppConfig.bookTypes, then the resource arrays. Each JSON item needs type_name and
	 * type_id. defaultTypes gets the leading entry plus the first three items, so at most four
	 * names.
	 */
	private void loadTypes() {
		typeKeys = getResources().getStringArray(R.array.book_type_key);
		typeValues = getResources().getStringArray(R.array.book_type_val);
		defaultTypes.clear();
		allTypes.clear();
		// 读取类型数据文件
		byte[] bytes = FileUtil.readBytes(AvatarUtils.getRootDir() + "book_type.dat");
		// A leading entry with id "0" comes first in both lists, unless a later fallback clears
		// them.
		allTypes.add("全部");
		defaultTypes.add("全部");
		typeIds.put("全部", "0");
		Logger.getInstance().log("WorkSetActivity 169 bytes = " + bytes);
		if (bytes != null) {
			String jsonStr = new String(bytes);
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.get(i);
					typeIds.put(item.getString("type_name"),
							item.getString("type_id"));
					allTypes.add(item.getString("type_name"));
					if (i < 3) {
						defaultTypes.add(item.getString("type_name"));
					}
				}
			} catch (Exception e) {
				loadDefaultTypes();
				e.printStackTrace();
			}
		} else if (AppConfig.bookTypes != null) {
			for (int i = 0; i < AppConfig.bookTypes.length(); i++) {
				try {
					JSONObject item = (JSONObject) AppConfig.bookTypes.get(i);
					typeIds.put(item.getString("type_name"),
							item.getString("type_id"));
					allTypes.add(item.getString("type_name"));
					if (i < 3) {
						defaultTypes.add(item.getString("type_name"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadDefaultTypes();
					// The break ends the loop after the fallback, so no later item is added on top
					// of the resource lists.
					break;
				}
			}
		} else {
			loadDefaultTypes();
		}
		visibleTypes = defaultTypes;
	}

	/**
	 * Rebuilds both lists from the resource arrays, dropping the leading entry added by loadTypes.
	 * typeValues must be at least as long as typeKeys.
	 */
	private void loadDefaultTypes() {
		defaultTypes.clear();
		allTypes.clear();
		for (int i = 0; i < typeKeys.length; i++) {
			typeIds.put(typeKeys[i], typeValues[i]);
			defaultTypes.add(typeKeys[i]);
			allTypes.add(typeKeys[i]);
		}
		visibleTypes = defaultTypes;
	}

	/**
	 * Asks for the given page of ten events for typeId. The reply arrives as get_work_complete or
	 * get_work_falied carrying this TaskResult, and the failure branch reads its extra back to
	 * compare page numbers.
	 */
	private void requestWorks(int page, String typeId) {
		TaskResult tResult = TaskResult.of(this, TaskResult.ResultAction.Quite);
		WorkSetProxy.BookListRequest bookParam = new WorkSetProxy.BookListRequest();
		bookParam.page = page;
		bookParam.count = 10;
		bookParam.bookCatId = typeId;
		tResult.extra = bookParam;
		sendNotification("get_set_work", tResult);
	}

	private void setWorkAdapter(List<Event> workList) {
		workAdapter = new EventAdapter(this, R.layout.event_item, workList,
				this);
		pullList.setAdapter(workAdapter);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without an adapter nothing is requested, and the refresh indicator is just stopped.
		if (workAdapter == null) {
			pullList.onRefreshComplete();
		} else {
			String label = DateUtils.formatDateTime(pullList
					.getRefreshableView().getContext()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Pulling from the start reloads page 1, and pulling from the end asks for the next
			// page, e.g. page 2 after page 1. If that request fails, page steps back.
			if (pullList.getCurrentMode() == Mode.PULL_FROM_START) {
				page = 1;
				requestWorks(page, currentTypeId);

			} else if (pullList.getCurrentMode() == Mode.PULL_FROM_END) {
				++page;
				requestWorks(page, currentTypeId);
			}
		}
	}

	@Override
	public void onItemClick(Event work) {
		// An event with no works shows a short toast instead of opening the pager.
		if (work.works == null) {
			Toast.makeText(this, "没有作品···", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, WorkViewPager.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("work", work);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onCommentClick(Event work) {
		// The comment screen receives the type "workSet" plus the event's name and id.
		Intent intent = new Intent(this, WorkCommentActivity.class);
		intent.putExtra("type", "workSet");
		intent.putExtra("name", work.name);
		intent.putExtra("id", work.id);
		startActivity(intent);
	}

	@Override
	public void onItemAction(Event work) {

		// Works like onItemClick, but does nothing when the event has no works.
		if (work.works != null) {
			Intent intent = new Intent(this, WorkViewPager.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("work", work);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	/**
	 * Sends one batched image request for each event on the latest page whose avatar key is
	 * missing from the shared cache or marked stale. The visible positions are only logged and do
	 * not limit the batch. position is the index within works.
	 */
	public void refreshVisibleAvatars() {
		ListView listview = pullList.getRefreshableView();
		int visibleStart = listview.getFirstVisiblePosition();
		int visibleEnd = listview.getLastVisiblePosition();
		Logger.getInstance().log(
				"WorkSetAction 489 start = " + visibleStart + "  end = "
						+ visibleEnd);
		if (works.size() > 0) {
			ArrayList<TaskResult> tasks = new ArrayList<TaskResult>();
			for (int i = 0; i < works.size(); i++) {
				Event work = works.get(i);
				if (work != null && !StringUtil.isEmpty(work.avatar)) {
					String avatarUrl = StringUtil.toCacheKey(work.avatar);
					if (!AppConfig.imageCache.contains(avatarUrl)
							|| AppConfig.staleImages.contains(avatarUrl)) {
						TaskResult task = TaskResult.of(this,
								TaskResult.ResultAction.Quite);
						AvatarService.AvatarRequest param = new AvatarService.AvatarRequest();
						Logger.getInstance()
								.log("WorkSetactivity 529 url = "
										+ StringUtil.toFullUrl(work.avatar));
						param.url = StringUtil.toFullUrl(work.avatar);
						param.cacheable = true;
						param.type = AvatarService.ImageType.Avatar;
						param.position = i;
						param.cacheKey = avatarUrl;
						task.extra = param;
						tasks.add(task);
					}
				}
			}
			// Nothing is sent when every avatar on the page is already cached.
			if (tasks.size() > 0) {
				sendNotification(ImageHandler.GET_IMAGE_ACTION, tasks);
			}
		}
	}

	private Handler createHandler() {
		return new WorkSetHandler(this);
	}

	/**
	 * The worker waits on pendingTasks until enqueueTask notifies. The loop exits only when active
	 * is false.
	 */
	private Thread createWorkerThread() {
		return new Thread(new ImageQueueRunnable(this));
	}

	public void clearPendingTasks() {
		synchronized (pendingTasks) {
			pendingTasks.clear();
		}
	}

	@Override
	public void onItemClick(int position) {
		// The position is looked up in allTypes even while the collapsed list is shown. This works
		// because every path in loadTypes and loadDefaultTypes leaves defaultTypes as a prefix of
		// allTypes.
		currentTypeId = typeIds.get(allTypes.get(position));
		page = 1;

		Prefs.getInstance(this).putInt("isView", position);

		typeAdapter.notifyDataSetChanged();
		// Child 1 is shown until the response arrives, while page 1 of the new type is requested.
		viewFlipper.setDisplayedChild(1);
		requestWorks(1, typeIds.get(allTypes.get(position)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back records isView 0 and finishes before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Prefs.getInstance(this).putInt("isView", 0);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Page 1 of the current type is requested every time the activity comes to the foreground,
		// including the first start, so a page already shown is not appended twice.
		requestWorks(page = 1, currentTypeId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// active is cleared before the queue is notified, so the woken worker sees it as false and
		// leaves its loop.
		active = false;
		AvatarService.clear();
		synchronized (pendingTasks) {
			pendingTasks.clear();
			pendingTasks.notify();
		}
		super.onDestroy();
	}
}
