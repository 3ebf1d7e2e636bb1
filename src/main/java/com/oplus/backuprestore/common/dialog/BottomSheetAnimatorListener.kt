package com.oplus.backuprestore.common.dialog

import com.coui.appcompat.panel.COUIBottomSheetDialog

/**
 * Given to a bottom sheet narrowed for a split window: once the sheet has gone, its width limit is
 * taken off so that a later showing starts full width.
 */
class BottomSheetAnimatorListener(private val dialog: COUIBottomSheetDialog) :
    COUIBottomSheetDialog.OnBottomSheetDialogAnimatorListener {

    override fun onBottomSheetDialogExpanded() {}

    override fun onBottomSheetDialogCollapsed() {
        dialog.delPreferWidth()
    }
}
