package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.CommentProxy;

/**
 * 处理评论类型显示信息
 *
 */
public class CommentHandler extends b_2  {

	/**
	 * Types "1" to "6" each map to their own loader below.
	 */
	public static final String GET_COMMENT_ACTION = "get_comment";
	public static final String COMMENT_TYPE_6 = "6";
	public static final String COMMENT_TYPE_5 = "5";
	public static final String COMMENT_TYPE_4 = "4";
	public static final String COMMENT_TYPE_3 = "3";
	public static final String COMMENT_TYPE_2 = "2";
	public static final String COMMENT_TYPE_1 = "1";
	@Override
	public void a(g event) {
		super.a(event);
		
		CommentProxy proxy = (CommentProxy) AppManager.getInstance().getObjectByKey("CommentProxy");
		String actionStr = event.a();
		
		// Only the get_comment action is handled; anything else is ignored.
		if(actionStr.equals(GET_COMMENT_ACTION)) {
			String type = (String)event.c();
			// The type reaches the proxy before branching, so unknown types are still passed on
			// but load nothing.
			proxy.a(type);
			if(type.equals(COMMENT_TYPE_1)){
				proxy.loadType1Comments((TaskResult)event.b());
			}else if(type.equals(COMMENT_TYPE_2)){
				proxy.loadType2Comments((TaskResult)event.b());
			}else if(type.equals(COMMENT_TYPE_3)){
				proxy.loadType3Comments((TaskResult)event.b());
			}else if(type.equals(COMMENT_TYPE_4)){
				proxy.loadType4Comments((TaskResult)event.b());
			}else if(type.equals(COMMENT_TYPE_5)){
				proxy.loadType5Comments((TaskResult)event.b());
			}else if(type.equals(COMMENT_TYPE_6)){
				proxy.loadType6Comments((TaskResult)event.b());
			}
		}
	}

}
