/*
 * Loads one of two user lists: filtered search results from user/find_users, or an activity's
 * winners from activity/get_win_person. loadFoundList and loadWinner store the kind in listType,
 * then call setRequest and execute. doRequest and onSuccess both switch on that field, and each
 * builder reads a FoundListParams from TaskResult.extra. onSuccess fills one list of a
 * FoundListResult and posts completeAction; Fail and Cancel post failedAction.
 */
package com.tellevo.proxy;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.model.User;
import com.tellevo.parser.EventUtil;
import com.tellevo.parser.FoundUtil;
import com.tellevo.parser.PrizeUser;
import com.tellevo.parser.StringUtil;

import java.util.ArrayList;

/**
 * 发现用户列表
 * 
 * 
 */
public class FoundListProxy extends BaseDataProxy {
	public static String proxyName = "FoundListProxy";
	public static String completeAction = "get_found_list_complete";
	public static String failedAction = "get_found_list_failed";
	/**
	 * Null until a load method runs. It is shared by requests on this instance, so a later load
	 * changes how an earlier pending reply is parsed.
	 */
	private FoundListType listType;
	
	public enum FoundListType{
		FoundList,Winner
	}

	public void loadWinner(TaskResult taskResult) {
		listType = FoundListType.Winner;
		super.setRequest(taskResult);
		super.execute(taskResult);
	}

	public void loadFoundList(TaskResult taskResult) {
		listType = FoundListType.FoundList;
		super.setRequest(taskResult);
		super.execute(taskResult);
	}

	public FoundListProxy() {
		super(proxyName);
	}

	@Override
	protected void onResult(TaskResult taskResult, ResultType resultType, String data) {
		super.onResult(taskResult, resultType, data);
		Log.i("888", "FoundListProxy 66 data = "+data);
		switch (resultType) {
		case Normal:
			break;
		case Fail:
		case Cancel:
			this.sendNotification(failedAction, taskResult);
			break;
		}
	}

	@Override
	protected void onSuccess(TaskResult tr, String url, String data) {
		switch(listType){
		case FoundList:{
			FoundListResult resu = new FoundListResult();
			resu.foundItems = FoundUtil.parseUsers(data);
			tr.info = resu;
			this.sendNotification(completeAction, tr);
			break;
		}
		case Winner:{
			Log.i("888", "FoundListProxy winner data = "+data);
			FoundListResult res = new FoundListResult();
			res.winners = EventUtil.parsePrizeUsers(data);
			tr.info = res;
			this.sendNotification(completeAction, tr);
			break;
		}
		}
	}

	@Override
	protected void doRequest(TaskResult taskResult) {
		switch(listType){
		case FoundList: requestFoundUsers(taskResult);break;
		case Winner:requestWinners(taskResult);break;
		}
	}

	/**
	 * 找用户的请求
	 * 
	 * @param taskResult
	 */
	private void requestFoundUsers(TaskResult taskResult) {
		RequestParams params = new RequestParams();
		FoundListParams args = (FoundListParams) taskResult.extra;
		// userTypes are joined with commas: {"a", "b"} builds "a,b," and the substring drops the
		// last comma to give "a,b". A non-null but empty array leaves the buffer empty, and
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		if(args.userTypes != null){
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < args.userTypes.length; i++) {
				sb.append(args.userTypes[i]).append(",");
			}
			params.add("user_types[]", sb.substring(0,sb.length()-1));
		}
		// A null userSex is sent as the text "null".
		params.add("user_sex", String.valueOf(args.userSex));
		params.add("page", String.valueOf(args.page));
		params.add("count", String.valueOf(args.count));
		Log.i("888","FoundListProxy 84 url = "
		+StringUtil.getUrl("user", "find_users")+"  params = "+params);
		startRequest(StringUtil.getUrl("user", "find_users"),
				params);
	}

	/**
	 * 赢家列表
	 * 
	 * @param taskResult
	 */
	private void requestWinners(TaskResult taskResult) {
		RequestParams params = new RequestParams();
		// Only activityId, page and count are read; the search fields are ignored.
		FoundListParams request = (FoundListParams) taskResult.extra;
		params.add("activity_id", String.valueOf(request.activityId));
		params.add("page", String.valueOf(request.page));
		params.add("count", String.valueOf(request.count));
		startRequest(StringUtil.getUrl("activity",
				"get_win_person"), params);
	}
	public FoundListType getListType(){
		return listType;
	}


	/**
	 * One list per reply: FoundList fills foundItems, Winner fills winners, and the other stays
	 * null. ActionProxy also uses this holder for viewer lists.
	 */
	public static class FoundListResult {
		public ArrayList<PrizeUser> winners;
		public ArrayList<User> foundItems;
	}

	public static class FoundListParams {
		public String activityId;
		public String userSex;
		public int page;
		public int count;
		public String[] userTypes;
	}
}
