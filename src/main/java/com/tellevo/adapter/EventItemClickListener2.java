package com.tellevo.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.tellevo.model.ActivityItem;

class EventItemClickListener2 implements View.OnClickListener {
    final EventAdapter2 adapter;

    EventItemClickListener2(EventAdapter2 adapter) {
        this.adapter = adapter;
    }

    /**
     * The row's own tag is the ViewHolder, not the event. The event is kept on the holder's
     * eventLayout tag.
     */
    public void onClick(View v) {
        EventAdapter2.ViewHolder holder = (EventAdapter2.ViewHolder) v.getTag();
        LinearLayout eventLayout = holder.eventLayout;
        ActivityItem activity = (ActivityItem) eventLayout.getTag();

        adapter.listener.onEventClick(activity);
    }
}
