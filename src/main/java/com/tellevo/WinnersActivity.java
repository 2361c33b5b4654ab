/*
 * Shows a paged, pull-to-refresh list of prize winners for the activity id passed in the intent.
 * Page requests go out through FindUsersHandler under the name "Winner". Replies come back through
 * handleNotification, which accepts only those whose payload is this activity. onRefresh and
 * handleNotification share pageIndex and loadMode: a pull from the start goes back to page 1 and
 * replaces the list, and a pull from the end asks for the next page and appends it. After each
 * non-empty page, avatars for the visible rows are requested in one batch. Each reply fills the
 * image cache and redraws the list.
 */
package com.tellevo;

import org.puremvc.java.interfaces.INotification;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.tellevo.adapter.UserAdapter;
import com.tellevo.adapter.UserAdapter.UserActionListener;
import com.tellevo.handler.FindUsersHandler;
import com.tellevo.handler.ImageHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.ImageUtil;
import com.tellevo.parser.PrizeUser;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;
import com.tellevo.proxy.FoundListProxy;
import com.tellevo.proxy.FoundListProxy.FoundListParams;
import com.tellevo.proxy.FoundListProxy.FoundListResult;

import java.util.ArrayList;

public class WinnersActivity extends MediatorActivity implements
		View.OnClickListener, OnRefreshListener<ListView>, UserActionListener {

	private static final String TAG = "WinnersActivity";

	private PullToRefreshListView pullRefreshList;
	private Button backButton;
	private TextView titleView;
	/**
	 * Read from the "activity_id" extra and sent with every page request; it is null if the extra
	 * is absent.
	 */
	private String activityId;
	private ViewFlipper viewFlipper;

	/**
	 * Stays null until the first non-empty page arrives; onRefresh and the failure branch both
	 * check for null.
	 */
	private UserAdapter winnersAdapter;

	/**
	 * One-based number of the most recently requested page.
	 */
	private int pageIndex = 1;
	/**
	 * onRefresh sets this before each request, and handleNotification reads it when the result arrives
	 * to choose between replacing and appending. The first load from onCreate uses 0.
	 */
	private int loadMode = 0;// 0 for Refresh,1 for Load

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public void handleNotification(INotification event) {
		String action = event.getName();
		TaskResult taskResult = (TaskResult) event.getBody();
		// loadPage and loadVisibleAvatars create their TaskResults with TaskResult.of(this, ...),
		// and results with any other payload are ignored.
		if (taskResult.payload.equals(this)) {
			if (action.equals(AvatarService.AVATAR_ACTION)) {
				AvatarRequest avatarRequest = (AvatarRequest) taskResult.extra;
				AvatarResult avatarResult = (AvatarResult) taskResult.info;
				// The avatar is fresh now, so loadVisibleAvatars does not request it again.
				AppConfig.staleImages.remove(avatarRequest.cacheKey);
				applyImageResult(avatarRequest, avatarResult);
			} else if (action.equals(FoundListProxy.failedAction)) {
				FoundListProxy p = (FoundListProxy) taskResult.tag;
				String proxyName = (String) p.getData();
				// Matches the name that loadPage passes with its request, so replies to other list
				// requests are skipped.
				if (proxyName.equals("Winner")) {
					// 已有列表时留着它，下次再取这一页
					if (winnersAdapter == null) {
						viewFlipper.setVisibility(View.GONE);
					} else if (loadMode == 1) {
						pageIndex--;
					}
					// Ends the pull spinner whichever branch ran above.
					pullRefreshList.onRefreshComplete();
				}
			} else if (action.equals(FoundListProxy.completeAction)) {
				viewFlipper.setVisibility(View.VISIBLE);
				FoundListProxy p = (FoundListProxy) taskResult.tag;
				String proxyName = (String) p.getData();
				if (proxyName.equals("Winner")) {
					// Replaces child 1, which initViews shows until the first reply arrives.
					viewFlipper.setDisplayedChild(0);
					pullRefreshList.onRefreshComplete();
					FoundListResult res = (FoundListResult) taskResult.info;
					ArrayList<PrizeUser> winners = res.winners;
					// An empty page leaves the adapter untouched and requests no avatars.
					if (winners.size() != 0) {
						// On refresh, the old adapter is emptied and setWinnersList installs a new
						// one built on this page.
						if (loadMode == 0) {// refresh
							if (winnersAdapter != null) {
								winnersAdapter.clear();
							}
							this.setWinnersList(winners);
						} else if (loadMode == 1) {// load
							// loadMode is set to 1 only in onRefresh after it has checked that
							// winnersAdapter exists, so appending here has an adapter to append
							// to.
							for (int i = 0; i < winners.size(); i++) {
								winnersAdapter.add(winners.get(i));
								winnersAdapter.notifyDataSetChanged();
							}
						}

						// New or replaced rows may now be visible without cached avatars.
						this.loadVisibleAvatars();
					}
				}
			}
		}

	}

	private void applyImageResult(AvatarRequest avatarRequest,
			AvatarResult avatarResult) {
		// The bitmap is decoded here from the raw bytes and cached only if decoding succeeded. The
		// bytes are dropped afterwards in either case.
		avatarResult.bitmap = ImageUtil.decodeBytes(avatarResult.data);
		if (avatarResult.bitmap != null) {
			AppConfig.imageCache.put(avatarRequest.cacheKey, avatarResult.bitmap,
					avatarResult.data);
		}
		avatarResult.data = null;
		// Redraws the rows so they can pick up the newly cached avatar.
		winnersAdapter.notifyDataSetChanged();
	}

	@Override
	public String[] listNotificationInterests() {
		// These three names are exactly the actions that handleNotification branches on.
		return new String[] { FoundListProxy.completeAction,
				FoundListProxy.failedAction, AvatarService.AVATAR_ACTION };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity);

		Intent intent = this.getIntent();
		activityId = intent.getStringExtra("activity_id");

		this.initViews();

		// The first load also uses loadMode 0, so its reply goes through the replace path.
		pageIndex = 1;
		loadPage(pageIndex, activityId);
	}

	private void initViews() {
		View detailLayout = this.findViewById(R.id.ll_event_details);
		detailLayout.setVisibility(View.GONE);

		View textLayout = this.findViewById(R.id.ll_event_text);
		textLayout.setVisibility(View.GONE);

		// init top bar
		backButton = (Button) this.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		titleView = (TextView) this.findViewById(R.id.top_title_bar_title);
		titleView.setText("获奖名单");

		// init event list
		viewFlipper = (ViewFlipper) this.findViewById(R.id.view_event);
		viewFlipper.setDisplayedChild(1);
		pullRefreshList = (PullToRefreshListView) this
				.findViewById(R.id.event_list);
		// Enables pulls from both ends; onRefresh tells them apart with getCurrentMode.
		pullRefreshList.setMode(Mode.BOTH);
		pullRefreshList.setOnRefreshListener(this);
		pullRefreshList.demo();
		// 给列表添加滚动侦听器
		ListView list = pullRefreshList.getRefreshableView();
		list.setOnScrollListener(new WinnersScrollListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
			this.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Requests one page of 10 winners. The "Winner" name is what handleNotification matches on to accept
	 * the result.
	 */
	public void loadPage(int pageIndex, String activityId) {
		TaskResult taskResult = TaskResult.of(this,
				TaskResult.ResultAction.Quite);
		FoundListParams foundListParams = new FoundListParams();
		foundListParams.activityId = activityId;
		// Asks for 10 winners per page; page is the one-based pageIndex.
		foundListParams.count = 10;
		foundListParams.page = pageIndex;
		taskResult.extra = foundListParams;
		this.sendNotification(FindUsersHandler.FIND_USERS_ACTION, taskResult,
				"Winner");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no list yet there is nothing to refresh or extend, so the pull just ends without a
		// request.
		if (winnersAdapter == null) {
			pullRefreshList.onRefreshComplete();
		} else {
			// Update the LastUpdatedLabel
			String label = DateUtils.formatDateTime(pullRefreshList
					.getRefreshableView().getContext().getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Do work to refresh the list here.
			if (pullRefreshList.getCurrentMode() == Mode.PULL_FROM_START) {
				// Pull from the start: go back to page 1 and replace the rows. Pull from the end:
				// move to the next page and append, so with page 2 loaded the request is for page
				// 3.
				pageIndex = 1;
				loadMode = 0;
				loadPage(pageIndex, activityId);
			} else if (pullRefreshList.getCurrentMode() == Mode.PULL_FROM_END) {
				pageIndex++;
				loadMode = 1;
				loadPage(pageIndex, activityId);
			}
		}
	}

	private void setWinnersList(ArrayList<PrizeUser> winners) {
		// Each call builds a new adapter rather than reusing the old one.
		winnersAdapter = new UserAdapter(this, R.layout.event_list_item,
				winners, this);
		pullRefreshList.setAdapter(winnersAdapter);
	}

	/**
	 * Requests avatars for the visible rows that have a URL and are either missing from the image
	 * cache or listed in staleImages. All requests go out as one batch, and nothing is sent if
	 * none is needed.
	 */
	public void loadVisibleAvatars() {
		ListView list = this.pullRefreshList.getRefreshableView();
		int first = list.getFirstVisiblePosition();
		int last = list.getLastVisiblePosition();

		// When no rows are laid out, last falls below first and nothing is requested.
		if (first <= last) {
			ArrayList<TaskResult> taskResults = new ArrayList<TaskResult>();

			for (int i = first; i <= last; i++) {
				PrizeUser prizeUser = (PrizeUser) list.getItemAtPosition(i);

				// A position without an item is skipped.
				if (prizeUser == null) {
					continue;
				}

				if (StringUtil.isEmpty(prizeUser.avatarPath)) {
					continue;
				}
				// The same key is used for the cache lookup, the request and the staleImages
				// removal in handleNotification.
				String key = StringUtil.toCacheKey(prizeUser.avatarPath);

				TaskResult taskResult;
				// Both branches build the same request: one for an avatar missing from the cache,
				// one for a cached avatar listed as stale. Each records the row position.
				if (!AppConfig.imageCache.contains(key)) {
					taskResult = TaskResult.of(this, TaskResult.ResultAction.Quite);
					AvatarRequest avatarRequest = new AvatarRequest();
					avatarRequest.url = StringUtil.toFullUrl(prizeUser.avatarPath);
					avatarRequest.cacheable = true;
					avatarRequest.type = AvatarService.ImageType.Avatar;
					avatarRequest.position = i;
					avatarRequest.cacheKey = key;
					taskResult.extra = avatarRequest;
					taskResults.add(taskResult);
				} else if (AppConfig.staleImages.contains(key)) {// refresh avatar
					taskResult = TaskResult.of(this, TaskResult.ResultAction.Quite);
					AvatarRequest avatarRequest = new AvatarRequest();
					avatarRequest.url = StringUtil.toFullUrl(prizeUser.avatarPath);
					avatarRequest.cacheable = true;
					avatarRequest.type = AvatarService.ImageType.Avatar;
					avatarRequest.position = i;
					avatarRequest.cacheKey = key;
					taskResult.extra = avatarRequest;
					taskResults.add(taskResult);
				}
			}
			// All needed avatars go to ImageHandler in a single notification.
			if (taskResults.size() > 0) {
				this.sendNotification(ImageHandler.GET_IMAGE_ACTION, taskResults);
			}
		}
	}

	@Override
	public void onUserClick(PrizeUser user) {
		Intent intent;
		// Assumes a logged-in user in AppConfig.loginState. Your own entry opens
		// UserCenterSelfActivity without extras, while other users' entries pass user_id and
		// user_name.
		if(user.userId == AppConfig.loginState.user.id){
			intent = new Intent(WinnersActivity.this,UserCenterSelfActivity.class);
		}else{
			intent = new Intent(WinnersActivity.this,UserCenterOtherActivity.class);
			intent.putExtra("user_id", user.userId);
			intent.putExtra("user_name",user.userName);
		}
		startActivity(intent);
	}
}
