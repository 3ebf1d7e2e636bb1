package sms;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.Telephony;

/**
 * Access to the MMS provider for the message backup: the messages of the inbox and the sent box,
 * oldest first.
 */
public class MmsHelper {
    private static final MmsHelper INSTANCE = new MmsHelper();

    private MmsHelper() {
    }

    public static MmsHelper getInstance(Context context) {
        return INSTANCE;
    }

    /** Never null: an empty cursor when the provider is missing or refuses the query. */
    public Cursor queryPdu(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Telephony.Mms.CONTENT_URI, null,
                    Telephony.Mms.MESSAGE_BOX + "=? OR " + Telephony.Mms.MESSAGE_BOX + "=?",
                    new String[]{String.valueOf(Telephony.Mms.MESSAGE_BOX_INBOX),
                            String.valueOf(Telephony.Mms.MESSAGE_BOX_SENT)},
                    Telephony.Mms.DATE + " ASC");
        } catch (Exception e) {
            app.log.Logger.e("MmsHelper", "queryPdu " + e);
        }
        return cursor != null ? cursor : new MatrixCursor(new String[]{"_id"});
    }
}
