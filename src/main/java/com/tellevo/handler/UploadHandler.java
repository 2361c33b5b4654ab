package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.UploadProxy;

public class UploadHandler extends b_2
{
	public static final String GET_UPLOAD_ACTION = "get_upload";

	@Override
	public void a(g event)
	{
		super.a(event);
		UploadProxy uploadProxy = (UploadProxy) AppManager.getInstance().getObjectByKey("UploadProxy");
		// Every event here goes to the update check; the action string is not examined.
		uploadProxy.checkUpdate((TaskResult) event.b());
	}

}
