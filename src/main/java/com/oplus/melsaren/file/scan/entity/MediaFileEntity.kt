/*
 * Describes one scanned file: its path, size, media type, owner and, when it belongs to an app,
 * the package name. It derives a root directory label per storage and owner, and decides whether
 * the file skips small-file tar preparation. update reassigns the type and package, turning hidden
 * media files into type 128 while realMediaType keeps the assigned type.
 */
package com.oplus.melsaren.file.scan.entity

import com.oplus.backuprestore.utils.SDCardUtils
import untar.TarFileTaskManager
import kotlin.jvm.JvmField

data class MediaFileEntity(
    @JvmField
    val path: String,
    @JvmField
    val size: Long,
    @JvmField
    var mediaType: Int, // 本身存储的mediaType
    @JvmField
    val owner: Int = 0,
    @JvmField
    var packageName: String?,
    @JvmField
    val source: Int = 1,
    @JvmField
    var noMediaFilePath: String? = null,
    @JvmField
    var isHideFile: Boolean = false
) {
    /**
     * Storage directory name plus owner. For example, owner 10 gives a label ending in -10. It
     * falls back to rootDir when no storage name is returned.
     */
    val rootDir: String = (SDCardUtils.getStorageDirName(path) ?: "rootDir") + '-' + owner

    /**
     * Starts equal to the constructor's mediaType. Only update changes mediaType and realMediaType
     * together.
     */
    var realMediaType: Int = mediaType //实际上的mediaType,和本来一样，除了mediaType

    fun isNoNeedPrepareTar(): Boolean {
        // A file skips small-file tar preparation if it belongs to an app, has a non-zero owner,
        // or is larger than the tar manager's smallFileSize.
        return isAppPath() || owner != 0 || size > TarFileTaskManager.getInstance().smallFileSize
    }

    fun update(mediaType: Int, packageName: String? = null) {
        this.mediaType = mediaType
        this.realMediaType = mediaType
        this.packageName = packageName
        // Checked after assigning the new type. So a hidden file given type 32 becomes 128, while
        // a hidden file given type 0 stays 0.
        if (isMediaType() && isHideFile) {
            this.mediaType = 128
        }
    }

    // 媒体类型取值：96、64、32、128
    private fun isMediaType(): Boolean {
        return mediaType == 96 || mediaType == 64 || mediaType == 32 || mediaType == 128
    }

    /**
     * 判断是为应用路径
     *
     * @return true:是应用路径
     */
    fun isAppPath(): Boolean {
        return !packageName.isNullOrEmpty()
    }

    /**
     * 是否为多媒体库扫描结果
     *
     * @return true:多媒体库扫描出来的文件
     */
    fun isMediaSrc(): Boolean {
        return source == 1
    }

    /**
     * 判断是否为有效的多媒体库登记记录
     *
     * @return true, 有效
     */
    fun isValidMediaRecord(): Boolean {
        // Valid only for one of the four media types and when noMediaFilePath is null or empty.
        return isMediaType() && noMediaFilePath.isNullOrEmpty()
    }

    override fun toString(): String {
        return "MediaFileEntity(path=$path, size=$size, mediaType=$mediaType, owner=$owner, packageName=$packageName, source=$source, noMediaFilePath=$noMediaFilePath, isHideFile=$isHideFile)"
    }
}
