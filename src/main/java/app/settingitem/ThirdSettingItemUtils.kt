package app.settingitem

import android.content.Context
import android.nfc.NfcManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import app.log.Logger
import app.util.CloneCacheUtils
import com.oplus.backuprestore.compat.nfc.NfcAdapterCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat
import com.oplus.backuprestore.compat.provider.SettingsCompat
import com.oplus.melsaren.thirdPlugin.settingitems.DefaultValueNotSetException
import com.oplus.melsaren.thirdPlugin.settingitems.ThirdSettingItemResultEntity
import com.oplus.melsaren.thirdPlugin.settingitems.ThirdSettingItemResultEntity.ResultItem

/**
 * Utils to read and write setting item data.
 *
 */
object ThirdSettingItemUtils {
    private const val TAG = "ThirdSettingItemUtils"

    /**
     * Compared below against an encoded constant, so the brand check never needs the plain brand
     * text.
     */
    private val brand: String = CloneCacheUtils.getBase64EncodeString(Build.BRAND, true, true)
    private val osVersion: String = readOsVersion()

    /**
     * Parse and get os version.
     * For one brand the version is read from a system property, keeping only the part after
     * the first "_" when there is one. Otherwise the OS api level is used.
     *
     * @return  The dest os version to use in the Json configuration file
     *
     */
    private fun readOsVersion(): String {
        // The OS version string depends on the brand, so configuration entries in osVersions must
        // match this format for the device.
        return if (brand == "ahvhd2vp") {
                  SystemPropertiesCompat.proxy
                      .getStringOrEmpty(CloneCacheUtils.getBase64DecodeString("cm8uYnVpbGQudmVyc2lvbi5lbXVp", true)).let {
                          try {
                              var pureVersion = it
                              // If the version name is suitable for the format, and there is something after "_", then reset pureVersion.
                              val separatorIndex = pureVersion.indexOf('_')
                              // A trailing "_" keeps the whole value, because nothing would be
                              // left after it; "A_B" gives "B", and "AB" stays "AB".
                              if (separatorIndex != -1 && separatorIndex != pureVersion.length-1) {
                                  pureVersion = pureVersion.substring(separatorIndex + 1)
                              }
                              pureVersion
                          } catch (e: Exception) {
                              Logger.w(TAG, "split os version exception. e: $e")
                              it
                          }
                      }
          } else {
                  OSVersionCompat.getInstance().getApiLevel().toString()
          }
    }

    /**
     * Get a setting item value from system settings.
     * If can not get value, use default.
     * If value has map relation item, convert the value to the brother setting related value.
     *
     * @return The setting value, or null if did not get.
     *
     */
    @Throws(IllegalArgumentException::class)
    fun getSettingItemValue(
        context: Context,
        uniqueId: Int,
        settingItem: SettingItemEntity.SupportVersion.SettingItem?
    ): ThirdSettingItemResultEntity.ResultItem? {
        // Each check fails fast with the id or name, since every later step reads these fields.
        if (settingItem == null) throw IllegalArgumentException("getSettingItemValue, name is null! id:$uniqueId")
        if (TextUtils.isEmpty(settingItem.name)) throw IllegalArgumentException("getSettingItemValue, name is empty! id:$uniqueId")
        if (TextUtils.isEmpty(settingItem.category)) throw IllegalArgumentException("getSettingItemValue, category is empty! name:${settingItem.name}")
        if (TextUtils.isEmpty(settingItem.type)) throw IllegalArgumentException("getSettingItemValue, value type is empty! name:${settingItem.name}")
        val result: Any? = try{
            getSettingValue(
                context, uniqueId, settingItem.name, settingItem.category, settingItem.type, settingItem.defaultValue
            )
        } catch (e: DefaultValueNotSetException) {
            // A missing value with no default is not an error for the caller; it simply yields no
            // result.
            Logger.a(TAG, "getSettingItemValue, e: $e")
            return null
        }
        result?.let {
            if (settingItem.valueMap.isEmpty()) {
                // With no value map, the raw value is returned under its declared type.
                return ResultItem(settingItem.type!!, null, it.toString())
            }
            settingItem.valueMap.entries.forEach { levelOne-> // level one
                val levelOneName = levelOne.key
                levelOne.value.entries.forEach { levelTwo-> // level two
                    val levelTwoItem = levelTwo.value
                    // Values are compared as strings, so a stored "1" matches an int 1 but not a
                    // float 1.0.
                    if (it.toString() == levelTwoItem.value) {
                        val targetKey = levelTwoItem.depKey
                        // With no dependency, the first matching entry wins, so map order decides
                        // between duplicate values.
                        if (targetKey == null) { // first level is satisfy the search
                            return ResultItem("map", levelOneName, levelTwoItem.name)
                        } else { // else compare child item
                            val dependentItem = settingItem.dependentItems[targetKey]
                            dependentItem?.let { child->
                                val value = getSettingItemValue(
                                    context, uniqueId, child
                                )
                                if (value != null && "${value.value}".equals(levelTwoItem.depValue)) { // child item is find
                                    return ResultItem("map", levelOneName, levelTwoItem.name)
                                }
                            }?:Logger.w(TAG, "can not get the dependent setting item! settingItem:$settingItem")
                        }
                    }
                }
            }
        }?:Logger.w(TAG, "getSettingItemValue, read result is null!")
        // Reached when nothing in the value map matches, or when the read result is null.
        return null
    }

    /**
     * Get value from System or Global or Secure.
     * If can not get value from system, use default.
     *
     * @return The value for the key from the system settings
     * @throws IllegalArgumentException if the category is not supported or the value type is error
     */
    @Throws(IllegalArgumentException::class, DefaultValueNotSetException::class)
    fun getSettingValue(
        context: Context,
        uniqueId: Int,
        settingItemKey: String?,
        category: String?,
        valueType: String?, defaultValue: String?
    ): Any? {
        val valueFromSystem: String? = when {
            "Global".equals(category, ignoreCase = true) -> {
                Settings.Global.getString(context.contentResolver, settingItemKey)
            }
            "System".equals(category, ignoreCase = true) -> {
                Settings.System.getString(context.contentResolver, settingItemKey)
            }
            "Secure".equals(category, ignoreCase = true) -> {
                Settings.Secure.getString(context.contentResolver, settingItemKey)
            }
            "function".equals(category, ignoreCase = true) -> {
                // A null function result becomes the string "null", not null, so the default value
                // is not used here.
                getFunctionItemResult(context, uniqueId).toString()
            }
            else -> throw IllegalArgumentException("getSettingValue, can not support this category! $category")
        }
        // The default is used only when the system has no entry; an empty stored string still
        // counts as a value.
        var result: String? = defaultValue
        if (valueFromSystem == null) {
            Logger.w(
                TAG, "getSettingValue, use default value! key:$settingItemKey, category:$category"
            )
        } else {
            result = valueFromSystem
        }
        result?:throw DefaultValueNotSetException("can not get value from settings and the default value is null! key:$settingItemKey, category:$category")
        // Conversion errors such as "abc" for int are rethrown as IllegalArgumentException, which
        // is the only kind callers declare. An unknown type returns null rather than throwing.
        return try {
            when {
                "int".equals(valueType, ignoreCase = true) -> {
                    result.toInt()
                }
                "long".equals(valueType, ignoreCase = true) -> {
                    result.toLong()
                }
                "float".equals(valueType, ignoreCase = true) -> {
                    result.toFloat()
                }
                "string".equals(valueType, ignoreCase = true) -> {
                    result.toString()
                }
                else -> null
            }
        } catch (e: Exception) {
            throw IllegalArgumentException("getSettingValue. ${e.message}")
        }
    }

    /**
     * Get the return of setting item read result function.
     * If the functionId could find the function to read, it will call the related function.
     *
     */
    fun getFunctionItemResult(context: Context, functionId: Int): Any? {
        val funcRead: Any? = when (functionId) {
            // NFC
            SupportedFunctionIds.NFC -> {
                (context.getSystemService(Context.NFC_SERVICE) as NfcManager).defaultAdapter?.isEnabled
            }

            else -> null
        }
        // Booleans become 1 or 0 so they can be parsed as int and compared with map values.
        return when (funcRead) {
            is Boolean -> if (funcRead) 1 else 0
            is String, is Long, is Int, is Float -> funcRead
            else -> {
                Logger.w(TAG, "getFunctionItemResult, can not support this type. id:$functionId")
                return null
            }
        }
    }

    /**
     * Check if it's supported by current version.
     * Note: Null parameter means use all default value means supported.
     *
     * @return True if supported, otherwise return false.
     *
     */
    fun isSupportedVersion(supportVersion: SettingItemEntity.SupportVersion?): Boolean {
        // A null support version is rejected here, even though the class doc says null means
        // supported.
        supportVersion?:return false
        Logger.a(TAG, "osVersion = $osVersion")
        // An empty list means no restriction for that field; otherwise the value must be one of
        // the listed entries.
        val isOsSupport = if (supportVersion.osVersions.isEmpty()) true else supportVersion.osVersions.contains(osVersion)
        val isModelsSupport = if (supportVersion.models.isEmpty()) true else supportVersion.models.contains(Build.MODEL)
        val isReleaseVersionSupport = if (supportVersion.releaseVersions.isEmpty()) true else supportVersion.releaseVersions.contains(
            Build.VERSION.RELEASE)
        val sdkInt = Build.VERSION.SDK_INT
        // The bounds are inclusive; the defaults of 0 and Int.MAX_VALUE accept every level.
        val isAndroidSupport = (sdkInt >= supportVersion.minSdk && sdkInt <= supportVersion.maxSdk)
        val oplusSdkInt = OSVersionCompat.getInstance().getApiLevel()
        val isOplusSupport = (oplusSdkInt >= supportVersion.minOplus && oplusSdkInt <= supportVersion.maxOplus)

        return isOsSupport && isModelsSupport && isReleaseVersionSupport && isAndroidSupport && isOplusSupport
    }

    /**
     * Restore function item value.
     * If the uniqueId could find the function to restore, it will call the related function.
     *
     * @return Return the result of write Function.
     *
     */
    fun restoreFunctionItem(context: Context, uniqueId: Int, value: String): Boolean {
        when (uniqueId) {
            // NFC
            SupportedFunctionIds.NFC -> {
                try {
                    // Only "1" turns NFC on; any other number turns it off, and text that is not a
                    // number throws.
                    val isOpen = value.toInt() == 1
                    val isEnabled = (context.getSystemService(Context.NFC_SERVICE) as NfcManager).defaultAdapter.isEnabled

                    // Writing only when the state differs avoids a needless toggle and still
                    // reports success.
                    return if (isEnabled == isOpen) {
                        true // If local (Open) request to Open NFC, nothing to do, because it is already in Open. Local Close/Open is same.
                    } else {
                        NfcAdapterCompat.proxy.setNfcEnabled(isOpen)
                    }
                } catch (e: Exception) {
                    Logger.w(TAG, "restoreFunctionItem exception. id:$uniqueId, e:$e")
                }
            }

            else -> return false
        }

        // Only reached after an exception in a function branch.
        return false
    }

    /**
     * Whether the id is handled by a dedicated function instead of the settings tables.
     */
    fun isSupportedFunctionId(uniqueId: Int): Boolean {
        // Every id listed here must also have a branch in restoreFunctionItem, or writes for it
        // return false.
        if (SupportedFunctionIds.supportedIds.contains(uniqueId)) {
            return true
        }
        return false
    }

    /**
     * Attempt to modify the value of [settingItemKey], whose type is [SettingsCompat.FieldType.String].
     * Note: If only used to modify the values of other types, please modify this method.
     *
     * @return the result of write settings item.
     *
     */
    fun writeSetting(
        context: Context,
        uniqueId: Int, settingItemKey: String, category: String, value: String
    ): Boolean {
        // Function ids bypass the category, so their writes never reach the settings tables.
        return if (isSupportedFunctionId(uniqueId)) {
            restoreFunctionItem(context, uniqueId, value)
        } else when {
            "Global".equals(category, ignoreCase = true) -> {
                // Every value is written as a string field, whatever the declared type of the
                // item.
                SettingsCompat.proxy.setSettingValue(
                    SettingsCompat.TableType.Global,
                    SettingsCompat.FieldType.String,
                    settingItemKey,
                    value
                )
            }

            "System".equals(category, ignoreCase = true) -> {
                SettingsCompat.proxy.setSettingValue(
                    SettingsCompat.TableType.System,
                    SettingsCompat.FieldType.String,
                    settingItemKey,
                    value
                )
            }

            "Secure".equals(category, ignoreCase = true) -> {
                SettingsCompat.proxy.setSettingValue(
                    SettingsCompat.TableType.Secure,
                    SettingsCompat.FieldType.String,
                    settingItemKey,
                    value
                )
            }

            else -> {
                Logger.w(
                    TAG,
                    "writeSetting, not support type! category:$category, key:$settingItemKey"
                )
                false
            }
        }
    }
}
