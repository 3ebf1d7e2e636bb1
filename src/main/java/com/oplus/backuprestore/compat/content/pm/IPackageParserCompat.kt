/*
 * Read-only view of one parsed package: its ApplicationInfo, version code, package name and source
 * path. All are nullable except the version code.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IPackageParserCompat : ReflectClassNameInstance {

    fun getAppInfo(): ApplicationInfo?

    fun getVersionCode(): Int

    fun getPackageName(): String?

    fun getSourcePath(): String?
}
