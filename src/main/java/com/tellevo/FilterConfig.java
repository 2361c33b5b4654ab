/*
 * Two static arrays, filled elsewhere and read by index; roles is one entry longer than typeIds.
 */
package com.tellevo;

/**
 * 发现页筛选用的角色名和类型 id，由 MainActivity 填入。
 * roles[0] 为 "不限"，roles[i + 1] 的类型 id 是 typeIds[i]。
 */
public class FilterConfig {
	public static String[] roles;
	public static String[] typeIds;
}
