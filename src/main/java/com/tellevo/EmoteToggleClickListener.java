/*
 * Closes the emote panel of WorkCommentActivity and sets its toggle button back to the normal
 * icon.
 */
package com.tellevo;

import android.view.View;
import android.view.View.OnClickListener;

class EmoteToggleClickListener implements OnClickListener {
    final WorkCommentActivity mActivity;

    EmoteToggleClickListener(WorkCommentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.emoteButton.setImageResource(R.drawable.icon_chat_emote_normal);
        mActivity.emotePanel.setVisibility(View.GONE);
    }
}
