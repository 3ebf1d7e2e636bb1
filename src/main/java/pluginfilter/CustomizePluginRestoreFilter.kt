/*
 * Writes a boolean "containsWx" into the init args, but only for the plugin whose uniqueID is
 * "1380". The value comes from a package list given beforehand through setContainedPackages.
 */
package pluginfilter

import android.content.Context
import android.os.Bundle
import com.oplus.backup.sdk.v2.host.PluginInfo
import app.filter.BaseFilter
import app.filter.FilterChain

/**
 * 功能描述 定制的插件还原过滤器，用于标记还原数据是否包含微信
 *
 */
class CustomizePluginRestoreFilter : BaseFilter() {

    companion object {

        private const val TAG = "CustomizePluginRestoreFilter"

    }

    /**
     * Stays null until set. A null or empty list leads to false.
     */
    private var containedPackages: List<String>? = null

    fun setContainedPackages(containedPackages: List<String>?) {
        this.containedPackages = containedPackages
    }

    override fun pluginInit(
        dispatcher: FilterChain.FilterDispatcher?,
        pluginInfo: PluginInfo?,
        args: Bundle?,
        context: Context?
    ) {
        // 标记包列表中是否包含微信
        if (pluginInfo?.uniqueID == "1380") {
            // The result is true only when the list holds that exact package string. The args of
            // other plugins are left unchanged.
            if (!containedPackages.isNullOrEmpty() && containedPackages!!.contains(
                    "com.tencent.mm"
                )
            ) {
                args?.putBoolean("containsWx", true)
            } else {
                args?.putBoolean("containsWx", false)
            }
        }
        super.pluginInit(dispatcher, pluginInfo, args, context)
    }

    override fun getFilterName(): String = TAG
}
