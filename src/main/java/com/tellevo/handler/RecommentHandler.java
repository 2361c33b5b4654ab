package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.RecommendProxy;

public class RecommentHandler extends SimpleCommand {
	public static final String GET_RECOMMENT_ACTION = "get_recomment";
	public static final String STUDIO_TYPE = "studio";
	public static final String TEACHER_TYPE = "teacher";
	public static final String STUDIO_MAIN_TYPE = "studio_main";

	@Override
	public void execute(INotification event) {
		super.execute(event);
		
		// One proxy per request: a proxy runs one request at a time and keeps its type, so the
		// studio list and the self page's recommendations must not share one.
		RecommendProxy proxy = new RecommendProxy();
		String type = (String)event.getType();
		// Only the three type constants start a load; any other value is passed on and ignored.
		proxy.setData(type);
		if(type.equals(STUDIO_TYPE)){ //工作室
			proxy.loadRecommendStudios((TaskResult)event.getBody());
		}else if(type.equals(TEACHER_TYPE)){ //老师
			proxy.loadRecommendTeachers((TaskResult)event.getBody());
		}else if(type.equals(STUDIO_MAIN_TYPE)){ //工作室主页
			proxy.loadAuthStudios((TaskResult)event.getBody());
		}
	}

}
