/*
 * String helpers built on TextUtils; isEmpty treats null and the empty string alike, and truncate
 * returns empty or short input unchanged.
 */
package app.text;

import android.text.TextUtils;

public final class StringUtils {

    public static String truncate(String value, int length) {
        if (TextUtils.isEmpty(value) || value.length() < length) {
            return value;
        }
        return TextUtils.substring(value, 0, length - 1);
    }

    public static boolean isEmpty(String temp) {
        return TextUtils.isEmpty(temp);
    }
}
