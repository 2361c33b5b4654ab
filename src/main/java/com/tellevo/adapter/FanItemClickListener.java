/*
 * Forwards a click on a fan row's user area to the adapter's listener as onUserClick, passing the
 * position captured at construction.
 */
package com.tellevo.adapter;

import android.view.View;

class FanItemClickListener implements View.OnClickListener {
    final FansAdapter adapter;
    private final int position;

    FanItemClickListener(FansAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        adapter.listener.onUserClick(position);
    }
}
