/*
 * Finishes WorkCommentActivity when any dialog button is pressed; the button index is not checked.
 */
package com.tellevo;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class FinishDialogClickListener implements OnClickListener {
    final WorkCommentActivity mActivity;
	
	FinishDialogClickListener(WorkCommentActivity workCommentActivity) {
        mActivity = workCommentActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        mActivity.finish();
    }
}
