package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.UploadImageProxy;

public class UploadImageHandler extends b_2 {
	public static String UPLOAD_IMG_ACTION = "upload_img";

	@Override
	public void a(g event) {
		super.a(event);
		UploadImageProxy proxy = (UploadImageProxy) AppManager
				.getInstance().getObjectByKey("UploadImageProxy");

		String type = (String) event.c();

		proxy.a(type);
		// Case-sensitive: "Env", "deleteEnv", "approv" and "Ent" each map to one call; anything
		// else is passed on but starts nothing.
		if (type.equals("Env")) {
			proxy.uploadEnvImage((TaskResult) event.b());
		} else if (type.equals("deleteEnv")) {
			proxy.deleteEnvImage((TaskResult) event.b());
		} else if (type.equals("approv")) {
			proxy.uploadApprovImage((TaskResult) event.b());
		} else if (type.equals("Ent")) {
			proxy.uploadEntImage((TaskResult) event.b());
		}

	}
}
