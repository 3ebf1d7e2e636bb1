/*
 * One-shot timer task that calls the fragment's doDarkenJob when fired.
 */
package com.oplus.melsaren.activity.newphone.fragment

import java.util.TimerTask

class DarkenTimerTask(val fragment: AbstractMelsaRenProgressFragment) : TimerTask() {

    override fun run() {
        fragment.doDarkenJob()
    }
}
