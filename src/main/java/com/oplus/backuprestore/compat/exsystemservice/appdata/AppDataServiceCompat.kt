/*
 * Exposes the app data service operations through one process-wide instance that forwards every
 * interface call unchanged to an IAppDataServiceCompat created by class name through reflection.
 * The delegate is built once, the first time instance, getInstance() or getProxy() is read, and
 * all callers share it afterwards. Two helpers sit on top of the forwarded calls: unTarExcluding
 * turns a comma-separated exclude string into the array that unTar expects, and copyAppDir maps
 * the backup result onto 1 or 0.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class AppDataServiceCompat(private val proxy: IAppDataServiceCompat) : IAppDataServiceCompat {
    override fun updateSelinuxContext(path: String) = proxy.updateSelinuxContext(path)

    override fun getAppDataFileList(path: String) = proxy.getAppDataFileList(path)

    override fun stopService() = proxy.stopService()

    override fun isStarted() = proxy.isStarted()

    /**
     * copyAppDir treats a 0 from this call as success; any other code, including -1, becomes 0
     * there.
     */
    override fun backup(srcPath: String, destPath: String) = proxy.backup(srcPath, destPath)

    override fun restore(srcPath: String, destPath: String, force: Boolean) =
        proxy.restore(srcPath, destPath, force)

    override fun deleteFileOrFolder(path: String) = proxy.deleteFileOrFolder(path)

    /**
     * 对压缩包进行解压，并排除某些文件
     * @param excludePathStr 需要被排除的文件，每个元素需要是扁平的路径
     */
    fun unTarExcluding(
        tarZipPath: String, unTarPath: String, isCompressed: Boolean, excludePathStr: String?
    ) = unTar(
        tarZipPath, unTarPath, isCompressed, excludePathStr?.split(",")?.toTypedArray()
    )

    override fun setFilePermission(path: String, mode: Int, uid: Int, gid: Int) =
        proxy.setFilePermission(path, mode, uid, gid)

    /**
     * Also reached from unTarExcluding, where "a,b" arrives here as ["a", "b"] and a null string
     * arrives as a null array.
     */
    override fun unTar(
        tarZipPath: String, unTarPath: String, isCompressed: Boolean, excludePaths: Array<String>?
    ) = proxy.unTar(tarZipPath, unTarPath, isCompressed, excludePaths)

    override fun tar(
        tarZipPath: String,
        needTarFilePath: String,
        needCompress: Boolean,
        excludePaths: Array<String>?
    ) = proxy.tar(tarZipPath, needTarFilePath, needCompress, excludePaths)

    /**
     * Copies the contents of an app's folder (e.g. its oat folder) into [destPath] through the
     * service; 1 when copied, 0 when not.
     */
    fun copyAppDir(srcPath: String, destPath: String): Int = if (backup(srcPath, destPath) == 0) 1 else 0

    override fun startService() = proxy.startService()

    override fun setDebugMode(enable: Boolean) = proxy.setDebugMode(enable)

    override fun openAppDataFile(path: String) = proxy.openAppDataFile(path)

    companion object {
        /** The facade itself, reached by callers as getProxy(). */
        @JvmStatic fun getProxy(): AppDataServiceCompat = getInstance()
        // The JVM name keeps this getter from clashing with the static getInstance() declared
        // below.
        @get:JvmName("instanceValue")
        val instance: AppDataServiceCompat
            get() = SingletonHolder.instance
        @JvmStatic fun getInstance(): AppDataServiceCompat = instance

        /**
         * 单例模式的高效写法
         */
        private object SingletonHolder {
            /**
             * Created when SingletonHolder is first touched, which the JVM does once under its
             * class-initialisation lock; the cast throws if the named class does not implement
             * IAppDataServiceCompat.
             */
            private val proxy = ReflectClassNameInstance.Creator
                .newInstanceByName("com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompatProxy") as IAppDataServiceCompat
            val instance = AppDataServiceCompat(proxy)
        }
    }
}
