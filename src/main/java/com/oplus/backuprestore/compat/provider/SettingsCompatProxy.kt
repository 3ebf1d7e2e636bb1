package com.oplus.backuprestore.compat.provider

import app.settings.SettingsCompatFactory

/**
 * Defaults to the factory-created implementation. Every call and its result pass straight through.
 */
class SettingsCompatProxy(private val compat: ISettingsCompat = SettingsCompatFactory.create()) :
    ISettingsCompat {
    /**
     * Job: 设置 [Settings] 的数据
     * @param - tableType    [Settings]的表格类型
     * @param - fieldType 字段的类型
     * @param - key 键
     * @param - value 对应的数值
     */
    override fun putSetting(tableType: SettingsCompat.TableType, fieldType: SettingsCompat.FieldType, key: String, value: Any?): Boolean {
        return compat.putSetting(tableType, fieldType, key, value)
    }
}
