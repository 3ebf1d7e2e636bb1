/*
 * Sets up a phone-clone send screen for its base activity: its layout, its navigation graph, a
 * hidden app bar and its progress view model.
 */
package com.oplus.phoneclone.activity.oldphone

import androidx.activity.viewModels
import com.oplus.phoneclone.activity.base.AbstractPhoneCloneUIActivity
import com.oplus.melsaren.activity.oldphone.viewmodel.MelsaRenSendUIViewModel
import com.realme.backuprestore.R

class MelsaRenSendUIActivity : AbstractPhoneCloneUIActivity() {

    override val layoutId: Int
        get() = R.layout.activity_phone_clone_send_ui

    override fun getShowAppBarLayout(): Boolean = false

    override val navGraphId: Int
        get() = R.navigation.phone_clone_old_navi_graph

    /**
     * viewModels() creates this lazily on first access and scopes it to the activity, so every
     * call to getProgressViewModel returns the same instance.
     */
    private val viewModel: MelsaRenSendUIViewModel by viewModels()

    override fun getProgressViewModel(): MelsaRenSendUIViewModel {
        return viewModel
    }
}
