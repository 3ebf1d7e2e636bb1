/*
 * Holds two Android wake locks, created lazily from the application context and kept for reuse by
 * the single instance getInstance hands out. acquireWakeLocks and releaseWakeLocks are
 * synchronized on that instance and check isHeld first, so repeated calls neither stack
 * acquisitions nor release a lock that is not held.
 */
package app.backup.util2;

import android.content.Context;
import android.os.PowerManager;

import app.log.Logger;

public class WakeLockManager {
    private static final String CPU_WAKELOCK_TAG = "BRPowerManger:cputag";
    private static final long SCREEN_WAKELOCK_TIME = 1800000;
    private static final String SCREE_WAKELOCK_TAG = "BRPowerManger:tag";
    private static final String TAG = "BRPowerManger";
    /**
     * Set once by getInstance and never cleared, so the first caller's application context serves
     * all later callers.
     */
    public static WakeLockManager instance;
    public PowerManager.WakeLock screenWakeLock;
    public PowerManager.WakeLock cpuWakeLock;
    public Context context;

    public WakeLockManager(Context context) {
        this.context = context;
    }

    public synchronized void acquireWakeLocks() {
        Logger.debug(TAG, "acquireBRWakeLock()");
        if (this.screenWakeLock == null) {
            this.screenWakeLock = newScreenWakeLock(this.context);
        }
        if (this.screenWakeLock != null && !this.screenWakeLock.isHeld()) {
            // Timeout of 1,800,000 ms, so this lock lapses by itself after 30 minutes even if
            // releaseWakeLocks is never called.
            this.screenWakeLock.acquire(SCREEN_WAKELOCK_TIME);
            Logger.debug(TAG, "acquire ScreenOnLock ");
        }
        if (this.cpuWakeLock == null) {
            this.cpuWakeLock = newCpuWakeLock(this.context);
        }
        if (this.cpuWakeLock != null && !this.cpuWakeLock.isHeld()) {
            // No timeout here: this lock stays held until releaseWakeLocks.
            this.cpuWakeLock.acquire();
            Logger.debug(TAG, "acquire CPULock ");
        }
    }

    public final PowerManager.WakeLock newScreenWakeLock(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(6, SCREE_WAKELOCK_TAG);
    }

    public final PowerManager.WakeLock newCpuWakeLock(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(1, CPU_WAKELOCK_TAG);
    }

    public synchronized void releaseWakeLocks() {
        if (this.screenWakeLock != null && this.screenWakeLock.isHeld()) {
            this.screenWakeLock.release();
            Logger.debug(TAG, "releaseBRWakeLock, ScreenOnLock release");
        }
        if (this.cpuWakeLock != null && this.cpuWakeLock.isHeld()) {
            this.cpuWakeLock.release();
            Logger.debug(TAG, "releaseBRWakeLock, CPULock release");
        }
    }

    public static synchronized WakeLockManager getInstance(Context context) {
        WakeLockManager wakeLockManager;
        synchronized (WakeLockManager.class) {
            if (instance == null) {
                // Keeping the application context rather than the caller's context avoids holding
                // an Activity for the life of the instance.
                instance = new WakeLockManager(context.getApplicationContext());
            }
            wakeLockManager = instance;
        }
        return wakeLockManager;
    }
}
