/*
 * Declares the note-app checks and data used to decide whether notes and note plugins can be
 * backed up and restored with a paired phone. Implementations are loaded by class name. Only
 * isNoteRestorable has a body, and it combines two of the abstract checks.
 */
package com.oplus.backuprestore.compat.brplugin

import android.content.Context
import android.content.pm.ApplicationInfo
import com.oplus.backup.sdk.common.utils.ApplicationFileInfoWrapper
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface INoteAppCompat : ReflectClassNameInstance {
    fun isNoteBackupPresent(): Boolean

    fun isNoteAppPackage(pkgName: String?): Boolean

    fun isColorNoteApp(pkgName: String?): Boolean

    fun isNewNoteInstalled(): Boolean

    fun isNoteSupported(): Boolean

    fun needsNoteUpgrade(): Boolean

    fun getNoteAppInfo(): ApplicationInfo?

    fun getInstalledNoteAppInfo(): ApplicationInfo?

    fun getNoteDataPath(): String?

    fun getNotePackageName(packageName: String?): String?

    fun isNotePluginApp(pkgName: String?): Boolean

    fun getNotePluginPackage(pkgName: String?): String?

    fun isNoteAppInstalled(): Boolean

    fun isNoteRestorableOnNewPhone(packageName: String?, pairedSupportPlugins: ArrayList<String>?): Boolean

    fun canRestoreNotePlugins(packageName: String?, newPhoneSupportPlugin: ArrayList<String>?): Boolean

    fun canRestoreColorNote(isNewPhoneHasColorNote: Boolean, pairedNotePkgName: String?, pairedNoteApkVersionCode: Long): Boolean

    fun isPairedNoteUpToDate(pairedNotePkgName: String?, pairedNoteApkVersionCode: Long): Boolean

    fun isPairedCloneVersionOk(pairedMelsaRenPkgName: String?, pairedVersionCode: Int): Boolean

    fun getNoteName(): String

    fun fillNoteAppFileInfo(context: Context, outInfo: ApplicationFileInfoWrapper, pairedMelsaRenAppVersion: Int): Boolean

    fun isNoteRestorable(pkgName: String?): Boolean {
        // This is a short-circuit or: when isNoteAppPackage returns true, isColorNoteApp is not
        // called, and the result is false only when both checks return false.
        return isNoteAppPackage(pkgName) || isColorNoteApp(pkgName)
    }
}
