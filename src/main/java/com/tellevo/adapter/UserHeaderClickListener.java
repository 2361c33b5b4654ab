/*
 * Follows the same path as the avatar listener: the User is taken from the clicked view's tag and
 * handed to the listener's onAvatarClick.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.User;

class UserHeaderClickListener implements View.OnClickListener {
    final FoundUserAdapter adapter;

    UserHeaderClickListener(FoundUserAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        User user = (User) v.getTag();
        adapter.listener.onAvatarClick(user);
    }
}
