/*
 * Picks the plugin configuration for the backup host to load. It logs each offered config's unique
 * ID and returns the first one whose ID is "272". It returns null when none matches or the array
 * is null or empty.
 */
package com.ixlalor.plugins.CallLog;

import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.v2.component.BRPluginService;

import app.log.Logger;

public class CallLogBRService extends BRPluginService {
    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] inPluginConfig, int fromOpType) {
        if (inPluginConfig != null && inPluginConfig.length > 0) {
            for (BRPluginConfig config : inPluginConfig) {
                Logger.d("CallLogBRService", config.getUniqueID());
                if ("272".equals(config.getUniqueID())) return config;
            }
        }
        return null;
    }
}
