/*
 * Prepares restore data from a given file. Loading runs through RestoreLoadDataEngine2, built from
 * the plugin processor and that file. Groups come from a factory that wraps each one in
 * RestorePrepareItem. isContinueRestore switches simple mode on, and simple mode turns off custom
 * app data on groups created afterwards. isHandled becomes true only after loading finishes, and
 * getSelectDataList returns the checked groups, locked against further selection.
 */
package com.oplus.backuprestore.activity.restore.viewmodel

import com.oplus.backuprestore.activity.adapter.bean.RestorePrepareItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.adapter.bean.PrepareGroupItem
import com.oplus.foundation.activity.viewmodel.AbstractPrepareDataHandler
import com.oplus.melsaren.activity.base.bean.PrepareMainUIData
import app.itemmodel.PrepareItemFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withContext
import backup.loaddata.LoadDataEngine
import backup.loaddata.RestoreLoadDataEngine2
import backup.plugin.BackupPluginRegistry
import plugin.process.AbsPluginProcessor
import java.io.File

class RestorePrepareDataHandler(
    val file: File,
    scope: CoroutineScope = MainScope()) : AbstractPrepareDataHandler(scope) {
    //恢复是否走续传流程
    var isContinueRestore = false
    //是否已加载完成
    var isHandled = false
        /**
         * Only onLoadFinished sets this, after the base class has finished its own work.
         */
        private set
    public override fun isSimpleMode(): Boolean {
        return isContinueRestore
    }

    override fun onLoadFinished() {
        super.onLoadFinished()
        isHandled = true
    }

    override suspend fun fillUiData(uiData: PrepareMainUIData, needCheck: Boolean) {

        //如果加载完成
        uiData.startBtnEnable = uiData.loadFinish && hasCheckedItem()
        uiData.selectTotalSize = getCheckedSize()
    }

    private val pluginProcess by lazy {
        BackupPluginRegistry.getInstance(mContext, 1)
    }

    override fun getTypeCode(): Int {
        return 3
    }

    fun getPluginProcess(): AbsPluginProcessor {
        return pluginProcess
    }

    private val loadDataEngine by lazy {
       // Built once on first use, from the file given at construction.
       RestoreLoadDataEngine2(getPluginProcess(), file)
    }

    private val mItemFactory by lazy {
        object : PrepareItemFactory{
            override fun newPrepareGroupItem(
                groupId: String,
                defaultState: Boolean,
                childFactory: (String) -> IItem?
            ): IPrepareGroupItem {
                // isSimpleMode is read when each group is created, so changing isContinueRestore
                // later does not affect groups that already exist.
                return RestorePrepareItem(
                    PrepareGroupItem(
                        item = childFactory.invoke(groupId) ?: newItem(groupId),
                        supportExpand = defaultState,
                        supportCustomAppData = !isSimpleMode()
                    )
                )
            }
        }
    }

    override fun createDataProvider(): PrepareItemFactory {
        return mItemFactory
    }

    override fun createDataLoader(): LoadDataEngine {
        return loadDataEngine
    }

    /**
     * 获取被选中的数据项
     */
    suspend fun getSelectDataList(): List<IPrepareGroupItem> = withContext(mTaskDispatcher) {
        val retList = ArrayList<IPrepareGroupItem>()
        val checkedItems = ArrayList<IPrepareGroupItem>()
        // A group is kept only if it has children, is not marked no-data, and is checked. For
        // example, from A (checked, 2 children), B (checked, 0 children) and C (unchecked), only A
        // is returned.
        groupItems.values.forEach { item ->
            if (item.childItems.size > 0 && !item.isNoData && item.isChecked) {
                checkedItems.add(item)
            }
        }
        checkedItems.forEach {
            // These are the same objects held in groupItems, so disabling checking here also locks
            // them in the prepare list.
            it.isSupportChecked = false
            it.childItems.forEach { child ->
                child.isSupportChecked = false
            }
            retList.add(it)
        }
        return@withContext retList
    }
}
