/*
 * Forwards a tap on a chat row's avatar to the adapter's ChatActionListener, passing the
 * UploadTask that getView stored in the view's tag.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.UploadTask;

class ChatAvatarClickListener implements View.OnClickListener {
    final ChatAdapter adapter;

    ChatAvatarClickListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onAvatarClick((UploadTask) v
                .getTag());
    }

}
