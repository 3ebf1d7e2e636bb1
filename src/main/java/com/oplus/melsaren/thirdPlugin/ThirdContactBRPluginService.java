/*
 * Hands the backup host only the plugin config whose unique ID is "1", logging each candidate ID.
 * It returns null when the array is null, is empty or has no such entry.
 */
package com.oplus.melsaren.thirdPlugin;

import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.v2.component.BRPluginService;

import app.log.Logger;

public class ThirdContactBRPluginService extends BRPluginService {
    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] pluginConfigs, int apiLevel) {
        if (pluginConfigs != null) {
            if (pluginConfigs.length > 0) {
                for (BRPluginConfig pluginConfig : pluginConfigs) {
                    Logger.v("ThirdContactBRPluginService", pluginConfig.getUniqueID());
                    if ("1".equals(pluginConfig.getUniqueID())) {
                        return pluginConfig;
                    }
                }
                return null;
            }
        }
        return null;
    }
}
