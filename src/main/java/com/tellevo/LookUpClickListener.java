/*
 * Handles a tap on a row's look-up button.
 */
package com.tellevo;

import android.view.View;

import com.tellevo.model.AccountInfo;

class LookUpClickListener implements View.OnClickListener {
    LookUpClickListener(final WorkItemAdapter workItemAdapter) {
        this.adapter = workItemAdapter;
    }

    final WorkItemAdapter adapter;

    @Override
    public void onClick(final View v) {
        // The tag is the AccountInfo that WorkItemAdapter.getView sets on every bind, so recycled
        // rows report their current item.
        adapter.listener.onItemAction((AccountInfo) v.getTag());

    }
}
