/*
 * Wires the application's notification handling at startup. It maps each notification name to a
 * factory for the handler that serves it, then registers one new instance of each listed proxy
 * class. Handlers retrieve their proxy by name only when a notification arrives, so both sets of
 * registrations must complete before any of these notifications is sent. Several names map to the
 * same handler class, which then branches on the name it receives.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.proxy.AvatarService;
import com.tellevo.proxy.BannerProxy;
import com.tellevo.proxy.CommentListProxy;
import com.tellevo.proxy.CommentProxy;
import com.tellevo.proxy.LoginProxy;
import com.tellevo.proxy.FansAndAttentionProxy;
import com.tellevo.proxy.FoundListProxy;
import com.tellevo.proxy.GroupProxy;
import com.tellevo.proxy.LogoutProxy;
import com.tellevo.proxy.QuestionProxy;
import com.tellevo.proxy.RecommendProxy;
import com.tellevo.proxy.RegisterProxy;
import com.tellevo.proxy.StudioProxy;
import com.tellevo.proxy.UploadImageProxy;
import com.tellevo.proxy.UploadProxy;
import com.tellevo.proxy.SkinProxy;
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
public class StartupHandler extends SimpleCommand {
	public static String STARTUP_ACTION = "startup";

	@Override
	public void execute(INotification event) {
		//注册事件和对应的Handler
		//网络交互错误
		facade.registerCommand(NetErrorHandler.NET_ERROR_ACTION, NetErrorHandler::new);
		
		//网络交互信息
		facade.registerCommand(NetInfoHandler.NET_INFO_ACTION, NetInfoHandler::new);
		
		//取消网络
		facade.registerCommand(CancelNetHandler.CANCEL_NET_ACTION, CancelNetHandler::new);
		
		//登陆
		facade.registerCommand(LoginHandler.LOGIN_ACTION, LoginHandler::new);
		facade.registerCommand(RegisterHandler.REGISTER_ACTION, RegisterHandler::new);
		facade.registerCommand(UploadWorkHandler.UPLOAD_WORK_ACTION, UploadWorkHandler::new);
		facade.registerCommand(WorksListHandler.GET_WORKS_LIST_ACTION, WorksListHandler::new);
		facade.registerCommand(WorkInfoChangeHandler.WORK_INFO_CHANGE_ACTION , WorkInfoChangeHandler::new);
		// ImageHandler's body is an ArrayList, unlike the TaskResult that most handlers here
		// expect.
		facade.registerCommand(ImageHandler.GET_IMAGE_ACTION, ImageHandler::new);
		facade.registerCommand(FindUsersHandler.FIND_USERS_ACTION, FindUsersHandler::new);
		facade.registerCommand(UserInfoHandler.GET_USER_INFO_ACTION, UserInfoHandler::new);
		facade.registerCommand(AttentionHandler.ATTENTION_ACTION, AttentionHandler::new);
		facade.registerCommand(UserNewsListHandler.LOAD_NEWS_ACTION, UserNewsListHandler::new);
		
		// Both user-list names map to UserListHandler, which chooses loadUserList or loadNearUsers
		// by the name.
		facade.registerCommand(UserListHandler.GET_USER_LIST_ACTION, UserListHandler::new);
		facade.registerCommand(UserListHandler.GET_NEAR_USERS_ACTION, UserListHandler::new);
		
		// All three message names share UserMsgListHandler, which compares the name to pick load,
		// send or delete.
		facade.registerCommand(UserMsgListHandler.GET_USER_MSG_LIST_ACTION, UserMsgListHandler::new);
		facade.registerCommand(UserMsgListHandler.SEND_USER_MSG_ACTION, UserMsgListHandler::new);
		facade.registerCommand(UserMsgListHandler.DELETE_USER_MSG_ACTION, UserMsgListHandler::new);
		
		// CommentListHandler likewise serves both names and branches on them.
		facade.registerCommand(CommentListHandler.GET_COMMENT_LIST_ACTION, CommentListHandler::new);
		facade.registerCommand(CommentListHandler.SEND_COMMENT_ACTION, CommentListHandler::new);
		
		// Logout reuses LoginHandler, which checks the name before reading any type.
		facade.registerCommand(LoginHandler.LOGOUT_ACTION, LoginHandler::new);
		
		facade.registerCommand(FansAndAttentionHandler.FANS_AND_ATTENTION_ACTION, FansAndAttentionHandler::new);
		facade.registerCommand(ActionListHandler.GET_ACTION_LIST_ACTION, ActionListHandler::new);
		facade.registerCommand(BannerHandler.GET_BANNER_LIST_ACTION, BannerHandler::new);
		facade.registerCommand(UploadHandler.GET_UPLOAD_ACTION, UploadHandler::new);
		facade.registerCommand(SetWorkHandler.GET_SET_WORK_ACTION, SetWorkHandler::new);
		
		// QuestionHandler and RecommentHandler branch on the notification type alone, and
		// CommentHandler does so after checking its name.
		facade.registerCommand(QuestionHandler.GET_QUESTION_ACTION, QuestionHandler::new);
		facade.registerCommand(CommentHandler.GET_COMMENT_ACTION, CommentHandler::new);
		facade.registerCommand(RecommentHandler.GET_RECOMMENT_ACTION, RecommentHandler::new);
		
		facade.registerCommand(UploadImageHandler.UPLOAD_IMG_ACTION, UploadImageHandler::new);
		
		// SkinHandler covers both fetching and uploading skins under this single name, told apart
		// by the type.
		facade.registerCommand(SkinHandler.GET_SKIN_ACTION, SkinHandler::new);
		
		
		//注册代理
		//登录和注册
		facade.registerProxy(new LoginProxy());
		facade.registerProxy(new RegisterProxy());
		facade.registerProxy(new UploadWorkProxy());
		facade.registerProxy(new WorksProxy());
		facade.registerProxy(new WorkInfoProxy());
		// AvatarService is registered like the proxies, and ImageHandler retrieves it by its
		// proxyName.
		facade.registerProxy(new AvatarService());
		facade.registerProxy(new GroupProxy());
		facade.registerProxy(new WorkProxy());
		facade.registerProxy(new UserListProxy());
		facade.registerProxy(new StudioProxy());
		facade.registerProxy(new UserMsgProxy());
		facade.registerProxy(new CommentListProxy());
		facade.registerProxy(new UserStateProxy());
		facade.registerProxy(new FoundListProxy());
		facade.registerProxy(new LogoutProxy());
		facade.registerProxy(new FansAndAttentionProxy());
		
		facade.registerProxy(new ActionProxy());
		facade.registerProxy(new BannerProxy());
		facade.registerProxy(new UploadProxy());
		facade.registerProxy(new WorkSetProxy());
		
		facade.registerProxy(new QuestionProxy());
		facade.registerProxy(new CommentProxy());
		// RecommentHandler does not use this instance; it builds a new RecommendProxy for every
		// request.
		facade.registerProxy(new RecommendProxy());
		
		facade.registerProxy(new UploadImageProxy());
		
		facade.registerProxy(new SkinProxy());
		
	}

}
