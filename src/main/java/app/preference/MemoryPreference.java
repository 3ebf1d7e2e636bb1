/*
 * Keeps key-value settings as strings in a plain HashMap; longs are stored with String.valueOf and
 * parsed back on read. Readers return the caller's default when a key is missing or its value is
 * empty, and getLong also does so when the text is not a valid long.
 */
package app.preference;

import android.text.TextUtils;

import d8.LazyLogger;

import java.util.HashMap;
import java.util.Map;

public class MemoryPreference {

    public Map<String, String> values = new HashMap<>();


    public long getLong(String key,long def)
    {
        String sValue = values.get(key);
        if (TextUtils.isEmpty(sValue))
        {
            return def;
        }
        try {
            // Example: putLong("k", 5) stores "5" and getLong returns 5, while putString("k", "x")
            // makes getLong log the error and return def.
            return Long.parseLong(sValue);
        } catch (NumberFormatException e) {
            LazyLogger.log("MemoryPreference",  () -> "getLong key=" + key + ", value=" + sValue + ", exception=" + e.toString());
            return def;
        }
    }
    public String getString(String key, String def){
        String sValue = values.get(key);
        if (TextUtils.isEmpty(sValue))
        {
            return def;
        }
        return sValue;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putLong(String key, long value)
    {
        values.put(key,String.valueOf(value));
    }
}
