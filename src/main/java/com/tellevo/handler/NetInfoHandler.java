package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import android.app.AlertDialog;
import android.widget.Toast;
import com.tellevo.AppConfig;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.ProxyRequest;

/**
 * Shows network information messages
 *
 */
public class NetInfoHandler extends b_2  {
	public static String NET_INFO_ACTION = "net_info";
	
	@Override
	public void a(g event) {
		TaskResult result = (TaskResult)event.b();
		if(result != null){
			// The tag is cast unchecked; it must be a ProxyRequest, whose data becomes the message
			// shown.
			ProxyRequest proxyRequest = (ProxyRequest)result.tag;
			if(event.a().equals(NET_INFO_ACTION)) {
				// With no current activity, no message is shown and loading stays visible.
				if (AppConfig.currentActivity != null)
				{
					AppConfig.currentActivity.dismissLoading();
					// Retry shows the message in a dialog with one OK button; Notify shows it as a
					// short toast.
					switch(result.action){
					case Retry:
						new AlertDialog.Builder(AppConfig.currentActivity) .setMessage(proxyRequest.getData())
							.setPositiveButton("确定", null).show();
						break;
					case Notify:
						Toast.makeText(AppConfig.currentActivity, proxyRequest.getData(), Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			}
		}
	}

}
