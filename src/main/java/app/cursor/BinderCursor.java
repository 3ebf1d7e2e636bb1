package app.cursor;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Single-column cursor whose extras carry a binder, so a ContentProvider query
 * can hand the binder over to the ContentResolver side.
 */
public class BinderCursor extends MatrixCursor {
    /**
     * Volatile so the double-checked lock in getInstance never publishes a half-built cursor.
     */
    public volatile static BinderCursor instance = null;

    public Bundle extras = new Bundle();

    /**
     * @param columnNames cursor column names
     * @param binder binder handed to the client through {@link #getExtras()}
     */
    public BinderCursor(String[] columnNames, IBinder binder) {
        super(columnNames);
        // Clients read the binder back from the extras under the key "IBinder".
        extras.putBinder("IBinder", binder);
    }

    /**
     * The first call fixes the binder for the whole process; later calls return that same cursor
     * and ignore their argument.
     */
    public static BinderCursor getInstance(IBinder binder) {
        if (instance == null) {
            synchronized (BinderCursor.class) {
                if (instance == null) {
                    instance = new BinderCursor(COLUMNS, binder);
                }
            }
        }
        return instance;
    }


    public static final String[] COLUMNS = {"col"};

    @Override
    public Bundle getExtras() {
        return extras;
    }
}
