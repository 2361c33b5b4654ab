/*
 * Extends User with one public prize string; serialVersionUID is fixed at 1.
 */
package com.tellevo.parser;

import com.tellevo.model.User;

/**
 * 获奖用户：同 model.User，另有 prize
 */
public class PrizeUser extends User {
	private static final long serialVersionUID = 1L;

	public String prize;
}
