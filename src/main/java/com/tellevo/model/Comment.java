/*
 * A serializable comment record. status, an UploadStatus, tracks whether the comment is still
 * sending, has failed or has finished.
 */
package com.tellevo.model;

import java.io.Serializable;

/**
 * 一条评论及其发送状态
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	public String workId;
	public String replyTo;
	public int userId;
	public String userName;
	/** 头像路径 */
	public String avatar;
	public String content;
	/** "yyyy-MM-dd HH:mm:ss" */
	public String time;
	public UploadStatus status;
}
