package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.CommentListProxy;

/**
 * 处理评论列表和发送评论
 *
 */
public class CommentListHandler extends b_2  {
	public static String GET_COMMENT_LIST_ACTION = "get_comment_list";
	public static String SEND_COMMENT_ACTION = "send_comment";
	
	@Override
	public void a(g event) {
		CommentListProxy proxy = (CommentListProxy) i_2.a(CommentListProxy.proxyName);
		// Both comment actions are registered to this class at startup; any other action string
		// falls through without a proxy call.
		String actionStr = event.a();
		
		if(actionStr.equals(GET_COMMENT_LIST_ACTION)) {//获取评论列表
			proxy.loadCommentList((TaskResult)event.b());
		}else if(actionStr.equals(SEND_COMMENT_ACTION)) {//发送评论
			proxy.sendComment((TaskResult)event.b());
		}
	}

}
