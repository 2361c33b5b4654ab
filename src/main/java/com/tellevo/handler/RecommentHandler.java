package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.RecommendProxy;

public class RecommentHandler extends b_2 {
	public static final String GET_RECOMMENT_ACTION = "get_recomment";
	public static final String STUDIO_TYPE = "studio";
	public static final String TEACHER_TYPE = "teacher";
	public static final String STUDIO_MAIN_TYPE = "studio_main";

	@Override
	public void a(g event) {
		super.a(event);
		
		// The key is spelled "RecommentProxy" while the class is RecommendProxy; it must match the
		// key the proxy is stored under.
		RecommendProxy proxy = (RecommendProxy) AppManager.getInstance().getObjectByKey("RecommentProxy");
		String type = (String)event.c();
		// Only the three type constants start a load; any other value is passed on and ignored.
		proxy.a(type);
		if(type.equals(STUDIO_TYPE)){ //工作室
			proxy.loadStudios((TaskResult)event.b());
		}else if(type.equals(TEACHER_TYPE)){ //老师
			proxy.loadTeachers((TaskResult)event.b());
		}else if(type.equals(STUDIO_MAIN_TYPE)){ //工作室主页
			proxy.loadStudioMain((TaskResult)event.b());
		}
	}

}
