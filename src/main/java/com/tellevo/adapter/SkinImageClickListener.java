package com.tellevo.adapter;

import android.view.View;

/**
 * The tag is the skin path that SkinAdapter sets on every bind.
 */
class SkinImageClickListener implements View.OnClickListener {

  SkinImageClickListener(SkinAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    adapter.listener.onSkinSelected((String) view.getTag());
  }

  final SkinAdapter adapter;
}
