/*
 * Runs activity.uploadAll on a background thread; super.run() does nothing here because no
 * Runnable was given.
 */
package com.tellevo;

class StudioApproveRefreshThread extends Thread {
    final StudioApproveActivity activity;

    StudioApproveRefreshThread(final StudioApproveActivity studioapproveActivity) {
        activity = studioapproveActivity;
    }

    public void run() {
        super.run();
        activity.uploadAll();
    }
}
