/*
 * Handles the two-choice dialog for a failed comment: choice 0 marks it Sending and sends it again
 * through the activity, and choice 1 removes it from the activity's comment list. The adapter is
 * refreshed in both cases.
 */
package com.tellevo;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.tellevo.model.Comment;
import com.tellevo.model.UploadStatus;

class CommentDialogClickListener implements OnClickListener {
	final WorkCommentActivity mActivity;
	private final Comment mComment;

	CommentDialogClickListener(WorkCommentActivity workCommentActivity, Comment comment) {
        mActivity = workCommentActivity;
		mComment = comment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog closes for every choice, including values other than 0 and 1, which change
		// nothing else.
		dialog.dismiss();
        switch (which) {
            case 0:
                // resend the comment
                mComment.status = UploadStatus.Sending;
				// Work comments go through sendWorkComment; work sets, exams and universities
				// through sendWorkSetComment.
				if (mActivity.commentType.equals("work")) {
                    mActivity.sendWorkComment(mComment.content, mComment.replyTo,
							mComment.workId);
				} else {
                    mActivity.sendWorkSetComment(mComment.content, mComment.replyTo);
				}
                // Refreshing after the status change lets the row show the Sending state.
                mActivity.commentAdapter.notifyDataSetChanged();
                break;
            case 1:
                mActivity.commentList.remove(mComment);
                mActivity.commentAdapter.notifyDataSetChanged();
                break;
        }
    }
}
