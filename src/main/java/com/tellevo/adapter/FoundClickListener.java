/*
 * Forwards a tap on a FoundUserAdapter row area to onItemClick, passing the User stored on the
 * tapped view.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.User;

/**
 * The tapped row's tag must be a User, which goes to onItemClick.
 */
class FoundClickListener implements View.OnClickListener {

  FoundClickListener(FoundUserAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    // FoundUserAdapter attaches this listener to both foundLayout and gridLayout, and tags each of
    // them with the row's user.
    adapter.listener.onItemClick((User) view.getTag());
  }

  final FoundUserAdapter adapter;
}
