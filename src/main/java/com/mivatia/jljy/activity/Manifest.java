/*
 * Holds the custom JPush message permission name as a string constant.
 */
package com.mivatia.jljy.activity;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.mivatia.jljy.activity.permission.JPUSH_MESSAGE";
	}
}
