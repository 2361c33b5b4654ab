/*
 * Forwards a tap on a comment row's content area to the adapter's CommentActionListener, passing
 * the Comment that getView stored in the view's tag.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Comment;

class CommentContentClickListener implements View.OnClickListener {
    final CommentAdapter adapter;

    CommentContentClickListener(CommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onContentClick((Comment) v
                .getTag());
    }

}
