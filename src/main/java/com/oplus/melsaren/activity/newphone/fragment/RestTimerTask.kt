/*
 * One-shot timer task that calls the fragment's doRestJob when fired.
 */
package com.oplus.melsaren.activity.newphone.fragment

import java.util.TimerTask

class RestTimerTask(val fragment: AbstractMelsaRenProgressFragment) : TimerTask() {

    override fun run() {
        fragment.doRestJob()
    }
}
