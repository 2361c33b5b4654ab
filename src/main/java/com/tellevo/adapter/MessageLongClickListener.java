package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Message;

/**
 * The position is fixed when the row is first inflated and is passed on unchanged, together with
 * the adapter's list.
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
		adapter.listener.onItemLongClick((Message) holder.infoLayout.getTag(),
				position, view, adapter.messages);
		// Returning false leaves the long click unconsumed, so the view may also treat the press
		// as a normal click.
		return false;
	}
}
