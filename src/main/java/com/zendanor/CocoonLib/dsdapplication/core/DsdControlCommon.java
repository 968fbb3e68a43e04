/*
 * Sends messages to Android's log with an empty tag: DMDLog and DMFLog log at debug level, while
 * DMALog and DMPass log at info level.
 */
package com.zendanor.CocoonLib.dsdapplication.core;

import android.util.Log;

public class DsdControlCommon {
	public static void DMDLog(String message){
			Log.d("", message);
	}

	public static void DMALog(String message){
			Log.i("", message);
	}

	public static void DMFLog(String message){
			Log.d("", message);
	}

	public static void DMPass(String message){
			Log.i("", message);
	}

}
