/*
 * Picks, from the plugin configs offered to this service, the first whose uniqueID equals
 * BACKUP_ID_MEDIA. It returns null for a null, empty or unmatched array and ignores the type
 * argument.
 */
package com.oplus.plugins.file

import com.oplus.backup.sdk.v2.common.plugin.BRPluginConfig
import com.oplus.backup.sdk.v2.component.BRPluginService

class MediaFilePluginService : BRPluginService() {

    override fun onLoad(plugins: Array<BRPluginConfig>?, type: Int): BRPluginConfig? {
        if (plugins.isNullOrEmpty()) return null
        plugins.forEach {
            if (BACKUP_ID_MEDIA == it.uniqueID) {
                return it
            }
        }
        return null
    }

    companion object {
        private const val BACKUP_ID_MEDIA = "818020"
    }
}
