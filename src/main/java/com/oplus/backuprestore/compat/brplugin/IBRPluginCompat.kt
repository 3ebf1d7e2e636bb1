/*
 * Declares how plugin services are located and whether plugin work is barred for a package, for
 * implementations loaded by class name.
 */
package com.oplus.backuprestore.compat.brplugin

import android.content.Intent
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IBRPluginCompat : ReflectClassNameInstance {
    fun needForbidPluginBiz(pkgName: String): Boolean
    fun getPluginIntentsCompat(pkg: String?): Array<Intent>
    fun getServiceActionsCompat(): Array<String>
}
