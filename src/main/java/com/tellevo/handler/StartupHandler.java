package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.BannerProxy;
import com.tellevo.proxy.CommentListProxy;
import com.tellevo.proxy.CommentProxy;
import com.tellevo.proxy.Events;
import com.tellevo.proxy.FansAndAttentionProxy;
import com.tellevo.proxy.FoundListProxy;
import com.tellevo.proxy.GroupProxy;
import com.tellevo.proxy.LogoutMediator;
import com.tellevo.proxy.QuestionProxy;
import com.tellevo.proxy.RecommendProxy;
import com.tellevo.proxy.RegisterProxy;
import com.tellevo.proxy.SkinProxy;
import com.tellevo.proxy.StudioProxy;
import com.tellevo.proxy.UploadImageProxy;
import com.tellevo.proxy.UploadProxy;
import com.tellevo.proxy.UploadWorkProxy;
import com.tellevo.proxy.UserListProxy;
import com.tellevo.proxy.UserMsgProxy;
import com.tellevo.proxy.UserStateProxy;
import com.tellevo.proxy.WorkInfoProxy;
import com.tellevo.proxy.WorkProxy;
import com.tellevo.proxy.WorkSetProxy;
import com.tellevo.proxy.WorksProxy;
import com.tellevo.proxy.ActionProxy;

/**
 * 在这里注册事件和对应的Handler
 *
 */
public class StartupHandler extends b_2 {
	public static String STARTUP_ACTION = "startup";

	/**
	 * Maps each action string to a handler, then creates each proxy. The handlers shown fetch
	 * their proxy inside their event method, not when constructed, so they do not depend on
	 * proxies being registered before them.
	 */
	@Override
	public void a(g event) {
		//注册事件和对应的Handler
		//网络交互错误
		i_2.a(NetErrorHandler.NET_ERROR_ACTION, new NetErrorHandler());
		
		//网络交互信息
		i_2.a(NetInfoHandler.NET_INFO_ACTION, new NetInfoHandler());
		
		//取消网络
		i_2.a(CancelNetHandler.CANCEL_NET_ACTION, new CancelNetHandler());
		
		//登陆
		i_2.a(LoginHandler.LOGIN_ACTION, new LoginHandler());
		i_2.a(RegisterHandler.REGISTER_ACTION, new RegisterHandler());
		i_2.a(UploadWorkHandler.UPLOAD_WORK_ACTION, new UploadWorkHandler());
		// Several features share one action string and are told apart by the type carried with the
		// event, as in WorksListHandler.
		i_2.a(WorksListHandler.GET_WORKS_LIST_ACTION, new WorksListHandler());
		i_2.a(WorkInfoChangeHandler.WORK_INFO_CHANGE_ACTION , new WorkInfoChangeHandler());
		i_2.a(ImageHandler.GET_IMAGE_ACTION, new ImageHandler());
		i_2.a(FindUsersHandler.FIND_USERS_ACTION, new FindUsersHandler());
		// Each action gets its own new instance, even when several actions use the same class.
		i_2.a(PagerAdapterImpl.FIRST_ACTION, new PagerAdapterImpl());
		i_2.a(PagerAdapterImpl.SECOND_ACTION, new PagerAdapterImpl());
		i_2.a(PagerAdapterImpl.THIRD_ACTION, new PagerAdapterImpl());
		
		i_2.a(AppEvents.FIRST_ACTION, new AppEvents());
		i_2.a(AppEvents.SECOND_ACTION, new AppEvents());
		i_2.a(AppEvents.THIRD_ACTION, new AppEvents());
		i_2.a(UserListHandler.GET_USER_LIST_ACTION, new UserListHandler());
		i_2.a(UserListHandler.GET_NEAR_USERS_ACTION, new UserListHandler());
		i_2.a(DialogKeyListener.FIRST_ACTION, new DialogKeyListener());
		i_2.a(DialogKeyListener.SECOND_ACTION, new DialogKeyListener());
		i_2.a(DialogKeyListener.THIRD_ACTION, new DialogKeyListener());
		
		i_2.a(UserMsgListHandler.GET_USER_MSG_LIST_ACTION, new UserMsgListHandler());
		i_2.a(UserMsgListHandler.SEND_USER_MSG_ACTION, new UserMsgListHandler());
		i_2.a(UserMsgListHandler.DELETE_USER_MSG_ACTION, new UserMsgListHandler());
		
		// Both comment actions map to CommentListHandler, which tells them apart by the action
		// string.
		i_2.a(CommentListHandler.GET_COMMENT_LIST_ACTION, new CommentListHandler());
		i_2.a(CommentListHandler.SEND_COMMENT_ACTION, new CommentListHandler());
		
		i_2.a(PageChangeListener.ACTION, new PageChangeListener());
		// Logout gets its own LoginHandler instance, separate from the one registered for login.
		i_2.a(LoginHandler.LOGOUT_ACTION, new LoginHandler());
		
		i_2.a(FansAndAttentionHandler.FANS_AND_ATTENTION_ACTION, new FansAndAttentionHandler());
		i_2.a(ActionListHandler.GET_ACTION_LIST_ACTION, new ActionListHandler());
		i_2.a(BannerHandler.GET_BANNER_LIST_ACTION, new BannerHandler());
		i_2.a(UploadHandler.GET_UPLOAD_ACTION, new UploadHandler());
		i_2.a(SetWorkHandler.GET_SET_WORK_ACTION, new SetWorkHandler());
		
		i_2.a(QuestionHandler.GET_QUESTION_ACTION, new QuestionHandler());
		i_2.a(CommentHandler.GET_COMMENT_ACTION, new CommentHandler());
		i_2.a(RecommentHandler.GET_RECOMMENT_ACTION, new RecommentHandler());
		
		i_2.a(UploadImageHandler.UPLOAD_IMG_ACTION, new UploadImageHandler());
		
		i_2.a(SkinHandler.GET_SKIN_ACTION, new SkinHandler());
		
		
		//注册代理
		//登录和注册
		i_2.a(new Events());
		i_2.a(new RegisterProxy());
		i_2.a(new UploadWorkProxy());
		i_2.a(new WorksProxy());
		i_2.a(new WorkInfoProxy());
		i_2.a(new AvatarService());
		i_2.a(new GroupProxy());
		i_2.a(new WorkProxy());
		i_2.a(new UserListProxy());
		i_2.a(new StudioProxy());
		i_2.a(new UserMsgProxy());
		i_2.a(new CommentListProxy());
		i_2.a(new UserStateProxy());
		i_2.a(new FoundListProxy());
		i_2.a(new LogoutMediator());
		i_2.a(new FansAndAttentionProxy());
		
		i_2.a(new ActionProxy());
		i_2.a(new BannerProxy());
		i_2.a(new UploadProxy());
		i_2.a(new WorkSetProxy());
		
		i_2.a(new QuestionProxy());
		i_2.a(new CommentProxy());
		i_2.a(new RecommendProxy());
		
		i_2.a(new UploadImageProxy());
		
		i_2.a(new SkinProxy());
		
	}

}
