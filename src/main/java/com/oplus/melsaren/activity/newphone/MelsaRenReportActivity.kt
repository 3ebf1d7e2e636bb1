/*
 * Shows the report of a finished transfer as a grouped, expandable list. onCreate reads the
 * "reportBundle" extra and the cached group items. It asks the view model to collect uninstalled
 * packages and to group the items by status. It then wires the RecyclerView and collects the view
 * model's display list while the activity is at least STARTED. A group click goes to the view
 * model, and the adapter receives the resulting list through that same collector.
 */
package com.oplus.melsaren.activity.newphone

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.COUIRecyclerView
import com.coui.appcompat.theme.COUIThemeOverlay
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.utils.NavigationState
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.viewmodel.SubTitle
import com.oplus.melsaren.activity.newphone.adapter.MelsaRenReportAdapter
import com.oplus.melsaren.activity.newphone.viewmodel.MelsaRenReportViewModel
import com.realme.backuprestore.R
import app.backup.util2.SoftDataCache
import app.log.Logger
import app.log.SystemBarStyler
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MelsaRenReportActivity : BaseStatusBarActivity() {

    companion object {
        private const val TAG = "MelsaRenReportActivity"
    }

    /**
     * Built lazily on first access in initView, so getUninstalledPackages() is read after
     * onCreate's bundle handling has run. Each flag is true only when the cached value equals
     * Boolean true, so a missing or non-Boolean entry gives false.
     */
    private val mDataAdapter: MelsaRenReportAdapter by lazy {
        MelsaRenReportAdapter(
            this,
            viewModel.getUninstalledPackages(),
            SoftDataCache.instance.getData("has_third_backup_app_data") == true,
            SoftDataCache.instance.getData("has_third_backup_clone_app_data_support") == true
        )
    }

    private val viewModel: MelsaRenReportViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        setContentView(R.layout.phone_clone_report)
        // Without the "reportBundle" extra, no collection or grouping is requested, and the list
        // shows whatever the view model starts with.
        intent.getBundleExtra("reportBundle")?.let {
            val sourceReportItemList =
                (SoftDataCache.instance.getData("groupItemLists") as? List<*>)?.filterIsInstance<IProgressGroupItem>()
            val finishTime: Long =
                it.getLong("finishTime")
            val transferSummary =
                it.getParcelable<SubTitle>("transferSummary")
            val thirdAppPackages =
                it.getStringArrayList("transferAppDataPackages")
            viewModel.collectUninstalledPackages(this, thirdAppPackages)
            val reportItemList = sourceReportItemList ?: emptyList()
            Logger.d(
                TAG,
                "onCreate, reportItemList size :${reportItemList.size}"
            )
            viewModel.groupReportItemByStatus(
                reportItemList,
                finishTime,
                transferSummary
            )
        }
        initView()
        intDataObserve()
    }

    private fun initView() {
        findViewById<COUIRecyclerView>(R.id.report_normal_recycler_view)?.apply {
            layoutManager = COUILinearLayoutManager(this@MelsaRenReportActivity)
            adapter = mDataAdapter
            mDataAdapter.setItemClickListener {
                viewModel.updateGroupItemExpandState(it)
            }
            setOverScrollEnable(true)
        }
    }

    private fun intDataObserve() {
        lifecycleScope.launch {
            // Collection runs only while at least STARTED and is cancelled on stop, then restarts
            // on the next start, so submitList is not called in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel._displayDataList.collect {
                    mDataAdapter.submitList(it)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "onDestroy")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Assigning the adapter again makes the RecyclerView discard and rebind its item views, so
        // they are rebuilt under the new configuration.
        lifecycleScope.launch {
            // 重新设置 adapter
            findViewById<COUIRecyclerView>(R.id.report_normal_recycler_view)?.adapter = mDataAdapter
        }
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.phone_clone_report)
    }

    override fun getPaddingTopViewResIdArrayRelativeToAppBarHeight(): IntArray {
        return intArrayOf(R.id.report_normal_recycler_view)
    }

    /**
     * The navigation bar is transparent only when system bar tinting is supported.
     */
    override fun getNavigationState(): NavigationState = if (SystemBarStyler.supportsSystemBarTint()) {
        NavigationState.TRANSPARENT
    } else {
        NavigationState.NORMAL
    }

    /**
     * The report dimension is added to the given bottom inset while the other sides keep their
     * padding. For example, 48 px plus an offset of 16 px gives 64 px.
     */
    override fun updateListPadding(bottom: Int) {
        findViewById<View>(R.id.report_normal_recycler_view)?.apply {
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                bottom + resources.getDimensionPixelOffset(R.dimen.report_item_summary_margin_right)
            )
        }
    }
}
