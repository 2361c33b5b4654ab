package com.tellevo.adapter;

import android.view.View;

/**
 * The tag is the skin path set by SkinAdapter.getView.
 */
class PhoneSkinClickListener implements View.OnClickListener {

  PhoneSkinClickListener(SkinAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    adapter.listener.onPhoneSkinSelected((String) view.getTag());
  }

  final SkinAdapter adapter;
}
