package com.oplus.backup.sdk.v2.common.utils;

import app.log.Logger;

/**
 * The backup SDK's log: the app's {@link Logger} under the SDK's own level (the host hands its
 * level to the plugins in the run config, "log_level"). The *Mask variants hide paths and
 * package names unless debug logging is on.
 */
public final class BRLog {
    private static final String PREFIX = "BR-";
    private static volatile int sLogLevel = android.util.Log.INFO;

    private BRLog() {
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    private static boolean on(int level) {
        return level >= sLogLevel || Logger.isDebugEnabled();
    }

    public static void d(String tag, String msg) {
        if (on(android.util.Log.DEBUG)) {
            Logger.d(PREFIX + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (on(android.util.Log.INFO)) {
            Logger.i(PREFIX + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (on(android.util.Log.WARN)) {
            Logger.w(PREFIX + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Logger.e(PREFIX + tag, msg);
    }

    private static String masked(String msg) {
        return Logger.isDebugEnabled() ? msg : Logger.mask(msg);
    }

    public static void dMask(String tag, String msg) {
        d(tag, masked(msg));
    }

    public static void iMask(String tag, String msg) {
        i(tag, masked(msg));
    }

    public static void wMask(String tag, String msg) {
        w(tag, masked(msg));
    }

    public static void eMask(String tag, String msg) {
        e(tag, masked(msg));
    }
}
