/*
 * Shows a paged, pull-to-refresh list of works and reaches the server and image loader only
 * through PureMVC notifications. requestWorks records the page it asks for and sends a list
 * request. handleNotification keeps only replies whose payload is this activity, merges them into
 * the works list the adapter draws, and then asks for any thumbnails and avatars not yet cached.
 * Adapter callbacks change counts locally before sending change or delete notifications, and
 * deletingWork remembers which item to drop when the delete reply arrives. The ViewFlipper leaves
 * its loading child once the first reply or error comes in.
 */
package com.tellevo;

import org.puremvc.java.interfaces.INotification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.tellevo.adapter.WorkListAdapter;
import com.tellevo.handler.ImageHandler;
import com.tellevo.handler.NetInfoHandler;
import com.tellevo.handler.WorkInfoChangeHandler;
import com.tellevo.handler.WorksListHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.model.Work;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;
import com.tellevo.proxy.AvatarService.ImageType;
import com.tellevo.proxy.WorksProxy;
import com.tellevo.social.ShareManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品列表：extra user_id 的作品（collect 为 false）或收藏（collect 为 true），标题为 extra user_name。
 * 下拉取第一页，上拉取下一页；自己的作品可以删除，别的可以收藏。
 */
public class WorkListActivity extends MediatorActivity implements
		WorkListAdapter.WorkActionListener, View.OnClickListener,
		OnRefreshListener<ListView> {
	public static final String TAG = "WorkListActivity";
	/**
	 * Page size, sent as the count parameter on every list request.
	 */
	private static final int PAGE_COUNT = 10;

	private int userId;
	private boolean collect;
	/** 已显示到的页 */
	private int page = 1;
	/**
	 * The page last asked for. handleNotification reads it to choose between clearing and
	 * appending, so only the latest list request is tracked.
	 */
	private int requestedPage = 1;
	/**
	 * Set just before the delete request is sent and read when WORKS_DELETED arrives; a second
	 * delete sent before the first reply replaces it.
	 */
	private Work deletingWork;
	/**
	 * The adapter holds this same list, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Work> works = new ArrayList<Work>();
	private WorkListAdapter adapter;
	private PullToRefreshListView pullList;
	/** 0 加载中，1 列表，2 没有作品 */
	private ViewFlipper viewFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_list);
		Intent intent = getIntent();
		userId = intent.getIntExtra("user_id", 0);
		collect = intent.getBooleanExtra("collect", false);
		((TextView) findViewById(R.id.top_title_bar_title)).setText(intent
				.getStringExtra("user_name"));
		((Button) findViewById(R.id.back_btn)).setOnClickListener(this);
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		pullList = (PullToRefreshListView) findViewById(R.id.work_list);
		pullList.setMode(Mode.BOTH);
		pullList.setOnRefreshListener(this);
		// Own is true only when viewing the logged-in user's works, never for a collection list,
		// even the user's own.
		boolean own = !collect && userId == AppConfig.loginState.user.id;
		adapter = new WorkListAdapter(this, R.layout.item_work, works, this,
				!collect, own);
		pullList.setAdapter(adapter);
		// Loads the first page; the flipper stays on its loading child until a reply or error
		// arrives.
		requestWorks(1);
	}

	private void requestWorks(int page) {
		requestedPage = page;
		RequestParams params = new RequestParams();
		params.put("user_id", String.valueOf(userId));
		params.put("collect", collect ? "1" : "0");
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(PAGE_COUNT));
		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Notify);
		task.extra = params;
		// The list and delete requests share one action name and differ only in this type
		// argument, "1" here and "delete" in deleteWork.
		sendNotification(WorksListHandler.GET_WORKS_LIST_ACTION, task, "1");
	}

	/** 缓存里没有的缩略图和头像 */
	private void loadImages(List<Work> list) {
		ArrayList<TaskResult> tasks = new ArrayList<TaskResult>();
		for (Work work : list) {
			// Only the first image path is fetched as a thumbnail, so every work needs at least
			// one entry in imagePaths. The avatar is fetched only when its path is non-empty.
			addImageTask(tasks, work.imagePaths[0], ImageType.Thumbnail);
			if (StringUtil.isNotEmpty(work.avatarPath)) {
				addImageTask(tasks, work.avatarPath, ImageType.Avatar);
			}
		}
		// All missing images go out in one notification, and nothing is sent when every image is
		// already cached.
		if (!tasks.isEmpty()) {
			sendNotification(ImageHandler.GET_IMAGE_ACTION, tasks);
		}
	}

	private void addImageTask(ArrayList<TaskResult> tasks, String path, ImageType type) {
		String key = StringUtil.toCacheKey(path);
		if (AppConfig.imageCache.contains(key)) {
			return;
		}
		AvatarRequest request = new AvatarRequest();
		request.url = StringUtil.toFullUrl(path);
		request.cacheKey = key;
		request.cacheable = true;
		request.type = type;
		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Quite);
		// The request travels as extra so that the AVATAR_ACTION reply can read its cacheKey back
		// in handleNotification.
		task.extra = request;
		tasks.add(task);
	}

	@Override
	protected String getTag() {
		// 可以叠开几个列表（别人的作品），每个要有自己的名字
		return TAG + hashCode();
	}

	@Override
	public String[] listNotificationInterests() {
		// Any interest that is not a load, delete or avatar event, including NET_INFO_ACTION,
		// falls into the error branch of handleNotification.
		return new String[] { WorksProxy.WORKS_LOADED, WorksProxy.WORKS_DELETED,
				WorksProxy.WORKS_FAILED, NetInfoHandler.NET_INFO_ACTION,
				AvatarService.AVATAR_ACTION };
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleNotification(INotification event) {
		TaskResult task = (TaskResult) event.getBody();
		// Every event body is cast to TaskResult before this check, and events for other list
		// instances are dropped here.
		if (!this.equals(task.payload)) {
			return;
		}
		String name = event.getName();
		if (name.equals(WorksProxy.WORKS_LOADED)) {
			pullList.onRefreshComplete();
			ArrayList<Work> list = (ArrayList<Work>) task.info;
			// Page 1 replaces the list and any other page appends to it. page advances only on a
			// non-empty reply, so if page 2 is shown and page 3 comes back empty, page stays 2 and
			// the next pull-up asks for 3 again.
			if (requestedPage == 1) {
				works.clear();
			}
			if (!list.isEmpty()) {
				page = requestedPage;
			}
			works.addAll(list);
			adapter.notifyDataSetChanged();
			// Child 2 is the empty view and child 1 is the list.
			viewFlipper.setDisplayedChild(works.isEmpty() ? 2 : 1);
			// Only the newly received items are checked for missing images.
			loadImages(list);
		} else if (name.equals(WorksProxy.WORKS_DELETED)) {
			hideProgress();
			// Removal uses Work equality, so if deletingWork is not in the list, nothing is
			// removed.
			works.remove(deletingWork);
			adapter.notifyDataSetChanged();
			if (works.isEmpty()) {
				viewFlipper.setDisplayedChild(2);
			}
		} else if (name.equals(AvatarService.AVATAR_ACTION)) {
			AvatarResult result = (AvatarResult) task.info;
			if (result.bitmap != null) {
				// The bitmap goes into the shared cache and the list is redrawn so the adapter can
				// pick it up; a null bitmap is ignored.
				AppConfig.imageCache.put(((AvatarRequest) task.extra).cacheKey,
						result.bitmap, result.data);
				adapter.notifyDataSetChanged();
			}
		} else {
			// 网络出错或服务器拒绝：空列表也显示出来，可以下拉再取
			hideProgress();
			pullList.onRefreshComplete();
			// The list or empty child already showing is kept; only the loading child is replaced.
			if (viewFlipper.getDisplayedChild() == 0) {
				viewFlipper.setDisplayedChild(1);
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// With Mode.BOTH, getCurrentMode tells which end was pulled. The start reloads page 1, and
		// the end asks for page + 1.
		if (pullList.getCurrentMode() == Mode.PULL_FROM_START) {
			requestWorks(1);
		} else {
			requestWorks(page + 1);
		}
	}

	@Override
	public void onThumbClick(Work work) {
		Intent intent = new Intent(this, WorkDetailActivity.class);
		// The detail screen gets the first two image paths under the keys "0" and "1", so
		// imagePaths needs at least two entries.
		intent.putExtra("0", work.imagePaths[0]);
		intent.putExtra("1", work.imagePaths[1]);
		startActivity(intent);
	}

	@Override
	public void onUserInfoClick(Work work) {
		Intent intent = new Intent(this,
				work.id == AppConfig.loginState.user.id ? UserCenterSelfActivity.class
						: UserCenterOtherActivity.class);
		intent.putExtra("user_id", work.id);
		intent.putExtra("user_name", work.nickName);
		startActivity(intent);
	}

	@Override
	public void onShareClick(Work work) {
		ShareManager manager = new ShareManager();
		manager.setContent(work.nickName + "的作品 " + work.desc,
				StringUtil.toFullUrl(work.imagePaths[1]));
		manager.share(this);
	}

	@Override
	public void onCommentClick(Work work) {
		Intent intent = new Intent(this, WorkCommentActivity.class);
		intent.putExtra("type", "work");
		// work.name serves as the work identifier here and as work_id in the change and delete
		// requests.
		intent.putExtra("id", work.name);
		intent.putExtra("name", work.nickName + "的作品");
		startActivity(intent);
	}

	@Override
	public void onApproveChanged(Work work, boolean checked) {
		// 赞不能取消（ApproveClickListener），这里 checked 总是 true
		work.approveCount++;
		changeWorkInfo(work, "praise", checked);
	}

	@Override
	public void onCollectChanged(Work work, boolean checked) {
		// Collecting adds one and uncollecting subtracts one, before the server is told.
		work.collectCount += checked ? 1 : -1;
		changeWorkInfo(work, "collect", checked);
	}

	private void changeWorkInfo(Work work, String key, boolean checked) {
		// The list is redrawn first so the new count shows at once, without waiting for the
		// request's reply.
		adapter.notifyDataSetChanged();
		RequestParams params = new RequestParams();
		params.put("work_id", work.name);
		params.put(key, checked ? "1" : "0");
		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Notify);
		task.extra = params;
		sendNotification(WorkInfoChangeHandler.WORK_INFO_CHANGE_ACTION, task);
	}

	@Override
	public void onDeleteClick(final Work work) {
		// The delete request is sent only from the positive button; cancel just closes the dialog.
		new AlertDialog.Builder(this).setMessage("确定删除这个作品吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteWork(work);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void deleteWork(Work work) {
		deletingWork = work;
		// The progress dialog is hidden by either the WORKS_DELETED reply or the error branch.
		showProgress("正在删除...");
		RequestParams params = new RequestParams();
		params.put("work_id", work.name);
		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Notify);
		task.extra = params;
		sendNotification(WorksListHandler.GET_WORKS_LIST_ACTION, task, "delete");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume for the analytics session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
