/*
 * Forwards a tap on a row's delete control to the adapter's listener, passing the row position
 * that is read back from the tapped view's tag.
 */
package com.tellevo.adapter;

import android.view.View;

class StudioEnviDeleteClickListener implements View.OnClickListener {
    final StudioEnviAdapter adapter;

    StudioEnviDeleteClickListener(StudioEnviAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The position comes from the tag that getView sets on each bind.
     */
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        adapter.listener.onDelete(position);
    }
}
