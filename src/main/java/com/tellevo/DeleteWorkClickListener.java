/*
 * Handles a tap on the delete confirmation for one message. It sends a delete request through the
 * notification bus, carrying the message's timestamp as the key. It then closes the delete dialog
 * and shows an indeterminate progress dialog in its place.
 */
package com.tellevo;

import android.app.ProgressDialog;
import android.view.View;

import com.tellevo.handler.UserMsgListHandler;
import com.tellevo.model.Message;
import com.tellevo.model.TaskResult;

class DeleteWorkClickListener implements View.OnClickListener{
	final UserNewsListActivity activity;
	private final Message work;
	
	DeleteWorkClickListener(UserNewsListActivity  activity,Message wk){
		this.activity = activity;
		this.work = wk;
	}
	
	@Override
	public void onClick(View v) {
		TaskResult tr = TaskResult.of(this,TaskResult.ResultAction.Quite);
		tr.extra = work.timestamp;
		activity.sendNotification(UserMsgListHandler.DELETE_USER_MSG_ACTION,tr);
		activity.mDeleteDialog.dismiss();
		activity.mProgressDialog = ProgressDialog.show(activity.mContext, null, "删除作品中···", true);
	}
}
