/*
 * Shows one backup group's items for checking and unchecking, with ItemDetailViewModel holding the
 * data. On a fresh start onCreate snapshots the group through backupGroupItems. initView then
 * reads the intent extras, routes the adapter's check and expand callbacks to the view model and
 * starts loadData. observeData feeds itemsFlow into the adapter, and uiState into the select-all
 * checkbox and the toolbar title. The confirm button and back both store the current group in
 * SoftDataCache under "itemDetailLists" and finish with RESULT_OK; back calls restoreBackupItems
 * first.
 */
package com.oplus.melsaren.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.backup.util2.SoftDataCache
import com.coui.appcompat.checkbox.COUICheckBox
import com.coui.appcompat.contextutil.COUIContextUtil
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.utils.NavigationState
import com.oplus.backuprestore.databinding.ActivityItemDetailLayoutBinding
import com.oplus.melsaren.activity.adapter.GroupItemDetailAdapter
import com.oplus.melsaren.utils.DataBindingExt
import com.realme.backuprestore.R
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.backup.util.StatisticsHelper
import app.log.Logger
import app.log.SystemBarStyler
import app.log.ViewUtils

class ItemDetailActivity : BaseStatusBarActivity() {

    private lateinit var binding: ActivityItemDetailLayoutBinding

    private var adapter: GroupItemDetailAdapter? = null


    private val viewModel: ItemDetailViewModel by viewModels()

    private var selectAllItem: MenuItem? = null

    private var selectAllCheckBox: COUICheckBox? = null


    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.slide_to_bottom)
    }

    private fun initView() {
        intent?.let {
            // isStartFrom is true only when "start_from" is exactly 1; a missing extra reads as 0,
            // giving false. The adapter receives the opposite flag.
            viewModel.isStartFrom = it.getIntExtra(
                "start_from",
                0
            ) == 1
            viewModel.filtered = it.getBooleanExtra("is_from_top_tips", false)
            adapter = GroupItemDetailAdapter(this, !viewModel.isStartFrom)
            adapter?.setItemCheckListener { item, checked ->
                viewModel.updateChecked(item, checked)
            }
            adapter?.setGroupClickListener { group ->
                viewModel.updateGroupItemExpandState(group)
            }

            binding.assertButton.setOnClickListener {
                if(!ViewUtils.isDoubleClick()) saveDataAndFinish()
            }

            binding.recyclerView.layoutManager = LinearLayoutManager(this)
            binding.recyclerView.visibility = View.VISIBLE
            binding.recyclerView.adapter = adapter

            // Without a current group, the title, loadData, control-panel visibility and
            // statistics steps are skipped. The adapter and click listeners above are already
            // installed by then.
            val dataItem = viewModel.getCurrentDetailGroup() ?: return@let
            binding.groupText.text = dataItem.getDisplayTitle(this)

            viewModel.loadData()

            // For example, id "11" hides the panel even when not filtered, and any other id hides
            // it only when the screen was opened from the top tips.
            binding.controlPanel.visibility = if (dataItem.id == "11") {
                View.GONE
            } else {
                if(viewModel.filtered) View.GONE else View.VISIBLE
            }

            // Ids not listed here record no entry event.
            when (dataItem.id) {
                "9" -> StatisticsHelper.recordEvent(this, "enter_application_detail")
                "8" -> StatisticsHelper.recordEvent(this, "enter_sys_data_detail")
                "10" -> StatisticsHelper.recordEvent(this, "enter_app_data_detail")
                "11" -> StatisticsHelper.recordEvent(this, "enter_super_app_detail")
            }
        }
    }

    private fun observeData() {
        Logger.i(TAG, "intDataObserve")

        // Each flow gets its own coroutine because collect suspends until the flow ends, so one
        // coroutine could not serve both. lifecycleScope cancels them when the activity is
        // destroyed.
        lifecycleScope.launch {
            viewModel.itemsFlow.collect { groupList ->
                Logger.d(TAG, "groupListStateFow:$groupList")
                adapter?.setData(groupList)
            }
        }

        lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                Logger.i(TAG, "mainUIFow:$state")
                // Checkbox state 2 marks everything selected and 0 marks it not selected.
                selectAllCheckBox?.setState(if (state.selectAll) 2 else 0)
                // The formatted text is kept in searchKeyword so switchNightOperation can set the
                // same title again after a theme change.
                viewModel.searchKeyword = state.getSelectedSizeText(this@ItemDetailActivity)
                setToolbarTitle(state.getSelectedSizeText(this@ItemDetailActivity))
            }
        }
    }

    override fun onBackPressed() {
        // The restore runs before the save, so the group written to SoftDataCache is the one left
        // after restoreBackupItems.
        viewModel.restoreBackupItems()
        saveDataAndFinish()
        super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.i(TAG, "onCreate savedInstanceState:$savedInstanceState")
        // When the activity is recreated from saved state and the view model has no current group,
        // it closes before inflating the layout, and initView and observeData never run.
        if (savedInstanceState != null && viewModel.getCurrentDetailGroup() == null) {
            Logger.i(TAG, "groupItem is null")
            finish()
            return
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_item_detail_layout)
        binding.lifecycleOwner = this
        // The snapshot is taken only on first creation, so recreating the activity keeps the
        // snapshot made on entry.
        if (savedInstanceState == null) {
            viewModel.backupGroupItems()
        }
        initView()
        observeData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.item_detail_menu, menu)
        selectAllItem = menu.findItem(R.id.select_all_checkbox)
        selectAllItem?.isVisible = true
        val actionView = selectAllItem?.actionView as COUICheckBox
        selectAllCheckBox = actionView
        // This sets the initial state from allSelected, and the uiState collector updates it
        // later. A group with no data gets a disabled checkbox with no click listener.
        actionView.setState(if (viewModel.allSelected) 2 else 0)
        if (viewModel.getCurrentDetailGroup()?.isNoData == true) {
            actionView.isEnabled = false
        } else {
            actionView.setOnClickListener { viewModel.setAllChecked() }
        }
        return super.onCreateOptionsMenu(menu)
    }


    private fun saveDataAndFinish() {
        val dataItem = viewModel.getCurrentDetailGroup()
        if (dataItem != null) {
            Logger.i(TAG, "saveDataAndFinish data:$dataItem")
            // The group is saved only when it exists, but the result is RESULT_OK with an empty
            // intent either way.
            SoftDataCache.saveData("itemDetailLists", dataItem)
        }
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun setToolbarTitle(title: CharSequence) {
        // When isStartFrom is true, title updates are dropped, including those from uiState and
        // the theme switch.
        if(!viewModel.isStartFrom) {
            super.setToolbarTitle(title)
        }
    }

    override fun switchNightOperation() {
        super.switchNightOperation()
        val color = COUIContextUtil.getAttrColor(
            this, com.oplus.sauaar.R.attr.couiColorSecondNeutral
        )
        selectAllCheckBox?.refresh()
        binding.groupText.setTextColor(color)
        // Setting the adapter again makes the list rebind every row, so the rows are drawn with
        // the new theme's colors.
        binding.recyclerView.adapter = adapter
        viewModel.searchKeyword?.also { keyword->
            setToolbarTitle(keyword)
        }

        DataBindingExt.clearImageCache()
    }

    override fun updateListPadding(padding: Int) {
        // Only the bottom padding changes; the other three sides keep their current values.
        binding.recyclerView.setPadding( binding.recyclerView.paddingLeft,  binding.recyclerView.paddingTop,  binding.recyclerView.paddingRight,padding)
    }

    override fun getCustomHomeAsUpIndicator(): Drawable? {
        return ContextCompat.getDrawable(this, R.drawable.color_menu_ic_cancel_normal)
    }

    override fun getNavigationState(): NavigationState  = if(SystemBarStyler.supportsSystemBarTint()) {
        NavigationState.TRANSPARENT
    } else {
        NavigationState.NORMAL
    }

    override fun getPaddingTopViewResIdArrayRelativeToAppBarHeight(): IntArray {
        return  intArrayOf(com.oplus.sauaar.R.id.recycler_view)
    }

    companion object {
        private const val TAG = "ItemDetailActivity"
    }
}
