/*
 * Null-safe emptiness check: null and a zero-length sequence both count as empty.
 */
package vdex;

import androidx.annotation.Nullable;

public class StringUtils {

    public static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

}
