/*
 * Contract for reading one application file info, or a list of them, from a Bundle under a given
 * key; both accept null arguments and may return null.
 */
package com.oplus.backuprestore.compat.backupsdk

import android.os.Bundle
import com.oplus.backup.sdk.common.utils.ApplicationFileInfoWrapper
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IApplicationFileInfoCompat : ReflectClassNameInstance {

    fun getApplicationFileInfos(bundle: Bundle?, bundleKey: String?): List<ApplicationFileInfoWrapper>?

    fun getApplicationFileInfo(bundle: Bundle?, bundleKey: String?): ApplicationFileInfoWrapper?
}
