/*
 * Passes every notification's TaskResult body to checkUpdate on the proxy registered as
 * "UploadProxy"; the notification's name and type are not consulted.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.UploadProxy;

public class UploadHandler extends SimpleCommand
{
	public static final String GET_UPLOAD_ACTION = "get_upload";

	@Override
	public void execute(INotification event)
	{
		super.execute(event);
		UploadProxy uploadProxy = (UploadProxy) AppManager.getInstance().retrieveProxy("UploadProxy");
		uploadProxy.checkUpdate((TaskResult) event.getBody());
	}

}
