package log;

/**
 * Sink for tagged log lines at four levels; each method takes a tag naming the source and the
 * message text.
 */
public interface Logger {
    /**
     * warn
     *
     * @param tag tag
     * @param msg msg
     */
    void warn(String tag, String msg);

    /**
     * debug
     *
     * @param tag tag
     * @param msg msg
     */
    void debug(String tag, String msg);

    /**
     * error
     *
     * @param tag tag
     * @param msg msg
     */
    void error(String tag, String msg);

    /**
     * info
     *
     * @param tag tag
     * @param msg msg
     */
    void info(String tag, String msg);
}
