/*
 * Baseline feature answers where every capability is false except FUSE, which is inferred from how
 * /data/media is mounted.
 */
package com.oplus.backuprestore.compat.feature

import java.io.File

open class FeatureCompatVL : IFeatureCompat {

    companion object {
    }

    override fun supportEncodeDecode(): Boolean {
        return false
    }

    override fun supportPlatformFeature(): Boolean {
        return false
    }

    override fun supportDeviceFeature(): Boolean {
        return false
    }

    override fun supportVerifyCodeCheck(): Boolean {
        return false
    }

    /**
     * @return true indicate that support Fuse[File System in User Space].
     */
    override fun supportFuseEnable(): Boolean {
        return !getSdcardFsSupport()
    }

    override fun supportPreload(): Boolean {
        return false
    }

    override fun supportSystemFeature(): Boolean {
        return false
    }

    fun getSdcardFsSupport(): Boolean {
        return isSdcardFsSupport
    }

    private val isSdcardFsSupport: Boolean by lazy { isSdcardFsSupported() }

    /**
     * Only the first mount line starting with /data/media decides. Example: "/data/media
     * /storage/emulated sdcardfs rw" gives true, so supportFuseEnable is false; with no such line
     * the result is false and FUSE is reported. The result is cached by the lazy above.
     */
    private fun isSdcardFsSupported(): Boolean {
        val fileLines = File("/proc/self/mounts").readLines()
        for (line in fileLines) {
            if (line.startsWith("/data/media")) {
                return line.contains(" sdcardfs ")
            }
        }
        return false
    }
}
