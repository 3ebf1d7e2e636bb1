package com.oplus.foundation.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import app.backup.util.StatisticsHelper
import app.backup.util2.SoftDataCache
import listener.RecyclerViewScroller
import app.log.Logger
import app.log.ViewUtils
import app.prepare.PrepareDataHandlerManager
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.checkbox.COUICheckBox
import com.coui.appcompat.statusbar.COUIStatusBarResponseUtil
import com.oplus.backuprestore.common.base.BaseStatusBarFragment
import com.oplus.foundation.activity.adapter.AbstractPrepareDataAdapter
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.foundation.activity.viewmodel.AbstractPrepareDataViewModel
import com.oplus.melsaren.activity.ItemDetailActivity
import com.oplus.melsaren.activity.base.bean.PrepareMainUIData
import com.oplus.melsaren.utils.DataBindingExt
import com.realme.backuprestore.R
import kotlinx.coroutines.launch

abstract class AbstractPrepareDataFragment<BD : ViewDataBinding> : BaseStatusBarFragment<BD>() {

    companion object {
        private const val TAG = "AbstractPrepareDataFragment"
    }

    abstract val viewModel: AbstractPrepareDataViewModel
    abstract val recyclerView: TransferRecyclerView
    abstract val selectAllButton: COUIButton
    abstract val adapter: AbstractPrepareDataAdapter
    abstract val pageType: Int

    private val mCOUIStatusBarResponseUtil: COUIStatusBarResponseUtil by lazy {
        COUIStatusBarResponseUtil(requireActivity())
    }

    private lateinit var mLauncherItemActivity: ActivityResultLauncher<Intent>
    var selectAllMenuItem: MenuItem? = null
        private set
    var selectAllCheckBox: COUICheckBox? = null
        private set

    override fun getToolbarType(): Int = 4

    override fun getShowAppBarLayout(): Boolean {
        return true
    }

    @CallSuper
    protected open fun intDataObserve() {
        Logger.d(TAG, "intDataObserve")
        viewModel.displayDataList.observe(viewLifecycleOwner, ::onDisplayDataChanged)
        viewModel.mainUIData.observe(viewLifecycleOwner, ::onMainUiChanged)
        viewModel.isContainNotRecommendedItem.observe(
            viewLifecycleOwner,
            ::onContainNotRecommendedChanged
        )
    }

    @CallSuper
    protected open fun updateItems(list: List<IItem>) {
        adapter.submitItems(list)
    }

    @CallSuper
    protected open fun updateMainUi(uiData: PrepareMainUIData) {
        // 全选
        selectAllMenuItem?.isVisible = uiData.isLoadFinish

        selectAllCheckBox?.visibility = uiData.loadFinishVisibility
        // 2: all checked, 0: unchecked
        selectAllCheckBox?.state = if (viewModel.isDataEmpty) 2 else 0
    }

    @CallSuper
    protected open fun createItemDetailIntent(): Intent {
        return Intent(requireContext(), ItemDetailActivity::class.java)
            .putExtra("is_from_top_tips", viewModel.isFromTopTips)
    }

    protected fun goToItemPage(groupItem: IGroupItem, isFromTopTip: Boolean = false) {
        // Set before the finishing check so createItemDetailIntent reads the flag for this click.
        viewModel.isFromTopTips = isFromTopTip
        if (requireActivity().isFinishing) {
            Logger.d(TAG, "onItemClick finished return")
            return
        }
        // 跳转详情页时缓存数据
        if (groupItem is IPrepareGroupItem) {
            SoftDataCache.saveData("itemDetailLists", groupItem)
            mLauncherItemActivity.launch(createItemDetailIntent())
            requireActivity().overridePendingTransition(R.anim.slide_to_top, R.anim.no_anim)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Handlers for this page type are cleared only on a fresh start; after recreation the
        // saved handlers are kept so the restored page resumes with its data.
        if (savedInstanceState == null) {
            PrepareDataHandlerManager.clearHandler(pageType)
        }
        mCOUIStatusBarResponseUtil.setStatusBarClickListener {
            RecyclerViewScroller(recyclerView).scrollToTop()
        }
        intDataObserve()
        // Registered during initView, before the fragment is started, as the result API requires;
        // goToItemPage relies on this lateinit being set.
        mLauncherItemActivity =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    // 详情页返回值需要从缓存中获取，保持都走缓存的逻辑
                    val itemLists = SoftDataCache.getData("itemDetailLists")
                    viewModel.updateGroupItem(itemLists)
                }
            }
        adapter.setItemCheckListener { iItem, isChecked ->
            Logger.d(TAG, "onCheckChanged:${isChecked}")
            viewModel.setItemSelected(iItem, isChecked)
        }
        adapter.setGroupClickListener {
            if (!ViewUtils.isDoubleClick()) {
                goToItemPage(it)
            }
        }
    }

    private fun onDisplayDataChanged(items: List<IItem>?) {
        Logger.d(TAG, "intDataObserve displayDataList")
        items?.run {
            // Submitted in the lifecycle scope, so the update is dropped if the view lifecycle
            // ends first.
            lifecycleScope.launch { updateItems(this@run) }
        }
    }

    private fun onMainUiChanged(mainUIData: PrepareMainUIData?) {
        mainUIData?.run {
            Logger.d(TAG, "intDataObserve mainUI:${this}")
            updateMainUi(this)
            // The default animator is installed only once loading has finished, so the initial
            // item changes are not animated.
            if (isLoadFinish) {
                setDefaultItemAnimator()
            }
        }
    }

    private fun onContainNotRecommendedChanged(isContain: Boolean?) {
        Logger.d(TAG, "intDataObserve isContainNotRecommendedItem:${isContain}")
    }

    protected open fun updateSelectAllState(isEnabled: Boolean) {
        selectAllButton.apply {
            setEnabled(isEnabled)
            refresh()
        }
    }

    protected fun setDefaultItemAnimator() {
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    override fun dispatchConfigurationChange(newConfig: Configuration) {
        super.dispatchConfigurationChange(newConfig)
        // Reassigning the adapter rebinds all rows after a configuration change.
        recyclerView.adapter = adapter
        if (!selectAllButton.isEnabled) {
            selectAllButton.refresh()
        }
    }

    override fun switchNightOperation() {
        Logger.d(TAG, "switchNightOperation")
        super.switchNightOperation()
        selectAllCheckBox?.refresh()

        // Cached images are cleared so rows reload with the new night-mode resources.
        DataBindingExt.clearImageCache()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_of_prepare_data_page, menu)
        selectAllMenuItem = menu.findItem(R.id.action_select_all)
        // The menu may be built before mainUIData has a value; until then the item stays hidden
        // and the checkbox invisible.
        selectAllMenuItem?.isVisible = viewModel.mainUIData.value?.isLoadFinish ?: false

        // The cast fails if the menu item has no COUICheckBox action view.
        selectAllCheckBox = selectAllMenuItem?.actionView as COUICheckBox
        selectAllCheckBox?.let {
            it.visibility = viewModel.mainUIData.value?.loadFinishVisibility ?: View.INVISIBLE
            it.state = if (viewModel.isDataEmpty) 2 else 0
            it.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
            it.setOnClickListener { view -> onSelectAllClicked(view) }
        }
    }

    private fun onSelectAllClicked(view: View) {
        // The click inverts the current selection: when isDataEmpty is true everything is
        // deselected, otherwise all items are selected.
        val isSelectAll = !viewModel.isDataEmpty
        viewModel.setAllSelected(isSelectAll)
        // Only page type 1 records select-all statistics.
        if (pageType == 1) {
            trackSelectAll(isSelectAll)
        }
    }

    protected fun trackSelectAll(isSelectAll: Boolean) {
        val event = if (isSelectAll) {
            "old_phone_prepare_data_select_all"
        } else {
            "old_phone_prepare_data_cancel_all"
        }
        StatisticsHelper.recordEvent(requireContext(), event)
    }

    override fun onPause() {
        super.onPause()
        // IllegalArgumentException from the status bar helper is logged and swallowed so onPause
        // still completes.
        try {
            mCOUIStatusBarResponseUtil.onPause()
        } catch (e: IllegalArgumentException) {
            Logger.w(TAG, "onPause exception :${e.message}")
        }
    }

    override fun onResume() {
        super.onResume()
        mCOUIStatusBarResponseUtil.onResume()
        // Paired with onSaveInstanceState: the flag is true only between saving state and the next
        // resume.
        PrepareDataHandlerManager.setHandlerSavedState(pageType, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        PrepareDataHandlerManager.setHandlerSavedState(pageType, true)
    }
}
