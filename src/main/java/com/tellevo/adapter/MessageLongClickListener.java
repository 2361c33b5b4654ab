package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Message;

/**
 * Reports the row's current message, its index in the adapter's list at the time of the press,
 * and the list itself.
 */
class MessageLongClickListener implements View.OnLongClickListener {
	final MessageAdapter adapter;
	private final int position;

	MessageLongClickListener(MessageAdapter adapter,final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View view) {
		MessageAdapter.MessageViewHolder holder = (MessageAdapter.MessageViewHolder) view.getTag();
		Message message = (Message) holder.infoLayout.getTag();
		adapter.listener.onItemLongClick(message,
				adapter.messages.indexOf(message), view, adapter.messages);
		// The long click is consumed, so the press does not also open the message.
		return true;
	}
}
