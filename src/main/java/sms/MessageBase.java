package sms;

import android.database.Cursor;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Common part of a message record in VMSG form: the thread and address fields, the VMSG date
 * form ("yyyy/MM/dd HH:mm:ss", local time) and the quoted-printable body encoding.
 */
public abstract class MessageBase {
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";

    public Long threadId;
    /** The address list as written in the VCARD block (ADDRESS); TEL holds the single address. */
    public String addrs;

    public abstract String getItemType();

    /** Milliseconds since the epoch as text -> the VMSG date form; other text is returned as is. */
    protected static String formatDate(String millis) {
        if (TextUtils.isEmpty(millis) || !TextUtils.isDigitsOnly(millis)) {
            return millis;
        }
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date(Long.parseLong(millis)));
    }

    /** Milliseconds as text or the VMSG date form -> milliseconds; 0 when it is neither. */
    protected static long parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        if (TextUtils.isDigitsOnly(date)) {
            try {
                return Long.parseLong(date);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        try {
            Date d = new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date);
            return d == null ? 0 : d.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Quoted-printable form of the UTF-8 text on one line: printable ASCII but '=' stays, every
     * other byte (line breaks included) becomes =XX.
     */
    protected static String encode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c >= 32 && c < 127 && c != '=') {
                sb.append((char) c);
            } else {
                sb.append('=').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return sb.toString();
    }

    /**
     * The body as it is written after "Subject;...:": encoded on one line behind the "=" marker
     * that the reader strips again.
     */
    protected static String formatBody(String body) {
        return "=" + encode(body);
    }

    protected static String getStringColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    protected static Long getLongColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? Long.valueOf(0) : Long.valueOf(cursor.getLong(index));
    }

    protected static Integer getIntColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? Integer.valueOf(0) : Integer.valueOf(cursor.getInt(index));
    }
}
