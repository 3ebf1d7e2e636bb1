/*
 * Facade for lock-screen queries. A singleton, built on first use, forwards each call to a
 * LockSettingCompatProxy that ClassInstanceFactory creates from its class name, so callers depend
 * only on ILockSettingCompat.
 */
package com.oplus.backuprestore.compat.systemlock

import android.net.Uri
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 *  锁密相关信息定义（原子兼容）
 */
class LockSettingCompat(private val proxy: ILockSettingCompat) : ILockSettingCompat {

    companion object {

        // 独立空间状态uri
        val privacyStateUri: Uri = Uri.parse("content://oplus.provider.settings.PrivacyStateProvider")

        @JvmStatic
        fun getInstance(): LockSettingCompat = SingletonHolder.instance
    }

    /**
     * 使用静态内部类使实例在第一次使用时才初始化
     */
    private object SingletonHolder {
        /**
         * The cast uses as, so an object that is not an ILockSettingCompat throws
         * ClassCastException the first time SingletonHolder is touched.
         */
        val proxyImpl: ILockSettingCompat = ReflectClassNameInstance.ClassInstanceFactory.newInstanceByName("com.oplus.backuprestore.compat.systemlock.LockSettingCompatProxy") as ILockSettingCompat

        val instance : LockSettingCompat = LockSettingCompat(proxyImpl)
    }

    override fun isFingerprintUnlockEnabled(): Boolean = proxy.isFingerprintUnlockEnabled()

    override fun hasPrivacyPassword(): Boolean = proxy.hasPrivacyPassword()

    override fun getPrivacyPasswordAction(): String? = proxy.getPrivacyPasswordAction()

}
