/*
 * Shows the upload outcome as a short toast of the intent's txt extra each time the service is
 * started, and it offers no binding.
 */
package com.tellevo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

/**
 * 上传结果的提示：启动时显示 extra "txt"（"上传成功"、"上传失败"）
 */
public class UploadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Toast.makeText(this, intent.getStringExtra("txt"), Toast.LENGTH_SHORT).show();
		return START_NOT_STICKY;
	}
}
