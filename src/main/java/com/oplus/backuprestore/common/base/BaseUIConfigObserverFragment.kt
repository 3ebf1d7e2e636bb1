/*
 * Fragment counterpart of the observer activity: both observers are built from the fragment's
 * context, registered in onCreate and released in onDestroy.
 */
package com.oplus.backuprestore.common.base

import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.coui.responsiveui.config.UIConfig
import app.ui.FoldingModeObserver
import app.ui.ResponsiveLayoutObserver

/**
 * Foldable screen status observer
 *
 */
abstract class BaseUIConfigObserverFragment : Fragment(),
    ResponsiveLayoutObserver.ConfigListener, FoldingModeObserver.FoldStatusListener {

    /**
     * The lazy initialiser calls requireContext, so first access must come after attach; onCreate
     * is the first access here.
     */
    val uiConfigObserver: ResponsiveLayoutObserver by lazy {
        ResponsiveLayoutObserver(requireContext())
    }

    val foldStatusObserver: FoldingModeObserver by lazy {
        FoldingModeObserver(requireContext())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        uiConfigObserver.dispatchConfiguration(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiConfigObserver.observe(this, this)
        foldStatusObserver.register(requireContext().contentResolver, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        uiConfigObserver.stopObserving()
        // Unregisters with the same content resolver that onCreate registered with.
        foldStatusObserver.unregister(requireContext().contentResolver)
    }

    override fun onUIConfigChanged(config: UIConfig?, newConfig: UIConfig) {
        // Example: old config null and new status UNFOLD gives false then true, so
        // onFoldStatusChanged(true) fires; two UNFOLD configs in a row fire nothing.
        val oldIsUnFold = config?.status == UIConfig.Status.UNFOLD
        val newIsUnFold = newConfig.status == UIConfig.Status.UNFOLD
        if (oldIsUnFold != newIsUnFold) {
            onFoldStatusChanged(newIsUnFold)
        }
    }

    fun isUnfoldStatus(): Boolean {
        return foldStatusObserver.readFoldingMode()
    }
}
