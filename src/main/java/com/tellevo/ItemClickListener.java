/*
 * Handles a tap on a whole WorkItemAdapter row and reports that row's AccountInfo to the adapter's
 * listener.
 */
package com.tellevo;

import android.view.View;

import com.tellevo.model.AccountInfo;

class ItemClickListener implements View.OnClickListener {
    ItemClickListener(final WorkItemAdapter workItemAdapter) {
        this.adapter = workItemAdapter;
    }

    final WorkItemAdapter adapter;

    @Override
    public void onClick(final View v) {
        // The row's tag is the ViewHolder set in getView, and the item is read from the look-up
        // button's tag, so a row tap and a button tap report the same item.
        final WorkItemAdapter.ViewHolder vh = (WorkItemAdapter.ViewHolder) v.getTag();
        adapter.listener.onItemAction((AccountInfo) vh.lookUpButton.getTag());

    }
}
