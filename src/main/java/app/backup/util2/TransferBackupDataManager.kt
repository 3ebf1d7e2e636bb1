/*
 * Decrypts contact, SMS and call-log backup files into a temporary directory for restore, and
 * counts SMS and MMS messages in a backup folder. transferByType routes a module type to its
 * transfer method, with 1 for contacts, 2 for SMS and 272 for call logs. The path helpers choose
 * source and temp locations by checking whether a path contains the MobileBackup directory name.
 * The counting methods decrypt into a sibling temp file, read it, and then delete that temp file.
 */
package app.backup.util2

import app.crypto.CryptoFileUtils
import app.log.FileUtils2
import app.log.Logger
import sms.SmsItem
import sms.VmsgParser
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.crypto.Crypto
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import kotlin.jvm.JvmStatic
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * 备份数据传输管理器。
 * 
 * 此类将备份目录中的联系人、短信和通话记录解密转换到临时目录，
 * 并统计短信与彩信的数量。
 */
object TransferBackupDataManager {
    private const val MODULE_NAME = "TransferBackupDataManger"
    private const val DEVICE_BACKUP_DIR_NAME = "MobileBackup"

    fun transferContacts(file: File, tmpPath: String): Boolean {
        val src = File(file, "Contact${File.separator}contact.vcf")
        val dest = File(tmpPath, "Contact${File.separator}contact.vcf")
        return Crypto.doDecrypt(src, dest)
    }

    // 先解密到临时文件，再逐条解析短信并写入目标文件
    fun transferSms(file: File, tmpPath: String): Boolean {
        val src = File(file, "Sms${File.separator}sms.vmsg")
        val dest = File(tmpPath, "Sms${File.separator}sms.vmsg")
        val temp = File(dest.parent, "${dest.name}temp")
        if (Crypto.doDecrypt(src, temp)) {
            if (dest.exists()) {
                dest.delete()
            }
            BufferedWriter(OutputStreamWriter(FileOutputStream(dest), Charsets.UTF_8), 8192).use { bw ->
                BufferedReader(InputStreamReader(FileInputStream(temp), Charsets.UTF_8), 8192).use { br ->
                    do {
                        // A null node ends the loop. Each node is marked body-encoded before it is
                        // written back, so the destination differs from the decrypted temp copy.
                        val node = VmsgParser.getInstance().readVmsgNode(br)
                        if (node != null) {
                            val item = SmsItem.fromNode(node)
                            item.markBodyEncoded()
                            bw.write(item.toString())
                        } else {
                            break
                        }
                    } while (true)
                }
                bw.flush()
            }
            temp.delete()
            // Success is judged only by the destination existing after the rewrite, and the temp
            // copy is gone by then.
            return dest.exists()
        }
        return false
    }

    fun transferCallRecords(file: File, tmpPath: String): Boolean {
        val src = File(file, "OnePlusCallLogBR${File.separator}OnePlusCallLog.xml")
        val dest = File(tmpPath, "CallRecord${File.separator}callrecord_backup.xml")
        // When decryption fails, the source is copied byte for byte, which covers a call-log file
        // stored without encryption.
        var result = Crypto.doDecrypt(src, dest)
        if (!result) {
            result = FileUtils2.copyFileWithIo(src.absolutePath, dest.absolutePath)
        }
        Logger.a(MODULE_NAME, "transferCallRecordFile:$result")
        return result
    }

    @JvmStatic
    fun getCallLogDir(file: File): File {
        val devicePath = file.absolutePath
        // Any path containing MobileBackup uses the fixed call-log folder, and other layouts use
        // the key ModuleTypeHelper gives for 272.
        return if (devicePath.contains(DEVICE_BACKUP_DIR_NAME)) {
            File(file, "OnePlusCallLogBR")
        } else {
            File(file, ModuleTypeHelper.getModuleKey(272))
        }
    }

    @JvmStatic
    fun getPluginBackupPath(pluginInfo: PluginInfo, isRootPath: Boolean): String {
        // The temp root is joined to the package directory with no separator. With root "T/",
        // package p, ID 2 and backup path ".../Sms", the result is "T/p/2/Sms", or "T/p/2" when
        // isRootPath is true.
        val temPath = CryptoFileUtils.getTempRootPath()
        val dir = "${pluginInfo.packageName}${File.separator}${pluginInfo.uniqueID}"
        val tempPluginPath = File(pluginInfo.backupPath).name
        val parentPath = "$temPath$dir"
        return if (!isRootPath) "$parentPath${File.separator}$tempPluginPath" else parentPath
    }

    @JvmStatic
    fun getDataSubDir(file: File, hasMmsSms: Boolean, type: Int): File? {
        val path = file.absolutePath
        // Under MobileBackup it returns null when hasMmsSms is set, and the caller must handle
        // that. Otherwise the folder comes from the module key for type.
        return if (path.contains(DEVICE_BACKUP_DIR_NAME)) {
            if (hasMmsSms) {
                null
            } else {
                File(file, "Sms")
            }
        } else {
            File(file, ModuleTypeHelper.getModuleKey(type))
        }
    }

    @JvmStatic
    fun checkNeedTransfer(pluginInfo: PluginInfo, rootPath: String, tmpPath: String): Boolean {
        Logger.d(MODULE_NAME, "checkNeedTransfer restorePath：${pluginInfo.rootPath}  uniqueID:${pluginInfo.uniqueID}")
        val srcDir = File(rootPath)
        // uniqueID is parsed as the module type, so any ID other than 1, 2 or 272 returns false
        // and transfers nothing.
        return transferByType(srcDir, pluginInfo.uniqueID.toInt(), tmpPath)
    }

    // 1: 联系人，2: 短信，272: 通话记录
    fun transferByType(srcPlatformPath: File, modelType: Int, tempPath: String): Boolean {
        var rst = false
        when (modelType) {
            1 -> {
                rst = transferContacts(srcPlatformPath, tempPath)
            }
            2 -> {
                rst = transferSms(srcPlatformPath, tempPath)
            }
            272 -> {
                rst = transferCallRecords(srcPlatformPath, tempPath)
            }
        }
        return rst
    }

    /**
     * Returns 0 when mms_backup.xml is missing. If decryption fails, the original file is parsed
     * directly.
     */
    fun countMms(file: File): Int {
        var count = 0
        val oldMmsFile = File(file, "Sms" + File.separator + "mms_backup.xml")
        val newMmsFile = File(file, "Sms" + File.separator + "mms_backup.xmltemp")
        if (!oldMmsFile.exists()) {
            Logger.a(MODULE_NAME, "getMmsCount newMmsFile not exists!!")
            return 0
        }
        var ret = Crypto.doDecrypt(oldMmsFile, newMmsFile)
        val destFile = if (ret) newMmsFile else oldMmsFile
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val xmlPullParser = factory.newPullParser()
            xmlPullParser.setInput(FileInputStream(destFile), "UTF-8")
            var eventType = xmlPullParser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only the count attribute of the first Root element is read. If that attribute is
                // missing or not a number, the exception is caught and 0 is returned.
                if (eventType == XmlPullParser.START_TAG && xmlPullParser.name == "Root") {
                    val countStr = xmlPullParser.getAttributeValue(null, "count")
                    count = countStr.toInt()
                    break
                }
                eventType = xmlPullParser.next()
            }
        } catch (e: Exception) {
            Logger.f(MODULE_NAME, "getMmsCount(), error : ", e)
        } finally {
            // The decrypted temp file is deleted whether or not parsing succeeds.
            newMmsFile.delete()
        }

        return count
    }

    /**
     * It returns whatever VmsgParser.skipMessage reports for the file. Unlike countMms, exceptions
     * from opening or reading propagate to the caller after the temp file is deleted.
     */
    fun countSms(file: File): Int {
        val oldSmsFile = File(file, "Sms" + File.separator + "sms.vmsg")
        val smsDecryptFile = File(file, "Sms" + File.separator + "sms.vmsgtemp")
        if (!oldSmsFile.exists()) {
            Logger.a(MODULE_NAME, "getSmsCount smsFile not exists!!")
            return 0
        } else {
            // The decrypted temp file is deleted once it has been read.
            var ret = Crypto.doDecrypt(oldSmsFile, smsDecryptFile)
            val destFile = if (ret) smsDecryptFile else oldSmsFile
            try {
                BufferedReader(InputStreamReader(FileInputStream(destFile), Charsets.UTF_8), 8192).use { reader ->
                    return VmsgParser.getInstance().skipMessage(reader)
                }
            } finally {
                smsDecryptFile.delete()
            }
        }
    }
}
