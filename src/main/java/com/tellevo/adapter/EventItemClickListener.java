/*
 * Handles taps on a whole event row. The row's tag is its EventAdapter.EventHolder, so the Event
 * is read from the holder's image view tag before onItemClick is called.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Event;

class EventItemClickListener implements View.OnClickListener {
    final EventAdapter adapter;

    EventItemClickListener(EventAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventAdapter.EventHolder holder = (EventAdapter.EventHolder) v.getTag();
        adapter.listener.onItemClick((Event) holder.imageView
                .getTag());
    }

}
