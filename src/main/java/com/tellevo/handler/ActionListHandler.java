package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.ActionProxy;

/**
 * 处理显示
 *
 */
public class ActionListHandler extends b_2  {
	public static final String GET_ACTION_LIST_ACTION = "get_action_list";
	@Override
	public void a(g event) {
		super.a(event);
		
		ActionProxy proxy = (ActionProxy) AppManager.getInstance().getObjectByKey("ActionProxy");
		String actionStr = event.a();
		String type = (String)event.c();
		// The type is handed over before the action is checked, so this happens even for other
		// actions.
		proxy.a(type);
		
		if(actionStr.equals(GET_ACTION_LIST_ACTION)) {
			// "delete" shares this action with the list loaders; types outside these four do
			// nothing.
			if(type.equals("1")){
				proxy.loadType1Actions((TaskResult)event.b());
			}else if(type.equals("2")){
				proxy.loadType2Actions((TaskResult)event.b());
			}
			else if(type.equals("3")){
				proxy.loadType3Actions((TaskResult)event.b());
			}else if(type.equals("delete")){
				proxy.deleteAction((TaskResult)event.b());
			}
		}
	}

}
