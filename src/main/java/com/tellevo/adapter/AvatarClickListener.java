/*
 * Forwards an avatar click to the message adapter's listener, with the Message that getView stored
 * in the avatar's tag.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Message;

class AvatarClickListener implements View.OnClickListener {
	final MessageAdapter adapter;
	AvatarClickListener(MessageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.onAvatarClick((Message) v.getTag());
	}
}
