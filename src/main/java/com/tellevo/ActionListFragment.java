/*
 * A PureMVC mediator that shows a pull-to-refresh list of activities, requests them page by page
 * through notifications, and fills in their images in the background. The constructor either shows
 * a supplied list with pulling disabled, or shows a cached list and requests page 1. Replies come
 * back through handleNotification, which replaces or appends items according to loadMode and then
 * posts message 1 to the handler, whose loadAvatars call requests images missing from
 * AppConfig.imageCache. Each image reply is cached and queued on loadQueue, which the loader
 * thread drains and hands back to the handler to draw; onRemove stops that thread.
 */
package com.tellevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.adapter.ActionAdapter;
import com.tellevo.handler.ImageHandler;
import com.tellevo.handler.NetInfoHandler;
import com.tellevo.model.ActivityItem;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.AvatarUtils;
import com.tellevo.parser.EventUtil;
import com.tellevo.parser.FileUtil;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.ActionProxy;
import com.tellevo.proxy.ActionProxy.ActionListData;
import com.tellevo.proxy.ActionProxy.ActionRequest;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;

import java.util.ArrayList;
import java.util.LinkedList;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

/**
 * 活动列表
 *
 */
public class ActionListFragment extends Mediator implements View.OnClickListener, 
																PullToRefreshBase.OnRefreshListener<ListView>,
																ActionAdapter.OnEventActionListener {

	public static final String ACTION_ACTIVITY = "actionActivity";

	/**
	 * loadMode values: MODE_REPLACE swaps the adapter's contents for the reply's items,
	 * MODE_APPEND adds the reply's items after the current ones.
	 */
	private static final int MODE_REPLACE = 0;
	private static final int MODE_APPEND = 1;

	// 活动列表
	private ArrayList<ActivityItem> actions;
	// 删除状态
	private boolean editable;
	//适配器
	private ActionAdapter adapter;
	// 封装页面数据
	public PullToRefreshListView listView;
	//默认显示第一页
	private int page = 1;
	//列表数据状态，0为刷新，1为增加
	private int loadMode = MODE_REPLACE;
	// 加载头像Task
	LinkedList<TaskResult> loadQueue = new LinkedList<TaskResult>();
	// 上下文
	public Context context;
	// 删除
	private ActivityItem selectedAction;
	/**
	 * Opened in onClick when a delete is confirmed, and dismissed when the delete reply or its
	 * failure arrives.
	 */
	private ProgressDialog progressDialog;
	private TextView contentText;
	private Dialog deleteDialog;
	/**
	 * Created once in the constructor; message 0 draws a loaded image into its row, message 1 runs
	 * loadAvatars.
	 */
	Handler handler = null;
	private Thread loaderThread = null;
	/**
	 * Cleared in onRemove to end the loader loop. The thread is only started in the constructor, so
	 * it does not run again for this instance.
	 */
	boolean running = true;
	
	/**
	 * data is passed to super as the view component, so it must be a PullToRefreshListView for
	 * getListView's cast to succeed. The handler and loader thread are set up before any list is
	 * loaded, so later calls to notifyRefresh and enqueue find them in place.
	 */
	public ActionListFragment (String viewName, Object data, Context context, ArrayList<ActivityItem>  actions, boolean editable){
		super(viewName, data);
		this.context = context;
		this.actions = actions;
		this.editable = editable;
		listView= this.getListView();
		
		if(null == this.handler) {
			this.handler = this.createHandler();
		}
		
		if (this.loaderThread == null) {
			this.loaderThread = this.createLoaderThread();
			this.loaderThread.start();
		}
		
		//有数据包过来直接显示
		if (null != actions){
			
			// A supplied list is shown as given; pulling is disabled so no page load can replace
			// it.
			setupAdapter(actions);
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
			//加载默认头像
			loadAvatars();
					
		}else{

			// The cached list is shown while page 1 loads; it is null when there is no current
			// user, no cache file, or nothing parsed.
			ArrayList<ActivityItem> arrayList = loadCachedList();
			if (arrayList != null) {
				setupAdapter(arrayList);
			}
			
			//先加载一页数据
			loadMode = MODE_REPLACE;
			loadPage(1);
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.demo();
			
		}
		
		//设置上拉下拉监听
		listView.setOnRefreshListener(this);
		//列表滚动监听
		listView.getRefreshableView().setOnScrollListener(new ActionListScrollListener(this));

	}
	

	@Override
	public void handleNotification(INotification event) {
		
		// Every interest carries a TaskResult body; replies whose payload is another mediator are
		// skipped.
		TaskResult result= (TaskResult) event.getBody();
		if (!result.payload.equals(this))
			return;
		
		String evt=event.getName();
		
		if(evt.equals("get_action_list_complete")){

			ActionProxy pro =(ActionProxy) result.tag;
			// The status matches the tag passed to sendNotification: "1" for a page load, "delete" for
			// a deletion.
			if(pro.getData().equals("1")){

				listView.setVisibility(View.VISIBLE);
				// 数据已经完成
				listView.onRefreshComplete();
				// 数据显示
				ActionListData data=(ActionListData)result.info;
				// For example, a pull from the start with 10 items builds a new adapter on them,
				// while a pull from the end adds the 10 after the rows already shown.
				int count = data.items.size();
				// An empty page leaves the adapter as it is. actions stays the adapter's list, to
				// which appended pages are added.
				if(count != 0){			
					if(loadMode == MODE_REPLACE){
						if(null != adapter){
							// The old adapter's list is emptied before a new adapter is built on
							// the reply's own list.
							adapter.clear();
						}
						actions = data.items;
						setupAdapter(data.items);
						adapter.notifyDataSetChanged();
					}else if(loadMode == MODE_APPEND){
						for(int i = 0; i < count; i++){
							adapter.add(data.items.get(i));
							adapter.notifyDataSetChanged();
						}
					}
					
					//通知刷新
					notifyRefresh();
					adapter.notifyDataSetChanged();
					
				}
			}else if(pro.getData().equals("delete")){
					//删除成功
					progressDialog.dismiss();
					adapter.remove(selectedAction);
					actions.remove(selectedAction);
					adapter.notifyDataSetChanged();
			}
		}else if(evt.equals("get_action_list_faled") || evt.equals(NetInfoHandler.NET_INFO_ACTION)){// 异常错误或服务器拒绝

			ActionProxy pro =(ActionProxy) result.tag;
			if(pro.getData().equals("1")){

				listView.onRefreshComplete();
				// A failed append rolls page back, so the next pull from the end asks for the same
				// page again; for example, page 3 fails, page returns to 2, and the next pull
				// requests 3.
				if(loadMode == MODE_APPEND){
					page--;
				}
			}else if(pro.getData().equals("delete")){
				progressDialog.dismiss();
			}

		}else if (evt.equals(AvatarService.AVATAR_ACTION)){
			// extra holds the request built in loadAvatars, whose position is the row to draw
			// into.
			AvatarRequest req = (AvatarRequest)result.extra;
			AvatarResult ret = (AvatarResult)result.info;
			//保存图片缓存
			saveImage(req, ret);
			
			//下载图片成功,返回给队列
			enqueue(result);

		}
	}
	
	/**
	 * Adds to the tail and wakes the loader thread if it is waiting; notify has to be called while
	 * holding the queue's lock.
	 */
	public void enqueue(TaskResult tmpResult) {
		synchronized (this.loadQueue) {
			this.loadQueue.addLast(tmpResult);
			this.loadQueue.notify();
		}
		if (null != this.adapter)
			this.adapter.notifyDataSetChanged();
	}
	
	/**
	 * 通知Handler刷新头像
	 */
	final void notifyRefresh() {
		Message msg = Message.obtain();
		msg.what = 1;
		handler.sendMessage(msg);
	}
	
	
	/**
	 * 读取缓存的活动列表
	 */
	private ArrayList<ActivityItem> loadCachedList() {
		//用戶名為空返回null
		if (AppConfig.currentUser != null) {
			//读取本地缓存的活动列表
			String fileName = new StringBuilder().append(AvatarUtils.getAvatarDir()).append("user_activity.dat").toString();
			byte[] content = FileUtil.readBytes(fileName);
			if (content != null) {
				String cont = new String(content);
				ArrayList<ActivityItem> actions = EventUtil.parseActivities(cont);
				if (actions.size() > 0)
					return actions;
			}
		}
		return null;
	}

	/**
	 * 保存本地图片
	 */
	private void saveImage(AvatarRequest req, AvatarResult ret) {
		// The image is cached only when both the bitmap and its raw data arrived; the raw data is
		// dropped afterwards either way.
		if (ret.bitmap != null) {
			if (ret.data != null) {
				AppConfig.imageCache.put(req.cacheKey, ret.bitmap, ret.data);
			}
		}
		ret.data = null;
		
		if (null != adapter)
			adapter.notifyDataSetChanged();
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[]{"get_action_list_complete",
				"get_action_list_faled", NetInfoHandler.NET_INFO_ACTION,
				AvatarService.AVATAR_ACTION};
		
	}
	
	/**
	 * 加载默认头像
	 */
	public void loadAvatars(){
		// Builds one image request for each item that has a non-empty imageUrl whose cache key is
		// not yet in AppConfig.imageCache, and sends them all in one GET_IMAGE_ACTION
		// notification. Nothing is sent when every image is already cached or the list is null.
		ArrayList<TaskResult> tasks = new ArrayList<TaskResult>();
		
		if (this.actions != null) {
			for (int i = 0; i < this.actions.size(); i++) {
				ActivityItem act = this.actions.get(i);
				String url = act.imageUrl;
				
				if (!StringUtil.isEmpty(url)) {
					String cacheKey = StringUtil.toCacheKey(url);
					if (!AppConfig.imageCache.contains(cacheKey)) {
						TaskResult ret = TaskResult.of(this, TaskResult.ResultAction.Quite);
						AvatarRequest req = new AvatarRequest();
						Logger.getInstance().debug("EventMedai 238 url == "+ StringUtil.toFullUrl(url));
						req.url = StringUtil.toFullUrl(url);
						req.cacheable = true;
						req.type = AvatarService.ImageType.Avatar;
						// position is the item's index in actions; the handler later adds the
						// header count and subtracts the first visible position to find the row.
						req.position = i;
						req.cacheKey = cacheKey;
						ret.extra = req;
						tasks.add(ret);
					}
				}
			}
			
			if (tasks.size() > 0)
				sendNotification(ImageHandler.GET_IMAGE_ACTION, tasks);
		}
		
	}
	
	/**
	 * 加载数据 
	 */
	private void setupAdapter(ArrayList<ActivityItem> arrayList) {
		// Each call makes a new adapter over the given list, with this mediator as its click and
		// delete listener and the editable flag passed on.
		adapter = new ActionAdapter(
				getListView().getContext(),
				R.layout.event_item, arrayList, this, editable);
		listView.setAdapter(adapter);
		
	}

	/**
	 * 分页加载
	 */
	public void loadPage(int page){
		//任务结果
		TaskResult result= TaskResult.of(this, TaskResult.ResultAction.Quite); 
		//请求
		ActionRequest data= new ActionRequest(); 
		// Pages hold 10 items; the "1" status passed below lets handleNotification tell this reply
		// from a delete reply.
		data.count = 10;
		data.page = page;
		result.extra = data;
		
		sendNotification("get_action_list",	result, "1");

	}

    final PullToRefreshListView getListView() {
        return (PullToRefreshListView) getViewComponent();
    }

	
	@Override
	public void onEventClick(ActivityItem action) {
		// Opens the details screen with the item passed as a Serializable under "event".
		Intent intent = new Intent(context,
				EventDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("event", action);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		//没有数据 
		if(null == adapter && getListView().getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START){
			// With no adapter yet, only a pull from the start (page 1) sends a request.
			getListView().onRefreshComplete();
		}else{
			PullToRefreshListView listView= getListView();
			// The pull header's last-updated label shows the current date and time in abbreviated
			// form.
			String label = DateUtils.formatDateTime(
					listView.getRefreshableView().getContext().getApplicationContext(), System.currentTimeMillis(),
		            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// A pull from the start resets to page 1 and replaces the list; a pull from the end
			// moves to the next page and appends, for example page 2 becomes 3.
			if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
				
				page = 1;
				loadMode = MODE_REPLACE;
				loadPage(page);
			}else if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){

				page++;
				loadMode = MODE_APPEND;
				loadPage(page);
			}
		}
	}
	
	@Override
	public void onRemove() {
		super.onRemove();
		// running is cleared first, then the queue is emptied and notified, so a waiting loader
		// wakes, finds nothing, and leaves its loop.
		running = false;
		synchronized (this.loadQueue) {
			this.loadQueue.clear();
			this.loadQueue.notify();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		return new ActionListHandler(this);
	}

	
	private Thread createLoaderThread() {
		return new Thread(new ActionListLoaderRunnable(this));
	}
	
	@Override
	public void onEventDelete(ActivityItem action) {
		// Kept for deleteAction's request and for removing the row once the delete reply arrives.
		selectedAction = action;
		
		showDeleteDialog();
		
	}
	
	/**
	 * 显示删除对话框
	 */
	@SuppressLint("InflateParams") 
	private void showDeleteDialog(){
		// The dialog uses the upload_item layout with the title hidden; both buttons are routed to
		// onClick by their ids.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.upload_item, null);
		deleteDialog = new AlertDialog.Builder(context).create();
		deleteDialog.show();
		deleteDialog.setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		deleteDialog.setCancelable(true);

		TextView btn = (TextView) view.findViewById(R.id.upload_cancel);
		btn.setText("取消");
		btn.setOnClickListener(this);
		btn = (TextView) view.findViewById(R.id.upload_now);
		btn.setText("确定");
		btn.setOnClickListener(this);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setVisibility(View.GONE);
		contentText = (TextView) view.findViewById(R.id.upload_context);
		contentText.setText("要删除此条信息吗？");
		
		
		
	}
	
	@Override
	public void onClick(View v) {
		// Cancel only closes the dialog; confirm closes it, shows a spinner that cannot be
		// cancelled, and sends the delete request.
		switch (v.getId()) {
		case R.id.upload_cancel:
			deleteDialog.dismiss();
			break;
		case R.id.upload_now:
			deleteDialog.dismiss();
			progressDialog = ProgressDialog.show(context, null, "删除作品中···",  true);
			deleteAction();
			break;
		}
	}
	/**
	 * 删除作品Task
	 */
	private void deleteAction(){
		//任务结果
		TaskResult result= TaskResult.of(this, TaskResult.ResultAction.Quite); 
		//请求
		ActionRequest data= new ActionRequest(); 
		// selectedAction is set by onEventDelete before the dialog that leads here is shown.
		data.activityId = selectedAction.id;
		
		result.extra = data;
		
		// Deletion uses the same "get_action_list" command; the "delete" status lets handleNotification tell
		// its reply apart.
		sendNotification("get_action_list",	result, "delete");
	}

}
