/*
 * Holds the name of a custom Android permission as a string constant.
 */
package com.tellevo;

public final class Permissions {

	public static final class DeadlyActivityPermission {

		public static final String DEADLY_ACTIVITY = "com.tellevo.permission.DEADLY_ACTIVITY";
	}
}
