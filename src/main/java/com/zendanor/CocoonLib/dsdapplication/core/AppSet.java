/*
 * Supplies path format strings for status, control and device-information requests; all three
 * methods here return null.
 */
package com.zendanor.CocoonLib.dsdapplication.core;

public class AppSet {
	public String requestStatusPathFormat(){
		return null;
	}

	public String controlTargetPathFormat(){
		return null;
	}

	public String deviceInformationPathFormat(){
		return null;
	}

}
