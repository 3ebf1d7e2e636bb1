package pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the pinyin tables from the platform's ICU Han-to-Latin transliteration: table N holds a
 * row {code, pinyin} (toneless, lower case) for every character of PinyinUtil.codeRanges[N] that
 * has a reading, in ascending code order as PinyinUtil.binarySearch needs.
 */
final class PinyinTables {
    private static Transliterator common;
    private static Transliterator names;

    private PinyinTables() {
    }

    static synchronized Object[][] build(int segment) {
        if (common == null) {
            common = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        int[] range = PinyinUtil.codeRanges[segment];
        List<Object[]> rows = new ArrayList<>();
        for (int code = range[0]; code <= range[1]; code++) {
            String pinyin = reading(common, code);
            if (pinyin != null) {
                rows.add(new Object[] {code, pinyin});
            }
        }
        return rows.toArray(new Object[0][]);
    }

    static synchronized Object[][] buildNames() {
        if (common == null) {
            common = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        if (names == null) {
            names = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Lower");
        }
        List<Object[]> rows = new ArrayList<>();
        for (int code = PinyinUtil.minCode; code <= PinyinUtil.maxCode; code++) {
            String name = reading(names, code);
            if (name != null && !name.equals(reading(common, code))) {
                rows.add(new Object[] {code, name});
            }
        }
        return rows.toArray(new Object[0][]);
    }

    /** The reading of one character, or null when the transliteration leaves it a non-letter. */
    private static String reading(Transliterator transliterator, int code) {
        String ch = String.valueOf((char) code);
        String out = transliterator.transliterate(ch).trim();
        if (out.isEmpty() || out.equals(ch) || !out.matches("[a-z]+")) {
            return null;
        }
        return out;
    }
}

class PinyinTable0 {
    static final Object[][] table = PinyinTables.build(0);
}

class PinyinTable1 {
    static final Object[][] table = PinyinTables.build(1);
}

class PinyinTable2 {
    static final Object[][] table = PinyinTables.build(2);
}

class PinyinTable3 {
    static final Object[][] table = PinyinTables.build(3);
}

class PinyinTable4 {
    static final Object[][] table = PinyinTables.build(4);
}

class PinyinTable5 {
    static final Object[][] table = PinyinTables.build(5);
}

class PinyinTable6 {
    static final Object[][] table = PinyinTables.build(6);
}

class PinyinTable7 {
    static final Object[][] table = PinyinTables.build(7);
}

class PinyinTable8 {
    static final Object[][] table = PinyinTables.build(8);
}

class PinyinTable9 {
    static final Object[][] table = PinyinTables.build(9);
}

class PinyinTable10 {
    static final Object[][] table = PinyinTables.build(10);
}

class PinyinTable11 {
    static final Object[][] table = PinyinTables.build(11);
}

class PinyinTable12 {
    static final Object[][] table = PinyinTables.build(12);
}

class PinyinTable13 {
    static final Object[][] table = PinyinTables.build(13);
}

class PinyinTable14 {
    static final Object[][] table = PinyinTables.build(14);
}

class PinyinTable15 {
    static final Object[][] table = PinyinTables.build(15);
}

class PinyinTable16 {
    static final Object[][] table = PinyinTables.build(16);
}

class PinyinTable17 {
    static final Object[][] table = PinyinTables.build(17);
}

class PinyinTable18 {
    static final Object[][] table = PinyinTables.build(18);
}

class PinyinTable19 {
    static final Object[][] table = PinyinTables.build(19);
}

class PinyinTable20 {
    static final Object[][] table = PinyinTables.build(20);
}

class PinyinTable21 {
    static final Object[][] table = PinyinTables.build(21);
}

class PinyinTable22 {
    static final Object[][] table = PinyinTables.build(22);
}

class PinyinTable23 {
    static final Object[][] table = PinyinTables.build(23);
}

class PinyinTable24 {
    static final Object[][] table = PinyinTables.build(24);
}

class PinyinTable25 {
    static final Object[][] table = PinyinTables.build(25);
}

class PinyinTable26 {
    static final Object[][] table = PinyinTables.build(26);
}

class PinyinTable27 {
    static final Object[][] table = PinyinTables.build(27);
}

class PinyinTable28 {
    static final Object[][] table = PinyinTables.build(28);
}

class PinyinTable29 {
    static final Object[][] table = PinyinTables.build(29);
}

class PinyinTable30 {
    static final Object[][] table = PinyinTables.build(30);
}

class PinyinTable31 {
    static final Object[][] table = PinyinTables.build(31);
}

class PinyinTable32 {
    static final Object[][] table = PinyinTables.build(32);
}

class PinyinTable33 {
    static final Object[][] table = PinyinTables.build(33);
}

class PinyinTable34 {
    static final Object[][] table = PinyinTables.build(34);
}

class PinyinTable35 {
    static final Object[][] table = PinyinTables.build(35);
}

class PinyinTable36 {
    static final Object[][] table = PinyinTables.build(36);
}

class PinyinTable37 {
    static final Object[][] table = PinyinTables.build(37);
}

class PinyinTable38 {
    static final Object[][] table = PinyinTables.build(38);
}

class PinyinTable39 {
    static final Object[][] table = PinyinTables.build(39);
}

class PinyinTable40 {
    static final Object[][] table = PinyinTables.build(40);
}

class PinyinTable41 {
    static final Object[][] table = PinyinTables.build(41);
}

class PinyinTable42 {
    static final Object[][] table = PinyinTables.build(42);
}

class PinyinTable43 {
    static final Object[][] table = PinyinTables.build(43);
}

class PinyinTable44 {
    static final Object[][] table = PinyinTables.build(44);
}

class PinyinTable45 {
    static final Object[][] table = PinyinTables.build(45);
}

class PinyinTable46 {
    static final Object[][] table = PinyinTables.build(46);
}

class PinyinTable47 {
    static final Object[][] table = PinyinTables.build(47);
}

class PinyinTable48 {
    static final Object[][] table = PinyinTables.build(48);
}

class PinyinTable49 {
    static final Object[][] table = PinyinTables.build(49);
}

class PinyinTable50 {
    static final Object[][] table = PinyinTables.build(50);
}
