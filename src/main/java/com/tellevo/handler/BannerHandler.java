package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.BannerProxy;

public class BannerHandler extends b_2
{
	public static final String GET_BANNER_LIST_ACTION = "get_banner_list";

	@Override
	public void a(g event)
	{
		super.a(event);
		// Looked up under "Banner", not the class name, so this key must match the proxy's stored
		// key.
		BannerProxy bannerProxy = (BannerProxy) AppManager.getInstance().getObjectByKey("Banner");
		bannerProxy.loadBanner((TaskResult) event.b());
	}

}
