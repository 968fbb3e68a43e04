/*
 * String keys naming notifications; each value is its constant's name without the leading k,
 * following the DSD-prefixed convention noted below.
 */
package com.zendanor.CocoonLib.dsdapplication;

public interface DSDNotificationKey {
	// NotificationKey[Convention]
	// DSD + [any name]

	public static final String kDSDBooting = "DSDBooting";

	public static final String kDSDBeginNetwork = "DSDBeginNetwork";
	public static final String kDSDEndNetwork = "DSDEndNetwork";
}
