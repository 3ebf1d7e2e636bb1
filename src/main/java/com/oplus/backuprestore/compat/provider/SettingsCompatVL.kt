/*
 * Writes one value into the Android Settings provider. TableType picks Global, System or Secure,
 * FieldType picks the typed put call, and the value is cast to that type. The result of the put
 * call is returned. Any exception, such as a failed cast or a denied write, is logged and turns
 * into false.
 */
package com.oplus.backuprestore.compat.provider

import android.provider.Settings
import app.log.Logger
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

class SettingsCompatVL : ISettingsCompat {
    companion object {
        private const val TAG = "SettingsCompatVL"
    }

    /**
     * Job: 设置 [Settings] 的数据.
     */
    override fun putSetting(
        tableType: SettingsCompat.TableType,
        fieldType: SettingsCompat.FieldType,
        key: String,
        value: Any?
    ): Boolean {
        // Stays false unless a put call runs and reports success.
        var resultIsSuccess = false
        try {
            // Needs the application context to be set before this call.
            val oddResolver = SdkCompatO2OSApplication.getAppContext().contentResolver
            when (tableType) {
                SettingsCompat.TableType.Global -> when (fieldType) {
                    // A value of the wrong type, for example 5L with FieldType.Int, fails the cast
                    // before any write and ends in false. A null value fails every cast in the
                    // same way.
                    SettingsCompat.FieldType.Int -> resultIsSuccess = Settings.Global.putInt(oddResolver, key, value as Int)
                    SettingsCompat.FieldType.Float -> resultIsSuccess = Settings.Global.putFloat(oddResolver, key, value as Float)
                    SettingsCompat.FieldType.Long -> resultIsSuccess = Settings.Global.putLong(oddResolver, key, value as Long)
                    else -> resultIsSuccess = Settings.Global.putString(oddResolver, key, value as String)
                }
                SettingsCompat.TableType.System -> when (fieldType) {
                    SettingsCompat.FieldType.Int -> {
                        Logger.d(TAG, "key")
                        resultIsSuccess = Settings.System.putInt(oddResolver, key, value as Int)
                    }
                    SettingsCompat.FieldType.Float -> resultIsSuccess = Settings.System.putFloat(oddResolver, key, value as Float)
                    SettingsCompat.FieldType.Long -> resultIsSuccess = Settings.System.putLong(oddResolver, key, value as Long)
                    else -> resultIsSuccess = Settings.System.putString(oddResolver, key, value as String)
                }
                SettingsCompat.TableType.Secure -> when (fieldType) {
                    SettingsCompat.FieldType.Int -> resultIsSuccess = Settings.Secure.putInt(oddResolver, key, value as Int)
                    SettingsCompat.FieldType.Float -> resultIsSuccess = Settings.Secure.putFloat(oddResolver, key, value as Float)
                    SettingsCompat.FieldType.Long -> resultIsSuccess = Settings.Secure.putLong(oddResolver, key, value as Long)
                    else -> resultIsSuccess = Settings.Secure.putString(oddResolver, key, value as String)
                }
                else -> Logger.w(TAG, "not support this tableType:$tableType")
            }
        } catch (e: Exception) {
            // Logs the value as well as the key, so both appear in the log output.
            Logger.w(
                TAG, "put exception, table:$tableType, field:$fieldType, key:$key, value:$value, e:$e"
            )
        }
        // True only when the provider accepted the write.
        return resultIsSuccess
    }
}
