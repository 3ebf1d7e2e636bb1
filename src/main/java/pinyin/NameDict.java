package pinyin;

/**
 * Readings of characters as surnames, where they differ from the common reading; rows are
 * {code, pinyin} as in the pinyin tables.
 */
public class NameDict {
    public static final Object[][] table = PinyinTables.buildNames();
}
