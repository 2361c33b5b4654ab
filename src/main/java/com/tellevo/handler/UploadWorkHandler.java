/*
 * Hands every notification's TaskResult body to uploadWork on the UploadWorkProxy found by its
 * proxyName, with no check of the name or type.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.UploadWorkProxy;

/**
 * 上传作品
 *
 */
public class UploadWorkHandler extends SimpleCommand  {
	public static String UPLOAD_WORK_ACTION = "upload_work";
	
	@Override
	public void execute(INotification event) {
		UploadWorkProxy proxy = (UploadWorkProxy) AppManager.getInstance().retrieveProxy(UploadWorkProxy.proxyName);
		proxy.uploadWork((TaskResult)event.getBody());

	}

}
