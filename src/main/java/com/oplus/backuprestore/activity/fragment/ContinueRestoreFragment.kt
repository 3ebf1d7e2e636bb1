package com.oplus.backuprestore.activity.fragment

import android.content.Intent
import com.oplus.melsaren.MelsaRenMainActivity

/**
 * Resumes a transfer restore that was cut off (ContinueRestoreProgressActivity fills the stored
 * selection in): the restore progress page, marked as a continued restore, which leaves to the
 * main screen instead of the backup list when it is done.
 */
class ContinueRestoreFragment : RestoreProgressFragment() {

    override fun onBeforeProcess() {
        viewModel.setIsContinueRestore(true)
        super.onBeforeProcess()
    }

    override fun leaveProgressPage() {
        startActivity(Intent(requireContext(), MelsaRenMainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        requireActivity().finish()
    }
}
