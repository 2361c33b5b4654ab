/*
 * Receives download states from ApkDownloadTask. Only STATE_DONE has an effect, which is to
 * install the static apkFile.
 */
package com.tellevo;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
	final UpdateManager owner;
	
	UpdateHandler(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {

		case UpdateManager.STATE_DONE:
			owner.installApk(UpdateManager.apkFile); 
			break;
		}
	}
}
