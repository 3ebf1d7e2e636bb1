/*
 * Reacts to each integer command from a flow by acting on the fragment. 1 returns to main, 3
 * starts the retry activity with 0, and 2 shows dialog 2043 when VersionUtils.isUnsupported
 * returns true.
 */
package com.oplus.melsaren.activity.oldphone.fragment

import com.oplus.phoneclone.activity.oldphone.fragment.MelsaRenPrepareDataFragment
import app.backup.util2.VersionUtils
import app.log.Logger
import com.oplus.foundation.utils.DialogUtils
import kotlinx.coroutines.flow.FlowCollector

internal class CommandCollector(
    private val fragment: MelsaRenPrepareDataFragment
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        Logger.d("MelsaRenPrepareDataFragment", "intDataObserve commandMessage:$value")
        // Values other than 1, 2 and 3 match no branch and get only the debug log above.
        when (value) {
            1 -> fragment.returnToMain()
            3 -> {
                Logger.i("MelsaRenPrepareDataFragment", "CONNECTED_FAILED_GO_RETRY")
                fragment.startRetryActivity(0)
            }
            2 -> {
                // An Exception from the check is logged and treated as false, so no dialog is
                // shown and collection continues.
                val hasScreenLock = try {
                    VersionUtils.isUnsupported()
                } catch (e: Exception) {
                    Logger.e(
                        "MelsaRenPrepareDataFragment",
                        "CHECK_SCREEN_LOCK_DIALOG $e"
                    )
                    false
                }
                Logger.i(
                    "MelsaRenPrepareDataFragment",
                    "CHECK_SCREEN_LOCK_DIALOG, hasScreenLock = $hasScreenLock"
                )
                if (hasScreenLock) {
                    DialogUtils.showDialog(
                        fragment,
                        fragment,
                        2043
                    )
                }
            }
        }
    }
}
