/*
 * Builds the app scanner and the media file loader, each wired to its own consumer or producer.
 * Both return null where SdkVersions.isAtLeastLollipop() is false, so callers must handle a
 * missing loader.
 */
package app.scan

import app.log.SdkVersions
import appscan.AppScanResult
import appscan.Processor
import com.oplus.melsaren.file.scan.apploader.AppFileConsumerImpl
import com.oplus.melsaren.file.scan.apploader.AppFileLoaderImpl
import com.oplus.melsaren.file.scan.fileloader.FileLoaderImpl
import com.oplus.melsaren.file.scan.fileloader.MediaFileScanResult
import com.oplus.melsaren.file.scan.fileloader.MixedFileProducerImpl
import app.scan.FileLoader as FileFlow

object ScanLoaderFactory {
    /**
     * 对于 Android L 以下的版本，不支持进行apps的扫描。
     */
    fun createAppFileLoader(): Processor<String, AppScanResult>? {
        return if (SdkVersions.isAtLeastLollipop()) {
            // Each call creates a fresh loader with its own AppFileConsumerImpl.
            AppFileLoaderImpl(AppFileConsumerImpl())
        } else null
    }

    /**
     * 对于 Android L 以下的版本，不支持进行文件的扫描。
     */
    fun createFileLoader(): FileFlow<Int, MediaFileScanResult>? {
        return if (SdkVersions.isAtLeastLollipop()) {
            // Each call wires a new MixedFileProducerImpl into a new FileLoaderImpl.
            FileLoaderImpl(MixedFileProducerImpl())
        } else null
    }
}
