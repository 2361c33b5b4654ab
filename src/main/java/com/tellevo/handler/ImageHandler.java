package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.proxy.AvatarService;
import java.util.ArrayList;

/**
 * 处理图片
 *
 */
public class ImageHandler extends b_2  {
	public static String GET_IMAGE_ACTION = "get_image";
	
	@SuppressWarnings("unchecked")
	@Override
	public void a(g event) {
		AvatarService service = (AvatarService) i_2.a(AvatarService.proxyName);
		// The payload here is a list, not a TaskResult as in the other handlers.
		service.loadImages((ArrayList)event.b());
	}

}
