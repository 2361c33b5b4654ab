package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.UploadWorkProxy;

/**
 * 上传作品
 *
 */
public class UploadWorkHandler extends b_2  {
	public static String UPLOAD_WORK_ACTION = "upload_work";
	
	@Override
	public void a(g event) {
		UploadWorkProxy proxy = (UploadWorkProxy) AppManager.getInstance().getObjectByKey(UploadWorkProxy.proxyName);
		// No action or type check; each event here starts one work upload.
		proxy.uploadWork((TaskResult)event.b());

	}

}
