// Stand-in for the vendor vCalendar library's component builder (com.mediatek.vcalendar): turns
// one VEVENT block (unfolded text; vCalendar 1.0 quoted-printable values
// decoded) into an event whose fields go into CalendarContract.Events
// content values.
package com.mediatek.vcalendar.component;

import android.content.ContentValues;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VComponentBuilder {
    private static final Pattern DURATION =
            Pattern.compile("([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    private VComponentBuilder() {
    }

    /** A VEVENT block without BEGIN/END:VEVENT or DTSTART, or with a bad date, is refused. */
    public static VEvent buildEvent(String text) throws FormatException {
        if (text == null) {
            throw new FormatException("no text");
        }
        String[] lines = text.split("\r?\n");
        if (lines.length < 2 || !lines[0].trim().equalsIgnoreCase("BEGIN:VEVENT")
                || !lines[lines.length - 1].trim().equalsIgnoreCase("END:VEVENT")) {
            throw new FormatException("not a VEVENT block");
        }
        VEvent event = new VEvent();
        int nested = 0;
        for (int i = 1; i < lines.length - 1; i++) {
            String line = lines[i];
            String upper = line.toUpperCase(Locale.US);
            if (upper.startsWith("BEGIN:")) {
                nested++;
                if (upper.equals("BEGIN:VALARM")) {
                    event.hasAlarm = true;
                }
                continue;
            }
            if (upper.startsWith("END:")) {
                nested--;
                continue;
            }
            int colon = line.indexOf(':');
            if (nested > 0 || colon <= 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            String name = head[0].toUpperCase(Locale.US);
            String value = line.substring(colon + 1);
            String tzid = null;
            boolean dateOnly = false;
            boolean quotedPrintable = false;
            String charset = "UTF-8";
            for (int p = 1; p < head.length; p++) {
                String param = head[p].toUpperCase(Locale.US);
                if (param.startsWith("TZID=")) {
                    tzid = head[p].substring(5).replace("\"", "");
                } else if (param.equals("VALUE=DATE")) {
                    dateOnly = true;
                } else if (param.equals("ENCODING=QUOTED-PRINTABLE") || param.equals("QUOTED-PRINTABLE")) {
                    quotedPrintable = true;
                } else if (param.startsWith("CHARSET=")) {
                    charset = head[p].substring(8);
                }
            }
            if (quotedPrintable) {
                value = decodeQuotedPrintable(value, charset);
            }
            switch (name) {
                case "SUMMARY": event.title = unescape(value); break;
                case "LOCATION": event.location = unescape(value); break;
                case "DESCRIPTION": event.description = unescape(value); break;
                case "RRULE": event.rrule = value.contains("FREQ=") ? value : null; break;
                case "EXDATE": event.exdate = value; break;
                case "RDATE": event.rdate = value; break;
                case "DURATION": event.durationMillis = parseDuration(value); break;
                case "STATUS": event.status = value.trim().toUpperCase(Locale.US); break;
                case "AALARM":
                case "DALARM": event.hasAlarm = true; break;
                case "DTSTART":
                    event.allDay = dateOnly || value.trim().length() == 8;
                    event.timezone = event.allDay ? "UTC" : zoneOf(value, tzid);
                    event.dtStart = parseDate(value, event.allDay ? "UTC" : event.timezone);
                    break;
                case "DTEND":
                    boolean endDateOnly = dateOnly || value.trim().length() == 8;
                    event.dtEnd = parseDate(value, endDateOnly ? "UTC" : zoneOf(value, tzid));
                    break;
                default:
                    break;
            }
        }
        if (event.dtStart == null) {
            throw new FormatException("VEVENT without DTSTART");
        }
        return event;
    }

    private static String zoneOf(String value, String tzid) {
        if (value.trim().endsWith("Z")) {
            return "UTC";
        }
        return tzid != null ? TimeZone.getTimeZone(tzid).getID() : TimeZone.getDefault().getID();
    }

    private static long parseDate(String value, String zone) throws FormatException {
        String v = value.trim();
        String pattern;
        if (v.length() == 8) {
            pattern = "yyyyMMdd";
        } else if (v.endsWith("Z")) {
            pattern = "yyyyMMdd'T'HHmmss'Z'";
        } else {
            pattern = "yyyyMMdd'T'HHmmss";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        try {
            return format.parse(v).getTime();
        } catch (ParseException e) {
            throw new FormatException("bad date " + value);
        }
    }

    private static Long parseDuration(String value) throws FormatException {
        Matcher m = DURATION.matcher(value.trim());
        if (!m.matches()) {
            throw new FormatException("bad duration " + value);
        }
        long seconds = part(m, 2) * 7 * 86400 + part(m, 3) * 86400 + part(m, 4) * 3600
                + part(m, 5) * 60 + part(m, 6);
        return ("-".equals(m.group(1)) ? -seconds : seconds) * 1000;
    }

    private static long part(Matcher m, int group) {
        return m.group(group) == null ? 0 : Long.parseLong(m.group(group));
    }

    private static String decodeQuotedPrintable(String value, String charset) throws FormatException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '=' && i + 2 < value.length()
                    && Character.digit(value.charAt(i + 1), 16) >= 0 && Character.digit(value.charAt(i + 2), 16) >= 0) {
                out.write(Character.digit(value.charAt(i + 1), 16) * 16 + Character.digit(value.charAt(i + 2), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        try {
            return new String(out.toByteArray(), charset);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new FormatException("unknown charset " + charset);
        }
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char n = value.charAt(++i);
                sb.append(n == 'n' || n == 'N' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The VEVENT block is not a usable event. */
    public static class FormatException extends Exception {
        public FormatException(String message) {
            super(message);
        }
    }

    /** One parsed event. */
    public static class VEvent {
        String title;
        String location;
        String description;
        String rrule;
        String exdate;
        String rdate;
        String status;
        String timezone;
        Long dtStart;
        Long dtEnd;
        Long durationMillis;
        boolean allDay;
        boolean hasAlarm;

        /**
         * A repeating event gets DURATION (the provider refuses DTEND with RRULE); a single one
         * gets DTEND (from DURATION when DTEND is missing, else one day or none).
         */
        public void toEventsContentValue(ContentValues cv) {
            cv.put(Events.CALENDAR_ID, 1);
            cv.put(Events.TITLE, title);
            cv.put(Events.EVENT_LOCATION, location);
            cv.put(Events.DESCRIPTION, description);
            cv.put(Events.DTSTART, dtStart);
            cv.put(Events.EVENT_TIMEZONE, timezone);
            cv.put(Events.ALL_DAY, allDay ? 1 : 0);
            cv.put(Events.HAS_ALARM, hasAlarm ? 1 : 0);
            if ("TENTATIVE".equals(status)) {
                cv.put(Events.STATUS, Events.STATUS_TENTATIVE);
            } else if ("CANCELLED".equals(status)) {
                cv.put(Events.STATUS, Events.STATUS_CANCELED);
            } else if ("CONFIRMED".equals(status)) {
                cv.put(Events.STATUS, Events.STATUS_CONFIRMED);
            }
            long length = durationMillis != null ? durationMillis
                    : dtEnd != null ? dtEnd - dtStart : allDay ? 86400000L : 0L;
            if (!TextUtils.isEmpty(rrule)) {
                cv.put(Events.RRULE, rrule);
                cv.put(Events.DURATION, allDay ? "P" + Math.max(1, length / 86400000L) + "D"
                        : "P" + (length / 1000) + "S");
                if (exdate != null) {
                    cv.put(Events.EXDATE, exdate);
                }
                if (rdate != null) {
                    cv.put(Events.RDATE, rdate);
                }
            } else {
                cv.put(Events.DTEND, dtStart + length);
            }
        }
    }
}
