package com.oplus.melsaren.activity.oldphone.fragment

/**
 * Lambda form of the no-privacy-data choice; invoking it only starts local verify code on the
 * fragment.
 */
internal class ChooseNoPrivacyDataAction(
    private val fragment: MelsaRenPrepareDataFragment
) : () -> Unit {
    override fun invoke() {
        fragment.callStartLocalVerifyCode()
    }
}
