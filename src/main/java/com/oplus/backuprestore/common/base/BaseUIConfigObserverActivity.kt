/*
 * Base activity that attaches a ResponsiveLayoutObserver and a FoldingModeObserver, each created
 * lazily, with itself as listener. Observation starts in onCreate and stops in onDestroy.
 * Configuration changes are forwarded to the responsive observer, and isUnfoldStatus reads the
 * fold mode on demand.
 */
package com.oplus.backuprestore.common.base

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.FoldingModeObserver
import app.ui.ResponsiveLayoutObserver

abstract class BaseUIConfigObserverActivity : AppCompatActivity(), ResponsiveLayoutObserver.ConfigListener,
    FoldingModeObserver.FoldStatusListener {
    private val uiConfigObserver: ResponsiveLayoutObserver by lazy {
        ResponsiveLayoutObserver(this)
    }
    private val foldStatusObserver: FoldingModeObserver by lazy {
        FoldingModeObserver(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards every configuration change so the observer can recompute the responsive
        // UIConfig.
        uiConfigObserver.dispatchConfiguration(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiConfigObserver.observe(this, this)
        foldStatusObserver.register(contentResolver, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        uiConfigObserver.stopObserving()
        foldStatusObserver.unregister(contentResolver)
    }

    fun isUnfoldStatus(): Boolean {
        return foldStatusObserver.readFoldingMode()
    }
}
