/*
 * Holds the custom JPush message permission name as a string constant.
 */
package com.solrefen.antithunder;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "com.solrefen.antithunder.permission.JPUSH_MESSAGE";
	}
}
