/*
 * A serializable row filled by FileCache.parse. distance, in metres, only means something when
 * hasDistance is true, which requires coordinates on both sides.
 */
package com.tellevo.model;

import java.io.Serializable;

/**
 * 推荐的画室或老师
 */
public class Recommendation implements Serializable {
	private static final long serialVersionUID = 1L;

	public int userId;
	public String name;
	/** 头像路径 */
	public String avatar;
	public String sex;
	/** 用户类型编码 */
	public String category;
	public String location;
	public String signature;
	public double distance;
	public boolean hasDistance;
	/** 1 为已认证 */
	public int attestation;
}
