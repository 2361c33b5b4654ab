/*
 * Forwards each notification's TaskResult body to execute on the WorkInfoProxy found by its
 * proxyName; it reads neither name nor type and does not call super.execute.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.WorkInfoProxy;

/**
 * 处理作品信息变更
 *
 */
public class WorkInfoChangeHandler extends SimpleCommand  {
	public static String WORK_INFO_CHANGE_ACTION = "work_info_change";
	
	
	@Override
	public void execute(INotification event) {
		WorkInfoProxy proxy = (WorkInfoProxy) AppManager.getInstance().retrieveProxy(WorkInfoProxy.proxyName);
		proxy.execute((TaskResult)event.getBody());

	}

}
