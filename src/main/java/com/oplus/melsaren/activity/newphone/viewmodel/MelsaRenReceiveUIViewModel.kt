/*
 * Lazily builds a send processor and uses it to manage a restore-data preparation filter and to
 * send an app-optimize policy message, while keeping the old-phone type in a StateFlow mirrored
 * into SavedStateHandle. Either filter method reads pluginProcess, so the first such call creates
 * the processor.
 */
package com.oplus.melsaren.activity.newphone.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.clone.filter.MelsaRenFeatureConfig
import app.extensions.getInvalidInt
import app.json.JsonUtils
import app.log.Logger
import app.log.SdkVersions
import app.optimize.NewPhoneAppOptimizer
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.viewmodel.AbstractProgressSharedViewModel
import com.oplus.melsaren.feature.FeatureConfig
import com.oplus.melsaren.feature.OptimizeAppFeature
import com.oplus.melsaren.msg.MessageFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import melsaren.send.BaseSendProcessor
import melsaren.send.PluginProcessFactory

/**
 * 用于处理新机UI显示的ViewModel
 */
class MelsaRenReceiveUIViewModel(state: SavedStateHandle) : AbstractProgressSharedViewModel(state) {

    companion object {
        private const val COMPONENT = "MelsaRenReceiveUIViewModel"
    }

    private val pluginProcessLazy = lazy {
        PluginProcessFactory.create(BackupRestoreApplication.getAppContext(), 1)
    }

    /**
     * JvmName renames the property getter so it does not clash on the JVM with the overriding
     * getPluginProcess() function.
     */
    @get:JvmName("pluginProcessValue")
    private val pluginProcess: BaseSendProcessor by pluginProcessLazy

    override fun getPluginProcess(): BaseSendProcessor = pluginProcess

    /**
     * 旧机类型
     */
    var oldPhoneTypeFlow: MutableStateFlow<Int> = MutableStateFlow(state.get<Int>("old_phone_type") ?: getInvalidInt())
        private set

    init {
        // 旧机类型变化时同步保存到SavedStateHandle
        viewModelScope.launch {
            // A StateFlow replays its current value, so the first collection writes the initial
            // value back, then each distinct change follows.
            oldPhoneTypeFlow.collect {
                state["old_phone_type"] = it
            }
        }
    }

    /**
     * 注册数据处理器
     */
    fun registerPrepareDataFilter() {
        pluginProcess.getFilterChain()?.let {
            Logger.info(COMPONENT, "registerPrepareDataFilter")
            val name = prepareDataFilter.getFilterName()
            // Removing by name first makes repeated registration replace the entry instead of
            // depending on how addFilter treats an existing name.
            it.remove(name)
            it.addFilter(name, prepareDataFilter)
        }
    }


    /**
     * 取消恢复数据预处理
     */
    fun unRegisterPrepareDataFilter() {
        Logger.info(COMPONENT, "unRegisterPrepareDataFilter")
        pluginProcess.getFilterChain()?.let {
            it.remove(prepareDataFilter.getFilterName())
        }
    }

    /**
     * The first register or unregister call builds this filter, even when it is only being
     * removed.
     */
    private val prepareDataFilterLazy = lazy { PrepareRestoreDataFilter(viewModelScope) }
    val prepareDataFilter by prepareDataFilterLazy

    fun sendNewPhoneAppOptimizePolicy() {
        NewPhoneAppOptimizer.instance.prepare()
        // 支持应用优化特性且系统版本满足要求时，发送新机应用优化策略
        if (FeatureConfig.hasFeature(OptimizeAppFeature) && SdkVersions.isAtLeastS()) {
            viewModelScope.launch(Dispatchers.IO) {
                // When getAppOptimizePolicy() returns null, apply is skipped and msg stays null,
                // yet serialization and sending still follow.
                val msg = MelsaRenFeatureConfig.getAppOptimizePolicy()?.apply {
                    newPhoneHasSystemFunction = NewPhoneAppOptimizer.instance.hasSystemFunction()
                    newPhoneVdexVersion = NewPhoneAppOptimizer.instance.getVdexVersion(BackupRestoreApplication.getAppContext())
                }
                val content = JsonUtils.toExposedJson(msg)
                Logger.d(COMPONENT, "sendNewPhoneAppOptimizePolicy  MSG_NEW_PHONE_APP_OPTIMIZE_POLICY $content")
                pluginProcess.sendMessage(MessageFactory.INSTANCE.createStringCommand(1081, content))
            }
        }
    }
}
