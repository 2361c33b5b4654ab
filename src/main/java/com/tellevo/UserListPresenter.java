/*
 * Loads one channel's users page by page through UserListHandler and shows them in a
 * pull-to-refresh list. setChannelType must run first, because it builds the adapter and also
 * decides which filters request adds. page and loadingPage together keep a single request in
 * flight. request stores the page it asks for, and the LIST_COMPLETE or LIST_FAILED reply clears
 * it. Page 1 replaces the rows and later pages are appended. Each new page asks AvatarService for
 * uncached avatars, and each arriving avatar redraws the list.
 */
package com.tellevo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.tellevo.adapter.FriendAdapter;
import com.tellevo.adapter.StudioAdapter;
import com.tellevo.adapter.TrainUserAdapter;
import com.tellevo.handler.ImageHandler;
import com.tellevo.handler.UserListHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.model.TextFormatter;
import com.tellevo.model.Work;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;
import com.tellevo.proxy.UserListProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

import java.util.ArrayList;

/**
 * UserListActivity 一个频道的用户列表：0 新画友，1 附近画友，2 找老师，3 找画室，4 找学生。
 * 下拉取第一页，上拉或滚到底取下一页，点一行打开他的名片。发出 user_list_init_complete / user_list_init_failed
 */
public class UserListPresenter extends Mediator implements OnRefreshListener<ListView> {
	private static final int PAGE_SIZE = 10;

	/**
	 * Built by setChannelType over the users list, so changes to users show after
	 * notifyDataSetChanged.
	 */
	ArrayAdapter<Work> adapter;
	final Handler handler = new ListHandler(this);

	private final PullToRefreshListView listView;
	/**
	 * Owned here and shared with the adapter; only handleNotification changes it.
	 */
	private final ArrayList<Work> users = new ArrayList<Work>();
	private int channelType;
	/** 已显示到的页 */
	private int page = 0;
	/** 正在取的页，0 为没有 */
	private int loadingPage = 0;

	public UserListPresenter(String name, PullToRefreshListView listView) {
		super(name, listView);
		this.listView = listView;
		// BOTH lets a pull from the top reload page 1 and a pull from the bottom fetch the next
		// page.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new UserListItemClickListener(this));
		listView.setOnScrollListener(new LoadMoreScrollListener(this));
	}

	/** 选频道，并建这个频道的行样式 */
	public void setChannelType(int type) {
		channelType = type;
		Context context = listView.getContext();
		// Channels 2 and 3 get their own row adapters; channels 0, 1 and 4 share FriendAdapter.
		if (type == 2) {
			adapter = new TrainUserAdapter(context, R.layout.item_train_user, users);
		} else if (type == 3) {
			adapter = new StudioAdapter(context, R.layout.item_studio, users);
		} else {
			adapter = new FriendAdapter(context, R.layout.item_friend, users);
		}
		listView.setAdapter(adapter);
	}

	/** 交给 ListHandler：0 取第一页，1 取下一页 */
	public void refresh(int what) {
		handler.sendEmptyMessage(what);
	}

	UserListPresenter getLoader() {
		return this;
	}

	/** 取第一页，到了后替换列表 */
	void load() {
		request(1);
	}

	void loadNextPage() {
		request(page + 1);
	}

	/** 打开这个用户的名片 */
	void onWorkClick(Work user) {
		Context context = listView.getContext();
		Intent intent;
		// The signed-in user opens the own-profile page, which needs no extras.
		if (user.id == AppConfig.loginState.user.id) {
			intent = new Intent(context, UserCenterSelfActivity.class);
		} else {
			intent = new Intent(context, UserCenterOtherActivity.class);
			intent.putExtra("user_id", user.id);
			intent.putExtra("user_name", user.email);
		}
		context.startActivity(intent);
	}

	private void request(int p) {
		// A call made while another page is loading is dropped, not queued.
		if (loadingPage != 0) {
			return;
		}
		loadingPage = p;
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(p));
		params.put("count", String.valueOf(PAGE_SIZE));
		String action = UserListHandler.GET_USER_LIST_ACTION;
		String[] ids = TextFormatter.DEFAULT_TYPE_IDS;
		switch (channelType) {
		case 1:
			// 经纬度以百万分之一度发送
			params.put("longitude", String.valueOf((long) (AppConfig.myLongitude * 1000000)));
			// The long cast drops any remaining fraction; for example, 116.3975 degrees becomes
			// 116397500. Channel 1 also swaps in the nearby action.
			params.put("latitude", String.valueOf((long) (AppConfig.myLatitude * 1000000)));
			action = UserListHandler.GET_NEAR_USERS_ACTION;
			break;
		case 2:
			// Channels pick type ids by position in DEFAULT_TYPE_IDS: channel 2 sends ids[1],
			// channel 3 sends ids[0], and channel 4 sends ids[2] to ids[4] joined with commas.
			// Channel 0 sends no filter.
			params.put("user_types[]", ids[1]);
			break;
		case 3:
			params.put("user_types[]", ids[0]);
			break;
		case 4:
			params.put("user_types[]", ids[2] + "," + ids[3] + "," + ids[4]);
			break;
		default:
			break;
		}
		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Quite);
		task.extra = params;
		sendNotification(action, task);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull from the top restarts at page 1; any other mode asks for page + 1.
		if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
			load();
		} else {
			loadNextPage();
		}
		if (loadingPage == 0) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { UserListProxy.LIST_COMPLETE, UserListProxy.LIST_FAILED,
				AvatarService.AVATAR_ACTION };
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleNotification(INotification event) {
		TaskResult task = (TaskResult) event.getBody();
		if (task.payload != this) {
			return;
		}
		String name = event.getName();
		if (name.equals(UserListProxy.LIST_COMPLETE)) {
			listView.onRefreshComplete();
			ArrayList<Work> list = (ArrayList<Work>) task.info;
			// Page 1 replaces the rows, so a pull from the top also clears old results.
			if (loadingPage == 1) {
				users.clear();
			}
			users.addAll(list);
			// An empty later page leaves page where it was, so the next pull asks for the same
			// page again. For example, with page at 2, an empty page 3 keeps page at 2 and the
			// next loadNextPage requests 3.
			if (loadingPage == 1 || list.size() > 0) {
				page = loadingPage;
			}
			loadingPage = 0;
			adapter.notifyDataSetChanged();
			loadAvatars(list);
			// The task is passed on as user_list_init_complete after every successful page, not
			// only the first.
			sendNotification("user_list_init_complete", task);
		} else if (name.equals(UserListProxy.LIST_FAILED)) {
			listView.onRefreshComplete();
			loadingPage = 0;
			// A failed page with rows already shown stays silent; only an empty list reports
			// user_list_init_failed.
			if (users.isEmpty()) {
				sendNotification("user_list_init_failed", task);
			}
		} else if (name.equals(AvatarService.AVATAR_ACTION)) {
			AvatarRequest request = (AvatarRequest) task.extra;
			AvatarResult result = (AvatarResult) task.info;
			if (result.bitmap != null) {
				AppConfig.imageCache.put(request.cacheKey, result.bitmap, result.data);
				result.data = null;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** 取还没缓存的头像 */
	private void loadAvatars(ArrayList<Work> list) {
		ArrayList<String> paths = new ArrayList<String>();
		for (Work user : list) {
			// user.address is the path passed to the avatar tasks.
			paths.add(user.address);
		}
		ArrayList<TaskResult> tasks = AvatarService.tasksFor(this, paths, AvatarService.ImageType.Avatar);
		if (tasks.size() > 0) {
			sendNotification(ImageHandler.GET_IMAGE_ACTION, tasks);
		}
	}
}
