/*
 * Holds the metadata for one transferred file: its target path, length, source as a File or Uri, a
 * bit-flag word, its socket channel and position on that channel, a resend count, and optional tar
 * member names and extra string pairs. Flags are only ever ORed in through addFlags. They are read
 * with hasFlag, or with companion helpers that take a raw flag int, such as one carried by a
 * message. The tar list and extra map are created on first write, under the instance lock.
 * realFileSavePath prefers the SD-card cache path over targetPath whenever the former is set.
 */
package com.oplus.melsaren.file.transfer

import android.net.Uri
import util.LogMaskUtil
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

class FileInfo {
    var token: String? = null

    var source = 0

    var length: Long = 0

    var file: File? = null

    var targetPath //接收方设备的路径
            : String

    var flag = 0

    //第几个socket通道，接收方和发送方保持一致的序号
    var sendSocketIndex = 0

    //这个file在一个socket通道上的序号
    var indexInSocket = 0

    var uri: Uri? = null

    var isTarFile = false

    private var fileCountValue = 1
    var isSkipSaveFile = false
    private var mTarSmallFiles: MutableList<String>? = null

    var sentTime: Long = 0

    var resendCount = 0

    var lastModifiedTime: Long = 0

    private var extraInfoMap: ConcurrentHashMap<String, String>? = null

    var targetSDCardCacheFilePath: String? = null //不为空时作为实际保存路径

    constructor(targetPath: String) {
        this.targetPath = targetPath
    }

    constructor(targetPath: String, file: File?) {
        this.targetPath = targetPath
        this.file = file
    }

    /**
     * Bits only accumulate and none can be cleared here; for example, flag 8 after addFlags(16)
     * becomes 24.
     */
    fun addFlags(addFlags: Int) {
        flag = flag or addFlags
    }

    val checkMd5: Boolean
        get() = hasFlag(FLAG_CHECK_MD5)

    /**
     * True only when every bit of targetFlag is set. With flag 24, hasFlag(10) gives 24 and 10 =
     * 8, which is not 10, so the result is false. hasFlag(0) is always true.
     */
    fun hasFlag(targetFlag: Int): Boolean {
        return targetFlag and flag == targetFlag
    }

    fun increaseResendCount() {
        resendCount++
    }

    val isStream: Boolean
        get() = flag and FLAG_STREAM == FLAG_STREAM

    fun markAsTarFile() {
        isTarFile = true
    }

    override fun toString(): String {
        val checkMd5 = checkMd5
        val sb = StringBuilder().append(TAG).append(":(")
            .append(source).append(", ")
            .append(length).append(", ")
            .append(file).append(", ")
            .append(targetPath)
            .append(",flag:").append(flag)
            .append(",cMd5:").append(checkMd5)
            .append(",extra: ").append(extraInfoMap)
            .append(",sIndx:").append(sendSocketIndex)
            .append(",fIndx:").append(indexInSocket)
            .append(")")
        // A null result from mask becomes an empty string, so toString never returns null.
        return LogMaskUtil.mask(sb.toString()) ?: ""
    }

    /**
     * Returns the live list, not a copy, and gives null until the first addTarSmallFile and again
     * after clearTarSmallFiles.
     */
    @get:Synchronized
    val tarSmallFileList: List<String>?
        get() = mTarSmallFiles

    /**
     * The list is created on first use, and duplicate names are kept.
     */
    @Synchronized
    fun addTarSmallFile(file: String) {
        if (mTarSmallFiles == null) {
            mTarSmallFiles = CopyOnWriteArrayList()
        }
        mTarSmallFiles!!.add(file)
    }

    /**
     * Nulling the list after clearing means tarSmallFileList reports null rather than an empty
     * list.
     */
    @Synchronized
    fun clearTarSmallFiles() {
        if (mTarSmallFiles != null) {
            mTarSmallFiles!!.clear()
            mTarSmallFiles = null
        }
    }

    /**
     * A stored count takes effect only once isTarFile is true, so a count set before markAsTarFile
     * is still honoured; otherwise the getter returns 1.
     */
    var fileCount: Int
        /**
         * 返回当前压缩文件有多少小文件，非压缩文件返回1
         */
        get() = if (this.isTarFile) {
            fileCountValue
        } else 1
        /**
         * 设置压缩文件包含的小文件数量
         *
         * @param count 压缩大文件有多少小文件
         */
        set(count) {
            fileCountValue = count
        }

    /**
     * The getter is not synchronized and returns the live map. The setter replaces all contents
     * and skips null keys or values. Passing null leaves an empty, non-null map.
     */
    var extraInfo: Map<String, String>?
        get() = extraInfoMap
        @Synchronized
        set(extra) {
            if (extraInfoMap == null) {
                extraInfoMap = ConcurrentHashMap()
            }
            extraInfoMap?.clear()
            if (extra == null) {
                return
            }
            for ((key, value) in extra) {
                if (key != null && value != null) {
                    extraInfoMap?.put(key, value)
                }
            }
        }

    val realFileSavePath get() = targetSDCardCacheFilePath ?: targetPath

    companion object {
        private const val TAG = "FileInfo"
        const val FLAG_RELATIVE_PATH = 1 shl 1 //路径是以/sdcard/为基础的相对路径
        const val FLAG_RELATIVE_PATH_INTERNAL_SDCARD = 1 shl 2 //路径是以内置卡为基准的相对路径
        const val FLAG_CHECK_MD5 = 1 shl 3 //对于输入流是否做md5校验
        const val FLAG_STREAM = 1 shl 4 // 表示文件内容来源于输入流
        const val FLAG_USE_FD = 1 shl 6 //表示这个文件会直接传递文件描述符
        const val FLAG_CONTAIN_EXTRA_INFO = 1 shl 5
        const val FLAG_USE_TAR = 1 shl 8 //表示这个文件需要使用到压缩打包发送的
        const val FLAG_UN_TAR = 1 shl 10 //表示接收方是否需要做文件的解压缩

        const val FLAG_TYPE_END = 1 shl 12
        const val FLAG_TYPE_PRE_TAR_FILE = 1 shl 13
        const val FLAG_PRIORITY_APK_FILE = 1 shl 11

        const val FLAG_PRIORITY_FILE = 1 shl 7

        const val KEY_FILE_LAST_MODIFY_TIME = "last_modify_time"

        const val EXTRA_SPLIT_INDEX = "split_index"
        const val EXTRA_SPLIT_COUNT = "split_count"
        const val EXTRA_IS_SPLIT_APK = "is_split_apk"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_KEY_PACKAGE_NAME = "packageName"

        @JvmStatic
        fun isContentExtraInfo(flag: Int): Boolean {
            return flag and FLAG_CONTAIN_EXTRA_INFO == FLAG_CONTAIN_EXTRA_INFO
        }

        @JvmStatic
        fun isRelativeFlagForInternalPath(flag: Int): Boolean {
            // Both bits must be set, so the flag needs 2 or 4 = 6; a flag of 4 alone returns
            // false.
            return (flag and FLAG_RELATIVE_PATH == FLAG_RELATIVE_PATH
                    && flag and FLAG_RELATIVE_PATH_INTERNAL_SDCARD == FLAG_RELATIVE_PATH_INTERNAL_SDCARD)
        }

        @JvmStatic
        fun isSendUseFd(info: FileInfo?): Boolean {
            // A null info returns false.
            return info != null && info.flag and FLAG_USE_FD == FLAG_USE_FD
        }

        /** An app's own data file: sent through its file descriptor (untar's name). */
        @JvmStatic
        fun isAppDataFile(info: FileInfo?): Boolean = isSendUseFd(info)

        /** The path is relative to /sdcard/ (untar's name). */
        @JvmStatic
        fun isSdcardFlag(flag: Int): Boolean = flag and FLAG_RELATIVE_PATH == FLAG_RELATIVE_PATH

        @JvmStatic
        fun isUntarFlag(flag: Int): Boolean {
            return flag and FLAG_UN_TAR == FLAG_UN_TAR
        }
    }
}
