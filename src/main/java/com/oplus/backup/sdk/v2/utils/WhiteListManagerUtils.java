package com.oplus.backup.sdk.v2.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * Counts, per package, the plugins that are running, so a package stays protected (kept alive)
 * while any of its plugins runs.
 */
public final class WhiteListManagerUtils {
    private static final HashMap<String, Integer> PROTECTED = new HashMap<>();

    private WhiteListManagerUtils() {
    }

    public static synchronized void addPluginProtect(Context context, String packageName) {
        Integer count = PROTECTED.get(packageName);
        PROTECTED.put(packageName, count == null ? 1 : count + 1);
    }

    public static synchronized void removePluginProtect(String packageName) {
        Integer count = PROTECTED.get(packageName);
        if (count == null || count <= 1) {
            PROTECTED.remove(packageName);
        } else {
            PROTECTED.put(packageName, count - 1);
        }
    }

    public static synchronized boolean isProtected(String packageName) {
        return PROTECTED.containsKey(packageName);
    }
}
