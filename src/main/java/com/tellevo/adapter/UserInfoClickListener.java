/*
 * Passes the clicked view's tag, cast to User, to onAvatarClick on the FoundUserAdapter's
 * listener, so the view must carry a User tag.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.User;

class UserInfoClickListener implements View.OnClickListener {

  UserInfoClickListener(FoundUserAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    adapter.listener.onAvatarClick((User) view.getTag());
  }

  final FoundUserAdapter adapter;
}
