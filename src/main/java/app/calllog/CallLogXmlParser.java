/*
 * Reads a call-log XML file back into a list of CallLogEntry objects using a pull parser.
 * parseCallLogs walks the parser events: it creates an entry at each CALL_RECORDS start tag, fills
 * it through applyAttribute, and adds it to the list at the matching end tag. Any exception, such
 * as a missing file, malformed XML or a non-numeric number field, stops the walk and is logged,
 * and the entries collected so far are returned. The input stream is closed in every case.
 */
package app.calllog;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.log.CloseableUtils;
import app.log.Logger;

public class CallLogXmlParser {
    public static List<CallLogEntry> parseCallLogs(String filePath) {
        List<CallLogEntry> callLogInfos = new ArrayList<>();
        FileInputStream inStream = null;
        XmlPullParser parser;
        CallLogEntry currentRecord = null;
        try {
            inStream = new FileInputStream(filePath);
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inStream, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("CALL_RECORDS".equals(parser.getName())) {
                            currentRecord = new CallLogEntry();
                            // Example: _id="5" duration="30" type="2" sets id 5, duration 30 and
                            // type 2. Number stays null, so getNumber then returns a single space.
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                applyAttribute(currentRecord, parser.getAttributeName(i),
                                    parser.getAttributeValue(i));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // currentRecord is not reset after it is added, so this check only guards
                        // against an end tag that arrives before any start tag.
                        if ("CALL_RECORDS".equals(parser.getName())
                            && currentRecord != null) {
                            callLogInfos.add(currentRecord);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.w("CallLogXMLParser", "parseCalllogInfos, Exception: " + e);
        } finally {
            CloseableUtils.closeAllForced(inStream);
        }
        return callLogInfos;
    }

    /**
     * Unknown attribute names are ignored. A value that fails Long or Integer parsing throws
     * NumberFormatException up to parseCallLogs, which ends the whole parse.
     */
    public static void applyAttribute(CallLogEntry currentRecord, String name, String value) {
        if ("_id".equals(name)) {
            currentRecord.setId(Long.parseLong(value));
        } else if ("number".equals(name)) {
            currentRecord.setNumber(value);
        } else if ("duration".equals(name)) {
            currentRecord.setDuration(Long.parseLong(value));
        } else if ("type".equals(name)) {
            currentRecord.setType(Integer.parseInt(value));
        } else if ("date".equals(name)) {
            currentRecord.setDate(Long.parseLong(value));
        } else if ("name".equals(name)) {
            currentRecord.setName(value);
        } else if ("numbertype".equals(name)) {
            currentRecord.setNumberType(Integer.parseInt(value));
        } else if ("numberlabel".equals(name)) {
            currentRecord.setNumberLabel(value);
        }
    }
}
