/*
 * Hides the chat emote panel and sets the emote button back to its normal icon when its view is
 * clicked.
 */
package com.tellevo;

import android.view.View;
import android.view.View.OnClickListener;

class ChatEmoteClickListener implements OnClickListener {
	final ChatActivity activity;
	ChatEmoteClickListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.emoteButton.setImageResource(R.drawable.icon_chat_emote_normal);
		activity.emotePanel.setVisibility(View.GONE);
	}
}
