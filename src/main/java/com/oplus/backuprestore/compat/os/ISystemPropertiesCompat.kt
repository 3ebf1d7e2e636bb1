package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Reads and writes system properties. The getters return defaultValue when the key is not
 * available.
 */
interface ISystemPropertiesCompat: ReflectClassNameInstance {
    /**
     * getString
     *
     * @param key          key
     * @param defaultValue 默认值
     * @return property value
     */
    fun getProperty(key: String, defaultValue: String): String

    /**
     * getBoolean
     *
     * @param key          key
     * @param defaultValue 默认值
     * @return property value
     */
    fun getBooleanProperty(key: String, defaultValue: Boolean): Boolean


    /**
     * setString
     *
     * @param pName pName
     * @param value content
     */
    fun setProperty(pName: String, value: String?)

    /**
     * getInt
     *
     * @param key key
     * @param defaultValue 默认值
     * @return property value
     */
    fun getIntProperty(key: String, defaultValue: Int): Int
}
