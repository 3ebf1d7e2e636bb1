/*
 * Builds the interceptor list that BaseSdPathMigrate uses for ordinary internal-SD paths. Each
 * interceptor is added only when its device check passes, apart from the sandbox interceptor,
 * which is always added. The list is built once on first request, and the order of the add calls
 * becomes the order of the list.
 */
package com.oplus.melsaren.file.pathconvert

import app.log.Logger
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import pathmigrate.ApkSavePathMigrateInterceptorImpl
import pathmigrate.BaseSdPathMigrate
import pathmigrate.MigrateInterceptor
import pathmigrate.AppFilePathMigrateInterceptorImpl

class InternalSDPathMigrateImpl : BaseSdPathMigrate() {

    companion object {
        private const val TAG = "InternalSDPathMigrateImpl"
    }

    private val mIntercepts: MutableList<MigrateInterceptor> by lazy {
        mutableListOf<MigrateInterceptor>().apply {
            // The same OS check gates two interceptors, so on a qualifying device the app-file
            // interceptor comes before the APK-save interceptor and the multi-user interceptor
            // comes after it.
            if (DeviceUtilCompat.getInstance().isOplusOsAtLeast()) {
                Logger.log(TAG, "mIntercepts add AppFilePathMigrateInterceptorImpl")
                add(AppFilePathMigrateInterceptorImpl())
            }
            // The APK-save interceptor is added only when session-write support is reported.
            if (SessionWriteManagerCompat.instance.isSupported()) {
                Logger.log(TAG, "mIntercepts add ApkSavePathMigrateInterceptorImpl")
                add(ApkSavePathMigrateInterceptorImpl())
            }
            if (DeviceUtilCompat.getInstance().isOplusOsAtLeast()) {
                Logger.log(TAG, "mIntercepts add MultiUserPathMigrateInterceptorImpl")
                // Created with the default flag (false), so it strips paths only when clone-app
                // plugin support is absent.
                add(MultiUserPathMigrateInterceptorImpl())
            }
            // Always last, so the list is never empty.
            add(SandboxPathMigrateInterceptorImpl())
        }
    }

    override fun getIntercepts(): List<MigrateInterceptor> {
        return mIntercepts
    }
}
