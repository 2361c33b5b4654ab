/*
 * Handles a row click by taking the RecommendHolder from the row's tag, reading the Recommendation
 * from its infoView tag, and passing that to the adapter's listener.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Recommendation;

class RecommendItemClickListener implements View.OnClickListener {

  RecommendItemClickListener(RecommendAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    RecommendAdapter.RecommendHolder holder = (RecommendAdapter.RecommendHolder) view
        .getTag();

    adapter.listener.onRecommendationClick(
        (Recommendation) holder.infoView.getTag());
  }

  final RecommendAdapter adapter;
}
