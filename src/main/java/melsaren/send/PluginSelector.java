package melsaren.send;

import com.oplus.backup.sdk.v2.host.PluginInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plugins chosen for the current transfer, by unique id; null before the first start.
 */
public final class PluginSelector {
    private static volatile ConcurrentHashMap<String, PluginInfo> selectPluginInfo;

    private PluginSelector() {
    }

    public static ConcurrentHashMap<String, PluginInfo> getSelectPluginInfo() {
        return selectPluginInfo;
    }

    public static void setSelectPluginInfo(Map<String, PluginInfo> plugins) {
        selectPluginInfo = plugins == null ? null : new ConcurrentHashMap<>(plugins);
    }
}
