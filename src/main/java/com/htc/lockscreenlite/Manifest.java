/*
 * Declares the custom permission name as a constant for code.
 */
package com.htc.lockscreenlite;

public final class Manifest {
	public static final class permission {
	    public static final String READ_HTCLOCKSCREEN = "com.htc.lockscreen.permission.READ_HTCLOCKSCREEN";
	}
}
