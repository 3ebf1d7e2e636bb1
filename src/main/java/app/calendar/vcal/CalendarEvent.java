/*
 * Holds one calendar event as raw strings, as read from a backup record, and turns it into a
 * ContentValues row keyed by the Android CalendarContract event columns. Only non-null fields are
 * written, and numeric columns go through the lenient helpers at the bottom, so a bad or blank
 * number becomes 0 instead of throwing.
 */
package app.calendar.vcal;

import android.content.ContentValues;
import android.provider.CalendarContract;

/**
 * Every field stays a String whatever its column type, so the parser can assign any attribute
 * without conversion; typing happens only in toContentValues.
 */
public class CalendarEvent {
    public String title;
    public String description;
    public String eventLocation;
    public String dtStart;
    public String dtEnd;
    public String duration;
    public String eventTimezone;
    public String eventEndTimezone;
    public String allDay;
    public String hasAlarm;
    public String rrule;
    public String rdate;
    public String exrule;
    public String exdate;
    public String lastDate;
    public String eventStatus;
    public String originalSyncId;
    public String originalAllDay;
    public String originalInstanceTime;
    public String syncId;
    public String syncData1;
    public String dirty;

    // 转换为ContentValues
    public ContentValues toContentValues() {
        // A null field leaves its column out of the row instead of storing null there, while an
        // empty string is still put.
        ContentValues values = new ContentValues();
        if (syncData1 != null) {
            values.put(CalendarContract.Events.SYNC_DATA1, syncData1);
        }
        if (syncId != null) {
            values.put(CalendarContract.Events._SYNC_ID, syncId);
        }
        if (dirty != null) {
            // dirty is stored as an int while the time and flag columns use long; "1" gives 1,
            // "yes" or "" gives 0.
            values.put(CalendarContract.Events.DIRTY, parseIntOrDefault(dirty, 0));
        }
        if (title != null) {
            values.put(CalendarContract.Events.TITLE, title);
        }
        if (description != null) {
            values.put(CalendarContract.Events.DESCRIPTION, description);
        }
        if (eventStatus != null) {
            values.put(CalendarContract.Events.STATUS, eventStatus);
        }
        if (eventLocation != null) {
            values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        }
        if (dtStart != null) {
            // A value that fails to parse is still written, as 0, instead of being skipped, e.g.
            // dtstart "abc" becomes 0L.
            values.put(CalendarContract.Events.DTSTART, parseLongOrDefault(dtStart, 0L));
        }
        if (dtEnd != null) {
            values.put(CalendarContract.Events.DTEND, parseLongOrDefault(dtEnd, 0L));
        }
        if (duration != null) {
            values.put(CalendarContract.Events.DURATION, duration);
        }
        if (eventTimezone != null) {
            values.put(CalendarContract.Events.EVENT_TIMEZONE, eventTimezone);
        }
        if (eventEndTimezone != null) {
            values.put(CalendarContract.Events.EVENT_END_TIMEZONE, eventEndTimezone);
        }
        if (allDay != null) {
            values.put(CalendarContract.Events.ALL_DAY, parseLongOrDefault(allDay, 0L));
        }
        if (hasAlarm != null) {
            values.put(CalendarContract.Events.HAS_ALARM, parseLongOrDefault(hasAlarm, 0L));
        }
        if (rrule != null) {
            values.put(CalendarContract.Events.RRULE, rrule);
        }
        if (rdate != null) {
            values.put(CalendarContract.Events.RDATE, rdate);
        }
        if (exrule != null) {
            values.put(CalendarContract.Events.EXRULE, exrule);
        }
        if (exdate != null) {
            values.put(CalendarContract.Events.EXDATE, exdate);
        }
        if (lastDate != null) {
            values.put(CalendarContract.Events.LAST_DATE, parseLongOrDefault(lastDate, 0L));
        }
        if (originalSyncId != null) {
            values.put(CalendarContract.Events.ORIGINAL_SYNC_ID, originalSyncId);
        }
        if (originalAllDay != null) {
            values.put(CalendarContract.Events.ORIGINAL_ALL_DAY, originalAllDay);
        }
        if (originalInstanceTime != null) {
            values.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, originalInstanceTime);
        }
        // Put after all fields and unconditionally, so every row targets calendar id 1 whatever
        // the source record held.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        return values;
    }

    /**
     * Whitespace-only text counts as blank, e.g. "  ", but the trim is used only for this test.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Returns null for blank or non-numeric input instead of throwing; parsing is done on the
     * untrimmed value, so " 12" fails and yields null.
     */
    public static Integer parseInteger(String value) {
        if (isBlank(value)) return null;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Example: "5" gives 5, "abc" or null gives defaultValue; a number beyond int range also falls
     * back, since parseInt throws for it.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        Integer v = parseInteger(value);
        return (v != null) ? v : defaultValue;
    }

    public static Long parseLong(String value) {
        if (isBlank(value)) return null;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Same rule for long, used for the time and flag columns: allDay "1" gives 1L, "true" gives
     * 0L.
     */
    public static long parseLongOrDefault(String value, long defaultValue) {
        Long v = parseLong(value);
        return (v != null) ? v : defaultValue;
    }
}
