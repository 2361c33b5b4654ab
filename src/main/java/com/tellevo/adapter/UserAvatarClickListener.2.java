package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.User;

/**
 * The tagged view must carry a User; its tag is cast before the callback runs.
 */
class UserAvatarClickListener implements View.OnClickListener {

  UserAvatarClickListener(UserAdapter2 adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    adapter.listener.onAvatarClick((User) view.getTag());
  }

  final UserAdapter2 adapter;
}
