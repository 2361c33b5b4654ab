/*
 * Routes by notification type on SkinProxy: "get" requests skins and "upload" uploads a skin. The
 * proxy first receives the type through setData.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.SkinProxy;

/**
 * 请求皮肤以及上传
 *
 */
public class SkinHandler extends SimpleCommand  {
	public static String GET_SKIN_ACTION = "get_skin";
	public static String GET_SUB_ACTION = "get";
	public static String UPLOAD_SUB_ACTION = "upload";
	
	
	@Override
	public void execute(INotification event) {
		
		SkinProxy proxy = (SkinProxy) AppManager.getInstance().retrieveProxy("SkinProxy");
		String type = (String)event.getType();
		// Any other type overwrites the proxy's data and starts nothing, and a null type throws
		// NullPointerException on the check below.
		proxy.setData(type);
		if(type.equals(GET_SUB_ACTION)){//请求皮肤
			proxy.requestSkins((TaskResult)event.getBody());
		}else if(type.equals(UPLOAD_SUB_ACTION)){//上传皮肤以及皮肤详情
			proxy.uploadSkin((TaskResult)event.getBody());
		}

	}

}
