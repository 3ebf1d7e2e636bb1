/*
 * Builds the interceptor list used when an SD-card file is migrated for delayed untar. The list
 * holds the multi-user interceptor when the OS check passes, then the sandbox interceptor; both
 * are created with their flag set to true.
 */
package com.oplus.melsaren.file.pathconvert

import app.log.Logger
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import pathmigrate.BaseSdPathMigrate
import pathmigrate.MigrateInterceptor

class DelayUnTarInternalSDFilePathMigrateImpl : BaseSdPathMigrate() {

    companion object {
        private const val TAG = "DelayTarInternalSDFilePathMigrateImpl"
    }

    private val mIntercepts: MutableList<MigrateInterceptor> by lazy {
        mutableListOf<MigrateInterceptor>().apply {
            DeviceUtilCompat.getInstance().apply {
                if (isOplusOsAtLeast()) {
                    Logger.log(TAG, "mIntercepts add MultiUserPathMigrateInterceptorImpl")
                    // Passing true lets the multi-user interceptor take its
                    // .nomedia-check-and-strip branch even when the clone-app plugin is supported.
                    add(MultiUserPathMigrateInterceptorImpl(true))
                }
            }

            // Added unconditionally, so the list is never empty.
            add(SandboxPathMigrateInterceptorImpl(true))
        }
    }

    override fun getIntercepts(): List<MigrateInterceptor> {
        return mIntercepts
    }
}
