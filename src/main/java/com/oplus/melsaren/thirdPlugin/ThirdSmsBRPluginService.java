/*
 * Hands the backup host only the plugin config whose unique ID is "2", logging each candidate ID.
 * It returns null for a null or empty array and when no ID matches.
 */
package com.oplus.melsaren.thirdPlugin;

import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.v2.component.BRPluginService;

import app.log.Logger;

public class ThirdSmsBRPluginService extends BRPluginService {
    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] pluginConfigs, int apiLevel) {
        if (pluginConfigs != null) {
            if (pluginConfigs.length > 0) {
                for (BRPluginConfig pluginConfig : pluginConfigs) {
                    Logger.v("ThirdSmsBRPluginService", pluginConfig.getUniqueID());
                    if ("2".equals(pluginConfig.getUniqueID())) {
                        return pluginConfig;
                    }
                }
                return null;
            }
        }
        return null;
    }
}
