/*
 * Passes each notification's TaskResult body to loadFansAndAttention, whatever the name or type.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.FansAndAttentionProxy;

/**
 * 处理显示
 *
 */
public class FansAndAttentionHandler extends SimpleCommand  {
	public static final String FANS_AND_ATTENTION_ACTION = "GET_FANS_AND_ATTENTION";
	@Override
	public void execute(INotification event) {
		super.execute(event);
		
		// The lookup key is a literal and must match, letter case included, the name the proxy is
		// registered under.
		FansAndAttentionProxy FanAndAttProxy = (FansAndAttentionProxy) AppManager.getInstance().retrieveProxy("FansandAttentionProxy");
		FanAndAttProxy.loadFansAndAttention((TaskResult)event.getBody());
	}

}
