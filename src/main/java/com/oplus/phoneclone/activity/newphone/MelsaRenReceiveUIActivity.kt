/*
 * Hosts the new-phone receive screen. The base activity takes its layout, navigation graph and
 * progress view model from these overrides. onCreate forwards the old phone type from the
 * launching intent into that view model's flow.
 */
package com.oplus.phoneclone.activity.newphone

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.oplus.phoneclone.activity.base.AbstractPhoneCloneUIActivity
import com.oplus.melsaren.activity.newphone.viewmodel.MelsaRenReceiveUIViewModel
import com.realme.backuprestore.R
import kotlinx.coroutines.launch
import app.log.Logger

class MelsaRenReceiveUIActivity : AbstractPhoneCloneUIActivity() {


    companion object {
        private const val TAG = "MelsaRenReceiveUIActivity"
    }

    private val viewModel by viewModels<MelsaRenReceiveUIViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 2 when the intent has no such extra.
        val oldPhoneType = intent.getIntExtra("old_phone_type", 2)
        Logger.d(TAG, "onCreate  oldPhoneType:$oldPhoneType $this")
        // Emitting suspends, so it runs in a coroutine bound to this activity's lifecycle and
        // repeats on every recreation.
        lifecycleScope.launch {
            getProgressViewModel().oldPhoneTypeFlow.emit(oldPhoneType)
        }
    }

    override fun onDestroy() {
        Logger.d(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun getShowAppBarLayout(): Boolean {
        return false
    }

    override val layoutId: Int
        get() = R.layout.activity_phone_clone_receive_ui

    override val navGraphId: Int
        get() = R.navigation.phone_clone_new_navi_graph

    override fun getProgressViewModel(): MelsaRenReceiveUIViewModel {
        return viewModel
    }

}
