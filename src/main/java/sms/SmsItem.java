/*
 * Converts one SMS between three forms: an Android Telephony SMS cursor row, an XML node holding
 * VCARD and VBODY children, and a VMSG text block. readCursor and parseXml fill the same string
 * fields, storing states as words such as SENDBOX, LOCKED and UNREAD. The flag getters turn those
 * words back into integers, and toString hands every field to VmsgWriter. Both static factories
 * fill and return one shared static object, so each call overwrites what an earlier call returned.
 * Fields addrs and threadId, and helpers such as formatDate, encode and the column getters, are
 * inherited.
 */
package sms;

import android.database.Cursor;
import android.provider.Telephony;
import android.text.TextUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.log.Logger;

public class SmsItem extends MessageBase {

    /**
     * The one object that fromCursor and fromNode fill and return; toString tests this field
     * rather than the receiver, so it yields null until either factory has run.
     */
    public static SmsItem instance;

    public String box;
    public String read;
    public String seen;
    public String simId;
    public String locked;
    public String date;
    public String address;
    public String body;
    public String styleCode;
    public String syncId;

    /**
     * The raw stored date goes out as DateOrigin and the formatDate result as Date; parseXml
     * prefers DateOrigin when reading back, so the raw value is restored rather than the formatted
     * one.
     */
    @Override
    public String toString() {
        if (instance == null) {
            return null;
        }
        String transferDate = date;
        return VmsgWriter.toVmsg(transferDate,
                formatDate(transferDate),
                read, box, simId, locked,
                address, addrs, body, seen,
                styleCode, syncId);
    }

    /**
     * Returns the parseDate result as decimal text when it is positive; when it is 0 or less, the
     * stored date text is returned unchanged.
     */
    public String getDateString() {
        String date = this.date;

        long millis = parseDate(date);
        if (millis > 0) {
            return String.valueOf(millis);
        }

        return date;
    }

    @Override
    public String getItemType() {
        return "SmsItem";
    }

    public String getTelAddress() {
        return address;
    }

    public String encodeBody() {
        return encode(body);
    }

    /**
     * "SENDBOX" maps to 2 and anything else, null included, maps to 1, matching Telephony's
     * MESSAGE_TYPE_SENT and MESSAGE_TYPE_INBOX values.
     */
    public int getMessageBox() {
        String box = this.box;
        final String SENDBOX = "SENDBOX";
        return box != null && box.equals(SENDBOX) ? 2 : 1;
    }

    /**
     * Only the exact text "LOCKED" gives 1; "UNLOCKED", null or any other value gives 0.
     */
    public int getLockedFlag() {
        String locked = this.locked;
        final String LOCKED = "LOCKED";
        return locked != null && locked.equals(LOCKED) ? 1 : 0;
    }

    /**
     * Only "UNREAD" gives 0, so null, empty or "READ" all count as read (1).
     */
    public int getReadFlag() {
        String status = read;
        final String UNREAD = "UNREAD";
        return status != null && status.equals(UNREAD) ? 0 : 1;
    }

    /**
     * Only the text "0" gives 0; null or any other value, such as "1", gives 1.
     */
    public int getSeenFlag() {
        String seen = this.seen;
        final String UNSEEN = "0";
        return seen != null && seen.equals(UNSEEN) ? 0 : 1;
    }

    /**
     * If the cursor is null or closed, readCursor returns at once, and the caller gets the shared
     * object with whatever an earlier call left in it.
     */
    public static SmsItem fromCursor(Cursor cursor) {
        if (instance == null) {
            instance = new SmsItem();
        }
        instance.readCursor(cursor);
        return instance;
    }

    /**
     * parseXml only overwrites the fields for the VCARD and VBODY children it finds, so fields
     * absent from the node keep the shared object's earlier values.
     */
    public static SmsItem fromNode(Node node) {
        if (instance == null) {
            instance = new SmsItem();
        }

        instance.parseXml(node);
        return instance;
    }

    /**
     * Every child of the node is cast to Element, so a text or comment child makes the cast throw
     * ClassCastException.
     */
    public final void parseXml(Node node) {
        Element e1 = (Element) node;
        e1.getAttribute("VERSION");
        NodeList childList = node.getChildNodes();
        for (int i = 0, size = childList.getLength(); i < size; i++) {
            Element cur = (Element) childList.item(i);
            // DOM getAttribute returns "" for a missing attribute. An absent ADDRESS therefore
            // makes addrs take the TEL value and logs a warning.
            if (cur.getNodeName().equals("VCARD")) {
                address = cur.getAttribute("TEL");
                addrs = cur.getAttribute("ADDRESS");

                if (TextUtils.isEmpty(addrs)) {
                    addrs = address;
                    Logger.w("SmsItem", "Address is null in decoding node for sms.");
                }
            }

            else if (cur.getNodeName().equals("VBODY")) {
                box = cur.getAttribute("X-BOX");
                read = cur.getAttribute("X-READ");
                seen = cur.getAttribute("X-SEEN");
                simId = cur.getAttribute("X-SIMID");
                locked = cur.getAttribute("X-LOCKED");
                date = cur.getAttribute("Date");

                // Override by DateOrigin if exists
                if (cur.hasAttribute("DateOrigin")) {
                    date = cur.getAttribute("DateOrigin");
                }

                styleCode = cur.getAttribute("X-STYLECODE");
                syncId = cur.getAttribute("X-SYNCID");

                StringBuilder bodyArr = new StringBuilder();
                NodeList bodyArrList = cur.getChildNodes();
                for (int j = 0, subsize = bodyArrList.getLength(); j < subsize; j++) {
                    String str = bodyArrList.item(j).getTextContent();
                    if (!TextUtils.isEmpty(str)) {
                        // Each non-empty text child loses its first character before being
                        // appended; for example, children "xHi" and "x there" build "Hi there".
                        // Empty children are skipped, so substring(1) never runs on "".
                        bodyArr.append(str.substring(1));
                    }
                }
                body = bodyArr.toString();
            }
        }
    }

    /**
     * A null or closed cursor leaves every field as it was.
     */
    public final void readCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        threadId = getLongColumn(cursor, Telephony.TextBasedSmsColumns.THREAD_ID);

        date = getStringColumn(cursor, Telephony.TextBasedSmsColumns.DATE);
        // An empty column or the literal text "null" is stored as "0".
        if (TextUtils.isEmpty(date) || "null".equals(date)) {
            date = "0";
        }
        final String UNREAD = "UNREAD";
        // A READ value of 0 becomes "UNREAD" and any other value becomes "READ"; getReadFlag maps
        // these back to 0 and 1.
        this.read = getIntColumn(cursor, Telephony.TextBasedSmsColumns.READ).intValue() == 0 ? UNREAD : "READ";
        seen = getStringColumn(cursor, Telephony.Sms.SEEN);

        // The switch unboxes the Integer. Type 2 (sent) gives SENDBOX; inbox and every other type,
        // such as draft or outbox, fall through to INBOX, so getMessageBox later reports them as
        // 1.
        Integer box =  getIntColumn(cursor, Telephony.TextBasedSmsColumns.TYPE);
        switch(box) {
            case Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT:
                final String SENDBOX = "SENDBOX";
                this.box = SENDBOX;
                break;
            case Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX:
            default:
                final String INBOX = "INBOX";
                this.box = INBOX;
                break;
        }
        // Cursor rows always get SIM id "0"; no SIM column is read.
        final String DEFAULT = "0";
        simId = DEFAULT;
        // Only a LOCKED value of 1 gives "LOCKED"; the Integer is unboxed for the comparison.
        locked = getIntColumn(cursor, Telephony.TextBasedSmsColumns.LOCKED) == 1 ? "LOCKED" : "UNLOCKED";
        address = getStringColumn(cursor, Telephony.TextBasedSmsColumns.ADDRESS);
        // A missing address is stored as "", so toString writes "TEL:" with nothing after it
        // instead of "TEL:null".
        if (address == null) {
            address = "";
        }

        body = getStringColumn(cursor, Telephony.TextBasedSmsColumns.BODY);
        if (body == null) {
             Logger.e("SmsItem"," body ===== null");
        }
        if (body != null) {
            // Prefix every END:VBODY inside the body with "/" so it is not read as the end of the block.
            StringBuffer bodyBuffer = new StringBuffer(body);
            int end = bodyBuffer.indexOf("END:VBODY");
            while(end >= 0) {
                bodyBuffer.insert(end, "/");
                // Trace: in "aEND:VBODY" the match is at 1, and the insert gives "a/END:VBODY".
                // The next search starts at 1 + 9 + 1 = 11, just past the shifted match, so each
                // occurrence gets exactly one slash.
                end = bodyBuffer.indexOf("END:VBODY",
                        end + "END:VBODY".length() + 1);

                if (end < 0) {
                    break;
                }
            }
            body = bodyBuffer.toString();
        }
        // formatBody runs after escaping, and it also receives null when the body column is null.
        body = formatBody(body);
        // These columns are read by literal names; toString writes them only when they are
        // non-empty.
        styleCode = getStringColumn(cursor, "style_code");
        syncId = getStringColumn(cursor, "sync_id");
    }

    /**
     * Prepends "=" on each call, so "hi" becomes "=hi" and a second call gives "==hi".
     */
    public void markBodyEncoded() {
        body = "=" + body;
    }

    public static class VmsgWriter {

        // Shared buffer, cleared on every call.
        public static StringBuilder buffer = new StringBuilder();

        /**
         * Lines end in CRLF, with VCARD and then VBODY nested inside VMSG. X-STYLECODE and
         * X-SYNCID are omitted when null or empty, while any other null argument is written as the
         * text "null" by StringBuilder.append.
         */
        public static String toVmsg(String dateOrigin, String date, String readStatus,
                String box, String simId, String locked, String address, String addrs, String body,
                String seen, String styleCode, String syncId) {
            // Clearing the shared builder first keeps the previous message out of this one. The
            // returned String is a separate copy, so later calls do not change it.
            buffer.delete(0, buffer.length());

            buffer.append("BEGIN:VMSG").append("\r\n");
            buffer.append("VERSION:")
                    .append("1.1").append("\r\n");

            buffer.append("BEGIN:VCARD").append("\r\n");
            buffer.append("TEL:")
                    .append(address).append("\r\n");
            buffer.append("ADDRESS:")
                    .append(addrs).append("\r\n");
            buffer.append("END:VCARD").append("\r\n");

            buffer.append("BEGIN:VBODY").append("\r\n");
            buffer.append("X-BOX:")
                    .append(box).append("\r\n");
            buffer.append("X-READ:")
                    .append(readStatus).append("\r\n");
            buffer.append("X-SEEN:")
                    .append(seen).append("\r\n");
            buffer.append("X-SIMID:")
                    .append(simId).append("\r\n");
            buffer.append("X-LOCKED:")
                    .append(locked).append("\r\n");
            buffer.append("X-TYPE:")
                    .append("SMS").append("\r\n");
            if (!TextUtils.isEmpty(styleCode)) {
                buffer.append("X-STYLECODE:")
                        .append(styleCode).append("\r\n");
            }
            if (!TextUtils.isEmpty(syncId)) {
                buffer.append("X-SYNCID:")
                        .append(syncId).append("\r\n");
            }
            buffer.append("Date:")
                    .append(date).append("\r\n");
            buffer.append("DateOrigin:")
                    .append(dateOrigin).append("\r\n");
            // The body goes on the same line after
            // "Subject;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:", so splitting this line at its
            // first ':' yields the body.
            buffer.append("Subject;");
            buffer.append("ENCODING=")
                    .append("QUOTED-PRINTABLE").append(";");
            buffer.append("CHARSET=")
                    .append("UTF-8").append(":");
            buffer.append(body).append("\r\n");
            buffer.append("END:VBODY").append("\r\n");
            buffer.append("END:VMSG").append("\r\n");

            return buffer.toString();
        }
    }

}
