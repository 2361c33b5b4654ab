/*
 * Runs when the timeout dialog's retry button is pressed. It hides the current activity's progress
 * indicator, then calls the stored retry callback.
 */
package com.tellevo.parser;

import android.content.DialogInterface;

import com.tellevo.AppConfig;

class RetryClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (DialogUtils.retryCallback != null) {
			AppConfig.currentActivity.hideProgress();
			DialogUtils.retryCallback.refresh();
		}
	}
}
