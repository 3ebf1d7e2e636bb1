package pinyin;

/**
 * Switches of the pinyin lookup.
 */
public class PinyinConfig {
    /** When set, a character's reading as a surname wins over its common reading. */
    public static boolean nameMode = false;

    public static String tag = "PinyinUtil";
}
