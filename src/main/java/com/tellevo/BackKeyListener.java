/*
 * Cancels the pending network request and hides the progress dialog when the user presses Back
 * while that dialog is showing.
 */
package com.tellevo;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.tellevo.handler.CancelNetHandler;

/**
 * 响应进度框返回事件时取消请求操作 
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    BackKeyListener(final MediatorActivity activity) {
        this.activity = activity;
    }

    final MediatorActivity activity;

    @Override
    public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event) {

        // Only ACTION_DOWN is checked, so one press sends a single cancel rather than one for the
        // down event and another for the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.sendNotification(CancelNetHandler.CANCEL_NET_ACTION);
            activity.hideProgress();
        }
        // Returns false, so the dialog still gets its default Back handling after the cancel.
        return false;
    }
}
