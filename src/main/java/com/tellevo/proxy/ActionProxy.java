/*
 * Fetches activity data over HTTP: the current activity list, the people who viewed an activity, a
 * view record, and removal of a view record. Each public load method first stores its kind in
 * actionType, then calls setRequest and execute. doRequest switches on that field to build the
 * RequestParams and URL, and onSuccess switches on it again to parse the reply and post
 * completeAction. actionType is one field per instance, so starting a second load before the first
 * reply arrives changes how that reply is handled.
 */
package com.tellevo.proxy;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.ActivityItem;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.EventUtil;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;

import java.util.ArrayList;

/**
 * 取得活动的数据
 * 
 */
public class ActionProxy extends BaseDataProxy {

	public static final String proxyName = "ActionProxy";
	public static final String failedAction = "get_action_list_faled";
	public static final String completeAction = "get_action_list_complete";
	/**
	 * Null until a load method runs, and read again by doRequest and onSuccess, so it must be set
	 * before execute.
	 */
	public ActionType actionType;

	public ActionProxy() {
		super(proxyName);
	}

	public void loadActivities(TaskResult taskResult) {
		actionType = ActionType.Activity;
		super.setRequest(taskResult);
		super.execute(taskResult);
	}

	public void loadUserList(TaskResult taskResult) {
		actionType = ActionType.UserList;
		super.setRequest(taskResult);
		super.execute(taskResult);

	}

	/**
	 * 记录浏览
	 * 
	 * @param taskResult
	 */
	public void loadBrowse(TaskResult taskResult) {
		actionType = ActionType.Browse;
		super.setRequest(taskResult);
		super.execute(taskResult);
	}

	public void loadDelete(TaskResult taskResult) {
		actionType = ActionType.Delete;
		super.setRequest(taskResult);
		super.execute(taskResult);
	}

	/**
	 * extra must hold an ActionRequest, or the cast throws ClassCastException; only page and count
	 * are sent.
	 */
	private void requestActivityList(TaskResult taskResult) {
		RequestParams params = new RequestParams();
		ActionRequest request = (ActionRequest) taskResult.extra;
		params.add("page", String.valueOf(request.page));
		params.add("count", String.valueOf(request.count));
		Logger.getInstance().debug(" == url = "+
						StringUtil.getUrl("activity","get_activityList_now")+" params = "+params);
		startRequest(StringUtil.getUrl("activity",
				"get_activityList_now"), params);
	}

	// -----------------活动浏览者列表
	private void requestActivityViewers(TaskResult taskResult) {
		// Adds activity_id to the paging fields. String.valueOf sends a null activityId as the
		// text "null".
		RequestParams params = new RequestParams();
		ActionRequest request = (ActionRequest) taskResult.extra;
		params.add("page", String.valueOf(request.page));
		params.add("count", String.valueOf(request.count));
		params.add("activity_id", String.valueOf(request.activityId));
		Log.i("888","EventProxy 87 url = "+
		StringUtil.getUrl("activity", "activity_view_person")+"  params = "+params);
		startRequest(StringUtil.getUrl("activity",
				"activity_view_person"), params);
	}

	// ----------------------------------活动浏览记录
	private void requestActivityView(TaskResult taskResult) {
		// Sends only activity_id; page and count in the request are ignored here.
		RequestParams params = new RequestParams();
		ActionRequest request = (ActionRequest) taskResult.extra;
		params.add("activity_id", String.valueOf(request.activityId));
		Log.i("888","EventProxy 101 url = "+
				StringUtil.getUrl("activity","view_activity")+" params == "+params);
		startRequest(StringUtil.getUrl("activity","view_activity"), params);

	}

	@Override
	protected void onResult(TaskResult taskResult, ResultType resultType, String data) {
		// Null or empty data skips everything, including super.onResult, so no failedAction is
		// posted from here for a reply without a body.
		if(data != null && !data.equals("")){
			super.onResult(taskResult, resultType, data);
			Log.i("888"," EventProxy data 109 = "+data);
			switch(resultType){
			case Normal:
				break;
			case Fail:
			case Cancel:
				sendNotification(failedAction, taskResult);
				break;
			}
		}
	}

	@Override
	protected void onSuccess(TaskResult tr, String url, String data) {
		Log.i("888","EventProxy 121 data = "+data);
		// Browse has no case, so a successful view record posts no completeAction.
		switch(actionType){
		case Activity:{
			ActionListData res = new ActionListData();
			res.items = EventUtil.parseActivities(data);
			tr.info = res;
			sendNotification(completeAction, tr);
			break;
		}
		case UserList:{
			// The viewer list reuses FoundListProxy's result holder and fills only winners.
			FoundListProxy.FoundListResult resu = new FoundListProxy.FoundListResult();
			resu.winners = EventUtil.parsePrizeUsers(data);
			tr.info = resu;
			sendNotification(completeAction, tr);
			break;
		}
		// The reply body is not parsed; the TaskResult is posted as given.
		case Delete:
			sendNotification(completeAction,tr);
			break;
		}
		
	}

	@Override
	protected void doRequest(TaskResult taskResult) {
		switch(actionType){
		case Activity:requestActivityList(taskResult);break;
		case UserList:requestActivityViewers(taskResult);break;
		case Browse: requestActivityView(taskResult);break;
		case Delete:requestDeleteView(taskResult);break;
		}
	}
	/**
	 * Sends only activity_id from the ActionRequest, to activity/del_activity_view.
	 */
	private void requestDeleteView(TaskResult taskResult) {
		RequestParams params = new RequestParams();
		ActionRequest request = (ActionRequest) taskResult.extra;
		params.add("activity_id", String.valueOf(request.activityId));
		Logger.getInstance().info("EventProxy 101 url = "+
				StringUtil.getUrl("activity","view_activity")+" params == "+params);
		startRequest(StringUtil.getUrl("activity","del_activity_view"), params);
		
	}
	
	public ActionType getActionType(){
		return actionType;
	}

	public enum ActionType {
		Activity, UserList, Browse,Delete
	}

	public static class ActionListData {
		public ArrayList<ActivityItem> items;
	}

	/**
	 * Carried in TaskResult.extra: page and count apply to Activity and UserList, and activityId
	 * to UserList, Browse and Delete.
	 */
	public static class ActionRequest {
		public int page;
		public int count;
		public String activityId;
	}
}
