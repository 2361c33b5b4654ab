/*
 * Downloads the update package on a worker thread and reports the outcome to UpdateManager's
 * handler. It needs mounted external storage, posts STATE_RUNNING, then saves the file into
 * AppConfig.apkDir while notifications show progress. Success sends STATE_DONE, which
 * UpdateHandler turns into an install; a failed download or unmounted storage sends STATE_FAILED.
 */
package com.tellevo;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

class ApkDownloadTask implements Runnable {
	final UpdateManager owner;

	ApkDownloadTask(UpdateManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// A fresh Message is made each run because a Message already sent through a Handler cannot
		// be queued again.
		owner.message = new Message();
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			Message msg = new Message();
			msg.what = UpdateManager.STATE_RUNNING;
			owner.mHandler.sendMessage(msg);
			
			owner.apkFile = new File(AppConfig.apkDir, owner.apkFileName);
			// This call creates the notification manager and builder that downloadFile uses for
			// progress, so it must run before the download.
			owner.showDownloadNotification("下载文件", false, System.currentTimeMillis(),new Intent(),0);
			if (owner.downloadFile(owner.apkUrl, owner.apkFile)) {
				owner.message.what = UpdateManager.STATE_DONE;
				Intent it = new Intent("android.intent.action.VIEW");
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setDataAndType(Uri.fromFile(owner.apkFile),"application/vnd.android.package-archive");
				owner.showDownloadNotification("下载完成", false, System.currentTimeMillis(),it,0);
				owner.mHandler.sendMessage(owner.message);
				
			} else {
				owner.message.what = UpdateManager.STATE_FAILED;
				owner.showDownloadNotification("下载失败", false, System.currentTimeMillis(), new Intent(),0);
				owner.mHandler.sendMessage(owner.message);
			}
		} else {
			// Toast needs the UI thread
			owner.mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(owner.context, Environment.getExternalStorageState(), Toast.LENGTH_SHORT).show();
				}
			});
			owner.message.what = UpdateManager.STATE_FAILED;
			owner.mHandler.sendMessage(owner.message);
		}
	}
}
