/*
 * Picks, caches and applies XML setting-item configs when setting values are restored onto this
 * phone. initLocalConfigString and initThirdConfigString read the same config from bundled assets
 * and from the ROM update provider, or a debug file, and keep whichever has the higher parsed
 * version. getConfigMap or initConfigMap turns the local XML into configMap once.
 * restoreToSettingProvider then matches each received result to its config entry by unique id and
 * writes it through writeResultToSettingProvider, recording failures in failItemMap for
 * reportFailItems. reset drops the cached strings, map and brands so that the next call reads them
 * again.
 */
package app.settingitem

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import app.backup.util.StatisticsHelper
import app.backup.util2.VersionUtils
import app.clone.filter.DebugFlags
import app.log.Logger
import app.util.CloneCacheUtils
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.utils.Version
import com.oplus.melsaren.thirdPlugin.settingitems.ThirdSettingItemDealFailStatistics
import com.oplus.melsaren.thirdPlugin.settingitems.ThirdSettingItemResultEntity
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader

/**
 * One shared instance, reached through getInstance, holds the cached configs, the brand list and
 * the last restore's failures.
 */
internal class SettingItemsRestoreManager {

    private val context: Context = BackupRestoreApplication.getAppContext()
    private val parser = SettingItemConfigParser()
    /**
     * Stores brands without duplicates, in insertion order. isSupported checks the paired phone's
     * brand against this list, and getBrandString joins it.
     */
    private val brandList: MutableList<String> = ArrayList()
    /**
     * This is keyed by each setting item's unique id. LinkedHashMap keeps the order in which the
     * parser returned the entries.
     */
    private val configMap: MutableMap<Int, SettingItemEntity> = LinkedHashMap()
    private var localConfigString: String? = null     // local phone config
    private var thirdConfigString: String? = null     // third setting items config with paired brand
    /**
     * Keyed by unique id, so a later failure for the same id replaces an earlier one. Only
     * restoreToSettingProvider clears it; reset does not.
     */
    val failItemMap = HashMap<Int, ThirdSettingItemDealFailStatistics>()

    /**
     * These bounds are inclusive limits for isSupported. They are public so callers can narrow or
     * widen them before checking.
     */
    var minOsVersion: Int = 19
    var maxOsVersion: Int = Int.MAX_VALUE
    var minSdkVersion: Int = 30
    var maxSdkVersion: Int = Int.MAX_VALUE

    companion object {
        private const val TAG = "SettingItemsRestoreManager"

        private object InstanceHolder {
            /**
             * The holder object is initialized on first access, so the instance is created lazily
             * by the first getInstance call.
             */
            val instance = SettingItemsRestoreManager()
        }

        @JvmStatic
        fun getInstance(): SettingItemsRestoreManager {
            return InstanceHolder.instance
        }

        fun isVersionFlagSupported(version: Version?): Boolean {
            // True only when bit 0x800 of featureFlags is set. A null version counts as
            // unsupported.
            return version != null && (version.featureFlags and 0x800) == 0x800
        }
    }

    /**
     * 保存需要处理的品牌名。
     */
    fun addBrand(brandBase64Code: String) {
        // Duplicate brands are ignored, so calling this repeatedly with the same value has no
        // further effect.
        if (!brandList.contains(brandBase64Code)) {
            brandList.add(brandBase64Code)
        }
    }

    fun getConfigMap(): MutableMap<Int, SettingItemEntity> {
        // Parsing happens only while the map is empty. If the XML is missing or yields no entries,
        // every call tries again.
        if (configMap.isEmpty()) {
            val parsedMap: Map<Int, SettingItemEntity> = parser.parseConfig(getLocalConfigString())
            configMap.putAll(parsedMap)
        }
        return configMap
    }

    fun getLocalConfigString(): String? {
        // Loads the string lazily. A null or empty result is not cached, so the next call retries
        // both sources.
        initLocalConfigString()
        return localConfigString
    }


    private fun readAssetConfig(pairedBrand: String, parseThirdPhoneConfig: Boolean): String? {
        // The third-phone file name is built from the paired brand, so an empty brand is rejected
        // up front rather than producing a bogus file name.
        if (parseThirdPhoneConfig && TextUtils.isEmpty(pairedBrand)) {
            throw IllegalArgumentException("get local config, pairedBrand is empty when parser paired phone!")
        }

        // For example, paired brand "ABC" with parseThirdPhoneConfig opens
        // "third_phone_config/apps_abc_setting_items_config.xml". Without it, the fixed local file
        // at the assets root is opened.
        val prefixName: String = if (parseThirdPhoneConfig) {
            val base64BrandName = "apps_" + pairedBrand.lowercase() + "_setting_items_config"
            "third_phone_config" + File.separator + base64BrandName + ".xml"
        } else {
            "apps_local_phone_setting_items_config.xml"
        }

        Logger.i(TAG, "getSettingConfigFromAssets, name:$prefixName")

        return try {
            context.assets.open(prefixName).use { localStream ->
                BufferedReader(InputStreamReader(localStream)).use { `in` ->
                    val buf = StringBuffer()
                    var line: String?
                    while (`in`.readLine().also { line = it } != null) {
                        // readLine strips line terminators, so the lines are joined with no
                        // separator and the XML arrives as one line.
                        buf.append(line)
                    }
                    buf.toString()
                }
            }
        } catch (e: Exception) {
            // Any failure, including a missing asset, yields null instead of an exception. The
            // caller then compares versions against whatever the other source returned.
            Logger.w(TAG, "get setting config from assets exception. e:$e")
            null
        }
    }

    /**
     * 从ROM升级云读取配置xml文件
     */
    @Throws(IOException::class)
    private fun readRusConfig(pairedBrand: String, parseThirdPhoneConfig: Boolean): String? {
        if (parseThirdPhoneConfig && TextUtils.isEmpty(pairedBrand)) {
            throw IllegalArgumentException("get rus config, pairedBrand is empty when parser paired phone!")
        }
        // In normal builds the config comes from the ROM update content provider. Only when the
        // debug flag is set does control fall through to the local debug file below.
        if (!DebugFlags.isDebugRus) {
            val projection = arrayOf("version", "xml")
            var prefixName = "apps_local_phone_setting_items_config"

            if (parseThirdPhoneConfig) {
                val base64BrandName = "apps_" + pairedBrand.lowercase() + "_setting_items_config"
                // On non-AOSP builds every character other than a lowercase letter or underscore
                // is removed. For example, "apps_ab1c_setting_items_config" becomes
                // "apps_abc_setting_items_config". On AOSP the name is used unchanged.
                prefixName = if (DeviceUtilCompat.isAosp) {
                    base64BrandName
                } else {
                    // 只保留小写字母和下划线
                    base64BrandName.replace("[^a-z_]".toRegex(), "")
                }
            }

            Logger.i(TAG, "getSettingConfigFromRus, name:$prefixName")
            return try {
                // The selection matches the provider row whose filtername equals the computed
                // name.
                context.contentResolver.query(
                    Uri.parse(ConstantCompat.PROXY.getRomUpdateUriString()), projection, "filtername=\"$prefixName\"", null, null
                ).use { cursor ->
                    if (cursor == null || cursor.count <= 0 || !cursor.moveToFirst()) {
                        null
                    } else {
                        // Column 1 is "xml" in the projection, so this returns the XML text of the
                        // first matching row. The "version" column is not used here.
                        cursor.getString(1)
                    }
                }
            } catch (e: Exception) {
                Logger.w(TAG, "get setting config from rus exception. e:$e")
                // Query failures, or an empty cursor, give null. The asset copy then wins the
                // version comparison in the init methods.
                null
            }
        }

        var prefixName = "apps_local_phone_setting_items_config"
        if (parseThirdPhoneConfig) {
            prefixName = "apps_" + pairedBrand.lowercase() + "_setting_items_config"
        }
        Logger.i(TAG, "getSettingConfigFromDebugRus, name:$prefixName")
        return try {
            // In debug mode the file is read from the internal root path using the unfiltered name
            // plus ".xml".
            FileInputStream(PathConstants.INTERNAL_ROOT_PATH + File.separator + prefixName + ".xml").use { localStream ->
                BufferedReader(InputStreamReader(localStream)).use { `in` ->
                    val buf = StringBuffer()
                    var line: String?
                    while (`in`.readLine().also { line = it } != null) {
                        buf.append(line)
                    }
                    buf.toString()
                }
            }
        } catch (e: FileNotFoundException) {
            Logger.w(TAG, "initialize debug mode but not file:$prefixName, use assets xml.")
            // Only a missing file falls back to the asset copy. Other I/O errors propagate as the
            // declared IOException and are caught by the init methods.
            return readAssetConfig(pairedBrand, parseThirdPhoneConfig)
        }
    }


    fun getBrandString(): String {
        val base64Brand = StringBuilder()
        for (brand in brandList) {
            // Each brand is followed by ";", trailing separator included. For example, ["a","b"]
            // gives "a;b;", and an empty list gives "".
            base64Brand.append(brand).append(";")
        }
        Logger.i(TAG, "brandString:$base64Brand")
        return base64Brand.toString()
    }

    fun getThirdConfigString(): String? {
        initThirdConfigString()
        return thirdConfigString
    }

    private fun initLocalConfigString() {
        // A non-empty cached string short-circuits. Everything below runs again after reset or
        // after a previous failure.
        if (!localConfigString.isNullOrEmpty()) {
            return
        }
        Logger.i(TAG, "initLocalPhoneSettingConfigString")
        val pairedBrand = VersionUtils.getPairedVersion().brand
        try {
            val localConfigXml = readAssetConfig(pairedBrand, false)
            val romUpdateXml = readRusConfig(pairedBrand, false)

            val localVersion = parser.parseConfigVersion(localConfigXml)
            val romUpdateVersion = parser.parseConfigVersion(romUpdateXml)
            Logger.i(TAG, "local config version:$localVersion, rus config version:$romUpdateVersion")

            // The RUS copy is used only when its version is strictly higher. For example, rus 3
            // over local 2 picks RUS, while equal versions keep the asset XML.
            localConfigString = if (romUpdateVersion > localVersion) {
                romUpdateXml
            } else {
                localConfigXml
            }
        } catch (e: Exception) {
            Logger.w(TAG, "initLocalPhoneSettingConfigString exception:$e")
            // Any exception, such as an IOException from the debug file read, leaves the string
            // null, so the next call retries.
            localConfigString = null
        }
    }

    fun initConfigMap() {
        // This is the same lazy fill as getConfigMap. isSupported uses it to load the config
        // before the brand check.
        if (configMap.isNotEmpty()) {
            return
        }
        initLocalConfigString()
        val parsedMap: Map<Int, SettingItemEntity> = parser.parseConfig(localConfigString)
        configMap.putAll(parsedMap)
    }

    private fun initThirdConfigString() {
        // This mirrors initLocalConfigString, but reads the paired brand's third-phone files.
        // Failures are swallowed without logging.
        if (!thirdConfigString.isNullOrEmpty()) {
            return
        }
        val pairedBrand = VersionUtils.getPairedVersion().brand
        try {
            val localConfigXml = readAssetConfig(pairedBrand, true)
            val romUpdateXml = readRusConfig(pairedBrand, true)
            val localVersion = parser.parseConfigVersion(localConfigXml)
            val romUpdateVersion = parser.parseConfigVersion(romUpdateXml)
            Logger.i(TAG, "local third config version:$localVersion, rus config version:$romUpdateVersion")
            thirdConfigString = if (romUpdateVersion > localVersion) {
                romUpdateXml
            } else {
                localConfigXml
            }
        } catch (e: Exception) {
            thirdConfigString = null
        }
    }

    fun isSupported(checkSupportBrand: Boolean, checkVersionFlag: Boolean): Boolean {
        // AOSP builds skip every check below and are always reported as supported.
        if (DeviceUtilCompat.isAosp) {
            return true
        }
        val osVersion: Int = OSVersionCompat.PROXY.getApiLevel()
        // Both OS and SDK ranges are inclusive. With the defaults, API level 19 and SDK 30 pass,
        // while 18 or 29 fail.
        if (osVersion < minOsVersion || osVersion > maxOsVersion) {
            Logger.i(TAG, "os version not supported! version:$osVersion")
            return false
        }
        val sdkVersion: Int = Build.VERSION.SDK_INT
        if (sdkVersion < minSdkVersion || sdkVersion > maxSdkVersion) {
            Logger.i(TAG, "sdk version not supported! version:$sdkVersion")
            return false
        }
        // When requested, both the paired (old) phone and this phone must carry the 0x800 feature
        // flag. The check fails if either one lacks it.
        if (checkVersionFlag && (!isVersionFlagSupported(VersionUtils.getPairedVersion()) || !isVersionFlagSupported(VersionUtils.getVersion()))) {
            Logger.i(TAG, "version flag not supported! flag:" + VersionUtils.getVersion().featureFlags)
            return false
        }
        if (checkSupportBrand) {
            initConfigMap()
            val base64Brand = VersionUtils.getPairedVersion()?.brand?.lowercase()
            // The paired brand is lowercased before lookup, and an empty brand list always fails
            // this check.
            if (brandList.isEmpty() || !brandList.contains(base64Brand)) {
                Logger.i(TAG, "brand not supported! brand:$base64Brand")
                return false
            }
        }
        return true
    }

    fun reset() {
        // Clears the caches so the next getter reparses from its sources. failItemMap is left as
        // it is.
        configMap.clear()
        brandList.clear()
        localConfigString = null
        thirdConfigString = null
    }

    fun restoreToSettingProvider(resultEntityList: ArrayList<ThirdSettingItemResultEntity>): Boolean {
        // Failures from a previous restore are dropped first, so reportFailItems afterwards sees
        // only this run.
        failItemMap.clear()
        if (resultEntityList.isEmpty()) {
            Logger.w(TAG, "restoreToSettingProvider, result entity list is empty!")
            // Nothing to write counts as success.
            return true
        }

        val configMap: MutableMap<Int, SettingItemEntity>? = getConfigMap()
        if (configMap.isNullOrEmpty()) {
            Logger.w(TAG, "restoreToSettingProvider, local config map is empty!")
            // The id 0 and the type -2 mark an empty local config, meaning no items can be
            // adapted.
            val entity = ThirdSettingItemDealFailStatistics(0, -2, "None item adapted!")
            failItemMap[0] = entity
            return false
        }
        Logger.i(TAG, "restoreToSettingProvider, result size:${resultEntityList.size}, localConfigSize:${this.configMap.size}")
        Logger.i(TAG, "restoreToSettingProvider, result:$resultEntityList")
        // Only write attempts affect the return value. An unknown id or an unmatched version is
        // recorded in failItemMap with type -2 but leaves this true.
        var isAllWriteOk = true

        for (thirdSettingItemResult in resultEntityList) {
            val itemConfig = configMap[thirdSettingItemResult.mUniqueId]
            if (itemConfig == null) {
                Logger.w(TAG, "restoreToSettingProvider, do not support this setting item. id:${thirdSettingItemResult.mUniqueId}")
                val entity = ThirdSettingItemDealFailStatistics(thirdSettingItemResult.mUniqueId, -2, "id not found in new phone")
                failItemMap[thirdSettingItemResult.mUniqueId] = entity
            } else {
                var versionNumber = 0
                for (supportVersion in itemConfig.supportInfo) {
                    if (ThirdSettingItemUtils.isSupportedVersion(supportVersion)) {
                        // Records that at least one support version matched this device, so the
                        // "version not matched" entry below is skipped.
                        versionNumber = versionNumber or 1
                        var isWriteSuccess: Boolean
                        // Every setting item of every matching support version is written. A write
                        // that returns false is recorded as type -1 with an empty message.
                        for (settingItem in supportVersion.settingItems) {
                            isWriteSuccess = false
                            try {
                                isWriteSuccess = writeResultToSettingProvider(context, thirdSettingItemResult, settingItem)
                                if (!isWriteSuccess) {
                                    val entity = ThirdSettingItemDealFailStatistics(thirdSettingItemResult.mUniqueId, -1, "")
                                    failItemMap[thirdSettingItemResult.mUniqueId] = entity
                                }
                            } catch (e: Exception) {
                                // Exceptions thrown by writeResultToSettingProvider, such as type
                                // or empty-value mismatches, are caught per item. They are
                                // recorded as -1 with the message, so the remaining items are
                                // still attempted.
                                val entity = ThirdSettingItemDealFailStatistics(thirdSettingItemResult.mUniqueId, -1, "exception:" + e.message)
                                failItemMap[thirdSettingItemResult.mUniqueId] = entity
                            }
                            if (!isWriteSuccess) {
                                Logger.i(TAG, "restoreToSettingProvider, write setting result:$isWriteSuccess, resultEntity:$thirdSettingItemResult, item:$settingItem")
                            }
                            // Once one write fails, the overall result stays false, but later
                            // items are still written.
                            isAllWriteOk = isAllWriteOk && isWriteSuccess
                        }
                    } else {
                        Logger.i(TAG, "restoreToSettingProvider, version not matched. id:${thirdSettingItemResult.mUniqueId}, version:$supportVersion)")
                    }
                }   // version list loop end

                // No support version matched, so nothing was written for this id. It is reported
                // as -2.
                if (versionNumber == 0) {
                    val entity = ThirdSettingItemDealFailStatistics(thirdSettingItemResult.mUniqueId, -2, "version not matched")
                    failItemMap[thirdSettingItemResult.mUniqueId] = entity
                }
            }
        }   // resultEntityList loop end
        return isAllWriteOk
    }

    fun reportFailItems(isNew: Boolean, failItemMap: HashMap<Int, ThirdSettingItemDealFailStatistics>) {
        // An empty map sends no events.
        if (failItemMap.isEmpty()) {
            return
        }
        Logger.i(TAG, "fail item. isNew:$isNew, size:${failItemMap.size}")
        // The event key tells new-phone write failures apart from old-phone read failures.
        val countKey: String = if (isNew) {
            "third_setting_clone_new_phone_write_fail_item"
        } else {
            "third_setting_clone_old_phone_read_fail_item"
        }
        // One statistics event is sent per failed id, and a null message is sent as an empty
        // string.
        for ((_, failReason) in failItemMap) {
            val map: MutableMap<String, String> = mutableMapOf(
                "setting_item_unique_id" to failReason.mUniqueId.toString(),
                "fail_reason_type" to failReason.mFailReasonType.toString(),
                "fail_reason_msg" to (failReason.mFailReasonMsg ?: ""),
                "new_phone_model" to VersionUtils.getVersion().model,
                "old_phone_model" to VersionUtils.getPairedVersion().model,
                "old_phone_brand" to VersionUtils.getPairedVersion().brand,
            )
            StatisticsHelper.reportEvent(context, countKey, map)
        }
    }

    /**
     * Sends one event describing the phone pair, with no per-item data.
     */
    fun reportUnselectedItems() {
        val countKey = "third_setting_clone_unselected"
        val params: MutableMap<String, String> = HashMap()
        params["old_phone_brand"] = VersionUtils.getPairedVersion().brand
        params["old_phone_model"] = VersionUtils.getPairedVersion().model
        params["new_phone_model"] = VersionUtils.getVersion().model
        StatisticsHelper.reportEvent(context, countKey, params)
    }

    private fun writeResultToSettingProvider(
        context: Context,
        thirdSettingItemResult: ThirdSettingItemResultEntity,
        settingItemConfig: SettingItemEntity.SupportVersion.SettingItem,
    ): Boolean {
        val resultEntity = thirdSettingItemResult.mResultEntity
        // Without a result payload nothing can be written, so the caller records a -1 failure.
        if (resultEntity == null) {
            Logger.w(TAG, "writeResultToSettingProvider, result is null")
            return false
        }
        // An empty result name means a single value. A non-empty name selects a value-map table in
        // the config.
        if (resultEntity.name.isNullOrEmpty()) {
            // 设置项为单值，result结果不含 mapItem
            if (!resultEntity.valueType.equals(settingItemConfig.type, ignoreCase = true)) {
                throw IllegalArgumentException("value type not matched. result id:${thirdSettingItemResult.mUniqueId}," +
                        " result valueType:${resultEntity.valueType}, configValueType:${settingItemConfig.type}")
            }
            if (TextUtils.isEmpty(settingItemConfig.name)
                || TextUtils.isEmpty(resultEntity.value)
            ) { // 设置项非空异常抛出
                throw IllegalArgumentException("config name or result value is empty. result id:${thirdSettingItemResult.mUniqueId}," +
                        " configName:${settingItemConfig.name}")
            }
            // The received value is written as-is under the config's name and category.
            return ThirdSettingItemUtils.writeSetting(context, thirdSettingItemResult.mUniqueId, settingItemConfig.name!!, settingItemConfig.category!!, resultEntity.value!!)
        } else {
            // 设置项为 mapItem，取解析得到的 mapItem 中对应的值，写入数据
            val mapItemTable = settingItemConfig.valueMap[resultEntity.name!!]
            var writeResult = false
            if (mapItemTable != null) {
                var hasFound = 0
                // Every matching map item is written. If several match, writeResult reflects only
                // the last one.
                for ((_, mapItem) in mapItemTable) {
                    if (mapItem.name.equals(resultEntity.value)) {
                        if (TextUtils.isEmpty(settingItemConfig.name)
                            || TextUtils.isEmpty(mapItem.value)
                        ) {
                            throw IllegalArgumentException("config name or result value is empty 2. result id:${thirdSettingItemResult.mUniqueId}," +
                                    " configName:${settingItemConfig.name}")
                        }
                        hasFound = hasFound or 1
                        // A map item with depKey needs its dependent setting written first, and
                        // the main value is written only if that succeeds.
                        if (mapItem.depKey != null) {
                            // 需要写关联项
                            val dependentConfigItem = settingItemConfig.dependentItems[mapItem.depKey!!]
                                ?: throw IllegalArgumentException("can not find dependent item. id:${thirdSettingItemResult.mUniqueId}, key:${mapItem.depKey}")
                            // 关联项取其 valueMap 中的第一个名称
                            var depValueMapName: String? = null
                            if (!dependentConfigItem.valueMap.isNullOrEmpty()) {
                                // Only the first entry's key of the dependent item's valueMap is
                                // used as the synthetic result name. An empty or null valueMap
                                // leaves the name null, so the recursive call takes the
                                // single-value path.
                                val entry = dependentConfigItem.valueMap.entries.iterator().next()
                                depValueMapName = entry.key
                            }
                            val depResultItem = ThirdSettingItemResultEntity.ResultItem(dependentConfigItem.type!!, depValueMapName, mapItem.depValue)
                            // 写关联项
                            val depResult = ThirdSettingItemResultEntity(
                                thirdSettingItemResult.mUniqueId, "dep_" + thirdSettingItemResult.mDesc, depResultItem)
                            // Recursion applies the same rules to the dependent item. Its type
                            // must match the dependent config type, and its value (depValue) must
                            // be non-empty, or an exception reaches restoreToSettingProvider.
                            writeResult = writeResultToSettingProvider(context, depResult, dependentConfigItem)
                            if (writeResult) {
                                // 单项写入成功，继续写mapItem
                                writeResult = ThirdSettingItemUtils.writeSetting(
                                    context, thirdSettingItemResult.mUniqueId, settingItemConfig.name!!, settingItemConfig.category!!, mapItem.value!!)
                            } else {
                                Logger.w(TAG, "writeResultToSettingProvider, write dependent fail! name:${dependentConfigItem.name}")
                            }
                        } else {
                            // 无关联项，直接写 mapItem 值
                            writeResult = ThirdSettingItemUtils.writeSetting(
                                context, thirdSettingItemResult.mUniqueId, settingItemConfig.name!!, settingItemConfig.category!!, mapItem.value!!)
                        }
                        if (!writeResult) {
                            Logger.i(TAG, "writeResultToSettingProvider, write setting false! ${settingItemConfig.name}")
                        }
                    }
                }   // map item loop end
                // No map item matched the received value, so writeResult stays false and the
                // caller records a failure.
                if (hasFound == 0) {
                    Logger.w(TAG, "writeResultToSettingProvider, can not found any mapItem! result:$thirdSettingItemResult, itemConfig:${settingItemConfig.name}")
                }
            } else {
                Logger.w(TAG, "writeResultToSettingProvider, can not get the value map table with name:${resultEntity.name}. result:$thirdSettingItemResult")
            }
            // Returns false when no table exists for the result name, when no item matched, or
            // when the last matching write failed.
            return writeResult
        }
    }
}
