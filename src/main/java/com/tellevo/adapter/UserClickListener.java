/*
 * Passes the PrizeUser tagged on a tapped user area to the adapter's UserActionListener through
 * onUserClick.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.parser.PrizeUser;

class UserClickListener implements View.OnClickListener {
    final UserAdapter adapter;

    UserClickListener(UserAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onUserClick((PrizeUser) v.getTag());
    }
}
