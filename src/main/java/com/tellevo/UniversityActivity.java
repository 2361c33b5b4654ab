/*
 * Shows the schools for one city as a paged pull-to-refresh list and opens a detail screen when
 * one is tapped. requestPage sends a question request tagged "3" carrying locationId and the page
 * number. handleNotification parses the JSON array reply into AccountInfo objects, replacing the
 * list on page 1 and appending otherwise, then requests missing avatars. Avatar results go to
 * uiHandler and onto eventQueue for a worker thread, and onDestroy clears that queue and stops the
 * worker.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.handler.ImageHandler;
import com.tellevo.handler.QuestionHandler;
import com.tellevo.model.AccountInfo;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.QuestionProxy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversityActivity extends MediatorActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> ,WorkItemAdapter.OnWorkClickListener{

	private static final String TAG = "UniversityActivity";
	private Intent intent;
	private ViewFlipper viewFlipper;
	/**
	 * FIRST_PAGE is both the first page number and, in initViews, the ViewFlipper child shown
	 * while loading; a completed load switches to child 0.
	 */
	private static final int FIRST_PAGE = 1;
	private static final int EMPTY_PAGE = 0;
	/**
	 * Page of the latest request, set in requestPage; it decides whether a reply replaces or
	 * extends the list.
	 */
	private int loadingPage = 1;
	PullToRefreshListView listView;
	private WorkItemAdapter adapter;
    private List<AccountInfo> schools = new ArrayList<AccountInfo>();
    /**
     * Page counter advanced by each pull from the end and rolled back when that page fails.
     */
    private int pageNumber = 1;
    private String locationId;

	@Override
	protected String getTag(){
		return TAG;
	}

	@Override
	public void handleNotification(INotification event) {
		TaskResult result = (TaskResult) event.getBody();
		// Results whose payload is not this activity are ignored, so replies to other screens that
		// use the same notification names pass by.
		if (!result.payload.equals(this)) {
			return;
		}
		String action = event.getName();
		if (action.equals("get_question_complete")){
			String resultOrdinal = (String)((QuestionProxy)result.tag).getData();
			if (resultOrdinal.equals("3")) {
					viewFlipper.setDisplayedChild(0);
					listView.onRefreshComplete();
					String schoolInfo = (String) result.info;
					if (schoolInfo != null && !schoolInfo.equals("")) {
						// Page 1 clears the list and replaces it; later pages are appended.
						if (loadingPage == FIRST_PAGE) {
							schools.clear();
							if (adapter != null) {
								this.adapter.clear();
							}
						}
						try {
							JSONArray jsonArray = new JSONArray(schoolInfo);
							// A page of 9 or 10 items keeps pulling enabled; 8 or fewer disables
							// it, so no further pages are requested.
							if (jsonArray.length() < 9) {
								listView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								AccountInfo info = new AccountInfo();
								// AccountInfo fields are reused: password holds the id, nickname
								// the picture path, token the name and username the view count. A
								// missing key throws JSONException, which stops the loop but keeps
								// the items already added.
								info.password = jsonObject.getString("id");
								if (jsonObject.getString("school_pic") != null 
										    && !jsonObject.getString("school_pic").equals("")
									        && !jsonObject.getString("school_pic").equals("<null>")) {
								    // An empty or "<null>" picture leaves nickname unset, so
								    // loadMissingAvatars requests no avatar for that school.
								    info.nickname = jsonObject.getString("school_pic").replace("*", "t1");
								}
								info.token = jsonObject.getString("school_name");
								info.username = jsonObject.getInt("views")+"";
								schools.add(info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Later pages keep the adapter over the same schools list, so the list stays
						// where it was scrolled.
						if (adapter == null) {
							setupAdapter(schools);
						} else {
							adapter.notifyDataSetChanged();
						}
						loadMissingAvatars();
					}
			}
		} else if (action.equals("get_question_failed")){
			listView.onRefreshComplete();
			// On failure the whole flipper is hidden.
			viewFlipper.setVisibility(View.GONE);
			// The failed page is not counted as loaded.
			if (pageNumber > 1 && ((QuestionProxy.ExamQuery) result.extra).page == pageNumber) pageNumber--;
		} else if (action.equals(AvatarService.AVATAR_ACTION)) {
			AvatarService.AvatarRequest request = (AvatarService.AvatarRequest)result.extra;
			AvatarService.AvatarResult  avatarResult = (AvatarService.AvatarResult)result.info;
			// Every avatar result is queued for the worker thread, including failed ones, after the
			// cache write, because the worker drops the bytes. The UI message and the cache write
			// only happen when both bitmap and bytes are present.
			if (avatarResult.bitmap != null && avatarResult.data != null) {
				// These what=0 messages are the ones onDestroy removes.
				Message msg = Message.obtain();
				Logger.getInstance().log("==================================");
				msg.obj = result;
				msg.what = 0;
				uiHandler.sendMessage(msg);
				AppConfig.imageCache.put(request.cacheKey, avatarResult.bitmap, avatarResult.data);
			}
			enqueueEvent(result);
		}
	}
	
	@Override
	public String[] listNotificationInterests() {
		return new String[] { AvatarService.AVATAR_ACTION,"get_question_complete",
				"get_question_failed" };
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_bank);
		initViews();
		requestPage(pageNumber);
	}

	private void initViews() {
		findViewById(R.id.back_ll).setVisibility(View.GONE);
		findViewById(R.id.back_btn).setOnClickListener(this);
		intent = getIntent();
		locationId = intent.getStringExtra("location_id");
		((TextView) findViewById(R.id.top_title_bar_title)).setText(intent.getStringExtra("cityName")+"校考");
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		viewFlipper.setDisplayedChild(FIRST_PAGE);
		// The handler and worker thread are created only once, and the thread is started right
		// away so it is waiting before the first avatar arrives.
		if (uiHandler == null) {
			uiHandler = createUiHandler();
		}
		if (workerThread == null) {
			workerThread = createWorkerThread();
			workerThread.start();
		}
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		listView.demo();
		listView.getRefreshableView().setOnScrollListener(
					new UniversityScrollListener(this));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	public void loadMissingAvatars() {
		ArrayList<TaskResult> results = new ArrayList<TaskResult>();
		for (int i = 0; i < schools.size(); i++) {
			AccountInfo info = schools.get(i);

			// Entries without a picture are skipped; a picture is fetched again when its key is
			// missing from the cache or listed in AppConfig.staleImages.
			if (info != null && !StringUtil.isEmpty(info.nickname)) {
				String cacheCode = StringUtil.toCacheKey(info.nickname);
				if (!AppConfig.imageCache.contains(cacheCode)
						|| AppConfig.staleImages.contains(cacheCode)) {
					TaskResult result = TaskResult.of(this, TaskResult.ResultAction.Quite);
					AvatarService.AvatarRequest request = new AvatarService.AvatarRequest();
					request.url = StringUtil.toFullUrl(info.nickname);
					request.cacheable = true;
					request.type = AvatarService.ImageType.Avatar;
					request.position = i;
					request.cacheKey = cacheCode;
					result.extra = request;
					results.add(result);
				}
			}
		}
		if (results.size() > 0) {
			sendNotification(ImageHandler.GET_IMAGE_ACTION, results);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Until the first page has created the adapter, a pull just ends the refresh.
			if (adapter == null) {
				listView.onRefreshComplete();
			} else {
				String label = DateUtils.formatDateTime(listView
						.getRefreshableView().getContext()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					pageNumber = FIRST_PAGE;
					requestPage(pageNumber);
				} else if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// Example: after page 1, a pull from the end sets pageNumber to 2 and requests
					// page 2.
					pageNumber++;
					requestPage(pageNumber);
				}	
		}
	}
	
	private void setupAdapter(List<AccountInfo> schools){
		// The adapter wraps the same schools list, so later appends show after
		// notifyDataSetChanged.
		adapter = new WorkItemAdapter(
				UniversityActivity.this, R.layout.question_item, schools, this);
		listView.setAdapter(adapter);
	}
	
	
	Handler uiHandler = null;
	private Thread workerThread = null;

	private Handler createUiHandler() {
		return new com.tellevo.ImageHandler(this);
	}

	private Thread createWorkerThread() {
		return new Thread(new ImageQueueWorker(this));
	}
	/**
	 * Guarded by its own monitor; enqueueEvent adds to it, and clearEventQueue empties it and
	 * clears running.
	 */
	LinkedList<TaskResult> eventQueue = new LinkedList<TaskResult>();
	boolean running = true;

	// Hands the result to the worker thread waiting on the queue.
	public void enqueueEvent(TaskResult result) {
		synchronized (eventQueue) {
			eventQueue.addLast(result);
			eventQueue.notify();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void clearEventQueue() {
		// running is cleared before the queue is emptied and the worker woken, so it stops
		// instead of waiting for new items.
		running = false;
		synchronized (eventQueue) {
			eventQueue.clear();
			eventQueue.notify();
		}
	}
	

	@Override
	public void onItemAction(AccountInfo info) {
		// The detail screen gets the school id and name.
		Intent intent = new Intent(UniversityActivity.this, WorkCommentActivity.class);
		intent.putExtra("type", "university");
		intent.putExtra("id", info.password);
		intent.putExtra("name", info.token);
		startActivity(intent);
	}
	
	/**
	 * The request carries locationId (as the query's name), the page and the tag "3".
	 */
	private void requestPage(int page) {
		TaskResult result = TaskResult.of(this, TaskResult.ResultAction.Quite);
		QuestionProxy.ExamQuery query = new QuestionProxy.ExamQuery();
		// loadingPage is updated when the request is sent, so the reply is placed by the most
		// recently requested page; each request asks for 10 items.
		query.page = loadingPage = page;
		query.count = 10;
		query.name = locationId;
		result.extra = query;
		sendNotification(QuestionHandler.GET_QUESTION_ACTION, result, "3");
	}
	
	@Override
	protected void onDestroy() {
		// Pending avatar messages are dropped first, then the worker is stopped, before the
		// activity is torn down.
		uiHandler.removeMessages(0);
		clearEventQueue();
		super.onDestroy();
	}
}
