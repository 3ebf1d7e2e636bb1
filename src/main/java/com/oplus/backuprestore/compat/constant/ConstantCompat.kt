/*
 * Facade over IConstantCompat that forwards every call to a proxy built by reflection from a fixed
 * class name, held in the nested InstanceHolder and created on the first getInstance call. The
 * companion exposes that one shared facade under three property names for Java callers. It also
 * holds the mutable packageName, which the lazy isOneplusClonePhonePackage reads only once.
 */
package com.oplus.backuprestore.compat.constant

import android.net.Uri
import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.util.HashMap

class ConstantCompat(private val proxy: IConstantCompat): IConstantCompat{

    companion object Factory{
        /**
         * Renamed because the default getter of instance would be getInstance(), the same JVM
         * signature as the function below. Each access still goes through getInstance(), so it
         * returns the one holder instance.
         */
        @get:JvmName("instanceValue")
        val instance: ConstantCompat get() = getInstance()
        /** The facade itself, reached by callers as proxy / PROXY. */
        @get:JvmName("proxyValue")
        val proxy: ConstantCompat get() = getInstance()
        /**
         * Like proxy, this returns the ConstantCompat facade, not the reflected IConstantCompat
         * stored in InstanceHolder.proxy.
         */
        @get:JvmName("proxyConstant")
        val PROXY: ConstantCompat get() = getInstance()
        var packageName: String = ""
            @JvmStatic set

        /**
         * The lazy block runs once, synchronized by default, and compares packageName against one
         * fixed package name. Whatever it returns the first time is cached for the life of the
         * process.
         */
        val isOneplusClonePhonePackage: Boolean by lazy {
            packageName == "com.ixlalor.backuprestore"
        }

        @JvmStatic
        fun getInstance(): ConstantCompat {
            return InstanceHolder.instance
        }

        object InstanceHolder{
            /**
             * Proxy implementation created by class name.
             * @see ConstantCompatProxy .
             */
            val proxy: IConstantCompat =
                ReflectClassNameInstance.newInstanceByName("com.oplus.backuprestore.compat.constant.ConstantCompatProxy") as IConstantCompat
            /**
             * Initialized on first access to InstanceHolder, so the reflective creation and cast
             * run once. A null or wrong-type result makes the cast throw when getInstance is first
             * called.
             */
            val instance: ConstantCompat = ConstantCompat(proxy)
        }
    }

    override fun getGestureTag(): String {
        return proxy.getGestureTag()
    }

    override fun getCloneUri(): Uri? {
        return proxy.getCloneUri()
    }

    override fun getOsVersionStrKey(): String {
        return proxy.getOsVersionStrKey()
    }

    override fun isOplusOsTag(tagName: String): Boolean {
        return proxy.isOplusOsTag(tagName)
    }

    override fun isOplusDevice(): Boolean {
        return proxy.isOplusDevice()
    }

    override fun isNavGuideFinished(action: String?): Boolean {
        return proxy.isNavGuideFinished(action)
    }

    override fun isStatisticsActivateAction(action: String?): Boolean {
        return proxy.isStatisticsActivateAction(action)
    }

    override fun isStatisticsSupported(): Boolean {
        return proxy.isStatisticsSupported()
    }

    override fun getStatementPageClass(): String {
        return proxy.getStatementPageClass()
    }

    override fun isSuiPanelEnableAction(action: String?): Boolean {
        return proxy.isSuiPanelEnableAction(action)
    }

    override fun getRestoreProfilePath(): String {
        return proxy.getRestoreProfilePath()
    }

    override fun getStartNewPhoneAction(): String {
        return proxy.getStartNewPhoneAction()
    }

    override fun getCompletePageClass(): String {
        return proxy.getCompletePageClass()
    }

    override fun checkOplusOsSupport(bundle: Bundle): Boolean {
        return proxy.checkOplusOsSupport(bundle)
    }

    override fun isGestureFolder(folderName: String): Boolean {
        return proxy.isGestureFolder(folderName)
    }

    override fun getMarketPackage(): String {
        return proxy.getMarketPackage()
    }

    override fun getGalleryPackage(): String {
        return proxy.getGalleryPackage()
    }

    override fun getOsVersionIntKey(): String {
        return proxy.getOsVersionIntKey()
    }

    override fun getRequiredPermissions(): Array<String> {
        return proxy.getRequiredPermissions()
    }

    override fun getRomUpdateUriString(): String {
        return proxy.getRomUpdateUriString()
    }

    override fun getProcessFlagAuthority(): String {
        return proxy.getProcessFlagAuthority()
    }

    override fun getFileManagerAction(): String {
        return proxy.getFileManagerAction()
    }

    override fun getFolderTagMap(): HashMap<String, Array<String>> {
        return proxy.getFolderTagMap()
    }

}
