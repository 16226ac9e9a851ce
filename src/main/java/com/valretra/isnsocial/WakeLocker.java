/*
 * Keeps at most one wake lock in a static field: acquire releases any held lock and takes a fresh
 * one that turns the screen on, and release frees it.
 */
package com.valretra.isnsocial;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context ctx) {
        if (wakeLock != null) wakeLock.release();

        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        // wakeLock becomes null after every call, so a later acquire starts clean.
        if (wakeLock != null) wakeLock.release(); wakeLock = null;
    }
}
