package com.oplus.backup.sdk.v2.host;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Which plugins must end before another starts. A service declares its plugin's dependencies in
 * its meta-data ("dependOn", comma separated IDs); {@link BRPluginSource} records them here while
 * it reads the plugins, in both directions.
 */
public final class PluginInfoRelationMap {
    private static final HashMap<String, ArrayList<String>> DEPENDENT = new HashMap<>();
    private static final HashMap<String, ArrayList<String>> BE_DEPENDENT = new HashMap<>();

    private PluginInfoRelationMap() {
    }

    /** Plugin ID -> the IDs it waits for. */
    public static synchronized HashMap<String, ArrayList<String>> getDependentMap() {
        return new HashMap<>(DEPENDENT);
    }

    /** Plugin ID -> the IDs that wait for it. */
    public static synchronized HashMap<String, ArrayList<String>> getBeDependentMap() {
        return new HashMap<>(BE_DEPENDENT);
    }

    static synchronized void addRelation(String pluginId, String dependOnId) {
        add(DEPENDENT, pluginId, dependOnId);
        add(BE_DEPENDENT, dependOnId, pluginId);
    }

    static synchronized void clear() {
        DEPENDENT.clear();
        BE_DEPENDENT.clear();
    }

    private static void add(HashMap<String, ArrayList<String>> map, String key, String value) {
        ArrayList<String> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        if (!list.contains(value)) {
            list.add(value);
        }
    }
}
