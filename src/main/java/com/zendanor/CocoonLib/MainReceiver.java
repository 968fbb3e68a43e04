/*
 * Reacts to boot completion, an install-referrer broadcast or an action equal to ALARM_ID by
 * taking a partial wake lock and starting the DSDAlarmController service. The lock is kept in a
 * static field until releaseWakeLock is called, and acquireWakeLock does nothing while a lock is
 * held. Other actions are logged and ignored.
 */
package com.zendanor.CocoonLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.zendanor.Cocoon.util.LogUtil;

public class MainReceiver extends BroadcastReceiver {
    public static final String ALARM_ID = "alarm_id";
    public static final long INTERVAL = 60000;
    private static PowerManager.WakeLock sWakeLock;

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("do onReceive");
        // The action string is compared against the constant, so a null action matches none of the
        // three and nothing starts.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())
                || "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())
                || ALARM_ID.equals(intent.getAction())) {
            acquireWakeLock(context);
            // From Android O, background service starts are restricted, so startForegroundService
            // is used; the started service must then call startForeground within the system's time
            // limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, DSDAlarmController.class));
            } else {
                context.startService(new Intent(context, DSDAlarmController.class));
            }
        }
    }

    public static void acquireWakeLock(Context context) {
        // Returns early while a lock is held, so repeated broadcasts never stack locks, and one
        // release frees it.
        if (sWakeLock != null) {
            return;
        }
        PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU on while the screen may go off. The lock has
        // no timeout.
        sWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MainReceiver");
        sWakeLock.acquire();
    }

    public static void releaseWakeLock() {
        PowerManager.WakeLock wakeLock = sWakeLock;
        // Releases once and clears the field, so a second call does nothing and a later acquire
        // creates a new lock.
        if (wakeLock != null) {
            wakeLock.release();
            sWakeLock = null;
        }
    }
}
