/*
 * Stores the notification type on UploadImageProxy, then runs the matching method with the
 * TaskResult body: "Env" runs uploadEnv, "deleteEnv" runs deleteEnv, "approv" runs uploadAuth and
 * "Ent" runs startActivityUpload.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.UploadImageProxy;

public class UploadImageHandler extends SimpleCommand {
	public static String UPLOAD_IMG_ACTION = "upload_img";

	@Override
	public void execute(INotification event) {
		super.execute(event);
		UploadImageProxy proxy = (UploadImageProxy) AppManager
				.getInstance().retrieveProxy("UploadImageProxy");

		String type = (String) event.getType();

		proxy.setData(type);
		// Matching is exact and case-sensitive. Other types start nothing, and a null type throws
		// NullPointerException.
		if (type.equals("Env")) {
			proxy.uploadEnv((TaskResult) event.getBody());
		} else if (type.equals("deleteEnv")) {
			proxy.deleteEnv((TaskResult) event.getBody());
		} else if (type.equals("approv")) {
			proxy.uploadAuth((TaskResult) event.getBody());
		} else if (type.equals("Ent")) {
			proxy.startActivityUpload((TaskResult) event.getBody());
		}

	}
}
