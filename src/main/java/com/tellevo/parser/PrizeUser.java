package com.tellevo.parser;

import java.io.Serializable;
import java.util.Date;

/**
 * 获奖用户：同 model.User，另有 prize
 */
public class PrizeUser implements Serializable {
	private static final long serialVersionUID = 1L;

	public int userId;
	public String userName;
	public String school;
	/** 用户类型编码 */
	public String userType;
	public String sex;
	public String desc;
	public String prize;
	public String city;
	public String avatarPath;
	public String avatarUpTime;
	public double longitude;
	public double latitude;
	public double distance;
	public boolean hasDistance;
	/** 解析的时间 */
	public Date fetchedAt;
}
