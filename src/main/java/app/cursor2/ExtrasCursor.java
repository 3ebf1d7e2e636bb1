/*
 * Wraps a Bundle in an empty single-column MatrixCursor so extras can travel as a cursor.
 * getExtras returns the stored copy, and getExtrasFrom reads extras back from any cursor, giving
 * null for a null cursor.
 */
package app.cursor2;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

public class ExtrasCursor extends MatrixCursor
{
    public Bundle extras;

    public static final String[] columns = { "col" };

    public static ExtrasCursor create(Bundle bundle) {

        return new ExtrasCursor(columns, bundle);
    }

    public ExtrasCursor(String[] columnNames, Bundle bundle)
    {
        super(columnNames);
        extras = new Bundle(bundle);
    }

    public static Bundle getExtrasFrom(Cursor cursor) {
        if(null == cursor) {
            return null;
        }

        return cursor.getExtras();
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }
}
