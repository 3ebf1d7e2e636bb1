package app.log;

/**
 * Closes streams, descriptors and readers without letting a failed close escape. The boolean
 * taken by some forms says whether a failed close is logged as a warning.
 */
public final class CloseableUtils {
    private static final String TAG = "CloseableUtils";

    private CloseableUtils() {
    }

    /** Closes each non-null item in order; a failure does not stop the others. */
    public static void closeAll(boolean logError, AutoCloseable... closeables) {
        if (closeables == null) {
            return;
        }
        for (AutoCloseable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception e) {
                if (logError) {
                    Logger.w(TAG, "close " + closeable.getClass().getSimpleName() + " failed: " + e.getMessage());
                }
            }
        }
    }

    public static void closeSafely(boolean logError, AutoCloseable... closeables) {
        closeAll(logError, closeables);
    }

    public static void safeCloseAll(boolean logError, AutoCloseable... closeables) {
        closeAll(logError, closeables);
    }

    public static void closeQuietly(AutoCloseable... closeables) {
        closeAll(false, closeables);
    }

    /** Closes everything, logging each failure. */
    public static void closeAllForced(AutoCloseable... closeables) {
        closeAll(true, closeables);
    }
}
