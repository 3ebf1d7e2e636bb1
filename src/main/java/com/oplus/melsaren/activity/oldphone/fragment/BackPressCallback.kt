/*
 * Handles back presses, enabled from construction, by logging, setting the fragment's isFolded
 * flag, then showing its stop dialog, so the default back navigation does not run.
 */
package com.oplus.melsaren.activity.oldphone.fragment

import com.oplus.phoneclone.activity.oldphone.fragment.MelsaRenPrepareDataFragment
import androidx.activity.OnBackPressedCallback
import app.log.Logger

internal class BackPressCallback(
    private val fragment: MelsaRenPrepareDataFragment
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        Logger.d("MelsaRenPrepareDataFragment", "back by gesture")
        fragment.isFolded = true
        fragment.showStopDialog()
    }
}
