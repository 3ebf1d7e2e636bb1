/*
 * Returns a new activity-manager compat object on each call: ActivityManagerCompatVQ when
 * SdkVersions.isAtLeastQ() is true, otherwise ActivityManagerCompatVL.
 */
package compat

import app.log.SdkVersions
import com.oplus.backuprestore.compat.app.ActivityManagerCompatVL
import com.oplus.backuprestore.compat.app.ActivityManagerCompatVQ
import com.oplus.backuprestore.compat.app.IActivityManagerCompat

object ActivityManagerCompatFactory {

    fun create(): IActivityManagerCompat =
        when {
            SdkVersions.isAtLeastQ() -> ActivityManagerCompatVQ()
            else -> ActivityManagerCompatVL()
        }

}
