/*
 * Question-bank screen with two tabs: a paged list of exam questions and a list of university
 * locations. Both are fetched by sending GET_QUESTION_ACTION with type "1" or "2". Answers arrive
 * as notifications, and handleNotification uses the proxy's data to decide which list to fill;
 * results whose payload is not this activity are ignored. The page field is shared by tab clicks,
 * pull-to-load and failure handling, and questions is the adapter's backing list, cleared only
 * when page 1 arrives. The first page is saved to a file and shown at start-up before the network
 * answer. After each question page, loadAvatars requests uncached pictures, and each returned
 * image refreshes the adapter.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.adapter.CityAdapter;
import com.tellevo.handler.ImageHandler;
import com.tellevo.handler.QuestionHandler;
import com.tellevo.model.AccountInfo;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.ImageUtil;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.QuestionProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBankActivity extends MediatorActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		WorkItemAdapter.OnWorkClickListener {
	private static final String TAG = "QuestionBankActivity";
	private TextView examinationTab, universityTab;
	private ViewFlipper viewFlipper;
	private ListView listView;//大学地点数据listview
	private PullToRefreshListView pullToRefreshList;
	/**
	 * Maps each location name to its id. onItemClick looks up the tapped name here, so for
	 * duplicate names only the last id is kept.
	 */
	private Map<String, String> locationIds = new HashMap<String, String>();
	/**
	 * Location names in row order; a tapped row's position indexes this list directly.
	 */
	private List<String> locationNames = new ArrayList<String>();
	/**
	 * Backing list of the question adapter. parseQuestions appends to it, and a page-1 answer
	 * clears it first.
	 */
	private List<AccountInfo> questions = new ArrayList<AccountInfo>();
	private WorkItemAdapter questionAdapter;
	/**
	 * 1-based number of the question page last requested. Pull-from-end raises it before the
	 * request, and a failed answer lowers it again.
	 */
	private int page = 1;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public void handleNotification(INotification event) {
		// The superclass handler runs first for every notification, including ones whose payload
		// is another screen.
		super.handleNotification(event);
		TaskResult result = (TaskResult) event.getBody();
		// Only results whose payload is this activity, as set by TaskResult.of(this, ...) in the
		// request methods, are handled here.
		if (!result.payload.equals(this))
			return;

		String action = event.getName();
		if (action.equals("get_question_complete")) {
			QuestionProxy proxy = (QuestionProxy) result.tag;
			// The proxy's data is compared with the type strings "1" and "2" that requestQuestions
			// and requestLocations send, to tell which list the answer is for.
			String resultCode = (String) proxy.getData();
			// "1": exam question list
			if (resultCode.equals("1")) {
				viewFlipper.setDisplayedChild(0);
				pullToRefreshList.onRefreshComplete();
				String data = (String) result.info;
				Logger.getInstance().info("Question 80 data = " + data);
				if (data != null && !data.equals("")) {
					// Only page 1 is written to the file cache and resets the list; later pages
					// append. For example, page 3 adds its items after those of pages 1 and 2.
					if (page == 1) {
						FileCache.save("question_back.dat", data);
						questions.clear();
						if (null != questionAdapter) {
							questionAdapter.clear();
						}
					}
					parseQuestions(data);
					// Later pages keep the adapter, so the list stays where it was scrolled.
					if (null == questionAdapter) {
						setupAdapter(questions);
					} else {
						questionAdapter.notifyDataSetChanged();
					}
					// Pictures are requested for the whole list, not just the new page.
					// loadAvatars skips the ones already cached.
					loadAvatars();
				}
			// "2": university locations
			} else if (resultCode.equals("2")) {
				viewFlipper.setDisplayedChild(2);
				String data = (String) result.info;
				if (data != null && !data.equals("")) {
					Logger.getInstance().info("question 114 data = " + data);
					try {
						// Names are cleared but the id map is not, so a name that comes back
						// simply overwrites its old id.
						locationNames.clear();
						JSONArray array = new JSONArray(data);
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = (JSONObject) array.get(i);
							locationNames.add(json
									.getString("location_name"));
							locationIds.put(
									json.getString("location_name"),
									json.getString("location_id"));
						}
						// A new CityAdapter is built for each answer rather than updating the old
						// one.
						CityAdapter adapter = new CityAdapter(this,
								locationNames);
						listView.setAdapter(adapter);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
			
			// Once an answer is handled, both tabs become focusable again, undoing the
			// setFocusable(false) that the tab click put on the active tab.
			examinationTab.setFocusable(true);
			universityTab.setFocusable(true);
		} else if (action.equals("get_question_failed")) {
			// A request that a newer one replaced (a tab tapped while it loaded) ends here as
			// cancelled; only the newest request's failure counts.
			if (result != ((QuestionProxy) result.tag).getRequest()) return;
			// The flipper stays hidden until a tab is clicked and sets it visible.
			viewFlipper.setVisibility(View.GONE);
			pullToRefreshList.onRefreshComplete();
			// The failed page (the newest request's) is not counted as loaded.
			if (page > 1) page--;
			examinationTab.setFocusable(true);
			universityTab.setFocusable(true);
		}else if (action.equals(AvatarService.AVATAR_ACTION))
		{
			// The request travels back in extra and the downloaded bytes in info.
			AvatarService.AvatarRequest req = (AvatarService.AvatarRequest)result.extra;
			AvatarService.AvatarResult imgResult = (AvatarService.AvatarResult)result.info;
			Bitmap bitmap = ImageUtil.decodeBytes(imgResult.data);
			imgResult.bitmap = bitmap;
			// Only a decodable image goes into the cache, under the key that loadAvatars computed
			// from the picture path.
			if (bitmap != null)
				AppConfig.imageCache.put(req.cacheKey, bitmap, imgResult.data);
			// The raw bytes are dropped from the result once decoded; the bitmap stays on it.
			imgResult.data = null;
			if (null != questionAdapter) {
				// The adapter redraws all rows after each image.
				questionAdapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * Appends one AccountInfo per JSON item to questions, reusing its fields: password holds the
	 * id, nickname the picture path, token the exam name and username the view count as text. It
	 * also sets the pull mode, so pullToRefreshList must already be set up.
	 */
	private void parseQuestions(String input) {
		try {
			JSONArray array = new JSONArray(input);
			// Fewer than 9 items marks the last page and stops pull-to-load, e.g. a page of 8
			// disables it while a full page of 10 turns it on again.
			pullToRefreshList.setMode(array.length() < 9 ? PullToRefreshBase.Mode.DISABLED
					: PullToRefreshBase.Mode.PULL_FROM_END);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				AccountInfo question = new AccountInfo();
				question.password = json
					.getString("id");
				String img=json
						.getString("exam_pic");
				Logger.getInstance().info("QuestionBank 96 img = "+img);
				// A missing picture can arrive as an empty string or the text "null". In both
				// cases nickname stays unset and loadAvatars skips the item.
				if (img != null && !img.equals("")&& !img.equals("null")) {
					question.nickname=json
							.getString("exam_pic").replace("*", "t1");
				}
				question.token = json.getString("exam_name");
				// views is read as an int and stored as text, e.g. 42 becomes "42".
				question.username = "" + json.getInt("views");
				questions.add(question);
			}
		} catch (JSONException e) {
			Logger.getInstance().error("QuestionBackActivity 108 e = " + e);
			e.printStackTrace();
		}
	}

	@Override
	public String[] listNotificationInterests() {
		// The avatar action is included because the images requested in loadAvatars are handled by
		// this activity.
		return new String[] { "get_question_complete",
				"get_question_failed",AvatarService.AVATAR_ACTION };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_bank);
		initViews();
		// The first request goes out after any cached list is shown, so the page-1 answer replaces
		// it.
		requestQuestions(page);
	}

	private void initViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.top_title_bar_title)).setText("题库");

		examinationTab = (TextView) findViewById(R.id.txt_examination);
		examinationTab.setBackgroundColor(getResources().getColor(
				R.color.winner));
		examinationTab.setTextColor(Color.WHITE);
		examinationTab.setOnClickListener(this);

		universityTab = (TextView) findViewById(R.id.txt_university);
		universityTab.setOnClickListener(this);

		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		// Child 1 is shown until an answer arrives. Child 0 holds the question list and child 2
		// the locations.
		viewFlipper.setDisplayedChild(1);
		
		listView = (ListView)findViewById(R.id.lv);
		listView.setOnItemClickListener(this);

		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.list_view);
		pullToRefreshList
				.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshList.setOnRefreshListener(this);
		pullToRefreshList.demo();
		pullToRefreshList.getRefreshableView()
				.setOnScrollListener(new QuestionBankScrollListener(this));

		// show the cached question list until fresh data arrives
		if (FileCache.read("question_back.dat") != null) {
			parseQuestions(FileCache.read("question_back.dat"));
			viewFlipper.setDisplayedChild(0);
			setupAdapter(questions);
		}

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

		case R.id.txt_examination:
			// Making the flipper visible undoes the GONE set by a failed request.
			viewFlipper.setVisibility(View.VISIBLE);
			examinationTab.setFocusable(false);
			universityTab.setFocusable(true);
			examinationTab.setBackgroundColor(getResources().getColor(
					R.color.winner));
			examinationTab.setTextColor(Color.WHITE);
			universityTab.setBackgroundColor(getResources().getColor(
					R.color.divider_back));
			universityTab.setTextColor(getResources().getColor(
					R.color.found_user_name));
			// Switching tabs starts again at page 1, so the answer clears the old list.
			page = 1;
			viewFlipper.setDisplayedChild(1);
			requestQuestions(page);
			break;

		case R.id.txt_university:
			page = 1;
			viewFlipper.setVisibility(View.VISIBLE);
			universityTab.setFocusable(false);
			examinationTab.setFocusable(true);
			universityTab.setBackgroundColor(getResources().getColor(
					R.color.winner));
			universityTab.setTextColor(Color.WHITE);
			examinationTab.setBackgroundColor(getResources().getColor(
					R.color.divider_back));
			examinationTab.setTextColor(getResources().getColor(
					R.color.found_user_name));
			viewFlipper.setDisplayedChild(1);
			requestLocations(page);
			break;

		default:
			break;
		}

	}

	private void requestQuestions(int page) {
		// Asks for one page of 10 questions as type "1". The query rides in extra of a Quite task
		// result whose payload is this activity.
		TaskResult result = TaskResult.of(this, TaskResult.ResultAction.Quite);
		QuestionProxy.ExamQuery query = new QuestionProxy.ExamQuery();
		query.page = page;
		query.count = 10;
		result.extra = query;
		sendNotification(QuestionHandler.GET_QUESTION_ACTION, result, "1");
	}

	private void requestLocations(int page) {
		TaskResult result = TaskResult.of(this, TaskResult.ResultAction.Quite);
		sendNotification(QuestionHandler.GET_QUESTION_ACTION, result, "2");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no adapter there is nothing to page, so the pull simply ends.
		if (null == questionAdapter) {
			pullToRefreshList.onRefreshComplete();
		} else {
			String label = DateUtils.formatDateTime(pullToRefreshList
					.getRefreshableView().getContext().getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Pulling from the start reloads page 1. Pulling from the end asks for the next page;
			// if that request fails, handleNotification undoes the increment.
			if (pullToRefreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				page = 1;
				requestQuestions(page);
			} else {
				if (pullToRefreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					page++;
					requestQuestions(page);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(QuestionBankActivity.this,UniversityActivity.class);
		// position indexes locationNames, whose order matches the CityAdapter rows, and the name
		// maps to the id passed to UniversityActivity.
		intent.putExtra("location_id",locationIds.get(locationNames.get(position)));
		intent.putExtra("cityName", locationNames.get(position));
		startActivity(intent);
	}
	
	private void setupAdapter(List<AccountInfo> items)
	{
			questionAdapter = new WorkItemAdapter(this, R.layout.question_item,
					items, this);
			pullToRefreshList.setAdapter(questionAdapter);
	}
	
	
	@Override
	public void onItemAction(AccountInfo info)
	{
		Intent intent = new Intent(QuestionBankActivity.this,WorkCommentActivity.class);
		intent.putExtra("type", "examination");
		// The question id and exam name are read from the password and token fields where
		// parseQuestions stored them.
		intent.putExtra("id", info.password);
		intent.putExtra("name", info.token);
		startActivity(intent);
	}
		
	
	/**
	 * Builds one image task for each question whose picture is missing from the cache or marked
	 * stale, and sends them all in a single GET_IMAGE_ACTION notification. Nothing is sent when no
	 * task is built.
	 */
	public void loadAvatars() {
		List<Object> tasks = new ArrayList<Object>();
		for (int i = 0; i < questions.size(); i++) {
			AccountInfo info = questions.get(i);
			if (info == null || StringUtil.isEmpty(info.nickname))
				continue;
			
			String key = StringUtil.toCacheKey(info.nickname);
			// An image already in ImageCache is skipped unless staleImages also holds its key.
			if (AppConfig.imageCache.contains(key) && !AppConfig.staleImages.contains(key))
				continue;
			TaskResult result = TaskResult.of(this, TaskResult.ResultAction.Quite);
			AvatarService.AvatarRequest req = new AvatarService.AvatarRequest();
			req.url = StringUtil.toFullUrl(info.nickname);
			req.cacheable = true;
			req.type = AvatarService.ImageType.Avatar;
			// The row index and cache key go with the request; handleNotification uses the key to
			// store the decoded bitmap.
			req.position = i;
			req.cacheKey = key;
			result.extra = req;
			tasks.add(result);
		}

		if (tasks.size() > 0) {
			sendNotification(ImageHandler.GET_IMAGE_ACTION, tasks);
		}
	}
}
