package com.oplus.phoneclone.activity.base

import android.content.Context
import app.itemmodel.ItemFactory
import app.itemmodel.isCompleteState
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.viewmodel.AbstractProgressHandler
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.realme.backuprestore.R
import kotlinx.coroutines.CoroutineScope
import melsaren.send.BaseSendProcessor

/**
 * Progress of one side of a phone-to-phone transfer (old phone: sending, new phone: receiving).
 * It keeps the transfer's groups by type id and the items in them, and tells when every group
 * has come to its end.
 */
abstract class AbstractPhoneCloneProgressHandler(scope: CoroutineScope) : AbstractProgressHandler(scope) {

    abstract val mItemFactory: ItemFactory

    override val itemFactory: ItemFactory
        get() = mItemFactory

    abstract override val pluginProcess: BaseSendProcessor

    /** Subtitle of the apps entry. */
    open val selectAllSubtitle: Int
        get() = R.string.select_all_app_sub_oplus

    override val mAppSubTitle: Int
        get() = selectAllSubtitle

    override val mAppTitle: Int
        get() = R.string.backup_app

    /** Number of progress groups of the side; the sending side names its own. */
    open val progressGroupCount: Int
        get() = 0

    /** Set once a completed item of a special type (e.g. "1090") has been restored. */
    var isSpecialItemRestored = false

    private var allReceived = false

    /** The UI filter type of the side: 3 sending, 4 receiving. */
    open fun getAppType(): Int = 3

    override val filterType: Int
        get() = getAppType()

    /** True once every group of the transfer has completed. */
    fun isAllReceived(): Boolean = allReceived

    /** Checks after an item completed whether every group has now completed. */
    fun setFinished() {
        allReceived = progressGroupMap.values.all { isCompleteState(it) }
        triggerRefreshData()
    }

    /** Refreshes the list after the groups' expand states may have changed. */
    fun updateGroupItemExpandState() {
        triggerRefreshData()
    }

    /**
     * The items of the selected data; the receiving side builds them from what the old phone
     * announced.
     */
    open fun createPluginData(
        context: Context,
        selectedData: SharedSelectedData,
        pluginList: List<PluginInfo>,
        vararg args: Any?
    ): MutableList<IItem> =
        super.createDisplayItems(context, selectedData, pluginList, *args.filterNotNull().toTypedArray())
            .toMutableList()

    override fun createDisplayItems(
        context: Context,
        selectedData: SharedSelectedData,
        plugins: List<PluginInfo>,
        vararg args: Any
    ): List<IItem> = createPluginData(context, selectedData, plugins, *args)
}
