/*
 * Maps a null message body to an empty string for display.
 */
package com.tellevo.model;

/**
 * 消息正文的显示文字
 */
public class MessageFormatter {

	/** null 显示为空串 */
	public static String format(String content) {
		return content == null ? "" : content;
	}
}
