/*
 * A stateless no-argument action that, when invoked, calls the fragment's startLocalVerifyCode.
 */
package com.oplus.melsaren.activity.oldphone.fragment

import com.oplus.phoneclone.activity.oldphone.fragment.MelsaRenPrepareDataFragment

internal class ChooseNoPrivacyDataAction(
    private val fragment: MelsaRenPrepareDataFragment
) : () -> Unit {
    override fun invoke() {
        fragment.startLocalVerifyCode()
    }
}
