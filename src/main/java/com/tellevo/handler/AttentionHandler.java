/*
 * A PureMVC command that takes the WorkProxy registered on the facade and hands it the
 * notification body, cast to TaskResult, for changeAttention.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

import com.tellevo.model.TaskResult;
import com.tellevo.proxy.WorkProxy;

/**
 * 关注和取消关注
 */
public class AttentionHandler extends SimpleCommand {
	public static String ATTENTION_ACTION = "attention";

	@Override
	public void execute(INotification event) {
		WorkProxy proxy = (WorkProxy) facade.retrieveProxy(WorkProxy.proxyName);
		proxy.changeAttention((TaskResult) event.getBody());
	}
}
