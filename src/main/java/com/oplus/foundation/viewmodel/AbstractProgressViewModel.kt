/*
 * Holds an optional plugin processor and, once the ViewModel is cleared, calls its stop2 then
 * onPrepare and drops the reference.
 */
package com.oplus.foundation.viewmodel

import androidx.lifecycle.ViewModel
import app.log.Logger
import plugin.process.AbsPluginProcessor

open class AbstractProgressViewModel : ViewModel() {

    var task: AbsPluginProcessor? = null

    public override fun onCleared() {
        super.onCleared()
        Logger.debug("AbstractProgressViewModel", "cleared")
        this.task?.run {
            stop2()
            onPrepare()
        }
        task = null
    }

    companion object
}
