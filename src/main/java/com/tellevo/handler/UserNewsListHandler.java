/*
 * A PureMVC command that takes the StudioProxy registered on the facade and passes the
 * notification body to loadNews. A body of any other type fails the cast.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.StudioProxy;

/**
 * 取收到的消息，extra 是锚点消息 id（Long）
 *
 */
public class UserNewsListHandler extends SimpleCommand  {
	public static String LOAD_NEWS_ACTION = "load_news";

	@Override
	public void execute(INotification event) {
		StudioProxy proxy = (StudioProxy) facade.retrieveProxy(StudioProxy.proxyName);
		proxy.loadNews((TaskResult) event.getBody());
	}

}
