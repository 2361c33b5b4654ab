/*
 * Forwards a tap on a chat row's text to the adapter's ChatActionListener, passing the UploadTask
 * that getView stored in the view's tag.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.UploadTask;

class ChatContentClickListener implements View.OnClickListener {
    final ChatAdapter adapter;

    ChatContentClickListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onContentClick((UploadTask) v
                .getTag());
    }

}
