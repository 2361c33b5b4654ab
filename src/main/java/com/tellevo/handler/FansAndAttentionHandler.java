package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.FansAndAttentionProxy;

/**
 * 处理显示
 *
 */
public class FansAndAttentionHandler extends b_2  {
	/**
	 * Upper case, unlike the other action names; senders must use this constant, not a lower-case
	 * spelling.
	 */
	public static final String FANS_AND_ATTENTION_ACTION = "GET_FANS_AND_ATTENTION";
	@Override
	public void a(g event) {
		super.a(event);
		
		FansAndAttentionProxy FanAndAttProxy = (FansAndAttentionProxy) AppManager.getInstance().getObjectByKey("FansandAttentionProxy");
		FanAndAttProxy.loadFansAndAttention((TaskResult)event.b());
	}

}
