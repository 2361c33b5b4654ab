/*
 * Fixed lookup tables. DEFAULT_TYPE_IDS and the type names are parallel arrays matched by index,
 * so both must keep the same length and order.
 */
package com.tellevo.model;

/**
 * 内置的用户类型和作品类型，与 R.array.filterRole 一致
 */
public class TextFormatter {

	/** 用户类型 id，依次对应 getTypeNames() */
	public static final String[] DEFAULT_TYPE_IDS = { "100000", "200000",
			"300000", "400000", "500000", "600000" };

	private static final String[] TYPE_NAMES = { "画室", "老师", "高中生",
			"初中生", "小学生", "爱好者" };

	/** 作品类型，最后一项为默认 */
	public static String[] workTypes = { "素描", "色彩", "速写", "设计", "其他" };

	public static String[] getTypeNames() {
		return TYPE_NAMES;
	}
}
