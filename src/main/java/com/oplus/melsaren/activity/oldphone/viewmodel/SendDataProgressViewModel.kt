/*
 * Drives the sending phone's transfer progress screen and reports statistics when a transfer
 * starts. At construction it wraps a SendDataProgressHandler in a send UI filter and registers a
 * statistics filter in the shared file filter chain. onCleared removes that filter again.
 * prepareBackupState resets and starts performance collection, then on a background coroutine
 * builds a string map describing both phones, the selection, temperature, Wi-Fi and plugins. It
 * sends this map to the paired phone as command 1062 and uploads it, then does the same for the
 * installed app list as command 1064.
 */
package com.oplus.melsaren.activity.oldphone.viewmodel

import com.oplus.phoneclone.activity.oldphone.viewmodel.SendDataProgressHandler
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.filter.UiFilterManager
import app.json.JsonUtils
import app.backup.util2.VersionUtils
import app.listener.WeakProgressViewHandler
import app.log.Logger
import app.receive.SendUIFilter
import com.oplus.backuprestore.common.utils.SecureUtils
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.temperature.TemperatureMonitorCompat
import com.oplus.foundation.activity.viewmodel.AbstractProgressViewModel
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.foundation.utils.Version
import com.oplus.melsaren.connect.connector.WifiConnector
import com.oplus.melsaren.file.scan.FileScannerManager
import com.oplus.melsaren.msg.MessageFactory
import com.oplus.melsaren.statistics.PerformanceStatisticsManager
import com.oplus.melsaren.statistics.UploadOldInstalledAppInfo
import com.oplus.melsaren.utils.StatisticsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import melsaren.send.BaseSendProcessor
import melsaren.statistics.OldPhoneStatisticsFilter

class SendDataProgressViewModel(private val savedStateHandle: SavedStateHandle) :
    AbstractProgressViewModel() {

    /**
     * wrapFilter's result is cast back to SendUIFilter, so construction throws ClassCastException
     * if a different type comes back; taskRunner and handler both read from this single instance.
     */
    private val handlerHolder: SendUIFilter = UiFilterManager.wrapFilter(
        3,
        SendUIFilter(SendDataProgressHandler())
    ) as SendUIFilter

    /**
     * A missing or null saved value reads as false; keeping the flag in SavedStateHandle lets it
     * come back when saved state is restored.
     */
    fun hasShownOplusAccountView(): Boolean =
        savedStateHandle.get<Boolean>(KEY_HAS_SHOWN_OPLUS_ACCOUNT_VIEW_FLAG) == true

    fun setHasShownOplusAccountView(hasShown: Boolean) {
        savedStateHandle[KEY_HAS_SHOWN_OPLUS_ACCOUNT_VIEW_FLAG] = hasShown
    }


    /**
     * Built lazily on first access, which happens in init after handlerHolder is assigned, because
     * Kotlin runs property initializers and init blocks in declaration order; fileFilterSource
     * must be a BaseSendProcessor or the cast throws.
     */
    private val statisticsFilterLazy: Lazy<OldPhoneStatisticsFilter> = lazy {
        OldPhoneStatisticsFilter(
            WeakProgressViewHandler(handler),
            fileFilterSource as BaseSendProcessor
        )
    }

    private val statisticsFilter: OldPhoneStatisticsFilter get() = statisticsFilterLazy.value

    /**
     * Removing by name before adding replaces any filter already registered under the statistics
     * filter's name instead of stacking a second one.
     */
    init {
        with(fileFilterSource.filterChain) {
            remove(statisticsFilter.filterName)
            addFilter(
                statisticsFilter.filterName,
                statisticsFilter,
            )
        }

    }

    override val taskRunner: SendUIFilter get() = handlerHolder

    /**
     * Collection state is reset and started, and the message sender is set, before the upload is
     * launched; the upload runs on Dispatchers.Default inside viewModelScope, so it does not block
     * the caller's thread.
     */
    override fun prepareBackupState(selectedData: SharedSelectedData) {
        super.prepareBackupState(selectedData)
        // 重置备份状态
        PerformanceStatisticsManager.resetState()
        // 开始收集信息
        PerformanceStatisticsManager.startCollecting(false)
        PerformanceStatisticsManager.setMessageSender(fileFilterSource as BaseSendProcessor);
        viewModelScope.launch(Dispatchers.Default) {
            uploadInfoWhenStartClonePhone(selectedData)
        }
    }

    /**
     * Reads the handler back out of taskRunner and casts it, relying on handlerHolder having been
     * built around a SendDataProgressHandler.
     */
    override val handler: SendDataProgressHandler
        get() = taskRunner.getHandler() as SendDataProgressHandler

    /**
     * Joins entries as label-value pairs separated by ", ", for example {a=1, b=2} gives "La-1,
     * Lb-2", where La and Lb are the app labels; a null or empty map gives an empty string.
     */
    fun Map<String, Any>?.joinMapEntries(): String {
        val res = StringBuilder()
        val lastIndex = this?.size ?: 0
        this?.takeIf { it.isNotEmpty() }?.let { map ->
            for (i in map.entries.withIndex()) {
                res.append("${PerformanceStatisticsManager.getAppLabel(i.value.key)}-${i.value.value}").also {
                    // lastIndex holds the entry count, so the separator goes after every entry
                    // except the last and the result has no trailing ", ".
                    if (i.index + 1 < lastIndex) {
                        res.append(", ")
                    }
                }
            }
        }
        return res.toString()
    }

    /**
     * 开始执行数据传输时打点
     */
    @VisibleForTesting
    fun uploadInfoWhenStartClonePhone(selectedData: SharedSelectedData) {
        Logger.logi(TAG, "uploadInfoWhenStartClonePhone")
        // Each phone's fields are added only when its Version is non-null, so a missing local or
        // paired version leaves out that whole group of keys.
        val versionInfoMap = mutableMapOf<String, String>()
        val oldPhoneVersion = VersionUtils.getLocalVersion()
        oldPhoneVersion?.apply {
            versionInfoMap["OLD_PHONE_MODEL"] =
                StatisticsUtils.replaceComma(model)
            versionInfoMap["OLD_PHONE_ANDROID_VERSION"] =
                StatisticsUtils.replaceComma(androidVersion)
            versionInfoMap["OLD_PHONE_OS_VERSION"] = StatisticsUtils.replaceComma(osVersion)
            versionInfoMap["OLD_PHONE_APP_VERSION"] =
                StatisticsUtils.replaceComma(appVersionName)
            versionInfoMap["OLD_PHONE_APP_VERSION_CODE"] = "${appVersionCode}"
            versionInfoMap["OLD_PHONE_TRANSFER_VERSION"] = "${transferVersion}"
            versionInfoMap["OLD_PHONE_BATTERY_LEVEL"] = "${batteryLevel}"
            // The raw byte count gets a "B" suffix before changeSizeUnit converts it for the size
            // key.
            versionInfoMap["OLD_PHONE_AVAILABLE_SIZE_UNIT_M"] =
                "${StatisticsUtils.changeSizeUnit("${availableSize}B")}"
            versionInfoMap["OLD_PHONE_IS_OVERSEA"] = "${isEnabled}"
            // contentToString renders the plugin list as "[p1, p2]"; a null list omits the key.
            supportPlugins?.apply {
                versionInfoMap["OLD_PHONE_SUPPORT_PLUGIN"] =
                    toTypedArray().contentToString()
            }
        }
        val newPhoneVersion = VersionUtils.getPairedVersion()
        newPhoneVersion?.apply {
            versionInfoMap["NEW_PHONE_MODEL"] =
                StatisticsUtils.replaceComma(model)
            versionInfoMap["NEW_PHONE_ANDROID_VERSION"] =
                StatisticsUtils.replaceComma(androidVersion)
            versionInfoMap["NEW_PHONE_OS_VERSION"] = StatisticsUtils.replaceComma(osVersion)
            versionInfoMap["NEW_PHONE_APP_VERSION"] =
                StatisticsUtils.replaceComma(appVersionName)
            versionInfoMap["NEW_PHONE_APP_VERSION_CODE"] = "${appVersionCode}"
            versionInfoMap["NEW_PHONE_TRANSFER_VERSION"] = "${transferVersion}"
            versionInfoMap["NEW_PHONE_BATTERY_LEVEL"] = "${batteryLevel}"
            versionInfoMap["NEW_PHONE_AVAILABLE_SIZE_UNIT_M"] =
                "${StatisticsUtils.changeSizeUnit("${availableSize}B")}"
            versionInfoMap["NEW_PHONE_IS_OVERSEA"] = "${isEnabled}"
            supportPlugins?.apply {
                versionInfoMap["NEW_PHONE_SUPPORT_PLUGIN"] = toTypedArray().contentToString()
            }
        }
        PerformanceStatisticsManager.registerPkgIndexes(selectedData.selectedPackages)
        // Each selected package is appended as label-hash-formattedName followed by "#", so two
        // packages give "L1-h1-f1#L2-h2-f2#"; an empty selection stores an empty string.
        val pkgStringBuilder = StringBuilder()
        selectedData.selectedPackages.takeUnless { it.isEmpty() }?.let {
            for (pkg in it) {
                pkgStringBuilder.append("${PerformanceStatisticsManager.getAppLabel(pkg)}-${
                    SecureUtils.hashPkgTo32String(pkg)
                }-${Logger.formatPkg(pkg)}#")
            }
        }
        versionInfoMap["package_mapping"] = pkgStringBuilder.toString() ;
        versionInfoMap["select_item_count"] = selectedData.selectedCountMap.toString()
        versionInfoMap["select_item_size"] =  selectedData.selectedSizeMap.joinMapEntries()
        versionInfoMap["select_apk_size"] = selectedData.selectedApkSizeMap.joinMapEntries()
        versionInfoMap["select_appdata_size"] = selectedData.selectedAppDataMap.joinMapEntries()
        versionInfoMap["select_transfer_appdata_apps"] = selectedData.selectedTransferAppDataPackages.map{pkg->PerformanceStatisticsManager.getAppLabel(pkg)}.toString()
        versionInfoMap["select_total_size"] = selectedData.selectedTotalSize.toString()
        versionInfoMap["select_app_total_size"] = selectedData.selectedAppTotalSize.toString()
        versionInfoMap["is_break_resume"] = selectedData.isBreakResume.toString()
        versionInfoMap["select_types"] = selectedData.selectedTypes.toString()
        versionInfoMap["temperature"] = TemperatureMonitorCompat.getInstance().getTemperature().toString();
        // The first value of the scan pair is stored as the 5G count and the second as the total
        // count.
        WifiConnector.getInstance().previewScanWifiEnvironment().also {pair->
            versionInfoMap["scanned_5g_wifi_count"] = pair.first.toString() ;
            versionInfoMap["scanned_total_wifi_count"] = pair.second.toString() ;
        }
        val oplusInfoMapString =  StringBuilder();
        // Only plugins whose uniqueID is among the selected types are listed, and a null plugin
        // list adds nothing; if the package info lookup returns null, "null" appears in its
        // version fields.
        fileFilterSource.pluginInfoList?.filter {
            selectedData.selectedTypes.contains(it.uniqueID);
        }?.forEach {
            val packageInfo  =  PackageManagerCompat.getInstance().getPackageInfo( it.packageName);
            oplusInfoMapString.append("[${it.uniqueID}]-${Logger.formatPkg(it.packageName)}-${packageInfo?.versionName}-${packageInfo?.versionCode}#");
        }
        versionInfoMap["old_phone_plugin_version"] = oplusInfoMapString.toString() ;
        Logger.logi(TAG, "uploadInfoWhenStartClonePhone , map:")
        // Logs every collected key and value before anything is sent.
        for (item in versionInfoMap) {
            Logger.logi(TAG, "${item.key} : ${item.value}")
        }
        // The map is sent in Map.toString form, "{key=value, ...}", as command 1062 to the paired
        // phone, and the same map is then uploaded locally.
        MessageFactory.INSTANCE.createStringCommand(1062, versionInfoMap.toString()).also {
            (fileFilterSource as BaseSendProcessor).sendMessage(it)
        }
        StatisticsUtils.uploadInfoMap("old_phone_start_clone_info_map",versionInfoMap);
        // Reuses the two Version objects read at the top of this method.
        uploadInstalledAppInfo(localVersion = oldPhoneVersion, pairedVersion = newPhoneVersion)
    }

    /**
     * Builds one entry per scanned APK as hash-maskedPackage-versionCode-versionName, wraps it
     * with both phones' identity fields, sends it as JSON in command 1064, and uploads the same
     * data as a map.
     */
    private fun uploadInstalledAppInfo(localVersion: Version, pairedVersion: Version) {
        val infoMap = FileScannerManager.instance.appScanResult.apkInfoMap
        val infoStrBuilder = StringBuilder()

        // 遍历 Map，拼接每个应用的信息
        for (info in infoMap.entries.withIndex()) {
            infoStrBuilder.append(SecureUtils.hashPkgTo32String(info.value.key))
            infoStrBuilder.append('-')
            infoStrBuilder.append(SecureUtils.maskPkg(info.value.key))
            infoStrBuilder.append('-')
            infoStrBuilder.append(info.value.value.versionCode)
            infoStrBuilder.append('-')
            infoStrBuilder.append(info.value.value.versionName)
            // A comma is appended only between entries, so the list has no trailing comma; an
            // empty scan result yields an empty string.
            if (info.index + 1 < infoMap.size) {
                infoStrBuilder.append(',')
            }
        }

        val info = UploadOldInstalledAppInfo(
            false,
            localVersion.model,
            localVersion.serialNumber,
            localVersion.androidVersion,
            localVersion.osVersion,
            localVersion.randomId,
            pairedVersion.model,
            pairedVersion.serialNumber,
            pairedVersion.androidVersion,
            pairedVersion.osVersion,
            pairedVersion.randomId,
            infoStrBuilder.toString()
        )
        MessageFactory.INSTANCE.createStringCommand(1064, JsonUtils.toJson(info)).also {
            (fileFilterSource as BaseSendProcessor).sendMessage(it)
        }
        StatisticsUtils.uploadInfoMap("old_phone_installed_app_list",info.toMap());
    }

    /**
     * Removes the filter that init added, before the base class clears its own state.
     */
    override fun onCleared() {
        Logger.logi(TAG, "onCleared")
        with(fileFilterSource.filterChain) {
            remove(statisticsFilter.filterName)
        }
        super.onCleared()
    }

    companion object {
        private const val TAG = "SendDataProgressViewModel"
        /**
         * Key under which the account-view flag is kept in SavedStateHandle.
         */
        private const val KEY_HAS_SHOWN_OPLUS_ACCOUNT_VIEW_FLAG = "key_has_shown_oplus_account_view_flag"
    }
}
