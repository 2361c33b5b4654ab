/*
 * Reports an item click to the adapter's listener with the User captured at construction. The
 * position, view and id passed by the AdapterView are not used.
 */
package com.tellevo.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.tellevo.model.User;

class UserItemClickListener implements AdapterView.OnItemClickListener {
    final FoundUserAdapter adapter;
    private final User user;

    UserItemClickListener(FoundUserAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.listener.onItemClick(user);
    }
}
