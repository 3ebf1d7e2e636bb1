/*
 * Keeps a record of package names marked as disabled, stored in private SharedPreferences and
 * mirrored in one in-memory set loaded when the object first initializes. recordDisablePkg adds a
 * name, and removeDisablePkg drops one only when the package manager reports it installed.
 * uninstallDisablePkgIfNecessary works on a snapshot: it uninstalls entries reported not installed
 * and passes the rest to removeDisablePkg. Every change to the set happens inside
 * synchronized(disablePkgSet) and writes the whole set back with apply(), so memory and
 * preferences stay in step.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import app.log.Logger
import com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.foundation.BackupRestoreApplication

/**
 * AppDisableManager
 */
object AppDisableManager {
    private const val TAG: String = "AppDisableManager"
    private const val PREF_NAME: String = "disable_app_list"
    private const val KEY_DISABLE_PKG_SET: String = "disable_pkg_name"

    /**
     * Read from preferences once; after that the code writes through this instance and never
     * re-reads preferences.
     */
    private val disablePkgSet: MutableSet<String> = getAllDisablePkg()

    /**
     * Returns true only when the name was newly added; null, an already recorded name or an
     * exception give false.
     */
    fun recordDisablePkg(pkgName: String?): Boolean {
        if (pkgName == null) {
            return false
        }
        try {
            synchronized(disablePkgSet) {
                if (!disablePkgSet.contains(pkgName)) {
                    disablePkgSet.add(pkgName)
                    getPrefs().edit().putStringSet(KEY_DISABLE_PKG_SET, disablePkgSet).apply()
                    Logger.d(TAG, "addDisablePkgRecord, pkg:$pkgName")
                    return true
                }
            }
        } catch (e: Exception) {
            Logger.w(TAG, "recordDisablePkg exception: pkg$pkgName, e:$e")
        }
        return false
    }

    /**
     * Any failure reading preferences is logged and yields an empty set rather than an exception.
     */
    private fun getAllDisablePkg(): MutableSet<String> {
        val disablePkgSet = mutableSetOf<String>()
        try {
            val pkgSet = getPrefs().getStringSet(KEY_DISABLE_PKG_SET, emptySet())
            if (!pkgSet.isNullOrEmpty()) {
                disablePkgSet.addAll(pkgSet)
            }
        } catch (e: Exception) {
            Logger.w(TAG, "getAllDisablePkg e:$e")
        }
        Logger.d(TAG, "disable apps:$disablePkgSet")
        return disablePkgSet
    }

    private fun getPrefs(): SharedPreferences {
        return BackupRestoreApplication.getAppContext().
                          getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Hands back the backing set itself, so later additions and removals show through to the
     * caller.
     */
    fun getDisablePkgSet(): Set<String> = synchronized(disablePkgSet) { disablePkgSet }

    fun removeDisablePkg(pkg: String?) {
        pkg ?: return
        try {
            synchronized(disablePkgSet) {
                val inSet = disablePkgSet.contains(pkg)
                if (!inSet) return
                // An entry stays recorded while isPackageInstalled reports false; only a package
                // reported installed is dropped from the record.
                if (!PackageManagerCompat.getInstance().isPackageInstalled(pkg)) {
                    Logger.w(TAG, "pkg is still disabled, do not remove it from sp. $pkg")
                    return
                }
                disablePkgSet.remove(pkg)
                getPrefs().edit().putStringSet(KEY_DISABLE_PKG_SET, disablePkgSet).apply()
                Logger.d(TAG, "removeDisablePkgRecord, pkg:$pkg")
            }
        } catch (e: Exception) {
            Logger.w(TAG, "removeDisablePkgHistory exception: pkg$pkg, e:$e")
        }
    }

    /**
     * Makes one uninstall call per recorded package in turn, so it is marked for a worker thread.
     */
    @WorkerThread
    fun uninstallDisablePkgIfNecessary(): Boolean {
        val needUninstallPkg = ArrayList<String>()
        // Copies under the lock so the loop and the uninstall calls run without holding it.
        synchronized(disablePkgSet) {
            needUninstallPkg.addAll(disablePkgSet.toList())
        }

        if (needUninstallPkg.isEmpty()) {
            Logger.i(TAG, "uninstallDisablePackageIfNecessary, no disable pkg")
            return true
        }
        Logger.d(TAG, "uninstallDisablePackageIfNecessary, exist disable pkg:$needUninstallPkg")
        for (pkg in needUninstallPkg) {
            // A successful uninstall removes and persists the entry; a failed one keeps it, which
            // makes the final result false.
            if (!PackageManagerCompat.getInstance().isPackageInstalled(pkg)) {
                val uninstallResult = ApkInstallerCompat.getInstance().uninstallPackage(pkg)
                if (uninstallResult) {
                    Logger.d(TAG, "uninstall pkg success:$pkg")
                    synchronized(disablePkgSet) {
                        disablePkgSet.remove(pkg)
                        getPrefs().edit().putStringSet(KEY_DISABLE_PKG_SET, disablePkgSet).apply()
                    }
                } else {
                    Logger.w(TAG, "uninstall pkg fail:$pkg")
                }
            } else removeDisablePkg(pkg)
        }
        // True only if nothing is left. Example: {a, b} where a uninstalls and b fails leaves {b},
        // so it returns false.
        val disableApps = getDisablePkgSet()
        return if (disableApps.isEmpty()) true
            else {
                Logger.w(TAG, "uninstallDisablePackageIfNecessary, not all disable package " +
                        "uninstalled. ")
                false
            }
    }
}
