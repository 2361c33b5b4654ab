/*
 * A serializable value object for one activity. Times, dates, price and view count stay as the
 * preformatted strings received, with no parsing or validation.
 */
package com.tellevo.model;

import java.io.Serializable;

/**
 * 一个活动；个人资料里的作品（arts）也用它，只填 imageUrl
 */
public class ActivityItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	/** 介绍页地址 */
	public String otherUrl;
	/** 海报或作品的图片路径 */
	public String imageUrl;
	public String address;
	/** "HH:mm" 和 "MM-dd" */
	public String beginTime;
	public String beginDate;
	public String endTime;
	public String endDate;
	/** "0" 为免费 */
	public String price;
	public String viewCounts;
}
