package com.oplus.backuprestore.activity.restore.fragment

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
import com.oplus.backuprestore.activity.adapter.RestorePrepareDataAdapter
import com.oplus.backuprestore.activity.restore.viewmodel.RestorePrepareDataViewModel
import com.oplus.backuprestore.databinding.RestoreLayoutBinding
import com.oplus.foundation.activity.AbstractPrepareDataFragment
import com.oplus.foundation.activity.adapter.AbstractPrepareDataAdapter
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.melsaren.activity.base.bean.PrepareMainUIData
import com.realme.backuprestore.R
import java.io.File
import kotlinx.coroutines.launch

/**
 * Restore of one backup record (argument "filename": the record's folder): lists what the record
 * holds (RestorePrepareDataHandler reads it), and on "Restore" hands the checked groups and the
 * folder to the restore progress page.
 */
class RestoreFragment : AbstractPrepareDataFragment<RestoreLayoutBinding>() {

    companion object {
        private const val TAG = "RestoreFragment"
        private const val SELECT_DATA_ITEM_LIST = "select_data_item_list"
        const val KEY_FILE_NAME = "filename"
        const val KEY_RESTORE_PATH = "restore_path"
    }

    override val viewModel: RestorePrepareDataViewModel by viewModels()

    override val recyclerView: TransferRecyclerView
        get() = binding.recyclerView

    override val selectAllButton: COUIButton
        get() = binding.btnBackup

    override val adapter: AbstractPrepareDataAdapter by lazy { RestorePrepareDataAdapter(requireContext()) }

    override val pageType: Int
        get() = 3

    override fun getBackPressCallback(): OnBackPressedCallback = backCallback

    override fun getLayoutId(): Int = R.layout.restore_layout

    private val backCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                findNavController().navigateSafely(R.id.action_restoreFragment_to_backupRestoreMainFragment)
            }
        }
    }

    override fun getToolbarTitle(): String = getString(R.string.restore_hint)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The folder must be known before the handler is first built from it.
        arguments?.getString(KEY_FILE_NAME)?.let { viewModel.setFileDir(File(it)) }
        super.onCreate(savedInstanceState)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        recyclerView.adapter = adapter
        binding.backupTips.text = viewModel.getFileDir().name
        binding.btnBackup.setText(R.string.restore_sure)
        binding.btnBackup.setOnClickListener {
            if (!ViewUtils.isDoubleClick()) {
                startRestore()
            }
        }
        viewModel.initLoadData(savedInstanceState == null)
    }

    override fun updateMainUi(uiData: PrepareMainUIData) {
        super.updateMainUi(uiData)
        binding.loadingLayout.visibility = if (uiData.loadFinish) View.GONE else View.VISIBLE
        binding.tvTitle.text = uiData.getSelectedSizeText(requireContext())
        updateSelectAllState(uiData.startBtnEnable)
    }

    private fun startRestore() {
        lifecycleScope.launch {
            val selected = viewModel.getSelectDataListResult()
            Logger.i(TAG, "startRestore groups:${selected.size} from ${viewModel.getFileDir()}")
            if (selected.isEmpty()) {
                requireContext().showShortToast(R.string.backup_option_warning)
                return@launch
            }
            SoftDataCache.saveData(SELECT_DATA_ITEM_LIST, selected)
            findNavController().navigateSafely(
                R.id.action_restoreFragment_to_restoreProgressFragment,
                Bundle().apply { putString(KEY_RESTORE_PATH, viewModel.getFileDir().absolutePath) }
            )
        }
    }
}
