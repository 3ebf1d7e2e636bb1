/*
 * Plugin ID helpers: a rough size estimate from an item count, and int-to-String ID conversion.
 */
package backup.loaddata;

public class PluginIdUtil {

    // 为指定插件类型估算大致的数据总大小
    public static long estimateSize(String pluginId, int count) {
        final long contactSizePerItem = 500;
        final long mmsSizePerItem = 450;
        final long calllogSizePerItem = 200;
        final long defaultSizePerItem = 10;
        final long messageSizePerItem = 25 * 1000;
        long size;
        // Per-item byte estimates are chosen by ID, and the count is widened to long before
        // multiplying. For example, "4" with 3 items gives 75000. Any other ID returns a flat 10,
        // whatever the count.
        switch (pluginId) {
            case "1":
                size = count * contactSizePerItem;
                break;
            case "2":
                size = count * mmsSizePerItem;
                break;
            case "4":
                size = count * messageSizePerItem;
                break;
            case "272":
                size = count * calllogSizePerItem;
                break;
            default:
                size = defaultSizePerItem;
                break;
        }
        return size;
    }

    public static String[] toStringArray(int[] int_ids) {
        // A null array throws IllegalArgumentException. An empty array gives an empty result.
        if (int_ids == null) throw new IllegalArgumentException();
        String[] str_ids = new String[int_ids.length];
        for (int i = 0; i < int_ids.length; i++) {
            str_ids[i] = String.valueOf(int_ids[i]);
        }
        return str_ids;
    }
}
