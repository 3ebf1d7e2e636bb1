/*
 * Drives the receiving side of a migration. It plugs a file-create-time filter and a
 * customize-restore filter into the shared file filter chain and exposes a registered
 * ReceiveRestoreFilter as the task runner. Before restore starts, it resets and feeds performance
 * statistics, uploads a package-index map and plugin versions, and may insert a note-handling
 * filter depending on the paired phone. When restore starts, it gives the selected packages to the
 * customize filter. When cleared, it takes its two filters back out of the chain.
 */
package com.oplus.melsaren.activity.newphone.viewmodel

import com.oplus.phoneclone.activity.newphone.viewmodel.ReceiveDataProgressHandler
import androidx.annotation.VisibleForTesting
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.backuprestore.common.utils.SecureUtils
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.foundation.activity.viewmodel.AbstractProgressViewModel
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.melsaren.filter.HWNoteHandleFilter
import com.oplus.melsaren.statistics.PerformanceStatisticsManager
import com.oplus.melsaren.utils.StatisticsUtils
import app.filter.UiFilterManager
import app.log.Logger
import pluginfilter.CustomizePluginRestoreFilter
import app.receive.ModifyFileCreateTimeFilter
import app.receive.ReceiveRestoreFilter
import melsaren.send.BaseSendProcessor
import app.util.CloneCacheUtils
import app.backup.util2.VersionUtils

/**
 * 接收模块的数据迁移进度的ViewModel，支持
 * 1.正常的clone迁移: 选择需要迁移的数据类型 [SharedSelectedData.selectedTypes]，选择需要迁移的应用 [SharedSelectedData.selectedPackages]
 * 2.自定义恢复: 为选择的插件设置需要迁移的应用列表
 */
class ReceiveDataProgressViewModel : AbstractProgressViewModel() {
    companion object {
        private const val TAG = "ReceiveDataProgressViewModel"
    }

    /**
     * Registered lazily under id 4; the returned value is cast back, so the registry must return a
     * ReceiveRestoreFilter.
     */
    private val uiFilter: ReceiveRestoreFilter by lazy {
        UiFilterManager.register(4, ReceiveRestoreFilter(ReceiveDataProgressHandler())) as ReceiveRestoreFilter
    }
    val customizeRestoreFilter: CustomizePluginRestoreFilter by lazy {
        CustomizePluginRestoreFilter()
    }

    /**
     * Requires fileFilterSource to be a BaseSendProcessor, otherwise the cast throws when first
     * used.
     */
    private val mModifyFileCreateTimeFilter by lazy {
        ModifyFileCreateTimeFilter(fileFilterSource as BaseSendProcessor)
    }

    init {
        // Each filter is removed by name before being added, so building this ViewModel again
        // never leaves duplicate entries in the shared chain.
        fileFilterSource.getFilterChain().apply {
            remove(mModifyFileCreateTimeFilter.filterName)
            addFilter(mModifyFileCreateTimeFilter.filterName, mModifyFileCreateTimeFilter)
            remove(customizeRestoreFilter.filterName)
            addFilter(customizeRestoreFilter.filterName, customizeRestoreFilter)
        }
    }

    override val taskRunner: ReceiveRestoreFilter
        get() = uiFilter

    /**
     * The cast relies on uiFilter having been built with a ReceiveDataProgressHandler.
     */
    override val handler: ReceiveDataProgressHandler
        get() = taskRunner.getHandler() as ReceiveDataProgressHandler

    /**
     * Statistics are reset first, then the mapping is uploaded and collection starts, so earlier
     * session data cannot leak into this report.
     */
    override fun prepareBackupState(selectedData: SharedSelectedData) {
        super.prepareBackupState(selectedData)
        // 重置上报数据
        PerformanceStatisticsManager.resetState()
        // 上报任务映射关系
        uploadMappingStatistics(selectedData)
        // 上报新旧机数据
        PerformanceStatisticsManager.startCollecting(true)
        PerformanceStatisticsManager.setMessageSender(fileFilterSource as BaseSendProcessor)

        // 备忘录识别
        if (selectedData.selectedTypes.contains("128")) {
            // The encoded value of the paired version's serialNumber is matched below against two
            // fixed encoded constants.
            val oldPhoneSerial = VersionUtils.getPairedVersion()?.serialNumber
            val oldPhoneBrand = CloneCacheUtils.getBase64EncodeString(
                VersionUtils.getPairedVersion().serialNumber,
                false, false
            )
            val isOldPhoneHWOrHonor = (oldPhoneBrand == "aHVhd2Vp" || oldPhoneBrand == "aG9ub3I")
            Logger.d(
                TAG, ("initBeforeBackupRestore selectedTypes ${selectedData.selectedTypes} " +
                        " $oldPhoneSerial->$oldPhoneBrand isOldPhoneHWOrHonor:$isOldPhoneHWOrHonor")
            )
            // Disabled on every pass, so a flag set during an earlier session does not carry over
            // when the conditions no longer hold.
            HWNoteHandleFilter.enabled = false
            // 新机可插入时才需要开启备忘录识别
            if (isOldPhoneHWOrHonor && HWNoteHandleFilter.isSupportInsertNote()) {
                HWNoteHandleFilter.enabled = true
                // Remove-then-add keeps a single HWNoteHandleFilter in the chain and starts its
                // parse listener only when it is enabled.
                fileFilterSource.getFilterChain().remove("HWNoteHandleFilter")
                fileFilterSource.getFilterChain().addFilter("HWNoteHandleFilter", HWNoteHandleFilter)
                HWNoteHandleFilter.runStartParseListener()
            }
        }
    }

    override fun startBackupOrRestore(selectedData: SharedSelectedData, vararg args: Any) {
        super.startBackupOrRestore(selectedData, *args)
        // A copy is handed over, so later changes to the shared selection do not alter the
        // customize filter's list.
        val pkgList = ArrayList<String>().apply {
            addAll(selectedData.selectedPackages)
        }
        // 设置customize的选择的app列表
        customizeRestoreFilter.setContainedPackages(pkgList)
    }

    /**
     * Both filters added in init are removed before the create-time filter is stopped and the base
     * class is cleared.
     */
    override fun onCleared() {
        Logger.d(TAG, "onCleared")
        fileFilterSource.getFilterChain().apply {
            remove(mModifyFileCreateTimeFilter.filterName)
        }
        fileFilterSource.getFilterChain().apply {
            remove(customizeRestoreFilter.filterName)
        }
        mModifyFileCreateTimeFilter.stop()
        super.onCleared()
    }

    /**
     * 对端数据是否全部收到
     */
    fun isAllDataReceived(): Boolean {
        return handler.isAllReceived()
    }

    /**
     * 上报映射关系统计数据，包含APP顺序索引，插件版本等信息
     */
    @VisibleForTesting
    fun uploadMappingStatistics(selectedData: SharedSelectedData) {
        val selectedPackages = selectedData.selectedPackages
        val pkgMappingRule = StringBuilder()
        // For packages ["a","b"], the result is "App(0)-<hash a>-<masked a>#App(1)-<hash
        // b>-<masked b>#". An empty selection uploads an empty string.
        selectedData.selectedPackages
            .takeIf { it.isNotEmpty() }?.forEachIndexed { index, pkg ->
                pkgMappingRule.append("App(${index})-${SecureUtils.hashPkgTo32String(pkg)}-${Logger.mask(pkg)}#")
            }
        // The indexes registered here follow the same order as the App(n) numbers in the rule
        // string.
        PerformanceStatisticsManager.registerPkgIndexes(selectedPackages)
        Logger.d(
            TAG,
            "initBeforeBackupRestore APPLICATION_MAPPING_RULE $pkgMappingRule"
        )
        StatisticsUtils.uploadInfoMap(
            "application_mapping_rule",
            LinkedHashMap<String, String>().apply {
                put("info", pkgMappingRule.toString())
            }
        )

        // 插件版本信息 和 app版本信息
        val pluginInfoBuilder = StringBuilder()
        val customizePluginInfo = fileFilterSource.getPluginInfoList()
        // Only plugins whose uniqueID is among the selected types are reported; if the plugin list
        // is null, an empty string is uploaded.
        val restoredPlugins = customizePluginInfo
            ?.filter { selectedData.selectedTypes.contains(it.uniqueID) }
        restoredPlugins?.forEach {
            val packageInfo = PackageManagerCompat.getInstance().getPackageInfo(it.packageName)
            // If the package is not installed, packageInfo is null and the version fields appear
            // as "null" in the entry.
            pluginInfoBuilder.append("[${it.uniqueID}]-${Logger.mask(it.packageName)}-${packageInfo?.versionName}-${packageInfo?.versionCode}#")
        }
        Logger.d(
            TAG,
            "initBeforeBackupRestore NEW_PHONE_PLUGIN_APP_VERSION $pluginInfoBuilder"
        )
        StatisticsUtils.uploadInfoMap(
            "new_phone_plugin_app_version",
            LinkedHashMap<String, String>().apply {
                put("info", pluginInfoBuilder.toString())
            }
        )
    }

}
