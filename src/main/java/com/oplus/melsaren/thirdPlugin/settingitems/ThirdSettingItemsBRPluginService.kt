/*
 * Picks, from the plugin configs the backup host offers, the first whose unique ID equals "1290",
 * and returns null if the array is null or nothing matches.
 */
package com.oplus.melsaren.thirdPlugin.settingitems

import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig
import com.oplus.backup.sdk.v2.component.BRPluginService

class ThirdSettingItemsBRPluginService : BRPluginService() {
    override fun onLoad(pluginConfigs: Array<BRPluginConfig>?, type: Int): BRPluginConfig? {
        pluginConfigs?.let {
            for (config in it) {
                if ("1290" == config.getUniqueID()) {
                    return config
                }
            }
        }
        return null
    }
}
