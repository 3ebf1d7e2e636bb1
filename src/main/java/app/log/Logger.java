package app.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one static logger. Lines go to android.util.Log when their level is at or above the
 * current log level; the level listeners hear the current level when they register and again
 * each time it changes.
 */
public final class Logger {

    /** Hears the log level (an android.util.Log priority). */
    public interface LogListener {
        void onLogLevelChanged(int level);
    }

    /** Hears the log level (an android.util.Log priority). */
    public interface LevelListener {
        void onLevelChanged(int level);
    }

    private static final String PREFIX = "BR-";
    private static final List<LevelListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile int sLevel = Log.INFO;

    private Logger() {
    }

    public static int getLogLevel() {
        return sLevel;
    }

    /** Sets the level and tells every listener. */
    public static void setLogLevel(int level) {
        sLevel = level;
        for (LevelListener listener : LISTENERS) {
            listener.onLevelChanged(level);
        }
    }

    public static void registerLevelListener(LevelListener listener) {
        LISTENERS.add(listener);
        listener.onLevelChanged(sLevel);
    }

    public static void setLogLevelListener(LevelListener listener) {
        registerLevelListener(listener);
    }

    public static void setLogListener(LogListener listener) {
        registerLevelListener(listener::onLogLevelChanged);
    }

    public static boolean isDebugEnabled() {
        return sLevel <= Log.DEBUG;
    }

    public static boolean isLoggable() {
        return sLevel <= Log.VERBOSE;
    }

    private static void println(int priority, String tag, String msg) {
        if (priority >= sLevel) {
            Log.println(priority, PREFIX + tag, String.valueOf(msg));
        }
    }

    private static void println(int priority, String tag, String msg, Throwable t) {
        if (priority >= sLevel) {
            Log.println(priority, PREFIX + tag, msg + '\n' + Log.getStackTraceString(t));
        }
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void trace(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void a(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void g(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void o(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void x(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void print(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void print(String tag, String msg, Object value) {
        println(Log.DEBUG, tag, msg + ": " + value);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg, Object value) {
        println(Log.INFO, tag, msg + ": " + value);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void logi(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void notice(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void important(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    /** Written whatever the level. */
    public static void always(String tag, String msg) {
        Log.println(Log.INFO, PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        println(Log.WARN, tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void warning(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void warnDetail(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    /** Written whatever the level. */
    public static void warnAlways(String tag, String msg) {
        Log.println(Log.WARN, PREFIX + tag, String.valueOf(msg));
    }

    public static void alert(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void failure(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void exception(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void report(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        println(Log.ERROR, tag, msg, t);
    }

    public static void errorLog(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void errorWithException(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        println(Log.ERROR, tag, msg, t);
    }

    public static void logException(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void severe(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void fatal(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void f(String tag, String msg, Throwable t) {
        println(Log.ERROR, tag, msg, t);
    }

    public static void wtf(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    /** The text with all but its first and last characters hidden. */
    public static String mask(String text) {
        if (text == null || text.length() <= 2) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        sb.append(text.charAt(0));
        for (int i = 1; i < text.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(text.charAt(text.length() - 1)).toString();
    }

    /** A package name with its middle parts hidden: com.example.app -> com.*******.app. */
    public static String formatPkg(String pkg) {
        if (pkg == null) {
            return null;
        }
        String[] parts = pkg.split("\\.");
        if (parts.length < 3) {
            return mask(pkg);
        }
        StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length - 1; i++) {
            sb.append('.').append(mask(parts[i]));
        }
        return sb.append('.').append(parts[parts.length - 1]).toString();
    }

    /** A path with its file name hidden, so that no user's file name reaches the log. */
    public static String getSafePath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? mask(path) : path.substring(0, slash + 1) + mask(path.substring(slash + 1));
    }

    public static String format(String msg) {
        return msg;
    }

    public static String formatMessage(String msg) {
        return msg;
    }

    public static String stackTraceString(String tag, StackTraceElement[] trace) {
        if (trace == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(tag).append(':');
        for (StackTraceElement element : trace) {
            sb.append("\n\tat ").append(element);
        }
        return sb.toString();
    }

    public static String getStackTraceString(String tag, StackTraceElement[] trace) {
        return stackTraceString(tag, trace);
    }

    public static String formatStackTrace(String tag, StackTraceElement[] trace) {
        return stackTraceString(tag, trace);
    }
}
