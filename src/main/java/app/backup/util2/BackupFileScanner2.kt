package app.backup.util2

import android.content.Context
import app.log.Logger
import app.log.SizeFormatter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.foundation.activity.viewmodel.SubTitle
import com.realme.backuprestore.R
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * 备份文件扫描类。
 * 
 * 此类处理备份文件的扫描、枚举和预览信息提取。
 */
object BackupFileScanner2 {
    /**
     * Returns null for a null list and for any list size other than 7 or 2. Only the 7-entry
     * branch sums module sizes itself; the 2-entry branch trusts the stored values.
     */
    @JvmStatic
    fun getFormattedSizeText(context: Context, previewList: List<String>?): String? {
        if (previewList == null) {
            return null
        }
        
        Logger.d("BackupFileScannerCompat", "getFormattedSizeFromPreviewList:$previewList")
        var formatSizeText: String? = null
        
        // Gson is used only here, to parse the JSON maps at indexes 4 and 5; the other five
        // entries are ignored.
        if (previewList.size == 7) {
            val gson = Gson()
            val moduleCountJson = previewList[4]
            val moduleSizeJson = previewList[5]
            val type = object : TypeToken<HashMap<String, Int>>() {}.type
            val moduleMap: HashMap<String, Int>? = gson.fromJson(moduleCountJson, type)
            val moduleSizeType = object : TypeToken<HashMap<String, Long>>() {}.type
            // Declared nullable, so a null result from parsing, such as an empty size entry, counts
            // as zero sizes below.
            val moduleSizeMap: HashMap<String, Long>? = gson.fromJson(moduleSizeJson, moduleSizeType)
            
            // Each flag is 0 or 1, so a category adds at most one to the type count however many
            // of its module IDs appear.
            var totalConfigSize: Long = 0
            var backupSms = 0
            var backupMms = 0
            var backupCallLog = 0
            var backupAlarm = 0
            var backupCalendar = 0
            var backupOpenApiData = 0
            var backupContact = 0
            var backupNote = 0
            
            // 按模块 ID 标记已备份的模块类别
            moduleMap?.keys?.forEach { moduleId ->
                val moduleSize = moduleSizeMap?.get(moduleId) ?: 0L
                // Sizes are summed for every key, including IDs the when below does not list, so
                // the total can cover modules that add nothing to the count. A key with no size
                // entry adds 0.
                totalConfigSize += moduleSize
                
                when (moduleId.toInt()) {
                    818001 -> backupSms = 1
                    818003 -> backupMms = 1
                    818002 -> backupCallLog = 1
                    768 -> backupAlarm = 1
                    // Four IDs share one flag. Keys 818001, 818004 and 818005 with sizes 100, 200
                    // and 300 give a total of 600 and a count of 2, for SMS and calendar.
                    818004, 818005, 818006, 818010 -> backupCalendar = 1
                    818009 -> backupNote = 1
                    818007 -> backupOpenApiData = 1
                    818008 -> backupContact = 1
                }
            }
            
            val sizeString = SizeFormatter.formatSize(context, totalConfigSize)
            val spaceString = context.getString(R.string.space)
            // The leading left-to-right mark keeps the size text in order when it is placed in a
            // right-to-left string.
            val formatedSize = "\u200E$sizeString$spaceString"
            val countStr = backupSms + backupMms + backupCallLog + backupContact + backupNote +
                    backupCalendar + backupAlarm + backupOpenApiData
            formatSizeText = context.getString(R.string.main_preview_string, formatedSize, countStr)
            
        } else if (previewList.size == 2) {
            val sizeString = previewList[0]
            
            // A value that contains a space, such as "12 MB", is taken as already formatted and
            // kept as is. A bare number such as "1048576" is formatted through SizeFormatter.
            formatSizeText = if (sizeString.trim().contains(" ")) {
                sizeString
            } else {
                try {
                    SizeFormatter.formatSize(context, sizeString.toLong())
                } catch (e: Exception) {
                    Logger.g("BackupFileScannerCompat", "formatSizeText, parse exception. previewList:$previewList ,exception:$e")
                    null
                }
            }
            
            // The second entry holds the type count, and unparsable text is logged and counted as
            // 0.
            val typeStr = previewList[1]
            val typeCount: Int = try {
                typeStr.toInt()
            } catch (e: Exception) {
                Logger.g("BackupFileScannerCompat", "formatSizeText2, parse exception. previewList:$previewList ,exception:$e")
                0
            }
            val formatedSize = "\u200E${formatSizeText}${context.getString(R.string.space)}"
            formatSizeText = context.getString(R.string.main_preview_string, formatedSize, typeCount)
        }
        
        return formatSizeText
    }

    /**
     * Mirrors getFormattedSizeText but returns a SubTitle carrying the raw byte size and count,
     * not a finished string. It returns null for a null list or for sizes other than 7 and 2.
     */
    @JvmStatic
    fun getPreviewSubTitle(context: Context, previewList: List<String>?): SubTitle? {
        var subTitle: SubTitle? = null
        if (previewList == null) {
            return subTitle
        }

        Logger.d("BackupFileScannerCompat", "getFormattedSizeFromPreviewList:$previewList")

        if (previewList.size == 7) {
            val gson = Gson()
            val moduleCountJson = previewList[4]
            val moduleSizeJson = previewList[5]
            val type = object : TypeToken<HashMap<String, Int>>() {}.type
            val moduleMap: HashMap<String, Int>? = gson.fromJson(moduleCountJson, type)
            val moduleSizeType = object : TypeToken<HashMap<String, Long>>() {}.type
            val moduleSizeMap: HashMap<String, Long>? = gson.fromJson(moduleSizeJson, moduleSizeType)

            var totalConfigSize: Long = 0
            var backupSms = 0
            var backupMms = 0
            var backupCallLog = 0
            var backupAlarm = 0
            var backupCalendar = 0
            var backupOpenApiData = 0
            var backupContact = 0
            var backupNote = 0

            // 按模块 ID 标记已备份的模块类别
            moduleMap?.keys?.forEach { moduleId ->
                val moduleSize = moduleSizeMap?.get(moduleId) ?: 0L
                totalConfigSize += moduleSize

                when (moduleId.toInt()) {
                    818001 -> backupSms = 1
                    818003 -> backupMms = 1
                    818002 -> backupCallLog = 1
                    768 -> backupAlarm = 1
                    818004, 818005, 818006, 818010 -> backupCalendar = 1
                    818009 -> backupNote = 1
                    818007 -> backupOpenApiData = 1
                    818008 -> backupContact = 1
                }
            }
        // The total here stays in bytes, so formatting is left to whoever renders the SubTitle.
        subTitle = SubTitle(formatResId = R.string.main_preview_string, size = totalConfigSize,
            typeCount = backupSms + backupMms + backupCallLog + backupAlarm + backupCalendar + backupOpenApiData + backupContact + backupNote)
        } else if (previewList.size == 2) {
            val sizeString = previewList[0]
            // Preformatted text with a space goes into rawString, and no format resource is set.
            if (sizeString.trim().contains(" ")) {
                subTitle = SubTitle(rawString = sizeString)
            } else {
                var formatSize: String? = null
                // The SubTitle is created before parsing, so a failed parse still leaves a
                // subtitle with the format resource set.
                subTitle = SubTitle(formatResId = R.string.main_preview_string)
                try {
                    val size = sizeString.toLong()
                    formatSize = SizeFormatter.formatSize(context, size)
                    subTitle.size = size
                } catch (e: Exception) {
                    // formatSize is assigned only after toLong and formatting succeed, so in this
                    // path rawString ends up empty.
                    subTitle.rawString = formatSize ?: ""
                    Logger.g("BackupFileScannerCompat", "formatSizeText, parse exception. previewList:$previewList ,exception:$e")
                }
            }

            var typeCount: Int = 0
            val typeStr = previewList[1]
            try {
                typeCount = typeStr.toInt()
            } catch (e: Exception) {
                Logger.g("BackupFileScannerCompat", "formatSizeText, parse exception. previewList:$previewList ,exception:$e")
            }
            // The count is applied in both size branches, and it stays 0 when the second entry is
            // not a number.
            subTitle?.typeCount = typeCount
        }

        return subTitle
    }

    @JvmStatic
    fun scanBackupFiles(context: Context, scanFile: (String) -> ArrayList<File>?): List<File> {
        val result = mutableListOf<File>()
        
        val mobileBackupDir = PathConstants.getInternalBackupPathValue() + 
                File.separator + "MobileBackup"
        scanFile(mobileBackupDir)?.let { files ->
            scanAppFiles(mobileBackupDir, files)
            // scanAppFiles must run first so that the folders it appends also go through the
            // preview-file filter.
            result.addAll(filterFilesWithPreview(mobileBackupDir, files))
        }
        
        val opBackupDir = PathConstants.getInternalRootPathValue() + 
                File.separator + "opbackup" + 
                File.separator + "MobileBackup"
        scanFile(opBackupDir)?.let { files ->
            scanAppFiles(opBackupDir, files)
            result.addAll(filterFilesWithPreview(opBackupDir, files))
        }
        
        return result
    }

    fun filterFilesWithPreview(path: String, backupFileList: List<File>): List<File> {
        return backupFileList.filter { file ->
            val previewPath = File(path, ".Preview${File.separator}${file.name}.preview")
            val exists = previewPath.exists()
            if (!exists) {
                Logger.a("BackupFileScannerCompat", "filterNoPreviewFile ${file.name}.preview file not exist")
            }
            exists
        }
    }

    /**
     * For each App/<name>.conf, it appends root/Data/<name> unless the list already holds a file
     * with that name. A missing or unreadable App folder makes listFiles return null, and nothing
     * is added.
     */
    fun scanAppFiles(rootPath: String, list: MutableList<File>) {
        val dir = File(rootPath, "App").listFiles() ?: return
        for (file in dir) {
            if (file != null && file.name.endsWith(".conf")) {
                val fileName = file.name.substringBeforeLast(".conf")
                val backupFile = File(rootPath, "Data" + File.separator + fileName)
                Logger.d("BackupFileScannerCompat", "scanAppFile backupFile:$backupFile")
                // The duplicate check compares names only, so a scanned folder already called
                // <name> blocks the Data entry even if its parent differs.
                if (list.none { it.name == fileName }) {
                    list.add(backupFile)
                    val appFile = File(backupFile, "App")
                    // Creating the App subfolder is a side effect of scanning, done for each newly
                    // appended folder.
                    if (!appFile.exists()) {
                        appFile.mkdirs()
                    }
                }
            }
        }
    }
}
