/*
 * Shows app dialogs: a camera-or-album picker, a single timeout dialog with an optional retry, and
 * a message whose OK button ends the process. The static dialog and retryCallback fields are
 * shared with the dismiss and retry listeners in this package.
 */
package com.tellevo.parser;

import android.app.Activity;
import android.app.AlertDialog;

import com.tellevo.AppConfig;
import com.tellevo.proxy.Refreshable;

public class DialogUtils {
	/**
	 * Tracks at most one timeout dialog. DialogDismissListener clears it when that dialog closes.
	 */
	static AlertDialog dialog = null;
	static Refreshable retryCallback = null;
	
    public static final int OPTION_CAMERA = 0;
    public static final int OPTION_ALBUM = 1;
    
    public static void showPhotoPicker(Activity activity) {
    	
		AlertDialog pickerDialog = new AlertDialog.Builder(activity)
				.setItems(new String[] { "拍照", "从手机相册选择" }, new PhotoOptionListener(activity)).create();
		pickerDialog.show();
		pickerDialog.setCanceledOnTouchOutside(true);
		
	}
	
	public static void showTimeout(Refreshable callback) {
		
		// A second timeout while one is showing is ignored, and its callback does not replace the
		// stored one.
		if (dialog == null || !dialog.isShowing()) {
			
			retryCallback = callback;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(AppConfig.currentActivity).setMessage("很抱歉，当前您的网络请求超时");
			
			if (retryCallback != null) {
				builder.setPositiveButton("重试", new RetryClickListener())
					.setNegativeButton("取消", null);
			} else {
				builder.setNegativeButton("确定", null);
			}

			dialog = builder.show();
			
			dialog.setOnDismissListener(new DialogDismissListener());
		}
	}

	public static void showMessage(String message) {

		// Nothing is shown when no activity is current. Pressing OK exits the process.
		if (AppConfig.currentActivity != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(AppConfig.currentActivity)
					.setPositiveButton("确定", new ExitClickListener())
					.setMessage(message);

			builder.show();
		}
	}			
}
