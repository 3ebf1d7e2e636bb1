package com.oplus.foundation.utils

import android.content.Context
import app.backup.util2.DeviceFlags
import app.backup.util2.TransferBackupDataManager
import app.log.FileUtils2
import app.log.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type

/**
 * OPlus平台下预览备份文件类
 * @param context Context
 * @param backupFolder 备份路径
 */

class OPlusBackupFilePreview(private val context: Context, private val backupFolder: File) {

    /**
     * 备份过程中的数据
     */
    // 模块类型
    private var moduleTypes: ArrayList<Int>? = null

    // 备份各模块的数目
    private var countMap: HashMap<String, Int>? = null

    // 备份各模块的占用大小
    private var backupSizeMap: HashMap<String, Long>? = null

    private val gson = Gson()

    // 备份是否有彩信文件
    internal val hasMms: Lazy<Boolean> = lazy { hasMmsFile() }

    /**
     * Runs before any public method, so countMap already holds the preview counts by the time
     * parseItemTypes adds SMS and MMS counts to it.
     */
    init {
        readPreviewFile(backupFolder)
    }

    /**
     * 获取备份目录下的各个模块的类型
     */
    fun getModuleTypes(): ArrayList<Int> {
        // The scan runs on the first call only. An empty result is non-null, so it is cached as
        // well, and later calls return the same list instance.
        return moduleTypes ?: parseItemTypes().also {
            moduleTypes = it
        }
    }

    /**
     * 获取某个模块的个数
     */
    fun getCount(moduleType: Int): Int {
        // Counts are keyed by the decimal string of the type. For example, type 818003 is looked
        // up as "818003". A missing key or a missing map gives 0.
        return countMap?.get(moduleType.toString()) ?: 0
    }

    /**
     * 获取预览信息文件
     */
    private fun getPreviewFile(dir: String, folderName: String): File? {
        // indexOf finds the first "MobileBackup". For "/sdcard/MobileBackup/2020", backupBase is
        // "/sdcard/" and the result names "2020.preview" under "/sdcard/MobileBackup/.Preview". A
        // path with no match, or one that starts with the word at index 0, yields null.
        val index = dir.indexOf("MobileBackup")
        val previewFile: File? = if (index > 0) {
            val backupBase: String = dir.substring(0, index)
            val previewFolderPreFix: String =
                backupBase + File.separator + "MobileBackup" + File.separator + ".Preview" + File.separator
            File(previewFolderPreFix + folderName + ".preview")
        } else {
            null
        }
        return previewFile
    }

    /**
     * 判断短信模块中的mms_backup.xml 是否存在
     */
    private fun hasMmsFile(): Boolean {
        // Looks only at the fixed "Sms/mms_backup.xml" path inside the backup folder. It is
        // reached through the lazy hasMms, so the disk check happens on first access only.
        val mms = File(backupFolder, "Sms" + File.separator + "mms_backup.xml")
        Logger.v(TAG, "hasMmsFile:${mms.absolutePath}")
        return mms.exists()
    }


    /**
     * 利用预览文件内的文本获取新增的信息
     */
    private fun readPreviewFile(file: File) {
        val path: String = file.absolutePath
        val folderName = file.name
        val previewFile: File? = getPreviewFile(path, folderName)
        // With no preview file, countMap and backupSizeMap stay null. getCount then returns 0, and
        // the SMS and MMS counts found later are not stored.
        if (previewFile?.exists() == true) {
            val list = arrayListOf<String>()
            try {
                FileInputStream(previewFile).use { fis ->
                    BufferedReader(
                        InputStreamReader(fis, "UTF-8")
                    ).use { br ->
                        var content = br.readLine()
                        while (content != null) {
                            // Leading and trailing characters at or below space, including control
                            // characters, are stripped so the JSON lines parse cleanly.
                            list.add(content.trim { it <= ' ' })
                            content = br.readLine()
                        }
                    }
                }
            } catch (e: IOException) {
                Logger.w(TAG, "readPreviewFile, IOException$e")
            }

            // An IOException above leaves only the lines read so far. With fewer than five lines,
            // the out-of-range index is caught here and both maps stay null. With exactly five
            // lines, countMap is set but backupSizeMap stays null.
            try {
                val content: String = list[4]
                val typeToken = object : TypeToken<HashMap<String, Int>>() {}
                countMap = gson.fromJson(content, typeToken.type)

                val bc: String = list[5]
                val type: Type = object : TypeToken<HashMap<String, Long>>() {}.type
                backupSizeMap = gson.fromJson(bc, type)
            } catch (e: Exception) {
                Logger.w(TAG, "parsePreviewFileForCountMapAndBackupSize, Exception ${e.message}")
            }
            Logger.i(TAG, "mCountMap: $countMap, mBackupSizeMap: $backupSizeMap")
        }
    }


    /**
     * Parse Item types from backup folder
     */
    private fun parseItemTypes(): ArrayList<Int> {
        val moduleTypeMap: HashMap<String, Boolean> = hashMapOf()
        val list: ArrayList<Int> = arrayListOf()
        // listFiles returns null for an unreadable or missing folder, and the result is then an
        // empty list. Plain files and empty subfolders are skipped.
        backupFolder.listFiles()?.forEach { modulePath ->
            if (!modulePath.isDirectory || FileUtils2.isFolderEmpty(modulePath)) {
                return@forEach
            }
            val module = modulePath.name
            Logger.d(TAG, "parseItemTypes: file finded = $module")
            // Prefixes match case-insensitively, and the first matching branch wins. The map
            // removes duplicates, so "Contact" and "Contacts" folders add one Contact entry.
            when {
                module.startsWith("Contact", true) -> {
                    moduleTypeMap["Contact"] = true
                    Logger.d(TAG, "list add:Module$module")
                }
                module.startsWith("Sms", true) -> {
                    moduleTypeMap["Sms"] = true
                    Logger.d(TAG, "list add:Module$module")
                }
                module.startsWith("Calendar", true) -> {
                    moduleTypeMap["Calendar"] = true
                    Logger.d(TAG, "list add:Module$module")
                }
                module.startsWith("Audio", true) -> {
                    moduleTypeMap["Audio"] = true
                    Logger.d(TAG, "list add:Module$module")
                }
                module.startsWith("Image", true) -> {
                    moduleTypeMap["Image"] = true
                    Logger.d(TAG, "list add:Module$module")
                }
                module.startsWith("Video", true) -> {
                    moduleTypeMap["Video"] = true
                    Logger.d(TAG, "list add:Module$module")
                }
                module.startsWith("OnePlusCallLogBR", true) -> {
                    moduleTypeMap["OnePlusCallLogBR"] = true
                    Logger.d(TAG, "list add:Module$module")
                }
                module.startsWith("OPLauncher", true) -> {
                    moduleTypeMap["OPLauncher"] = true
                    Logger.d(TAG, "list add:Module$module")
                }
                module.startsWith("OPSystemConfig", true) -> {
                    moduleTypeMap["OPSystemConfig"] = true
                    Logger.d(TAG, "list add:Module$module")
                }
                module.startsWith("Note", true) -> {
                    moduleTypeMap["Note"] = true
                    Logger.d(TAG, "list add:Module$module")
                }
            }
        }

        // The output order follows this fixed sequence of checks, not the directory listing order.
        if (moduleTypeMap.containsKey("Contact")) {
            list.add(818001)
            Logger.v(TAG, "parseItemTypes:ModuleContact")
        }

        if (moduleTypeMap.containsKey("Sms")) {
            Logger.v(TAG, "parseItemTypes:ModuleSms")
            // The count from TransferBackupDataManager replaces any value read from the preview
            // file. SMS is listed only when that count is above zero.
            val smsCount: Int = TransferBackupDataManager.countSms(backupFolder)
            if (smsCount > 0) {
                list.add(818003)
                countMap?.put("818003", smsCount)
            }
            // MMS is listed as type 4 only when isOplusOsAtLeast() is false and at least one MMS
            // is counted.
            if (!DeviceUtilCompat.getInstance().isOplusOsAtLeast()) {
                val mmsCount: Int = TransferBackupDataManager.countMms(backupFolder)
                if (mmsCount > 0) {
                    list.add(4)
                    countMap?.put("4", mmsCount)
                }
            }
        }

        if (moduleTypeMap.containsKey("Calendar")) {
            // A Calendar folder is listed only when DeviceFlags.isOxygenOs is set. Otherwise it is
            // silently dropped.
            if (DeviceFlags.isOxygenOs) {
                list.add(818004)
                Logger.v(TAG, "parseItemTypes:ModuleCalendar")
            }
        }

        if (moduleTypeMap.containsKey("Audio")) {
            list.add(818008)
            Logger.v(TAG, "parseItemTypes:ModuleAudio")
        }

        if (moduleTypeMap.containsKey("Image")) {
            list.add(818007)
            Logger.v(TAG, "parseItemTypes:ModuleImage")
        }

        if (moduleTypeMap.containsKey("Video")) {
            list.add(818009)
            Logger.v(TAG, "parseItemTypes:ModuleVideo")
        }

        if (moduleTypeMap.containsKey("OnePlusCallLogBR")) {
            list.add(818002)
            Logger.v(TAG, "parseItemTypes:ModuleOnePlusCallLogBR")
        }

        if (moduleTypeMap.containsKey("OPLauncher")) {
            list.add(818006)
            Logger.v(TAG, "parseItemTypes:ModuleOPLauncher")
        }
        // OPSystemConfig needs the same isOplusOsAtLeast() check to be false as MMS does.
        if (moduleTypeMap.containsKey("OPSystemConfig") && !DeviceUtilCompat.getInstance().isOplusOsAtLeast()) {
            list.add(818010)
            Logger.v(TAG, "parseItemTypes:ModuleOPSystemConfig")
        }
        if (moduleTypeMap.containsKey("Note")) {
            list.add(818005)
            Logger.v(TAG, "parseItemTypes:ModuleNote")
        }
        return list
    }

    /**
     * Converts seven of the type numbers to other codes. Any other value is returned as its own
     * decimal string. For example, 818005 gives "818005".
     */
    fun moduleTypeToCode(module: Int): String {
        return when (module){
            818001 -> "1"
            818002 -> "272"
            818003 -> "2"
            818004 -> "8"
            818007 -> "32"
            818008 -> "64"
            818009 -> "96"
            else -> module.toString()
        }
    }

    companion object {
        private const val TAG = "OPlusBackupFilePreview"
    }

}
