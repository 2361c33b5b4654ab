/*
 * A serializable book or portfolio record filled by FileCache.parseEvents. Its counts are kept as
 * strings, and works either shares the imageUrls array or is null.
 */
package com.tellevo.model;

import java.io.Serializable;

/**
 * 一本书或一个作品集
 */
public class Event implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String author;
	public String publisher;
	/** 封面路径 */
	public String avatar;
	public String viewCount;
	public String commentCount;
	/** 作品图片路径 */
	public String[] imageUrls;
	/** 同 imageUrls，没有作品时为 null */
	public String[] works;
}
