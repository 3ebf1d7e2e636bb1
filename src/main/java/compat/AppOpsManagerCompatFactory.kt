/*
 * Returns a new app-ops compat object on each call: AppOpsManagerCompatVQ when
 * SdkVersions.isAtLeastQ() is true, otherwise AppOpsManagerCompatVL.
 */
package compat

import app.log.SdkVersions
import com.oplus.backuprestore.compat.app.AppOpsManagerCompatVL
import com.oplus.backuprestore.compat.app.AppOpsManagerCompatVQ
import com.oplus.backuprestore.compat.app.IAppOpsManagerCompat

object AppOpsManagerCompatFactory {

    fun create(): IAppOpsManagerCompat =
        when {
            SdkVersions.isAtLeastQ() -> AppOpsManagerCompatVQ()
            else -> AppOpsManagerCompatVL()
        }

}
