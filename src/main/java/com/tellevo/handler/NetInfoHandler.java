/*
 * Shows the message of the ProxyRequest stored in a TaskResult's tag after hiding the current
 * activity's progress. A Retry action opens a dialog with a single confirm button, and a Notify
 * action shows a short toast.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import android.app.AlertDialog;
import android.widget.Toast;
import com.tellevo.AppConfig;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.ProxyRequest;

/**
 * Shows network information messages
 *
 */
public class NetInfoHandler extends SimpleCommand  {
	public static String NET_INFO_ACTION = "net_info";
	
	@Override
	public void execute(INotification event) {
		TaskResult result = (TaskResult)event.getBody();
		// A null body is ignored entirely.
		if(result != null){
			// The tag is cast unchecked; it must be a ProxyRequest, whose message is
			// shown.
			ProxyRequest proxyRequest = (ProxyRequest)result.tag;
			if(event.getName().equals(NET_INFO_ACTION)) {
				if (AppConfig.currentActivity != null)
				{
					AppConfig.currentActivity.hideProgress();
					switch(result.action){
					case Retry:
						// The null listener means the button only closes the dialog.
						new AlertDialog.Builder(AppConfig.currentActivity) .setMessage(proxyRequest.getMessage())
							.setPositiveButton("确定", null).show();
						break;
					case Notify:
						Toast.makeText(AppConfig.currentActivity, proxyRequest.getMessage(), Toast.LENGTH_SHORT).show();
						break;
					// Any other action only hides the progress.
					default:
						break;
					}
				}
			}
		}
	}

}
