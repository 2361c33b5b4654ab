/*
 * Reacts to a net_error notification that carries a TaskResult. It hides the current activity's
 * progress and, depending on the result's action, offers a timeout retry dialog or shows a short
 * toast.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import android.widget.Toast;
import com.tellevo.AppConfig;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.DialogUtils;
import com.tellevo.proxy.Refreshable;

/**
 * 处理网络错误
 *
 */
public class NetErrorHandler extends SimpleCommand  {
	public static String NET_ERROR_ACTION = "net_error";
	
	@Override
	public void execute(INotification event) {
		TaskResult result = (TaskResult)event.getBody();
		if(result != null){
			Refreshable refreshableTemp = null;
			// The tag becomes the refresh target only if it implements Refreshable; otherwise null
			// goes to the dialog.
			if(result.tag instanceof Refreshable){
				refreshableTemp = (Refreshable)result.tag;
			}
			if(event.getName().equals(NET_ERROR_ACTION)) {
				// Nothing happens without a current activity.
				if(AppConfig.currentActivity != null){
					AppConfig.currentActivity.hideProgress();
					
					switch(result.action){
					case Retry:
						DialogUtils.showTimeout(refreshableTemp);
						break;
					case Notify:
						Toast.makeText(AppConfig.currentActivity ,"很抱歉，当前您的网络请求超时", Toast.LENGTH_SHORT).show();
						break;
						default:
 						break;
					}
				}
			}
		}
	}

}
