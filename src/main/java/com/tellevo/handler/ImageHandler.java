/*
 * Passes the notification body, an ArrayList whose element type is unchecked, to
 * AvatarService.loadImages; a non-null body of any other class fails with ClassCastException.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.proxy.AvatarService;
import java.util.ArrayList;

/**
 * 处理图片
 *
 */
public class ImageHandler extends SimpleCommand  {
	public static String GET_IMAGE_ACTION = "get_image";
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(INotification event) {
		AvatarService service = (AvatarService) facade.retrieveProxy(AvatarService.proxyName);
		service.loadImages((ArrayList)event.getBody());
	}

}
