/*
 * Reports a click on a studio image to the adapter's listener, passing the image path that getView
 * stored in the view's tag.
 */
package com.tellevo.adapter;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
    final StudioEnviAdapter adapter;

    ImageClickListener(StudioEnviAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        String imagePath = (String) v.getTag();
        adapter.listener.onImageClick(imagePath);
    }
}
