/*
 * Sends cloud-related messages to Android's Log at five priority levels. Each tag gets a prefix,
 * and the calling thread's name can be added to the message. Two static flags act as global
 * switches: enabled silences only debug and info output, and includeThreadName controls the thread
 * prefix for every level.
 */
package app.cloud2;

import android.util.Log;

public class CloudLog {
    /**
     * Only logDebug and logInfo check this flag, so error and warning output is written even when
     * it is false.
     */
    public static boolean enabled = true;
    public static boolean includeThreadName;

    public static void logDebug(String tag, String content) {
        if (enabled) {
            log(2, "Cloud.", tag, content);
        }
    }

    public static void logInfo(String tag, String content) {
        if (enabled) {
            log(3, "Cloud.", tag, content);
        }
    }

    // priority: 1 verbose, 2 debug, 3 info, 4 warn, 5 error
    public static void log(int priority, String prefix, String tag, String msg) {
        // For example, tag "Sync" with prefix "Cloud." is logged as "Cloud.Sync".
        String realTag = prefix + tag;
        if (includeThreadName) {
            // The thread name goes in front of the text with no space, e.g. "[main]sync done".
            msg = "[" + Thread.currentThread().getName() + "]" + msg;
        }
        // A priority outside 1 to 5 writes nothing.
        if (1 == priority) {
            Log.v(realTag, msg);
        } else if (2 == priority) {
            Log.d(realTag, msg);
        } else if (3 == priority) {
            Log.i(realTag, msg);
        } else if (4 == priority) {
            Log.w(realTag, msg);
        } else if (5 == priority) {
            Log.e(realTag, msg);
        }

    }

    public static void logError(String tag, String content) {
        log(5, "Cloud.", tag, content);
    }

    public static void logWarning(String tag, String content, Throwable e) {
        // The Throwable is added through string concatenation, so a null e gives ": null" instead
        // of throwing.
        log(4, "Cloud.", tag, content + ": " + e);
    }

}
