package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Activity2;

class EventDeleteClickListener implements View.OnClickListener {
    final ActionAdapter adapter;

    EventDeleteClickListener(ActionAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The tag holds the Activity2 bound to this row on the last getView call.
     */
    public void onClick(View v) {
        final Activity2 event = (Activity2) v.getTag();
        adapter.listener.onEventDelete(event);
    }
}
