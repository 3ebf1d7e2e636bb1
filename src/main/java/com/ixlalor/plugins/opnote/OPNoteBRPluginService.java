/*
 * Picks which of the plugin configurations offered by the host this service loads. It returns the
 * one whose unique ID is "818005", or null when the array is null, empty or has no match.
 */
package com.ixlalor.plugins.opnote;

import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.v2.component.BRPluginService;

import app.log.Logger;

public class OPNoteBRPluginService extends BRPluginService {
    private static final String TAG = "OPNoteBRPluginService";

    public OPNoteBRPluginService() {

    }

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] brPluginConfigs, int i) {
        if (brPluginConfigs == null || brPluginConfigs.length <= 0) {
            return null;
        }

        // Every ID up to the match is logged, and the first match wins.
        for (BRPluginConfig brConfig : brPluginConfigs) {
            Logger.info(TAG, brConfig.getUniqueID());
            if ("818005".equals(brConfig.getUniqueID())) {
                return brConfig;
            }
        }
        return null;
    }

}
