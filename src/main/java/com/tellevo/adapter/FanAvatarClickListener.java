/*
 * Forwards an avatar tap to the FansAdapter listener's onUserClick, passing the row position fixed
 * when the listener was made.
 */
package com.tellevo.adapter;

import android.view.View;

class FanAvatarClickListener implements View.OnClickListener {
    final FansAdapter adapter;
    /**
     * This value is only correct for the bind that created it, so a rebound row needs a new
     * listener.
     */
    private final int position;

    /**
     * The position is captured when getView binds the row, which is why a new listener is made on
     * each bind.
     */
    FanAvatarClickListener(FansAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        adapter.listener.onUserClick(position);
    }
}
