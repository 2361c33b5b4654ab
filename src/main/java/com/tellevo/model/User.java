/*
 * A serializable user record for the discovery list. hasDistance marks whether distance was
 * actually computed. fetchedAt and uploadTime together record how long ago the upload was, as
 * measured at parse time.
 */
package com.tellevo.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 发现列表里的一个用户
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	public int userId;
	public String userName;
	public String school;
	/** 用户类型编码 */
	public String userType;
	public String sex;
	public String desc;
	public String city;
	/** 1 为已认证 */
	public int authorized;
	public String avatarPath;
	public String avatarUpTime;
	public double longitude;
	public double latitude;
	public double distance;
	public boolean hasDistance;
	/** 解析的时间 */
	public Date fetchedAt;
	/** 解析时距上传已过的秒数 */
	public int uploadTime;
	/** 作品路径，逗号分隔 */
	public String works;
	public String[] worksSmall;
	public String[] worksLarge;
}
