package com.oplus.phoneclone.activity.base

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import app.backup.util2.navigateSafely
import app.log.Logger
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.foundation.activity.navigator.NoStackNavHostFragment
import com.oplus.foundation.activity.viewmodel.AbstractProgressSharedViewModel
import com.realme.backuprestore.R
import kotlinx.coroutines.launch

/**
 * Host of one phone's transfer flow (old phone: send, new phone: receive). It shows the
 * subclass's navigation graph without a back stack and moves to the next page whenever a page
 * emits a navigation action id on the shared view model's eventFlow.
 */
abstract class AbstractPhoneCloneUIActivity : BaseStatusBarActivity() {

    companion object {
        private const val TAG = "AbstractPhoneCloneUIActivity"
        private const val NAV_HOST_TAG = "phone_clone_nav_host"

        /**
         * A page restarts its own activity with this extra to bring the flow back to the front
         * (over the pairing-code page, for example) before it navigates on.
         */
        const val LAUNCH_SELF_KEY = "launch_self"
    }

    abstract val layoutId: Int

    abstract val navGraphId: Int

    abstract fun getProgressViewModel(): AbstractProgressSharedViewModel

    private val navHost: NavHostFragment?
        get() = supportFragmentManager.findFragmentByTag(NAV_HOST_TAG) as? NavHostFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // The host restores its graph and current page itself after recreation.
        if (navHost == null) {
            val host = NoStackNavHostFragment.create(navGraphId)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, host, NAV_HOST_TAG)
                .setPrimaryNavigationFragment(host)
                .commitNow()
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                getProgressViewModel().eventFlow.collect { actionId -> navigate(actionId) }
            }
        }
    }

    private fun navigate(actionId: Int) {
        val controller = navHost?.navController ?: return
        // The flow replays its last action to a new collector; once that page is reached the
        // action no longer exists from the current destination and is skipped.
        if (controller.currentDestination?.getAction(actionId) == null) {
            Logger.d(TAG, "navigate skip $actionId at ${controller.currentDestination}")
            return
        }
        Logger.i(TAG, "navigate $actionId")
        getProgressViewModel().naviDestinationId = actionId
        controller.navigateSafely(actionId)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The extra only brings this task back to the front; it is dropped so it is not seen
        // again on recreation.
        if (intent?.getBooleanExtra(LAUNCH_SELF_KEY, false) == true) {
            Logger.d(TAG, "onNewIntent launch self")
            intent.removeExtra(LAUNCH_SELF_KEY)
            getIntent()?.removeExtra(LAUNCH_SELF_KEY)
        }
    }
}
