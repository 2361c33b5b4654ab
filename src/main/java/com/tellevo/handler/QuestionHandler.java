package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.QuestionProxy;

public class QuestionHandler extends b_2 {
	public static String GET_QUESTION_ACTION = "get_question";

	@Override
	public void a(g event) {
		super.a(event);
		QuestionProxy proxy = (QuestionProxy) AppManager.getInstance().getObjectByKey("QuestionProxy");
		String type = (String) event.c();

		// Types "1", "2" and "3" each load their own list; other types are passed on but load
		// nothing.
		proxy.a(type);

		if (type.equals("1")) {
			proxy.loadType1Questions((TaskResult) event.b());
		} else if (type.equals("2")) {
			proxy.loadType2Questions((TaskResult) event.b());
		} else if (type.equals("3")) {
			proxy.loadType3Questions((TaskResult) event.b());
		}

	}
}
