package com.oplus.backuprestore.activity.backup.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.backup.util2.SoftDataCache
import app.backup.util2.navigateSafely
import app.extensions.showShortToast
import app.log.Logger
import app.log.ViewUtils
import com.coui.appcompat.button.COUIButton
import com.oplus.backuprestore.activity.adapter.BackupPrepareDataAdapter
import com.oplus.backuprestore.activity.backup.viewmodel.BackupPrepareDataViewModel
import com.oplus.backuprestore.databinding.BackupLayoutBinding
import com.oplus.foundation.activity.AbstractPrepareDataFragment
import com.oplus.foundation.activity.adapter.AbstractPrepareDataAdapter
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.melsaren.activity.base.bean.PrepareMainUIData
import com.realme.backuprestore.R
import kotlinx.coroutines.launch

/**
 * New local backup: lists the data types of this phone (loaded by BackupPrepareDataHandler), and
 * on "Back up" hands the checked groups to the backup progress page.
 */
class BackupFragment : AbstractPrepareDataFragment<BackupLayoutBinding>() {

    companion object {
        private const val TAG = "BackupFragment"

        /**
         * The key BaseBRProgressFragment reads the selection from.
         */
        private const val SELECT_DATA_ITEM_LIST = "select_data_item_list"
    }

    override val viewModel: BackupPrepareDataViewModel by viewModels()

    override val recyclerView: TransferRecyclerView
        get() = binding.recyclerView

    override val selectAllButton: COUIButton
        get() = binding.btnBackup

    override val adapter: AbstractPrepareDataAdapter by lazy { BackupPrepareDataAdapter(requireContext()) }

    override val pageType: Int
        get() = 2

    override fun getBackPressCallback(): OnBackPressedCallback = backCallback

    override fun getLayoutId(): Int = R.layout.backup_layout

    private val backCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                findNavController().navigateSafely(R.id.action_backupFragment_to_backupRestoreMainFragment)
            }
        }
    }

    override fun getToolbarTitle(): String = getString(R.string.backup_hint)

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        binding.backupTips.setText(R.string.backup_tips)
        binding.btnBackup.setText(R.string.backup_sure)
        binding.btnBackup.setOnClickListener {
            if (!ViewUtils.isDoubleClick()) {
                startBackup()
            }
        }
        // A recreated page keeps the data its cached handler already loaded.
        viewModel.initLoadData(savedInstanceState == null)
    }

    override fun updateMainUi(uiData: PrepareMainUIData) {
        super.updateMainUi(uiData)
        binding.loadingLayout.visibility = if (uiData.loadFinish) View.GONE else View.VISIBLE
        binding.tvTitle.text = uiData.getSelectedSizeText(requireContext())
        updateSelectAllState(uiData.startBtnEnable)
    }

    private fun startBackup() {
        lifecycleScope.launch {
            val selected = viewModel.getSelectDataList()
            Logger.i(TAG, "startBackup groups:${selected.size}")
            if (selected.isEmpty()) {
                requireContext().showShortToast(R.string.backup_option_warning)
                return@launch
            }
            SoftDataCache.saveData(SELECT_DATA_ITEM_LIST, selected)
            findNavController().navigateSafely(R.id.action_backupFragment_to_backupProgressFragment)
        }
    }
}
