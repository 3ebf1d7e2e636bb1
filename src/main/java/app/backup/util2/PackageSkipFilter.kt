/*
 * Decides whether a package is skipped; for every context and package name the answer is false.
 */
package app.backup.util2

import android.content.Context
import kotlin.jvm.JvmStatic

object PackageSkipFilter {

    @JvmStatic
    fun shouldSkipPackage(context: Context, pkgName: String?) = false
}
