/*
 * Picks a single sort character for a string: its first char as is, or for a char getCharType
 * classes as 2, the pinyin initial from PinyinUtil; a null or empty string sorts under '0'.
 */
package app.backup.util2;

import android.text.TextUtils;

import pinyin.PinyinUtil;

public class CharSortHelper {
    public static char getSortInitial(String str) {
        if (TextUtils.isEmpty(str)) {
            return '0';
        }
        char charAt = str.charAt(0);
        // Digits, Latin letters and anything else come back unchanged, so "abc" gives 'a' and "9x"
        // gives '9'.
        return getCharType(charAt) == 2 ? toPinyinInitial(charAt) : charAt;
    }

    // 2: CJK ideograph, 3: digit, 1: Latin letter, 4: anything else.
    public static int getCharType(char c) {
        if (c >= 19968 && c <= 40869) {
            return 2;
        }
        if (isDigit(c)) {
            return 3;
        }
        return isLetter(c) ? 1 : 4;
    }

    public static char toPinyinInitial(char c) {
        return PinyinUtil.getPinyinInitial(c);
    }

    public static boolean isLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
