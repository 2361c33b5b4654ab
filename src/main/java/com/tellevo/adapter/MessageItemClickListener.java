/*
 * Handles a tap on a whole message row: it reads the holder from the row's tag, then the Message
 * stored on the info layout, and passes that message to the listener.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Message;

class MessageItemClickListener implements View.OnClickListener {
	final MessageAdapter adapter;
	MessageItemClickListener(MessageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		MessageAdapter.MessageViewHolder holder = (MessageAdapter.MessageViewHolder)v.getTag();
		adapter.listener.onItemClick((Message)holder.infoLayout.getTag());
	}
	
}
