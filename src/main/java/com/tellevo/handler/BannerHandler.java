/*
 * Hands the TaskResult body of each notification straight to loadBanner on the proxy registered as
 * "Banner", without reading the notification's name or type.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.BannerProxy;

public class BannerHandler extends SimpleCommand
{
	public static final String GET_BANNER_LIST_ACTION = "get_banner_list";

	@Override
	public void execute(INotification event)
	{
		super.execute(event);
		BannerProxy bannerProxy = (BannerProxy) AppManager.getInstance().retrieveProxy("Banner");
		bannerProxy.loadBanner((TaskResult) event.getBody());
	}

}
