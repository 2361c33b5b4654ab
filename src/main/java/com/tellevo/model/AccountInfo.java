/*
 * A plain serializable holder with four public String fields and no behaviour; any of them may be
 * null.
 */
package com.tellevo.model;

import java.io.Serializable;

/**
 * 题库或院校的一张卡片（字段名沿用旧名）
 */
public class AccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 条目 id */
	public String password;
	/** 图片路径 */
	public String nickname;
	/** 名称 */
	public String token;
	/** 浏览数（文本） */
	public String username;
}
