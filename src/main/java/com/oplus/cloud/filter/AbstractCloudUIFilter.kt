/*
 * Drives one cloud backup or restore run and turns plugin lifecycle callbacks into UI bundles for
 * the handler. onInit picks plugins from the processor by selected types and apps, marks each
 * supported selected type as not yet successful, and then starts the run. Plugin start, progress
 * and end callbacks each build a fresh bundle with "type", "state" and count keys and send it to
 * one of the handler's methods. onPluginEnd also records per-type success and appends a
 * PluginResult. onAllEnd then reports overall success and schedules wake-lock release.
 */
package com.oplus.cloud.filter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.backup.ui.AbstractBrUiFilter
import app.backup.util2.WakeLockManager
import app.filter.BaseFilter
import app.filter.FilterChain
import app.log.Logger
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper
import com.oplus.foundation.utils.TaskExecutorManager
import com.realme.backuprestore.R
import plugin.process.AbsPluginProcessor
import transfer.TransferCallback
import transfer.TransferData

abstract class AbstractCloudUIFilter(callback: TransferCallback?) : BaseFilter(callback) {
    /**
     * Starts at 0 and becomes 1 when onStart runs.
     */
    var state: Int = 0
    /**
     * Held from onInit, which must run before the run's other callbacks.
     */
    private var processor: AbsPluginProcessor? = null
    /**
     * Filled once, from the first created plugin that reports a non-empty root path.
     */
    var rootPath: String? = null
        private set
    var filterChain: FilterChain? = null
        private set
    var pluginMap: HashMap<String, PluginInfo>? = null
        private set

    /**
     * for backup and restore report result
     */
    @JvmField
    var results: ArrayList<AbstractBrUiFilter.PluginResult?>? = ArrayList<AbstractBrUiFilter.PluginResult?>()
    /**
     * Maps plugin type ids to outcome. onInit sets every selected, supported type to false, and
     * onPluginEnd overwrites the entry with the real result. For example, with "16" and "790"
     * selected and only "16" finished successfully, the map holds 16=true and 790=false.
     */
    private val successMap = HashMap<String, Boolean>()

    /**
     * Subclass-supplied value put under "state" in start, restore-start and most progress bundles.
     */
    abstract val runState: Int
    /**
     * Subclass-supplied value put under "state" in plugin-end bundles and in app ("16") progress
     * bundles.
     */
    abstract val endState: Int

    /*
     * 当单个应用备份开始的时候，界面应该只显示正在备份该应用数据，精确到app图标的名称
     * @param bundle 单个应用备份开始的时候主模块传递过来的参数
     * 主要是包含一些app的信息(比如包名、名称等)
     * @param context Context
     */
    override fun onAppBackupStart(filterDispatcher: FilterChain.FilterDispatcher, bundle: Bundle, context: Context) {
        super.onAppBackupStart(filterDispatcher, bundle, context)

        val bundle2 = Bundle()
        val name = bundle.getString("label_name")
        val packageName = bundle.getString("package_name")

        // The app label is formatted into the subtitle, and type "16" tags this as app data for
        // the handler.
        bundle2.putString("subTitle", context.getString(R.string.phone_clone_app_backuping, name))
        bundle2.putString("appPackageName", packageName)
        bundle2.putInt("state", this.runState)
        bundle2.putString("type", "16")

        handler?.onStart(bundle2)
    }


    /**
     * Returns false at the first failed entry and true otherwise. An empty map, such as when no
     * selected type was supported, gives true.
     */
    fun isAllSuccessful(): Boolean {
        val it = successMap.iterator()
        while (it.hasNext()) {
            val nextNode = it.next()
            if (!nextNode.value) {
                Logger.d("AbstractCloudUIFilter", "isAllSuccessful  return false entry.key = " + nextNode.key)
                return false
            }
        }
        return true
    }


    /**
     * 插件（应用）备份开始时候，主模块会通知当前正在备份的插件，界面UI做出反应
     * @param context Context
     */
    override fun onStart(filterDispatcher: FilterChain.FilterDispatcher, context: Context) {
        this.state = 1
        super.onStart(filterDispatcher, context)
    }

    /**
     * 单个插件（应用类型）备份开始的时候，主模块会通知当前正在备份的插件，界面UI做出反应
     */
    override fun onPluginStart(filterDispatcher: FilterChain.FilterDispatcher, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        // Uses the base class's dispatchPluginStart, then reports the start through
        // handler.onFinish with runState.
        super.dispatchPluginStart(filterDispatcher, pluginInfo, bundle, context)
        val bundle = Bundle()
        bundle.putString("type", pluginInfo.getUniqueID())
        bundle.putInt("state", this.runState)

        // Only the app plugin ("16") gets a generic "backing up" subtitle.
        if ("16" == pluginInfo.getUniqueID()) {
            bundle.putString("subTitle", context.getString(R.string.backuping))
        }
        handler.onFinish(bundle)
    }

    /**
     * 单个插件（应用类型）备份完成的时候，主模块会通知当前正在备份的插件，界面UI做出反应
     *
     * @param bundle 单个插件（应用类型）备份完成之后，插件需要向主模块传递的一些参数
     */
    override fun onPluginEnd(filterDispatcher: FilterChain.FilterDispatcher, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        super.onPluginEnd(filterDispatcher, pluginInfo, bundle, context)
        var type = pluginInfo.getUniqueID()
        // Both counts default to -1 when the plugin did not send them, and that -1 is passed on
        // unchanged.
        val maxCount = bundle.getInt("max_count", -1)
        val completedCount = bundle.getInt("completed_count", -1)

        val bundle2 = Bundle()
        bundle2.putString("type", type)
        bundle2.putInt("maxCount", maxCount)
        bundle2.putInt("completedCount", completedCount)
        bundle2.putInt("state", this.endState)

        Logger.d("AbstractCloudUIFilter", "pluginEnd, bundle = " + bundle)
        handler.onPause(bundle2)

        // A missing result reads as 2, so only an explicit result of 1 counts as success.
        val resultStatus: Int = ProgressHelper.getBRResult(bundle, 2)
        val status = resultStatus == 1
        // Results from "352" are stored under "930", so they update the entry onInit seeded for
        // "930" rather than adding a new key.
        if (type == "352") {
            type = "930"
        }
        successMap[type] = status

        val result = AbstractBrUiFilter.PluginResult()
        result.pluginId = type
        result.maxCount = maxCount
        result.completedCount = completedCount
        result.packageName = pluginInfo.getPackageName()
        // The result list may be set to null by callers, so adding is skipped in that case.
        results?.add(result)
    }

    override fun onPluginCreated(filterDispatcher: FilterChain.FilterDispatcher, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        super.onPluginCreated(filterDispatcher, pluginInfo, bundle, context)
        // Later plugins do not overwrite a root path that is already set.
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = pluginInfo.getRootPath()
            Logger.d("AbstractCloudUIFilter", "pluginCreated mRootPath =$rootPath")
        }
    }

    override fun onAppRestoreStart(filterDispatcher: FilterChain.FilterDispatcher, bundle: Bundle, context: Context) {
        super.onAppRestoreStart(filterDispatcher, bundle, context)

        val bundle2 = Bundle()
        val name = bundle.getString("label_name")
        val packageName = bundle.getString("package_name")

        bundle2.putString("subTitle", context.getString(R.string.phone_clone_app_restoring, name))
        bundle2.putString("appPackageName", packageName)
        bundle2.putInt("state", this.runState)
        bundle2.putString("type", "16")

        handler?.onStart(bundle2)
    }

    /**
     * 单个插件（应用类型）备份中时候，主模块会通过bundle参数传递进度值，界面UI做出反应
     * @param bundle 插件传递过来的进度参数
     */
    override fun onPluginProgress(filterDispatcher: FilterChain.FilterDispatcher, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        super.onPluginProgress(filterDispatcher, pluginInfo, bundle, context)
        val bundle2 = Bundle()
        bundle2.putString("type", pluginInfo.getUniqueID())
        // Unlike onPluginEnd, missing counts read as 0 here, since Bundle.getInt defaults to 0.
        bundle2.putInt("maxCount", bundle.getInt("max_count"))
        bundle2.putInt("completedCount", bundle.getInt("completed_count"))

        // App progress is sent through onStart with the package name and endState. Every other
        // type goes through onResume with runState.
        if ("16" == pluginInfo.getUniqueID()) {
            bundle2.putString("appPackageName", bundle.getString("package_name"))
            bundle2.putInt("state", this.endState)
            handler.onStart(bundle2)
        } else {
            bundle2.putInt("state", this.runState)
            handler.onResume(bundle2)
        }
    }

    override fun onAllEnd(filterDispatcher: FilterChain.FilterDispatcher, bundle: Bundle, context: Context) {
        super.onAllEnd(filterDispatcher, bundle, context)
        // The run's end reaches the cloud callback (CloudProgressViewHandler reads "is_success").
        handler.onComplete(Bundle().apply { putBoolean("is_success", isAllSuccessful()) })
        //releaseWakeLocks
        TaskExecutorManager.runInBackgroundDelay(22000L) {
            val manager = WakeLockManager.getInstance(context)
            manager.releaseWakeLocks()
        }
    }

    override fun onException(filterDispatcher: FilterChain.FilterDispatcher, pluginInfo: PluginInfo, bundle: Bundle, context: Context, throwable: Throwable) {
        super.onException(filterDispatcher, pluginInfo, bundle, context, throwable)
        Logger.error("AbstractCloudUIFilter", "exceptionCaught :$pluginInfo, $bundle$throwable")
        val errorType: Int = ProgressHelper.getErrorType(bundle)
        // Only error type 1 is shown, as a result of 2 sent through onPause. successMap is not
        // changed here, so the type stays false unless onPluginEnd later records success.
        if (errorType == 1) {
            val bundle2 = Bundle()
            bundle2.putString("type", pluginInfo.getUniqueID())
            ProgressHelper.putBRResult(bundle2, 2)
            handler.onPause(bundle2)
        }
    }

    override fun onActivityDestroy(activity: Activity) {
        // Releases the chain taken from the processor in onInit, if onInit has run.
        filterChain?.release()
    }

    /**
     * Called only for the selected parent plugin "16", and its bundle becomes that plugin's
     * params.
     */
    abstract fun buildPluginParams(data: TransferData?): Bundle?

    /**
     * 初始化filter
     * @param data  TransferData
     * @param processor AbsPluginProcessor
     */
    override fun onInit(data: TransferData, processor: AbsPluginProcessor) {
        this.processor = processor
        this.filterChain = processor.getFilterChain()

        val pluginList: List<PluginInfo> = processor.getPluginList()

        val typeList: ArrayList<String>? = data.selectTypes
        val appList: ArrayList<String>? = data.selectedApps

        pluginMap = HashMap()

        // Parent plugins are kept when their own id is selected. Child plugins are kept when no
        // app list is given and their parent is selected, but "790" and "930" also need their own
        // id selected. Otherwise a "930" or "790" child is always kept, for example when an app
        // list is present.
        for (pluginInfo: PluginInfo in pluginList) {
            val id = pluginInfo.getUniqueID()

            if (pluginInfo.isParent()) {
                if (typeList != null && typeList.contains(id)) {
                    if ("16" == id) {
                        // for app backup
                        val parmas = buildPluginParams(data)
                        pluginInfo.setParams(parmas)
                    }
                    pluginMap!![id] = pluginInfo
                }
            } else if (appList == null && typeList != null && typeList.contains(pluginInfo.getParentID())) {
                if ("790" == id && !typeList.contains("790")) {
                    continue
                }
                if ("930" == id && !typeList.contains("930")) {
                    continue
                }
                pluginMap!![id] = pluginInfo
            } else if ("930" == id || "790" == id) {
                pluginMap!![id] = pluginInfo
            }
        }

        // Each selected id that maps to a kept plugin is seeded as false, and unsupported ids are
        // only logged.
        if (typeList != null) {
            for (id in typeList) {
                if (!pluginMap!!.containsKey(id)) {
                    Logger.warn("AbstractCloudUIFilter", "init $id is not support")
                } else {
                    successMap[id] = false
                }
            }
        }

        // brType 0 prepares with false and backs up, 1 prepares with true and restores, and any
        // other value starts nothing.
        if (processor.brType == 0) {
            processor.prepare(false, pluginMap)
            processor.backup()
        } else if (1 == processor.brType) {
            processor.prepare(true, pluginMap)
            processor.restore()
        }
    }

    override fun getFilterName(): String = "AbstractCloudUIFilter"

    companion object
}
