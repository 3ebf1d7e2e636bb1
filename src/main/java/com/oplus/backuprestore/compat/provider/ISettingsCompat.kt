/*
 * Contract for writing one typed value into a Settings table, reporting success as a Boolean.
 */
package com.oplus.backuprestore.compat.provider

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface ISettingsCompat: ReflectClassNameInstance {
    fun putSetting(tableType: SettingsCompat.TableType, fieldType: SettingsCompat.FieldType, key: String, value: Any?): Boolean
}
