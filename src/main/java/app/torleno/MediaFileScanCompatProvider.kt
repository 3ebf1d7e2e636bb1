/*
 * Returns the R implementation of media file scanning on SDK level R and above, and the L
 * implementation on every earlier level. The check runs anew on each call.
 */
package app.torleno

import app.log.SdkVersions
import com.oplus.backuprestore.compat.media.IMediaFileScanCompat
import com.oplus.backuprestore.compat.media.MediaFileScanCompatVL
import com.oplus.backuprestore.compat.media.MediaFileScanCompatVR

/**
 * 媒体文件扫描兼容性提供者类。
 * 
 * 此类作为客户端与媒体文件扫描功能的接口，提供客户端与底层兼容组件交互的方式。
 * 它基于Android OS版本提供适当的兼容性实现。
 */
object MediaFileScanCompatProvider {
    /**
     * 创建并返回适当的媒体文件扫描兼容性实现，基于当前的Android OS版本。
     * 此方法检查设备上运行的实际Android版本，并返回最合适的兼容性类的实例。
     *
     * @return 媒体文件扫描兼容性的适当实现
     */
    @JvmStatic
    fun createMediaFileScanCompat(): IMediaFileScanCompat {
        return when {
            SdkVersions.isAtLeastR() -> MediaFileScanCompatVR() // Android 11及更高版本
            else -> MediaFileScanCompatVL() // Android 11以下
        }
    }
}
