/*
 * Gives fixed answers to most note-app compatibility queries, and backs up the note package's data
 * by asking its content provider to export notes to XML and copy its files folder.
 * fillNoteAppFileInfo is the path that runs work: it creates the backup directory under the
 * internal root, runs backupRedNote into it, and fills the wrapper with source and target folders.
 * The target folder depends on the paired app version, checked by isSupportedVersion. Restore
 * eligibility depends on whether the paired phone's plugin list contains "818005", and the two
 * restore checks give opposite answers for the note package.
 */
package com.oplus.backuprestore.compat.brplugin

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import app.log.Logger
import com.oplus.backup.sdk.common.utils.ApplicationFileInfoWrapper
import com.oplus.backuprestore.compat.OSCompatH2O2Application
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.utils.PathConstants
import java.io.File

/**
 * Proxy for the note app "com.ixlalor.note"; most checks report unsupported, and backup goes
 * through the note app's content provider.
 */
class NoteAppCompatProxy : INoteAppCompat {
    companion object {
        private const val TAG: String = "NoteAppCompatProxy"
    }

    override fun isNoteSupported(): Boolean {
        return false
    }

    override fun getNoteName(): String {
        return "com.ixlalor.note"
    }

    override fun isNoteBackupPresent(): Boolean {
        return false
    }

    override fun isNoteAppInstalled(): Boolean {
        // Stays 0 when the package info is null or the lookup throws NameNotFoundException, so the
        // threshold below then fails. For example, versionCode 549 gives false and 550 gives true.
        var noteVersion = 0
        try {
            val packageInfo =
                PackageManagerCompat.getInstance().getPackageInfo("com.ixlalor.note")
            if (packageInfo != null) {
                noteVersion = packageInfo.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.w(TAG, "isNoteSupportOnePlusSwitch, exception: ${e.message}")
        }
        return noteVersion >= 550
    }

    override fun isNewNoteInstalled(): Boolean {
        return false
    }

    override fun isNoteAppPackage(pkgName: String?): Boolean {
        return false
    }

    override fun isColorNoteApp(pkgName: String?): Boolean {
        return false
    }

    override fun isPairedNoteUpToDate(pairedNotePkgName: String?, pairedNoteApkVersionCode: Long): Boolean {
        return false
    }

    override fun canRestoreColorNote(isNewPhoneHasColorNote: Boolean,
                                     pairedNotePkgName: String?, pairedNoteApkVersionCode: Long): Boolean {
        return false
    }

    override fun getNoteAppInfo(): ApplicationInfo? {
        return null
    }

    override fun getInstalledNoteAppInfo(): ApplicationInfo? {
        return null
    }

    override fun getNotePackageName(packageName: String?): String {
        return ""
    }

    override fun getNoteDataPath(): String? {
        return null
    }

    override fun isNoteRestorableOnNewPhone(packageName: String?,
                                            newPhoneSupportPlugin: ArrayList<String>?): Boolean {
        // Restorable only for "com.ixlalor.note" when the paired phone's plugin list contains
        // "818005"; a null list yields false.
        return "com.ixlalor.note" == packageName
                && newPhoneSupportPlugin?.contains("818005") ?: false
    }

    override fun isNotePluginApp(pkgName: String?): Boolean {
        return false
    }

    override fun getNotePluginPackage(pkgName: String?): String? {
        return null
    }

    override fun isNoteRestorable(pkgName: String?): Boolean {
        // Uses the interface's default implementation rather than a fixed answer.
        return super.isNoteRestorable(pkgName)
    }

    override fun needsNoteUpgrade(): Boolean {
        return true
    }

    override fun canRestoreNotePlugins(packageName: String?,
                                       pairedSupportPlugins: ArrayList<String>?): Boolean {
        // The inverse of isNoteRestorableOnNewPhone: true for "com.ixlalor.note" when the paired
        // list is null or lacks "818005".
        return "com.ixlalor.note" == packageName
                && (pairedSupportPlugins == null || !pairedSupportPlugins.contains("818005"))
    }

    override fun isPairedCloneVersionOk(pairedMelsaRenPkgName: String?,
                                        pairedVersionCode: Int): Boolean {
        // A tablet-allowed layout rejects the paired app before its package name or version is
        // looked at.
        if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
            Logger.x(TAG, "isO2NoteCanBackup false, is third phone!")
            return false
        }

        // If the paired package name equals this application's own package name, any version code
        // is accepted.
        if (pairedMelsaRenPkgName != null &&
            pairedMelsaRenPkgName == OSCompatH2O2Application.getInstance().packageName) {
            return true
        }

        // Otherwise only the version counts. For example, 57102 gives false and 57103 gives true.
        if (pairedVersionCode >= 57103) {
            return true
        }

        Logger.w(TAG, "isO2NoteBackupToColorSystemAll false")
        return false
    }

    fun isSupportedVersion(pairedMelsaRenAppVersion: Int): Boolean {
        // Both ranges include their ends: 59029 and 120219 give true, while 59030 and 120220 give
        // false.
        return (pairedMelsaRenAppVersion in 59000..59029)
                || (pairedMelsaRenAppVersion in 120000..120219)
    }

    /**
     * Makes two provider calls in order, an XML export and then a folder copy, and returns true
     * once both calls return. Any exception thrown on the way makes it return false. The mkdirs
     * and createNewFile results are not checked, so a file that cannot be created is only logged
     * and the provider is still called.
     */
    fun backupRedNote(context: Context, destPath: String): Boolean {
        try {
            Logger.d(TAG, "backupOnePlusNote basePath = $destPath")
            val contentResolver = context.contentResolver
            val file = File(destPath)
            if (!file.exists()) {
                file.mkdirs()
            }
            //备份OnePlusNote.xml
            val noteXmlFileName = destPath + File.separator + "OnePlusNote.xml"
            val noteXmlFile = File(noteXmlFileName)
            if (!noteXmlFile.exists()) {
                try {
                    noteXmlFile.createNewFile()
                } catch (e: Exception) {
                    Logger.e(TAG, "backupOnePlusNote create file failed")
                }
            }
            var bundle = Bundle()
            // Tells the provider which file to write the note export into.
            bundle.putString("KEY_BACKUP_FILENAME", noteXmlFileName)
            contentResolver.call(NoteAppCompat.NOTE_PROVIDER_URI,
                "METHOD_BACKUP", null, bundle)
            Logger.d(TAG, "backupOnePlusNote write note xml fileName = $noteXmlFileName")

            // 备份note照片
            val picDestFilePath =
                destPath + File.separator + "picture/"
            val targetPath = File(picDestFilePath)
            if (!targetPath.exists()) {
                targetPath.mkdirs()
            }
            // A fresh bundle keeps the export filename key out of the copy call.
            bundle = Bundle()
            bundle.putString("KEY_COPY_FOLDER_SRC", "/data/user/0/com.ixlalor.note/files")
            bundle.putString("KEY_COPY_FOLDER_DES", picDestFilePath)
            contentResolver.call(NoteAppCompat.NOTE_PROVIDER_URI,
                "METHOD_COPY_FOLDER", null, bundle)
            Logger.d(TAG, "backupOnePlusNote copy note pic src = /data/user/0/com.ixlalor.note/files, dest = $picDestFilePath")
            return true
        } catch (e: Exception) {
            Logger.x(TAG, "backupOnePlusNote exception: ${e.message}")
            return false
        }
    }

    /**
     * Always returns true. The backup result is only written to the log, and the wrapper's folders
     * are set whether or not the backup succeeded.
     */
    override fun fillNoteAppFileInfo(context: Context, outInfo: ApplicationFileInfoWrapper,
                                     pairedMelsaRenAppVersion: Int): Boolean {
        // The package name is set before the backup runs, so it is filled in even if the backup
        // fails.
        outInfo.mPackageName = "com.ixlalor.note"
        val targetPath = File(PathConstants.getInternalRootPathValue(),
            "/Android/data/com.ixlalor.note/backup/note_backup")
        if (!targetPath.exists()) {
            targetPath.mkdirs()
        }
        Logger.d(TAG, "backupRedNote , path:$targetPath")
        val result = backupRedNote(context, targetPath.absolutePath)
        outInfo.mAndroidDataFolder = targetPath.absolutePath
        // A paired version inside either supported range, such as 59010, gets the cache path. Any
        // other version, such as 58000, gets the temp path.
        if (isSupportedVersion(pairedMelsaRenAppVersion)) {
            outInfo.mAndroidDataTargetFolder = PathConstants.getNoteBackupCachePathValue()
        } else {
            outInfo.mAndroidDataTargetFolder = PathConstants.getNoteBackupTempPathValue()
        }
        Logger.d(TAG, "backupRedNote end, path:$targetPath, result:$result, ApplicationFileInfo:$outInfo")
        return true
    }
}
