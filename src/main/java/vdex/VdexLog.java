/*
 * Routes vdex log messages either to Logcat under the tag "vdex-support" or, when debugEnabled is
 * set, to standard output with a timestamp and thread id. Every message is shaped as
 * "[class](method) message", and the ForClass variants pass the class's simple name. Debug
 * messages are dropped in both modes, because each debug path ends in the empty debug(String,
 * String, String).
 */
package vdex;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.time.LocalDateTime;

/**
 * The Log for vdex.
 */
public class VdexLog {

    /**
     * When enabled, logs are printed to standard output instead of Logcat.
     */
    public static boolean debugEnabled = false;

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void debugForClass(Class clazz, String methodName, String message) {
        debug(clazz.getSimpleName(), methodName, message);
    }

    /**
     * Goes to debugForClass, which calls the String overload of debug, so this does not recurse
     * and the message is discarded.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void debug(Class clazz, String methodName, String message) {
        debugForClass(clazz, methodName, message);
    }

    // Debug messages are discarded.
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void debug(String className, String methodName, String message) {
    }

    /**
     * For example, error("Foo", "bar", "x") logs "[Foo](bar) x" at error level under
     * "vdex-support".
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void error(String className, String methodName, String message) {
        if (debugEnabled) {
            log('E', className, methodName, message);
        } else {
            Log.e("vdex-support", String.format("[%s](%s) %s", className, methodName, message));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void warn(String className, String methodName, String message) {
        if (debugEnabled) {
            log('W', className, methodName, message);
        } else {
            Log.w("vdex-support", String.format("[%s](%s) %s", className, methodName, message));
        }
    }

    /**
     * The throwable is passed to Log.e so Logcat includes its stack trace; in debug mode,
     * printStackTrace writes it to standard error instead.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void errorWithThrowable(String className, String methodName, String message, Throwable e) {
        if (debugEnabled) {
            printLog('E', className, methodName, message, e);
        } else {
            Log.e("vdex-support", String.format("[%s](%s) %s", className, methodName, message), e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void log(char level, String className, String methodName, String message) {
        printLog(level, className, methodName, message, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void warnForClass(Class clazz, String methodName, String message) {
        warn(clazz.getSimpleName(), methodName, message);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void errorForClass(Class clazz, String methodName, String message) {
        error(clazz.getSimpleName(), methodName, message);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void errorForClassWithThrowable(Class clazz, String methodName, String message, Throwable e) {
        errorWithThrowable(clazz.getSimpleName(), methodName, message, e);
    }

    /**
     * Prints the date, the time with milliseconds, the thread id padded to five places, the level
     * letter, the tag, and then "[class](method) message". The %1$ index lets one LocalDateTime
     * feed both the date and the time fields.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void printLog(char level, String className, String methodName, String message, Throwable e) {
        LocalDateTime now = LocalDateTime.now();
        long threadId = Thread.currentThread().getId();
        System.out.printf("%1$tF %1$tT.%1$tL %2$5d %3$c %4$s: [%5$s](%6$s) %7$s\n",
                now, threadId, level, "vdex-support",
                className, methodName, message);
        if (e != null) {
            e.printStackTrace();
        }
    }
}
