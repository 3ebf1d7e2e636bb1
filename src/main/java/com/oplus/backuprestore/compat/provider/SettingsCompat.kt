/*
 * Facade over an ISettingsCompat created by reflection. putSetting and setSettingValue both
 * forward to it, and the two enums choose the table and the value type.
 */
package com.oplus.backuprestore.compat.provider

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Job: 常用的 [Settings] 的基本数据类型是 字符串/Int/Float/Long 的类型，都归一化到方法 [putSetting]
 *      了，不能完全覆盖[Settings]的所有情况.
 */
class SettingsCompat(val proxy: ISettingsCompat) : ISettingsCompat by proxy {
    /** The name the setting-item restore uses for [putSetting]. */
    fun setSettingValue(tableType: TableType, fieldType: FieldType, key: String, value: Any?) =
        putSetting(tableType, fieldType, key, value)

    /**
     * proxy, instance and getInstance all return the same singleton built by the holder.
     */
    companion object {
        /** The facade itself, reached by callers as proxy. */
        @get:JvmName("proxyValue")
        val proxy: SettingsCompat get() = getInstance()
        // The JVM getter is renamed so it does not clash with getInstance() below.
        @get:JvmName("instanceValue")
        val instance: SettingsCompat
            get() = InstanceHolder.INSTANCE
        @JvmStatic fun getInstance(): SettingsCompat = instance

        // 无锁安全的单例模式实现.
        private object InstanceHolder {
            private val PROXY: ISettingsCompat =
                ReflectClassNameInstance.newInstanceByName("com.oplus.backuprestore.compat.provider.SettingsCompatProxy") as ISettingsCompat
            val INSTANCE: SettingsCompat = SettingsCompat(PROXY)
        }
    }

    /**
     * The runtime type of the passed value must match the chosen field type.
     */
    enum class FieldType {
        String,
        Int,
        Float,
        Long;
    }

    enum class TableType {
        Global,
        System,
        Secure,
        ;
    }
}
