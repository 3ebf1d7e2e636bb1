package com.oplus.backup.sdk.v2.host.process;

import android.os.Bundle;

import com.oplus.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.event.Event;
import com.oplus.backup.sdk.v2.host.PluginInfo;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import app.filter.FilterChain;

/** The engine that runs the selected plugins of one backup, restore or preview session. */
public interface IBREngine {
    void backup();

    void restore();

    void restore(PluginInfo pluginInfo);

    void scanData();

    void cancelAll();

    /** Cancels one running plugin; the session goes on with the others. */
    void cancelPlugin(PluginInfo pluginInfo);

    void pauseAll();

    void continueAll();

    void initNewTask(boolean adjustRelations, HashMap<String, PluginInfo> plugins);

    Bundle invokeOtherPluginMethod(String pluginId, String method, Bundle args);

    void sendEvent(Event event);

    void setEngineConfig(BREngineConfig config);

    BREngineConfig getEngineConfig();

    void setFilterChain(FilterChain filterChain);

    FilterChain getFilterChain();

    ConcurrentHashMap<String, PluginInfo> getSelectPluginInfo();
}
