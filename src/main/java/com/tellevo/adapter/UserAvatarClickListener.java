/*
 * Reads the User stored in the clicked view's tag and passes it to the adapter's listener through
 * onAvatarClick.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.User;

class UserAvatarClickListener implements View.OnClickListener {
    final FoundUserAdapter adapter;

    UserAvatarClickListener(FoundUserAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        User user = (User) v.getTag();
        adapter.listener.onAvatarClick(user);
    }
}
