/*
 * Picks the media file compatibility implementation for the running SDK level. It checks R before
 * Q because a device on R also passes the Q check, so the order decides which class is used.
 */
package app.torleno

import app.log.SdkVersions
import com.oplus.backuprestore.compat.media.IMediaFileCompat
import com.oplus.backuprestore.compat.media.MediaFileCompatVL
import com.oplus.backuprestore.compat.media.MediaFileCompatVQ
import com.oplus.backuprestore.compat.media.MediaFileCompatVR

/**
 * 媒体文件兼容性提供者类。
 * 
 * 此类作为客户端与媒体文件备份还原功能的接口，提供客户端与底层兼容组件交互的方式。
 * 它基于Android OS版本提供适当的兼容性实现。
 */
object MediaFileCompatProvider {
    /**
     * 创建并返回适当的媒体文件兼容性实现，基于当前的Android OS版本。
     * 此方法检查设备上运行的实际Android版本，并返回最合适的兼容性类的实例。
     *
     * @return 媒体文件兼容性的适当实现
     */
    @JvmStatic
    fun createMediaFileCompat(): IMediaFileCompat {
        return when {
            SdkVersions.isAtLeastR() -> MediaFileCompatVR() // Android 11及更高版本
            SdkVersions.isAtLeastQ() -> MediaFileCompatVQ() // Android 10
            else -> MediaFileCompatVL() // Android 10以下
        }
    }
}
