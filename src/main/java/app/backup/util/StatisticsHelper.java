package app.backup.util;

import android.content.Context;

import com.oplus.backuprestore.compat.statistics.OplusTrackCompat;

import java.util.Collections;
import java.util.Map;

import app.log.Logger;

/**
 * The app's statistics events. The tracking service is a host outside the app: here every event
 * is written to the log (tag "StatisticsHelper") with its category, id, parameters and the
 * session's random id, which is what the service would be sent.
 */
public final class StatisticsHelper {
    private static final String TAG = "StatisticsHelper";
    private static final String DEFAULT_CATEGORY = "KVEvent";

    private static volatile String sRandomId = "";
    private static volatile String sLastEventId = "";

    private StatisticsHelper() {
    }

    public static void init(Context context) {

        try {
            OplusTrackCompat.getInstance().init();
        } catch (Exception | LinkageError e) {
            Logger.w(TAG, "init track: " + e);
        }
    }

    /** The random id of the current pairing, sent with each record. */
    public static String getRandomId() {
        return sRandomId;
    }

    public static void reportRandomId(String randomId) {
        sRandomId = randomId == null ? "" : randomId;
        Logger.d(TAG, "reportRandomId " + sRandomId);
    }

    /** Message of the exception rethrown after a crash has been reported. */
    public static String getExceptionMessage() {
        return "Uncaught exception (last statistics event: " + sLastEventId + ")";
    }

    public static void onEvent(Context context, String eventId) {
        record(context, DEFAULT_CATEGORY, eventId, null, true);
    }

    public static void onEvent(Context context, String eventId, Map<String, ?> params) {
        record(context, DEFAULT_CATEGORY, eventId, params, true);
    }

    public static void onCommonEvent(Context context, String eventId, Map<String, ?> params) {
        record(context, DEFAULT_CATEGORY, eventId, params, true);
    }

    public static void recordEvent(Context context, String eventId) {
        record(context, DEFAULT_CATEGORY, eventId, null, true);
    }

    public static void recordEvent(Context context, String eventId, Map<String, ?> params) {
        record(context, DEFAULT_CATEGORY, eventId, params, true);
    }

    public static void recordEventWithParams(Context context, String eventId, Map<String, ?> params) {
        record(context, DEFAULT_CATEGORY, eventId, params, true);
    }

    public static void recordEventWithFlag(Context context, String eventId, Map<String, ?> params, boolean realtime) {
        record(context, DEFAULT_CATEGORY, eventId, params, realtime);
    }

    public static void reportEvent(Context context, String eventId) {
        record(context, DEFAULT_CATEGORY, eventId, null, true);
    }

    public static void reportEvent(Context context, String eventId, Map<String, ?> params) {
        record(context, DEFAULT_CATEGORY, eventId, params, true);
    }

    public static void report(Context context, String eventId) {
        record(context, DEFAULT_CATEGORY, eventId, null, true);
    }

    public static void report(Context context, String eventId, Map<String, ?> params) {
        record(context, DEFAULT_CATEGORY, eventId, params, true);
    }

    public static void report(Context context, String eventId, Map<String, ?> params, boolean realtime) {
        record(context, DEFAULT_CATEGORY, eventId, params, realtime);
    }

    public static void reportWithData(Context context, String eventId, Map<String, ?> params) {
        record(context, DEFAULT_CATEGORY, eventId, params, true);
    }

    public static void addEvent(Context context, String eventId) {
        record(context, DEFAULT_CATEGORY, eventId, null, true);
    }

    public static void addEventWithData(Context context, String eventId, Map<String, ?> params) {
        record(context, DEFAULT_CATEGORY, eventId, params, true);
    }

    public static void commitEvent(Context context, String eventId) {
        record(context, DEFAULT_CATEGORY, eventId, null, true);
    }

    public static void track(Context context, String eventId, Map<String, ?> params) {
        record(context, DEFAULT_CATEGORY, eventId, params, true);
    }

    public static void trackEvent(Context context, String eventId) {
        record(context, DEFAULT_CATEGORY, eventId, null, true);
    }

    public static void upload(Context context, String eventId, Map<String, ?> params) {
        record(context, DEFAULT_CATEGORY, eventId, params, true);
    }

    public static void uploadData(Context context, String eventId, Map<String, ?> params, boolean realtime) {
        record(context, DEFAULT_CATEGORY, eventId, params, realtime);
    }

    public static void uploadEvent(Context context, String category, String eventId, Map<String, ?> params) {
        record(context, category, eventId, params, true);
    }

    private static void record(Context context, String category, String eventId, Map<String, ?> params, boolean realtime) {
        if (eventId == null) {
            return;
        }
        sLastEventId = eventId;
        Map<String, ?> values = params == null ? Collections.<String, Object>emptyMap() : params;
        Logger.i(TAG, "event " + category + "/" + eventId + " " + values + " randomId=" + sRandomId
                + (realtime ? "" : " (batched)"));
    }
}
