// Stand-in for the vendor app-feature library's lookup (called under its shortened name b): a
// feature is enabled when the app-feature provider holds a row for it; without the provider, none is.
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public final class a_2 {
    static final Uri FEATURE_URI = Uri.parse("content://com.oplus.coreapp.appfeature/app_feature");

    private a_2() {
    }

    public static boolean b(ContentResolver resolver, String featureName) {
        try (Cursor cursor = resolver.query(FEATURE_URI, null, "featurename=?", new String[] {featureName}, null)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
