package com.oplus.backup.sdk.v2.compat;

import backup.loaddata.PluginIdUtil;

/** Estimates the size of a plugin's data from its item count. */
public final class DataSizeUtils {
    private DataSizeUtils() {
    }

    public static long estimateSize(int pluginId, int count) {
        return PluginIdUtil.estimateSize(String.valueOf(pluginId), count);
    }
}
