package com.oplus.phoneclone.activity.base

import android.os.Bundle
import android.view.View
import app.dialog.DialogProvider
import app.log.Logger
import com.oplus.backuprestore.common.base.BaseStatusBarFragment
import com.oplus.backuprestore.databinding.FragmentPrepareConnectingBinding
import com.realme.backuprestore.R

/**
 * The connecting page both phones show while they pair (old phone: joining the new phone's
 * hotspot; new phone: waiting for the old phone). It owns the connecting layout and its
 * animation; the subclasses set the texts and buttons for their side and build the dialogs.
 */
abstract class PhoneCloneBaseConnectFragment :
    BaseStatusBarFragment<FragmentPrepareConnectingBinding>(), DialogProvider {

    companion object {
        private const val TAG = "PhoneCloneBaseConnectFragment"

        /** Animation states of the connecting view (see AlphaAnimationView). */
        const val ANIM_CONNECTING = 1
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_prepare_connecting

    /** Anchor of the follow-hand stop dialog: the view that asked to leave, if any. */
    var headerView: View? = null

    override fun getShowAppBarLayout(): Boolean = true

    /**
     * Starts in the connecting state; the subclasses call super first and then change the page
     * for their side.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        Logger.d(TAG, "initViews")
        playConnectAnimation(ANIM_CONNECTING, true)
    }

    /**
     * Shows the animation of [state] (1 connecting, 2 connected, 3 failed, 4 finished), looping
     * when [loop] is set.
     */
    fun playConnectAnimation(state: Int, loop: Boolean) {
        Logger.d(TAG, "playConnectAnimation state:$state loop:$loop")
        binding.connectAnimView.updateAnimation(state, loop, false)
    }
}
