package smsbackup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import app.log.Logger;
import sms.SmsItem;
import sms.VmsgParser;

/**
 * Restores the SMS backup (sms.vmsg in the given folder) into the SMS provider, one message per
 * restoreNext call; messages already present (same address, date and body) are not inserted again.
 */
public class SmsHelper {
    private static final String TAG = "SmsHelper";
    private static final String FILE_NAME = "sms.vmsg";

    private Context context;
    private File file;
    private BufferedReader reader;
    private boolean enabled = true;

    public void initialize(Context context) {
        this.context = context;
    }

    /** The number of messages in path/sms.vmsg; 0 when it is missing or unreadable. */
    public int getCount(String path) {
        file = new File(path, FILE_NAME);
        if (!file.exists()) {
            return 0;
        }
        try (BufferedReader br = open()) {
            return VmsgParser.getInstance().skipMessage(br);
        } catch (IOException e) {
            Logger.e(TAG, "getCount " + e);
            return 0;
        }
    }

    public void prepare() {
        finish();
        if (file != null && file.exists()) {
            try {
                reader = open();
            } catch (IOException e) {
                Logger.e(TAG, "prepare " + e);
            }
        }
    }

    public void finish() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                Logger.w(TAG, "finish " + e);
            }
            reader = null;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** False when restoring is switched off, nothing was prepared or no message is left. */
    public boolean restoreNext(Context context) {
        if (!enabled || reader == null) {
            return false;
        }
        Node node = VmsgParser.getInstance().readVmsgNode(reader);
        if (node == null) {
            return false;
        }
        SmsItem item = SmsItem.fromNode(node);
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, item.address);
        values.put(Telephony.Sms.BODY, decode(item.body));
        values.put(Telephony.Sms.DATE, item.getDateString());
        values.put(Telephony.Sms.TYPE, item.getMessageBox());
        values.put(Telephony.Sms.READ, item.getReadFlag());
        values.put(Telephony.Sms.SEEN, item.getSeenFlag());
        values.put(Telephony.Sms.LOCKED, item.getLockedFlag());
        Context ctx = context != null ? context : this.context;
        if (!exists(ctx, values)) {
            ctx.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
        }
        return true;
    }

    private boolean exists(Context ctx, ContentValues values) {
        try (Cursor c = ctx.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms._ID},
                Telephony.Sms.ADDRESS + "=? AND " + Telephony.Sms.DATE + "=? AND " + Telephony.Sms.BODY + "=?",
                new String[]{values.getAsString(Telephony.Sms.ADDRESS), values.getAsString(Telephony.Sms.DATE),
                        values.getAsString(Telephony.Sms.BODY)}, null)) {
            return c != null && c.getCount() > 0;
        } catch (Exception e) {
            Logger.w(TAG, "exists " + e);
            return false;
        }
    }

    private BufferedReader open() throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8), 8192);
    }

    /** Undoes the quoted-printable body encoding of the VMSG file (=XX -> byte, UTF-8). */
    private static String decode(String body) {
        if (body == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '=' && i + 2 < body.length() && isHex(body.charAt(i + 1)) && isHex(body.charAt(i + 2))) {
                out.write(Character.digit(body.charAt(i + 1), 16) * 16 + Character.digit(body.charAt(i + 2), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
