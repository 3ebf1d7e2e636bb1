/*
 * A backup and restore plugin service whose onLoad returns, from the configs the host passes in,
 * the first one whose unique ID equals UNIQUE_ID ("16"), or null if there is none.
 */
package com.oplus.foundation.app;

import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.v2.component.BRPluginService;

public class ApplicationBRPluginService extends BRPluginService {
    public static final String UNIQUE_ID = String.valueOf(16);

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] pluginConfigs, int index) {
        if (pluginConfigs != null && pluginConfigs.length > 0) {
            for (BRPluginConfig pluginConfig : pluginConfigs) {
                if (UNIQUE_ID.equals(pluginConfig.getUniqueID())) {
                    return pluginConfig;
                }
            }
        }
        // Reached for a null or empty array, or when no config matches.
        return null;
    }
}
