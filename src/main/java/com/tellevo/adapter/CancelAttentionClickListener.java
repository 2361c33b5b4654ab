/*
 * Forwards a click on the cancel control to the adapter's listener as onCancelAttention, passing
 * the row position captured at construction.
 */
package com.tellevo.adapter;

import android.view.View;

class CancelAttentionClickListener implements View.OnClickListener {
    final FansAdapter adapter;
    private final int position;

    CancelAttentionClickListener(FansAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        adapter.listener.onCancelAttention(position);
    }
}
