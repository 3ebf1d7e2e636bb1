// Stand-in for the platform's internal MMS persister (com.google.android.mms.pdu.PduPersister):
// loads one message of the MMS provider (its row, addresses and parts) into a GenericPdu and
// writes a GenericPdu back as a new message under a box URI.
package pdu;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class PduPersister {
    private static final int ADDRESS_FROM = 137;
    private static final int ADDRESS_TO = 151;
    private static final Uri PART_URI = Uri.parse("content://mms/part");

    private final ContentResolver resolver;

    private PduPersister(Context context) {
        resolver = context.getContentResolver();
    }

    public static PduPersister getPduPersister(Context context) {
        return new PduPersister(context);
    }

    /** The message the URI names; an IOException when the provider has no such row. */
    public GenericPdu load(Uri uri) throws IOException {
        long id = ContentUris.parseId(uri);
        GenericPdu pdu = new GenericPdu();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                throw new IOException("no message " + uri);
            }
            pdu.transactionId = string(c, Telephony.Mms.TRANSACTION_ID);
            pdu.messageId = string(c, Telephony.Mms.MESSAGE_ID);
            pdu.subject = string(c, Telephony.Mms.SUBJECT);
            String date = string(c, Telephony.Mms.DATE);
            pdu.date = date == null ? 0 : Long.parseLong(date);
            String type = string(c, Telephony.Mms.CONTENT_TYPE);
            if (type != null) {
                pdu.contentType = type;
            }
        }
        Uri addrUri = Uri.parse("content://mms/" + id + "/addr");
        try (Cursor c = resolver.query(addrUri, null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                String address = string(c, Telephony.Mms.Addr.ADDRESS);
                String type = string(c, Telephony.Mms.Addr.TYPE);
                if (String.valueOf(ADDRESS_FROM).equals(type)) {
                    pdu.from = address;
                } else if (String.valueOf(ADDRESS_TO).equals(type)) {
                    pdu.to.add(address);
                }
            }
        }
        Uri partsUri = Uri.parse("content://mms/" + id + "/part");
        try (Cursor c = resolver.query(partsUri, null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                String text = string(c, Telephony.Mms.Part.TEXT);
                byte[] data;
                if (text != null) {
                    data = text.getBytes(StandardCharsets.UTF_8);
                } else {
                    long partId = c.getLong(c.getColumnIndexOrThrow(Telephony.Mms.Part._ID));
                    data = readAll(resolver.openInputStream(ContentUris.withAppendedId(PART_URI, partId)));
                }
                pdu.parts.add(new GenericPdu.Part(string(c, Telephony.Mms.Part.CONTENT_TYPE),
                        string(c, Telephony.Mms.Part.NAME), data));
            }
        }
        return pdu;
    }

    /** Inserts the message under the box URI with its addresses and parts; returns its URI. */
    public Uri persist(GenericPdu pdu, Uri uri, boolean createThreadId, boolean groupMmsEnabled,
            HashMap<Uri, InputStream> preOpenedFiles) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.MESSAGE_TYPE, pdu.messageType);
        values.put(Telephony.Mms.TRANSACTION_ID, pdu.transactionId);
        values.put(Telephony.Mms.MESSAGE_ID, pdu.messageId);
        values.put(Telephony.Mms.DATE, pdu.date);
        values.put(Telephony.Mms.SUBJECT, pdu.subject);
        values.put(Telephony.Mms.CONTENT_TYPE, pdu.contentType);
        Uri message = resolver.insert(uri, values);
        if (message == null) {
            return null;
        }
        long id = ContentUris.parseId(message);
        Uri addrUri = Uri.parse("content://mms/" + id + "/addr");
        if (pdu.from != null) {
            insertAddress(addrUri, pdu.from, ADDRESS_FROM);
        }
        for (String to : pdu.to) {
            insertAddress(addrUri, to, ADDRESS_TO);
        }
        Uri partsUri = Uri.parse("content://mms/" + id + "/part");
        for (GenericPdu.Part part : pdu.parts) {
            ContentValues pv = new ContentValues();
            pv.put(Telephony.Mms.Part.CONTENT_TYPE, part.contentType);
            pv.put(Telephony.Mms.Part.NAME, part.name);
            boolean isText = part.contentType != null && part.contentType.startsWith("text/");
            if (isText) {
                pv.put(Telephony.Mms.Part.TEXT, new String(part.data, StandardCharsets.UTF_8));
            }
            Uri partUri = resolver.insert(partsUri, pv);
            if (!isText && partUri != null) {
                try (OutputStream os = resolver.openOutputStream(partUri)) {
                    if (os != null) {
                        os.write(part.data);
                    }
                } catch (IOException e) {
                    app.log.Logger.w("PduPersister", "part data not written: " + e);
                }
            }
        }
        return message;
    }

    private void insertAddress(Uri addrUri, String address, int type) {
        ContentValues v = new ContentValues();
        v.put(Telephony.Mms.Addr.ADDRESS, address);
        v.put(Telephony.Mms.Addr.TYPE, type);
        v.put(Telephony.Mms.Addr.CHARSET, 106);
        resolver.insert(addrUri, v);
    }

    private static String string(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
