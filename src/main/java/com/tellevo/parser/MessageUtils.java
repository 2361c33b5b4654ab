/*
 * Actions for the message list. markViewed lowers the global unread counter and never takes it
 * below zero. open starts ChatActivity with the sender's id and name.
 */
package com.tellevo.parser;

import android.content.Context;
import android.content.Intent;

import com.tellevo.AppConfig;
import com.tellevo.ChatActivity;
import com.tellevo.model.Message;

/**
 * 用户消息列表的条目操作
 */
public class MessageUtils {

	/**
	 * 未读的消息记为已读：未读数减一（调用方随后设置 read）
	 */
	public static void markViewed(Context context, Message message) {
		if (!message.read && AppConfig.unreadCount > 0) {
			AppConfig.unreadCount--;
		}
	}

	/**
	 * 打开和发送者的对话
	 */
	public static void open(Context context, Message message) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("user_id", message.userId);
		intent.putExtra("user_name", message.nickName);
		// NEW_TASK lets a context that is not an activity start the chat screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
