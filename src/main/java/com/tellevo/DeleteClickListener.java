/*
 * Starts deleting one news item from the confirm dialog: it sends DELETE_USER_MSG_ACTION, closes
 * the dialog and shows a progress dialog that UserNewsListActivity dismisses on DELETE_SUCCESS or
 * DELETE_FAILED.
 */
package com.tellevo;

import android.app.ProgressDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.tellevo.handler.UserMsgListHandler;
import com.tellevo.model.Message;
import com.tellevo.model.TaskResult;

class DeleteClickListener implements OnClickListener {
    final UserNewsListActivity mActivity;
    private final Message mItem;

    DeleteClickListener(UserNewsListActivity activity, Message item) {
        mActivity = activity;
        mItem = item;
    }

    @Override
    public void onClick(View v) {
        TaskResult result = TaskResult.of(mActivity.mContext, TaskResult.ResultAction.Quite);
        // The item's timestamp identifies it in the delete request.
        result.extra = mItem.timestamp;
        mActivity.sendNotification(UserMsgListHandler.DELETE_USER_MSG_ACTION, result);

        mActivity.mDeleteDialog.dismiss();
        mActivity.mProgressDialog = ProgressDialog.show(mActivity.mContext, null, "删除作品中···", true);
    }
}
