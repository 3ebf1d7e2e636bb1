/*
 * Supplies the service intents and actions used to reach backup-restore plugins, under both a
 * current and a legacy action name.
 */
package com.oplus.backuprestore.compat.brplugin

import android.content.Intent
import android.text.TextUtils

class BRPluginCompatProxy : IBRPluginCompat {

    override fun getPluginIntentsCompat(pkg: String?): Array<Intent> {
        val intentUniqueId = Intent("com.oplus.br.service")
        val intentLegacyId = Intent("com.heytap.br.service")
        // A null or empty pkg leaves both intents without a package, so any app offering the
        // action matches.
        if (!TextUtils.isEmpty(pkg)) {
            intentUniqueId.setPackage(pkg)
            intentLegacyId.setPackage(pkg)
        }

        return arrayOf(intentUniqueId, intentLegacyId)
    }

    override fun getServiceActionsCompat(): Array<String> {
        return arrayOf("com.heytap.br.service", "com.oplus.br.service")
    }

    override fun needForbidPluginBiz(pkgName: String): Boolean {
        return false
    }

    companion object
}
