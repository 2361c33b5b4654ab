/*
 * A serializable record of one user message. MessageUtils.markViewed checks read, and open uses
 * userId and nickName to start the chat.
 */
package com.tellevo.model;

import java.io.Serializable;

/**
 * 一条用户消息（动态）
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 发送者的用户 id */
	public int userId;
	public String nickName;
	public String sex;
	/** 头像路径 */
	public String avatarPath;
	public String content;
	/** 几秒前 */
	public int time;
	public boolean read;
	/** 消息 id：翻页的锚点，也是删除时发给服务器的 id */
	public long timestamp;
}
