/*
 * One serializable class serves three shapes: a work row, the signed-in user's profile, and a
 * studio or friend row. In any given instance most fields stay empty. For the profile,
 * FileCache.serialize and deserialize map fields to server JSON keys one by one, whatever the
 * field is called. For example, email goes to user_name and name goes to token. A new profile
 * field therefore needs both methods updated, or it is lost on a round trip through the file.
 */
package com.tellevo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一条作品；也用作登录用户的资料（字段对应见 FileCache.serialize）和画室、好友列表的一行
 */
public class Work implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 用户 id */
	public int id;
	/** 会话令牌 */
	public String name;
	/** 用户名 */
	public String email;
	/** 性别 "M"/"F" */
	public String phone;
	/** 用户类型编码（6 位） */
	public String description;
	/** 认证状态：0 未申请，1 已认证，2 审核中，3 未通过 */
	public int count;
	/** 所在地 */
	public String province;
	/** 个人签名 */
	public String country;
	/** 目标城市 */
	public String zipCode;
	/** 学校 */
	public String subject;
	/** 手机号 */
	public String category;
	/** 报考城市 */
	public String label;
	/** 画室介绍 */
	public String remark;
	/** 环境图片路径 */
	public String[] tags;
	/** 作品（只用 imageUrl） */
	public ArrayList<ActivityItem> attachments;
	/** 注册时间 */
	public String city;
	/** 积分 */
	public int level;
	/** 作品数 */
	public int width;
	/** 最新作品 */
	public List<WorkExtra> extras;
	/** 背景图路径 */
	public String website;
	/** 未读消息数 */
	public int votes;
	/** 粉丝数 */
	public int views;
	/** 关注数 */
	public int height;
	/** 收藏数 */
	public int rating;
	public String avatarPath;

	// 作品一行
	public String nickName;
	public String sex;
	public String userType;
	public String desc;
	public String location;
	public double distance;
	public boolean showDistance;
	public Date fetchTime;
	/** 解析时距上传已过的秒数 */
	public int secondsAgo;
	public String[] imagePaths;
	/** 宽 / 高 */
	public float ratio;
	public int approveCount;
	public int collectCount;
	public int commentCount;
	/**
	 * On the profile, deserialize fills collected from is_attention, but serialize never writes it
	 * back.
	 */
	public boolean approved;
	public boolean collected;

	/** 画室、好友一行的头像路径 */
	public String address;

	/**
	 * 个人作品
	 */
	public static class WorkExtra implements Serializable {
		private static final long serialVersionUID = 1L;

		/** 图片路径 */
		public String title;
	}
}
