package vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.log.Logger;

/**
 * Writes the contacts of a Contacts cursor as vCards, one contact per {@link #createOneEntry()}.
 * The version follows the vCard type (low bits: 0 → 2.1, 1 → 3.0, 2 → 4.0); 2.1 writes non-ASCII
 * values as UTF-8 quoted-printable, 3.0 and 4.0 as escaped UTF-8 text.
 */
public class VCardComposer {
    private static final String TAG = "VCardComposer";
    private static final String CRLF = "\r\n";

    private final Context mContext;
    private final int mVCardType;
    private final boolean mCareHandlerErrors;
    private Cursor mCursor;
    private int mIdColumn = -1;
    private boolean mTerminated;

    public VCardComposer(Context context, int vcardType, boolean careHandlerErrors) {
        this.mContext = context;
        this.mVCardType = vcardType;
        this.mCareHandlerErrors = careHandlerErrors;
    }

    /** Takes the contacts to write; false (and nothing to write) when the cursor has none. */
    public boolean init(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        mCursor = cursor;
        mIdColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        if (mIdColumn < 0 || !cursor.moveToFirst()) {
            Logger.w(TAG, "init: no contact to export");
            return false;
        }
        return true;
    }

    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public boolean isAfterLast() {
        return mCursor == null || mTerminated || mCursor.isAfterLast();
    }

    public boolean isEnd() {
        return isAfterLast();
    }

    /** The vCard of the current contact (empty when it has no data); moves to the next contact. */
    public String createOneEntry() {
        if (isAfterLast()) {
            return null;
        }
        long contactId = mCursor.getLong(mIdColumn);
        mCursor.moveToNext();
        try {
            return buildVCard(contactId);
        } catch (RuntimeException e) {
            Logger.w(TAG, "createOneEntry " + contactId + " failed: " + e);
            if (mCareHandlerErrors) {
                return "";
            }
            throw e;
        }
    }

    public String nextVCard() {
        return createOneEntry();
    }

    public void terminate() {
        mTerminated = true;
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    public void release() {
        terminate();
    }

    private int version() {
        return mVCardType & 3;
    }

    private String buildVCard(long contactId) {
        ContentResolver resolver = mContext.getContentResolver();
        StringBuilder sb = new StringBuilder();
        List<String> nameLines = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        boolean hasData = false;
        try (Cursor c = resolver.query(ContactsContract.RawContactsEntity.CONTENT_URI, null,
                ContactsContract.RawContactsEntity.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null)) {
            if (c == null) {
                return "";
            }
            while (c.moveToNext()) {
                String mime = str(c, ContactsContract.RawContactsEntity.MIMETYPE);
                if (mime == null) {
                    continue;
                }
                hasData = true;
                boolean primary = integer(c, "is_primary") != 0;
                switch (mime) {
                    case CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                        nameLines.add(property("N", null, str(c, "data3"), str(c, "data2"), str(c, "data5"),
                                str(c, "data4"), str(c, "data6")));
                        nameLines.add(property("FN", null, str(c, "data1")));
                        break;
                    case CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        lines.add(property("TEL", withPref(VCardTypes.phoneParams(integer(c, "data2"), str(c, "data3")), primary),
                                str(c, "data1")));
                        break;
                    case CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                        lines.add(property("EMAIL", withPref(VCardTypes.emailParams(integer(c, "data2"), str(c, "data3")), primary),
                                str(c, "data1")));
                        break;
                    case CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                        lines.add(property("ADR", withPref(VCardTypes.postalParams(integer(c, "data2"), str(c, "data3")), primary),
                                str(c, "data5"), str(c, "data6"), str(c, "data4"), str(c, "data7"), str(c, "data8"),
                                str(c, "data9"), str(c, "data10")));
                        break;
                    case CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                        lines.add(property("ORG", null, str(c, "data1"), str(c, "data5")));
                        if (str(c, "data4") != null) {
                            lines.add(property("TITLE", null, str(c, "data4")));
                        }
                        break;
                    case CommonDataKinds.Nickname.CONTENT_ITEM_TYPE:
                        lines.add(property("NICKNAME", null, str(c, "data1")));
                        break;
                    case CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                        lines.add(property("NOTE", null, str(c, "data1")));
                        break;
                    case CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                        lines.add(property("URL", null, str(c, "data1")));
                        break;
                    case CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE:
                        lines.add(property("X-SIP", null, str(c, "data1")));
                        break;
                    case CommonDataKinds.Event.CONTENT_ITEM_TYPE:
                        if (integer(c, "data2") == CommonDataKinds.Event.TYPE_BIRTHDAY) {
                            lines.add(property("BDAY", null, str(c, "data1")));
                        }
                        break;
                    case CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                        int col = c.getColumnIndex("data15");
                        byte[] photo = col < 0 || c.isNull(col) ? null : c.getBlob(col);
                        if (photo != null) {
                            lines.add(photoProperty(photo));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (!hasData) {
            return "";
        }
        sb.append("BEGIN:VCARD").append(CRLF);
        sb.append("VERSION:").append(version() == 0 ? "2.1" : version() == 1 ? "3.0" : "4.0").append(CRLF);
        if (nameLines.isEmpty()) {
            nameLines.add(property("N", null, ""));
        }
        for (String l : nameLines) {
            sb.append(l).append(CRLF);
        }
        for (String l : lines) {
            sb.append(l).append(CRLF);
        }
        sb.append("END:VCARD").append(CRLF);
        return sb.toString();
    }

    private static List<String> withPref(List<String> params, boolean primary) {
        if (primary) {
            params.add("PREF");
        }
        return params;
    }

    private static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static int integer(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    /** One property line; the parts are joined with ';' after escaping. */
    private String property(String name, List<String> types, String... parts) {
        StringBuilder value = new StringBuilder();
        boolean ascii = true;
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                value.append(';');
            }
            String p = parts[i] == null ? "" : parts[i];
            for (int k = 0; k < p.length(); k++) {
                if (p.charAt(k) > 0x7e) {
                    ascii = false;
                    break;
                }
            }
            value.append(escape(p));
        }
        StringBuilder line = new StringBuilder(name);
        if (types != null) {
            for (String t : types) {
                line.append(';').append(version() == 0 ? t : "TYPE=" + t);
            }
        }
        if (version() == 0 && !ascii) {
            line.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:")
                    .append(quotedPrintable(value.toString().getBytes(StandardCharsets.UTF_8)));
        } else {
            line.append(':').append(value);
        }
        return line.toString();
    }

    private String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ';' || c == '\\' || (c == ',' && version() != 0)) {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c != '\r') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String quotedPrintable(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            int v = b & 0xff;
            if (v >= 0x21 && v <= 0x7e && v != '=') {
                sb.append((char) v);
            } else {
                sb.append('=').append(String.format("%02X", v));
            }
        }
        return sb.toString();
    }

    private String photoProperty(byte[] photo) {
        String encoded = Base64.encodeToString(photo, Base64.NO_WRAP);
        StringBuilder sb = new StringBuilder(version() == 0 ? "PHOTO;ENCODING=BASE64;JPEG:" : "PHOTO;ENCODING=b;TYPE=JPEG:");
        for (int i = 0; i < encoded.length(); i += 72) {
            if (i > 0) {
                sb.append(CRLF).append(' ');
            }
            sb.append(encoded, i, Math.min(encoded.length(), i + 72));
        }
        return sb.toString();
    }
}
