/*
 * Stores the notification type on QuestionProxy and starts the load it names, each with the
 * TaskResult body: "1" loads examinations, "2" cities and "3" universities.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.QuestionProxy;

public class QuestionHandler extends SimpleCommand {
	public static String GET_QUESTION_ACTION = "get_question";

	@Override
	public void execute(INotification event) {
		super.execute(event);
		QuestionProxy proxy = (QuestionProxy) AppManager.getInstance().retrieveProxy("QuestionProxy");
		String type = (String) event.getType();

		proxy.setData(type);

		// Other types start nothing after overwriting the stored type, and a null type throws
		// NullPointerException.
		if (type.equals("1")) {
			proxy.loadExamination((TaskResult) event.getBody());
		} else if (type.equals("2")) {
			proxy.loadCity((TaskResult) event.getBody());
		} else if (type.equals("3")) {
			proxy.loadUniversity((TaskResult) event.getBody());
		}

	}
}
