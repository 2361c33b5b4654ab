package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.SkinProxy;

/**
 * 请求皮肤以及上传
 *
 */
public class SkinHandler extends b_2  {
	public static String GET_SKIN_ACTION = "get_skin";
	public static String GET_SUB_ACTION = "get";
	public static String UPLOAD_SUB_ACTION = "upload";
	
	
	@Override
	public void a(g event) {
		
		SkinProxy proxy = (SkinProxy) AppManager.getInstance().getObjectByKey("SkinProxy");
		String type = (String)event.c();
		// The type here is a sub-action: "get" requests skins and "upload" uploads one; other
		// values only reach the proxy.
		proxy.a(type);
		if(type.equals(GET_SUB_ACTION)){//请求皮肤
			proxy.requestSkins((TaskResult)event.b());
		}else if(type.equals(UPLOAD_SUB_ACTION)){//上传皮肤以及皮肤详情
			proxy.uploadSkin((TaskResult)event.b());
		}

	}

}
