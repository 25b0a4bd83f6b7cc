package com.aws.android.lib.synchronizedupdate;

import android.content.Context;
import android.os.PowerManager;

import com.aws.me.lib.device.AndroidContext;

/**
 * One wake lock shared by the background services: the CPU stays on while any of them holds it.
 * Each acquire is paired with a release.
 */
public class GlobalWakeLock {

    private static PowerManager.WakeLock wakeLock;

    public static synchronized void acquire() {
        if (wakeLock == null) {
            PowerManager power = (PowerManager) AndroidContext.getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tsunami:background");
        }
        wakeLock.acquire();
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
