/*
 * Routes single file paths to one of three lazily created migrators and returns the mutated
 * MigrateFile. Paths under /data/ go to the data migrator. Other paths go to the delayed-untar SD
 * migrator or the regular SD migrator, depending on the caller's flag. init sets the multi-user
 * and clone-app flags that MultiUserPathMigrateInterceptorImpl reads. Until init is called, or
 * after reset, both flags are false.
 */
package com.oplus.melsaren.file.pathconvert

import app.log.Logger
import com.oplus.backuprestore.utils.MultiUserUtils
import java.util.concurrent.atomic.AtomicInteger
import pathmigrate.MigrateFile
import pathmigrate.PathMigrator

class PathMigrateCompat private constructor() {

    companion object {
        private val debugEnabled = Logger.isDebugEnabled()
        /**
         * A synchronized lazy singleton, so concurrent first calls create only one instance.
         */
        private val sClazzInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PathMigrateCompat()
        }

        @JvmStatic
        fun init(moduleIds: Set<String>?) {
            instance.initData(moduleIds)
        }

        @JvmStatic
        fun reset() {
            instance.resetData()
        }

        @JvmStatic
        val instance: PathMigrateCompat
            get() = sClazzInstance.value

        fun isDebugEnabled() = debugEnabled
    }

    private val dataCompat: PathMigrator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        DataPathMigrateImpl()
    }
    private val sdCardCompat: PathMigrator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        InternalSDPathMigrateImpl()
    }

    private val delayTarCompat: PathMigrator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        DelayUnTarInternalSDFilePathMigrateImpl()
    }

    /**
     * Set to zero by both initData and resetData.
     */
    var counter: AtomicInteger = AtomicInteger(0)

    var isMultiUserPathAvailable: Boolean = false
        private set

    var isSupportCloneAppPlugin: Boolean = false
        private set

    private fun initData(moduleIds: Set<String>?) {
        isMultiUserPathAvailable = MultiUserUtils.isMultiUserPathAvailable()
        // True only when the set contains "840"; a null set gives false.
        isSupportCloneAppPlugin = moduleIds?.contains("840") ?: false
        Logger.d("PathMigrateCompat","initData, mIsMultiUserPathAvailable:${isMultiUserPathAvailable} mIsSupportCloneAppPlugin:${isSupportCloneAppPlugin}")
        counter.set(0)
    }

    @JvmOverloads
    fun migratePathWithDelay(
        filePath: String?,
        isDelayUnTarFile: Boolean = false
    ): MigrateFile? {
        // Null or empty input returns null without calling any migrator.
        if (filePath.isNullOrEmpty()) {
            return null
        }
        // The migrator mutates this object in place, and the same instance is returned.
        val originalFile = MigrateFile(filePath)
        if (debugEnabled) {
            Logger.d("PathMigrateCompat", "migrate-migrate start original-path:$originalFile")
        }
        // This prefix takes priority, so a /data/ path ignores isDelayUnTarFile.
        if (filePath.startsWith("/data/")) {
            dataCompat.migrate(originalFile)
        } else {
            if (isDelayUnTarFile) {
                delayTarCompat
            } else {
                sdCardCompat
            }.migrate(originalFile)
        }
        if (debugEnabled) {
            Logger.d("PathMigrateCompat", "migrate-migrate end target-path:$originalFile")
        }
        return originalFile
    }

    @JvmOverloads
    fun migratePath(filePath: String?): MigrateFile? {
        // Same as calling migratePathWithDelay with the delayed-untar flag set to false.
        return migratePathWithDelay(filePath, false)
    }

    /**
     * Returns both flags to false and zeroes the counter; the lazily built migrators are kept.
     */
    fun resetData() {
        Logger.d("PathMigrateCompat","resetData")
        counter.set(0)
        isMultiUserPathAvailable=false
        isSupportCloneAppPlugin=false
    }
}
