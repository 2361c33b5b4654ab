/*
 * One class serves two notification names through the CommentListProxy found by its proxyName:
 * get_comment_list loads the comment list and send_comment sends a comment.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.CommentListProxy;

/**
 * 处理评论列表和发送评论
 *
 */
public class CommentListHandler extends SimpleCommand  {
	public static String GET_COMMENT_LIST_ACTION = "get_comment_list";
	public static String SEND_COMMENT_ACTION = "send_comment";
	
	@Override
	public void execute(INotification event) {
		CommentListProxy proxy = (CommentListProxy) facade.retrieveProxy(CommentListProxy.proxyName);
		String actionStr = event.getName();
		
		if(actionStr.equals(GET_COMMENT_LIST_ACTION)) {//获取评论列表
			proxy.loadCommentList((TaskResult)event.getBody());
		}else if(actionStr.equals(SEND_COMMENT_ACTION)) {//发送评论
			proxy.sendComment((TaskResult)event.getBody());
		}
	}

}
