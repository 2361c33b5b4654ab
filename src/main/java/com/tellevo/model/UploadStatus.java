/*
 * The three states of a comment's send lifecycle, stored in Comment.status.
 */
package com.tellevo.model;

/**
 * 发送状态
 */
public enum UploadStatus {
	Sending, Failed, Finished
}
