/*
 * Checks for an app update and installs it, acting as a PureMVC mediator. The constructor sends
 * get_upload, and the matching get_upload_complete reply is parsed as JSON; if an update is
 * flagged, a non-cancelable dialog offers it. Choosing to update runs ApkDownloadTask, which posts
 * its result to mHandler, and UpdateHandler calls installApk on STATE_DONE. apkFile, message,
 * notificationManager and builder are shared by the UI and download threads.
 */
package com.tellevo;

import org.puremvc.java.patterns.mediator.Mediator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import org.puremvc.java.interfaces.INotification;
import com.tellevo.model.TaskResult;

public class UpdateManager extends Mediator implements View.OnClickListener {

	public static final int STATE_NONE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_DONE = 2;
	public static final int STATE_FAILED = 3;
	String apkUrl = AppConfig.serverUrl + "download/MoYuan.apk";
	String apkFileName = "MoYuan.apk";
	
	/**
	 * Bound to the constructing thread's Looper, so messages from the download thread are handled
	 * there.
	 */
	Handler mHandler = new UpdateHandler(this);
	Context context;
	
	/**
	 * Static so UpdateHandler can read it as UpdateManager.apkFile; ApkDownloadTask sets it before
	 * downloading.
	 */
	static  File apkFile;
	private TextView contentText;
	private Dialog dialog;
	Message message;
	
	
	private NotificationManager notificationManager;
    private Notification.Builder builder;
	
	public UpdateManager(String tp, Object payload, Context context) {
		super(tp, payload);
		this.context = context;
		requestUpload();
	}

	@Override
	public void handleNotification(INotification evt) {
		super.handleNotification(evt);
		TaskResult tr = (TaskResult) evt.getBody();
		String type = evt.getName();

		// Only replies whose payload is this instance are handled, so responses to other
		// requesters are ignored.
		if (tr.payload.equals(this) && type.equals("get_upload_complete")) {

			String data = (String) tr.info;
			Log.i("888", "UploadMediator 45 data = " + data);
			try {
				// Expected shape: s is the string "true" and i is a nested JSON string holding
				// update, mustUpdate and version. An empty i ends quietly, and a missing key or
				// bad JSON is only logged.
				JSONObject result = new JSONObject(data);
				String status = result.getString("s");
				if (status.equals("true")) {
					String info = result.getString("i");
					if (info.length() != 0) {
						JSONObject versionInfo = new JSONObject(info);
						String update = versionInfo.getString("update");
						if (update.equals("1")) {
							String force = versionInfo.getString("mustUpdate");
							String version = versionInfo.getString("version");
							showUpdateDialog(force, version);
						}
					}
				}
			} catch (Exception e) {
				Log.e("888", "UploadMediator 60 e = " + e);
				e.printStackTrace();
			}
		}

	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { "get_upload_complete" };
	}
	
	private void requestUpload(){
		TaskResult tr = TaskResult.of(this,TaskResult.ResultAction.Quite);
        sendNotification("get_upload", tr);
	}

	private void showUpdateDialog(String force, String version) {
		LayoutInflater  inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.upload_item, null);
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		dialog.setCancelable(false);
		((TextView)view.findViewById(R.id.upload_cancel)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.upload_now)).setOnClickListener(this);

		contentText = ((TextView)view.findViewById(R.id.upload_context));
		// A forced update hides the cancel option, leaving only "update now" in a dialog that
		// cannot be cancelled.
		if (force.equals("1")) {
			((TextView)view.findViewById(R.id.upload_cancel)).setVisibility(View.GONE);
		}
		contentText.setText("“墨苑”新版本"+version+"发布，更新有惊喜！");
	}

	
	private void startDownload(){
		Executors.newCachedThreadPool().execute(new ApkDownloadTask(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_cancel:
			dialog.dismiss();
			dialog.setCancelable(true);
			break;
		case R.id.upload_now:
			startDownload();
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Streams url into file with a 10 s read timeout and returns true only when a 200 response was
	 * copied to end of stream. Any other status or any exception gives false.
	 * showDownloadNotification must have run first, because progress uses notificationManager and
	 * builder.
	 */
	public boolean downloadFile(String url, File file) {

		boolean finished = false;

		try {
			URL tempUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) tempUrl.openConnection();
			if (conn != null) {
				conn.setReadTimeout(10 * 1000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				if (conn.getResponseCode() == 200) {
					int fileLength = conn.getContentLength();

					InputStream is = conn.getInputStream();
					FileOutputStream fs = new FileOutputStream(file);

					byte[] buffer = new byte[1024];
					int readCount = 0, readNum = 0;
					int progress = -1;

					while ((readNum = is.read(buffer)) != -1) {

						readCount += readNum;

						// Example: 51200 of 204800 bytes gives 25. An unknown or zero length gives
						// no usable value, and the check below skips it.
						int value = (int) ((double) readCount * 100.0 / (double) fileLength);
						fs.write(buffer, 0, readNum);
						synchronized (this) {
							// When every byte has arrived, the progress notification with id 1 is
							// removed, and ApkDownloadTask then posts the final one under the same
							// id.
							if (readCount == fileLength) {
								notificationManager.cancel(1);
							} else {
								// only refresh the notification when the percentage changes (and is known)
								if (progress != value && fileLength > 0) {
									progress = value;
									builder.setContentText(value + "%");
									builder.setProgress(100, progress, false);
									
									notificationManager.notify(1, builder.build());
								
									
								}
							}
						}
					}

					fs.flush();
					fs.close();
					is.close();
					finished = true;

				}

			}

		} catch (Exception e) {

		}

		return finished;

	}
	
	final void showDownloadNotification(String message, boolean setAutoCanel, long currentTime,
			 Intent intent,int max) {
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each call replaces notificationManager and builder, which downloadFile reuses. All
		// notifications use id 1, so each replaces the one before.
		builder = new Notification.Builder(context)
				.setContentTitle("提示")
				.setContentText(message)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setWhen(currentTime)
				.setContentIntent(pendingIntent)
				.setLights(100, 100, 100);

		// When setAutoCanel is true, a progress bar fixed at 50 of 100 is shown; every caller
		// shown passes false.
		if (setAutoCanel) {
			builder.setProgress(100, 50, false);
		}
		Notification notification = builder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = 0x012CC086;

		notificationManager.notify(1, notification);
	}
	
	/**
	 * Opens the file with the package-archive MIME type so the system installer handles it.
	 * NEW_TASK allows starting it from a non-activity context.
	 */
	void installApk(File file){
		Intent intent;
		intent = new Intent();
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		context.startActivity(intent);
	}		
}
