/*
 * Static facade whose methods ignore the Context argument and delegate to one shared
 * MemoryPreference, so every caller reads and writes the same map.
 */
package app.preference;

import android.content.Context;

/**
 * 记录一些运行时数据，直接放在内存中
 */


public class PreferenceHelper {

    public static final MemoryPreference memoryPreference = new MemoryPreference();

    public static long getLong(Context context, String key,long defaultValue)
    {
        return memoryPreference.getLong(key,defaultValue);
    }

    public static String getString(Context context, String key, String default_value) {
        return memoryPreference.getString(key,default_value);
    }

    public static void putLong(Context context, String key, long value)
    {
        memoryPreference.putLong(key,value);
    }

    public static void putString(Context context, String key, String value) {
        memoryPreference.putString(key,value);
    }
}
