/*
 * Keeps tracking state for screen views and mute and volume events, handing event data to
 * doSendEvent. doSendView skips a title equal to the last one it saw. The volume guard is a flag
 * that startVolumeUpDownTrackingGuardTimer raises and a background Timer clears five seconds
 * later. Callers read the flag through isVolumeUpDownTrackingGuard.
 */
package com.zendanor.Cocoon.util;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class GaUtil {
	private static String mPreviousScreenTrackerTitle = "";
	/**
	 * Volatile because the Timer thread clears this flag while other threads read it.
	 */
	private static volatile boolean volumeUpDownTrackingGuard = false;
	private static Timer mTimer;

	public static void doSendView(Context context, String screenTitle) {
	        // A title equal to the previous one returns here, so only a change of screen updates
	        // the stored title.
	        if (screenTitle.compareTo(mPreviousScreenTrackerTitle) == 0) return;
	        mPreviousScreenTrackerTitle = screenTitle;
	}

	public static void doSendEvent(Context context, String category, String action, String label, long value) {
	}

	public static void trackMuteEvent(Context context, boolean isMute) {
		String actionValue = (isMute) ? ("MuteOn") : ("MuteOff");

		doSendEvent(context, "MuteControl", actionValue, "", 0);
	}

	public static void initVolumeUpDownTrackingGuard() {
		volumeUpDownTrackingGuard = false;

		return;
	}

	public static boolean isVolumeUpDownTrackingGuard() {
		return volumeUpDownTrackingGuard;
	}

	/**
	 * Any pending timer is cancelled first, so each call restarts the five-second window; calls at
	 * 0s and 3s keep the guard raised until about 8s.
	 */
	public static void startVolumeUpDownTrackingGuardTimer(Context context, String actionValue) {
		volumeUpDownTrackingGuard = true;

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		doSendEvent(context, "VolumeControl", actionValue, "", 0);
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				volumeUpDownTrackingGuard = false;
				return;
			}

		}, 5000);

		return;
	}
}
