package com.tellevo;

import android.view.View;

import com.tellevo.handler.UserMsgListHandler;
import com.tellevo.model.Photo;
import com.tellevo.model.TaskResult;

class DeleteWorkClickListener implements View.OnClickListener{
	final UserNewsListActivity activity;
	private final Photo work;
	
	DeleteWorkClickListener(UserNewsListActivity  activity,Photo wk){
		this.activity = activity;
		this.work = wk;
	}
	
	@Override
	public void onClick(View v) {
		TaskResult tr = TaskResult.of(this,TaskResult.ResultAction.Quite);
		tr.extra = work.timestamp;
		activity.sendRequest(UserMsgListHandler.DELETE_USER_MSG_ACTION,tr);
		activity.confirmDialog.dismiss();
		activity.showProgress("删除作品中···");
	}
}
