/*
 * Reads a calendar backup XML file with the platform pull parser. parseEvents builds one
 * CalendarEvent per event element by copying each of its attributes into the matching field
 * through setEventField, and parseRestoreCount scans only far enough to read the count from an
 * eventCount element. Both open the file themselves, close it in finally, and log and swallow any
 * exception, so callers get a partial list or 0 rather than an error.
 */
package app.calendar.vcal;

import android.util.Log;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.log.CloseableUtils;
import app.log.Logger;

public class CalendarXmlParser {

    /**
     * 统一为 String 的赋值方法
     */
    public static void setEventField(CalendarEvent event, String attrName, String value) {
        // Names are matched case-sensitively; an unknown name falls through every branch and is
        // ignored, and a repeated name overwrites the earlier value.
        if ("sync_data1".equals(attrName)) {
            event.syncData1 = value;
        } else if ("_sync_id".equals(attrName)) {
            event.syncId = value;
        } else if ("dirty".equals(attrName)) {
            event.dirty = value;
        } else if ("title".equals(attrName)) {
            event.title = value;
        } else if ("description".equals(attrName)) {
            event.description = value;
        } else if ("eventStatus".equals(attrName)) {
            event.eventStatus = value;
        } else if ("eventLocation".equals(attrName)) {
            event.eventLocation = value;
        } else if ("dtstart".equals(attrName)) {
            event.dtStart = value;
        } else if ("dtend".equals(attrName)) {
            event.dtEnd = value;
        } else if ("duration".equals(attrName)) {
            event.duration = value;
        } else if ("eventTimezone".equals(attrName)) {
            event.eventTimezone = value;
        } else if ("eventEndTimezone".equals(attrName)) {
            event.eventEndTimezone = value;
        } else if ("allDay".equals(attrName)) {
            event.allDay = value;
        } else if ("hasAlarm".equals(attrName)) {
            event.hasAlarm = value;
        } else if ("rrule".equals(attrName)) {
            event.rrule = value;
        } else if ("rdate".equals(attrName)) {
            event.rdate = value;
        } else if ("exrule".equals(attrName)) {
            event.exrule = value;
        } else if ("exdate".equals(attrName)) {
            event.exdate = value;
        } else if ("lastDate".equals(attrName)) {
            event.lastDate = value;
        } else if ("original_sync_id".equals(attrName)) {
            event.originalSyncId = value;
        } else if ("originalAllDay".equals(attrName)) {
            event.originalAllDay = value;
        } else if ("originalInstanceTime".equals(attrName)) {
            event.originalInstanceTime = value;
        }
    }

    /**
     * 解析每条 event，并通过 setEventField 赋值
     */
    public static List<CalendarEvent> parseEvents(String filePath) {
        List<CalendarEvent> events = new ArrayList<>();
        // Holds the event whose start tag was seen last; it is not reset after being added to the
        // list.
        CalendarEvent current = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = pullFactory.newPullParser();
            // A null encoding lets the parser detect it from the XML declaration or the stream.
            xmlParser.setInput(in, null);

            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only elements named event are read, and only through their attributes;
                        // child elements and text are skipped, so all event data must sit on the
                        // start tag.
                        if ("event".equals(xmlParser.getName())) {
                            current = new CalendarEvent();
                            int attrCount = xmlParser.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                setEventField(current, xmlParser.getAttributeName(i), xmlParser.getAttributeValue(i));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("event".equals(xmlParser.getName()) && current != null) {
                            // The event is appended on its end tag, so a file cut off inside an
                            // event element loses that event; a self-closing event element still
                            // yields both a start and an end tag.
                            events.add(current);
                        }
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (Exception e) {
            // Any failure, including a missing file or malformed XML, ends parsing here, and the
            // events completed before it are still returned.
            Logger.w("CalendarXMLParser", "parseEventInfos, Exception: " + e);
        } finally {
            CloseableUtils.closeAllForced(in);
        }
        return events;
    }

    /**
     * 解析日历条数
     */
    public static int parseRestoreCount(String filePath) {
        FileInputStream fs = null;
        String name = null;
        int count = 0;
        try {
            fs = new FileInputStream(filePath);
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = pullParserFactory.newPullParser();
            xmlParser.setInput(fs, null);
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = xmlParser.getName();
                        if ("eventCount".equals(name)) {
                            // Takes the first attribute by position, whatever its name; a
                            // non-numeric value throws into the catch below and the method returns
                            // 0.
                            count = Integer.parseInt(xmlParser.getAttributeValue(0));
                        }
                        break;
                    default:
                        break;
                }

                // Stops as soon as a nonzero count is found, so the rest of the file is never
                // parsed; if the count is 0 or absent, the loop runs to the end of the document
                // and returns 0.
                if (count != 0) {
                    Log.d("CalendarXMLParser", "count read success,break! count = " + count);
                    break;
                }
                eventType = xmlParser.next();
            }
        } catch (Exception e) {
            Logger.w("CalendarXMLParser", "parseRestoreCount, Exception: " + e);
        } finally {
            CloseableUtils.closeAllForced(fs);
        }
        return count;
    }
}
