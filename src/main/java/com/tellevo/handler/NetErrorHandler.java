package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import android.widget.Toast;
import com.tellevo.AppConfig;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.DialogUtils;
import com.tellevo.proxy.Refreshable;

/**
 * 处理网络错误
 *
 */
public class NetErrorHandler extends b_2  {
	public static String NET_ERROR_ACTION = "net_error";
	
	@Override
	public void a(g event) {
		TaskResult result = (TaskResult)event.b();
		if(result != null){
			// Stays null when the tag is not Refreshable, and the timeout dialog then receives
			// null.
			Refreshable refreshableTemp = null;
			if(result.tag instanceof Refreshable){
				refreshableTemp = (Refreshable)result.tag;
			}
			if(event.a().equals(NET_ERROR_ACTION)) {
				// Without a current activity nothing is shown and loading is not dismissed.
				if(AppConfig.currentActivity != null){
					AppConfig.currentActivity.dismissLoading();
					
					// Retry shows a timeout dialog, Notify a short toast; other actions only
					// dismiss loading.
					switch(result.action){
					case Retry:
						DialogUtils.showTimeout(refreshableTemp);
						break;
					case Notify:
						Toast.makeText(AppConfig.currentActivity ,"很抱歉，当前您的网络请求超时", Toast.LENGTH_SHORT).show();
						break;
						default:
 						break;
					}
				}
			}
		}
	}

}
