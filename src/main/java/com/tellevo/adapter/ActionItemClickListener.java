/*
 * Handles a tap on an ActionAdapter row by finding the row's ViewHolder, reading the bound
 * ActivityItem from its eventLayout tag, and passing it to the adapter's listener.
 */
package com.tellevo.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.tellevo.model.ActivityItem;

class ActionItemClickListener implements View.OnClickListener {
    /**
     * One instance is made per inflated row and it holds no item, so a recycled row reports
     * whatever item was bound last.
     */
    final ActionAdapter adapter;

    ActionItemClickListener(ActionAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The row's own tag is the ViewHolder, not the event. The event is kept on the holder's
     * eventLayout tag.
     */
    public void onClick(View v) {
        ActionAdapter.ViewHolder holder = (ActionAdapter.ViewHolder) v.getTag();
        LinearLayout eventLayout = holder.eventLayout;
        ActivityItem activity = (ActivityItem) eventLayout.getTag();

        adapter.listener.onEventClick(activity);
    }
}
