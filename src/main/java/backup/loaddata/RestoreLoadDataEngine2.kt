/*
 * Builds the restore item list for a backup folder. When the folder's absolute path contains
 * "MobileBackup", it reads module types from OPlusBackupFilePreview; otherwise it uses the parent
 * engine. On the MobileBackup path it then reads a ".conf" file in a sibling "App" directory to
 * fill group9 with APK items, matching the listed packages against the .apk files found there.
 * isItemFilteredOut moves media and file modules into picture, audio or video groups so they do
 * not appear as ordinary items.
 */
package backup.loaddata

import android.content.Context
import app.backup.util.BackupFileUtils
import app.backup.util2.ModuleTypeHelper
import app.log.Logger
import com.oplus.crypto.Crypto
import com.oplus.foundation.model.DataItem
import com.oplus.foundation.model.GroupItem
import com.oplus.foundation.utils.OPlusBackupFilePreview
import java.io.File
import java.io.FileNotFoundException
import plugin.process.AbsPluginProcessor

class RestoreLoadDataEngine2(
    private val processor: AbsPluginProcessor,
    private val file: File
) : RestoreLoadDataEngine(processor, file) {
    /**
     * Keeps only the APK files whose file name appears in pkgList, in the order getApkFiles lists
     * them. An APK is dropped when getAppItem returns null for it.
     */
    private fun getApkDataItems(pkgList: ArrayList<String>): ArrayList<DataItem> {
        val apkFiles: ArrayList<File> = getApkFiles()
        val apkDataItems: ArrayList<DataItem> = ArrayList()
        val it = apkFiles.iterator()
        while (it.hasNext()) {
            val file = it.next()
            if (pkgList.contains(file.name)) {
                val dataItem = getAppItem(context, file.absolutePath)
                if (dataItem != null) {
                    Logger.d(RestoreLoadDataEngine2.TAG, "getApkList, item = $dataItem")
                    apkDataItems.add(dataItem)
                }
            }
        }
        return apkDataItems
    }

    override fun getFromDataFolder() {
        // This is a substring test anywhere in the path, not a check on the folder name.
        if (file.absolutePath.contains("MobileBackup")) {
            val prev = OPlusBackupFilePreview(context, file)
            val modules = prev.getModuleTypes()
            val list = ArrayList<DataItem>()
            for (module in modules) {
                Logger.v(RestoreLoadDataEngine2.TAG, "getFromDataFolder, moduleType =  $module")
                val item = DataItem()
                item.id = prev.moduleTypeToCode(module)
                item.checked = true
                // The type field receives the module's count as returned by getCount.
                item.type = prev.getCount(module)
                list.add(item)
                Logger.d(RestoreLoadDataEngine2.TAG, "getFromDataFolder, dataItem = $item")
            }
            // This replaces any items already loaded instead of merging with them.
            allData.dataItems.clear()
            allData.dataItems.addAll(list)
            // Runs after dataItems is set, so group9 is filled from the same backup folder.
            loadAppConfig()
        } else {
            super.getFromDataFolder()
        }
    }

    override fun isItemFilteredOut(
        context: Context,
        dataItem: DataItem,
        pictureGroupItem: GroupItem,
        videoGroupItem: GroupItem,
        audioGroupItem: GroupItem
    ): Boolean {
        // Returns true, meaning the item leaves the normal list, for every media or file module.
        // Only ids 32, 64 and 96 are added to the picture, audio and video groups; any other media
        // or file id is filtered out but joins no group.
        if (ModuleTypeHelper.isMediaOrFileType(dataItem.id)) {
            dataItem.packageName = context.packageName
            val id = ModuleTypeHelper.getModuleNameResForId(dataItem.id)
            // A resource id of 0 means no name was found, so the existing title is kept.
            if (id != 0) {
                dataItem.title = context.getString(id)
            }
            when (dataItem.id.toInt()) {
                32 -> pictureGroupItem.dataItems.add(dataItem)
                64 -> audioGroupItem.dataItems.add(dataItem)
                96 -> videoGroupItem.dataItems.add(dataItem)
            }
            return true
        }
        return false
    }

    fun getApkFiles(): ArrayList<File> {
        val apkList = ArrayList<File>()
        // The App folder is a sibling of the backup folder's parent. For file /a/b/c, parentFile
        // is /a/b, its parent is /a, and the path becomes /a/App. The method returns an empty list
        // when that grandparent is missing, when App is missing or is a regular file, or when
        // listFiles returns null.
        val appFilePath = (file.parentFile?.parent ?: return apkList) + File.separator + "App"
        val appFile = File(appFilePath)
        if (appFile.exists() && !appFile.isFile) {
            val array = appFile.listFiles() ?: return apkList
            for (fe in array) {
                // The extension comparison ignores case, so "APK" also matches.
                if (BackupFileUtils.getFileExtension(fe)?.equals("apk", true) == true) {
                    apkList.add(fe)
                }
            }
        }
        return apkList
    }

    fun loadAppConfig() {
        val parentPath = file.parentFile?.parent ?: return
        val conf = "${file.name}.conf"
        // For file /a/b/c this gives /a/App/c.conf.
        val appConfFilePath = (parentPath + File.separator + "App") + File.separator + conf
        Logger.d(TAG, "getDataListFromDb, appConfFilePath = $appConfFilePath")
        val appConfFile = File(appConfFilePath)
        if (!appConfFile.exists()) {
            // With no config file, group9 is emptied, so no apps are offered.
            group9.dataItems.clear()
            return
        }
        // The file is decrypted before it is read as plain lines.
        Crypto.doDecrypt(appConfFile)
        val pkgList = ArrayList<String>()
        try {
            appConfFile.inputStream().use { f ->
                f.bufferedReader().use { indexR ->
                    indexR.forEachLine { s ->
                        s.trim { it <= ' ' }.also {
                            // Lines holding "versionCode=" or a comma are skipped. Each remaining
                            // line is taken as a package name, and ".apk" is added to match file
                            // names, so "com.x.y" becomes "com.x.y.apk". A blank line becomes
                            // ".apk".
                            if (!it.contains("versionCode=") && !it.contains(",")) {
                                pkgList.add("$it.apk")
                            }
                        }
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            // Only a missing file is caught here; other read errors propagate to the caller.
            Logger.a(TAG, "appConfFile not found")
        }
        if (pkgList.isNotEmpty()) {
            val list: ArrayList<DataItem> = getApkDataItems(pkgList)
            // group9 is replaced only when at least one APK matched; otherwise its previous items
            // stay.
            if (list.isNotEmpty()) {
                group9.dataItems.clear()
                group9.dataItems.addAll(list)
            }
        }
    }

    companion object {
        private const val TAG: String = "RestoreLoadDataEngineCompat"
    }
}
