/*
 * Stores the notification type on CommentProxy, then calls the one proxy method that type maps to.
 * Types "1" to "6" each pick a book, exam or view loader or adder, and each gets the TaskResult
 * body.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.CommentProxy;

/**
 * 处理评论类型显示信息
 *
 */
public class CommentHandler extends SimpleCommand  {

	public static final String GET_COMMENT_ACTION = "get_comment";
	public static final String COMMENT_TYPE_6 = "6";
	public static final String COMMENT_TYPE_5 = "5";
	public static final String COMMENT_TYPE_4 = "4";
	public static final String COMMENT_TYPE_3 = "3";
	public static final String COMMENT_TYPE_2 = "2";
	public static final String COMMENT_TYPE_1 = "1";
	@Override
	public void execute(INotification event) {
		super.execute(event);
		
		CommentProxy proxy = (CommentProxy) AppManager.getInstance().retrieveProxy("CommentProxy");
		String actionStr = event.getName();
		
		// Only a get_comment notification reaches the proxy; any other name leaves it untouched,
		// including its stored type.
		if(actionStr.equals(GET_COMMENT_ACTION)) {
			String type = (String)event.getType();
			proxy.setData(type);
			// A type outside "1" to "6" still overwrites the proxy's data but starts nothing, and
			// a null type throws NullPointerException at this first equals.
			if(type.equals(COMMENT_TYPE_1)){
				proxy.loadBookComment((TaskResult)event.getBody());
			}else if(type.equals(COMMENT_TYPE_2)){
				proxy.addBook((TaskResult)event.getBody());
			}else if(type.equals(COMMENT_TYPE_3)){
				proxy.loadExamInfo((TaskResult)event.getBody());
			}else if(type.equals(COMMENT_TYPE_4)){
				proxy.loadExamComment((TaskResult)event.getBody());
			}else if(type.equals(COMMENT_TYPE_5)){
				proxy.addExam((TaskResult)event.getBody());
			}else if(type.equals(COMMENT_TYPE_6)){
				proxy.addView((TaskResult)event.getBody());
			}
		}
	}

}
