/*
 * Cancels the request held in AppConfig.netTextProxy if one is set; the notification's name, body
 * and type are ignored.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppConfig;

/**
 * 取消网路
 *
 */
public class CancelNetHandler extends SimpleCommand  {
	public static String CANCEL_NET_ACTION = "cancel_net";
	
	@Override
	public void execute(INotification event) {
		if (AppConfig.netTextProxy != null) {
			AppConfig.netTextProxy.cancelRequest();
		}
	}

}
