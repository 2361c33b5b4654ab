/*
 * Plain serializable record of one upload; uri is transient, so it comes back null after
 * deserialization.
 */
package com.tellevo.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * 聊天里的一条消息及其上传状态
 */
public class UploadTask implements Serializable {
	/**
	 * Fixed stream version for serialized copies.
	 */
	private static final long serialVersionUID = 1L;

	/** 消息文字 */
	public String title;
	/** 时间文字 */
	public String filePath;
	public long size;
	/** 图片 */
	public transient Uri uri;
	/** true 为对方发来的消息 */
	public boolean pending;
	public boolean cancelled;
	public UploadStatus status;
}
