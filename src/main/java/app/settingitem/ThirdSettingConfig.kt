package app.settingitem

import android.os.Build
import app.backup.util2.VersionUtils
import app.log.Logger
import app.util.CloneCacheUtils
import com.google.gson.Gson
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.msg.CommandMessage
import com.oplus.melsaren.thirdPlugin.settingitems.ThirdSettingItemResultEntity

/**
 * The old phone's side of the setting items of a phone clone to another brand: the new phone sends
 * its setting-item config (command 1056: the encoded brands it serves, the encoded config XML);
 * plugin 1290 reads this phone's values of those items, and what was read is sent back once the
 * transfer ends (command 80001).
 */
class ThirdSettingConfig private constructor() {

    companion object {
        private const val TAG = "ThirdSettingConfig"

        @JvmStatic
        val instance: ThirdSettingConfig by lazy { ThirdSettingConfig() }
    }

    private val parser = SettingItemConfigParser()

    @Volatile
    private var settingItemMap: Map<Int, SettingItemEntity>? = null

    @Volatile
    private var results: List<ThirdSettingItemResultEntity> = emptyList()

    /** Command 1056 from the new phone: args[0] the encoded brands ("a;b;"), args[1] the encoded config. */
    fun onSettingResult(message: CommandMessage) {
        val args = message.args
        if (args == null || args.size < 2) {
            Logger.w(TAG, "onSettingResult, no config in ${message.command}")
            settingItemMap = emptyMap()
            return
        }
        val localBrand = CloneCacheUtils.getBase64EncodeString(Build.BRAND, true, true)
        val brands = args[0].split(";").filter { it.isNotEmpty() }
        if (!brands.contains(localBrand)) {
            Logger.w(TAG, "onSettingResult, this brand is not served by the config")
            settingItemMap = emptyMap()
            return
        }
        settingItemMap = try {
            parser.parseConfig(CloneCacheUtils.getBase64DecodeString(args[1], false))
        } catch (e: Exception) {
            Logger.w(TAG, "onSettingResult, parse failed: $e")
            emptyMap()
        }
        Logger.i(TAG, "onSettingResult, items: ${settingItemMap?.size}")
    }

    fun isNewPhoneConfigReady(): Boolean = settingItemMap != null

    fun getSettingItemMap(): Map<Int, SettingItemEntity>? = settingItemMap

    /**
     * Whether plugin 1290 can run in a transfer: the new phone's config has items for this phone
     * and, when checkVersionFlag, the paired version carries the setting-item flag.
     */
    fun isEnabled(checkVersionFlag: Boolean): Boolean {
        val items = settingItemMap
        if (items.isNullOrEmpty()) {
            return false
        }
        return !checkVersionFlag || SettingItemsRestoreManager.isVersionFlagSupported(VersionUtils.getPairedVersion())
    }

    /**
     * Reads this phone's value of every item of the config, by the first support version that
     * fits this phone; items without a value are left out.
     */
    fun collectSettingItemResults(config: Map<Int, SettingItemEntity>?): List<ThirdSettingItemResultEntity> {
        val context = BackupRestoreApplication.getAppContext()
        val collected = ArrayList<ThirdSettingItemResultEntity>()
        config?.values?.forEach { entity ->
            val supportVersion = entity.supportInfo.firstOrNull { ThirdSettingItemUtils.isSupportedVersion(it) }
                ?: return@forEach
            for (settingItem in supportVersion.settingItems) {
                val result = try {
                    ThirdSettingItemUtils.getSettingItemValue(context, entity.settingId, settingItem)
                } catch (e: IllegalArgumentException) {
                    Logger.w(TAG, "collectSettingItemResults, id ${entity.settingId}: $e")
                    null
                }
                if (result != null) {
                    collected.add(ThirdSettingItemResultEntity(entity.settingId, entity.desc, result))
                    break
                }
            }
        }
        results = collected
        return collected
    }

    /** What was read, as JSON for the new phone; empty when nothing was read. */
    fun getSettings(): String = if (results.isEmpty()) "" else Gson().toJson(results)

    /** Drops the config and the values of the finished transfer. */
    fun clear() {
        settingItemMap = null
        results = emptyList()
    }
}
