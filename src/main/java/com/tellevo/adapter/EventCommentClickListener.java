/*
 * Forwards a tap on an event row's comment area to the adapter's EventActionListener, passing the
 * Event that getView stored in that view's tag.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Event;

class EventCommentClickListener implements View.OnClickListener {
    final EventAdapter adapter;

    EventCommentClickListener(EventAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onCommentClick((Event) v.getTag());

    }
}
