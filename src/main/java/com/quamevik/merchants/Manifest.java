/*
 * Holds the custom permission name used for push message delivery.
 */
package com.quamevik.merchants;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.quamevik.merchants.permission.JPUSH_MESSAGE";
	}
}
