package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.ActivityItem;

class EventDeleteClickListener implements View.OnClickListener {
    final ActionAdapter adapter;

    EventDeleteClickListener(ActionAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The tag holds the ActivityItem bound to this row on the last getView call.
     */
    public void onClick(View v) {
        final ActivityItem event = (ActivityItem) v.getTag();
        adapter.listener.onEventDelete(event);
    }
}
