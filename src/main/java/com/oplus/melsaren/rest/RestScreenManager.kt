package com.oplus.melsaren.rest

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import app.log.Logger
import restinfo.RestField
import restinfo.RestInfo
import restinfo.SettingItemWriter
import foundation.selecteddata.ItemTitleProvider

class RestScreenManager {
    var restStatusListener: SettingItemWriter? = null
    private var restInfo = RestInfo()
    var progress = 0f
    var mtpStateFlow: Flow<Pair<Int, Int>>? = null
    private var restActive = false

    companion object {
        private var instance: RestScreenManager? = null

        @Synchronized
        @JvmStatic
        fun getInstance(): RestScreenManager {
            // Creation happens only inside this synchronized call, so concurrent callers share one
            // instance; requireNotNull cannot fail because ensureInstance assigns before
            // returning.
            return requireNotNull(ensureInstance())
        }

        private fun ensureInstance(): RestScreenManager? {
            if (instance == null) {
                instance = RestScreenManager()
            }
            return instance
        }
    }

    /** The MTP close-state pairs of the running transfer (null when it ends) for the rest screen. */
    fun setCloseStateFlow(flow: Flow<Pair<Int, Int>>?) {
        mtpStateFlow = flow
    }

    fun updateRestInfo(rest: Boolean) {
        Logger.d("RestScreenManager", "updateRestInfo $rest")
        restActive = rest
        // Entering rest sends state 3 and resets progress, so the next exit reports from zero
        // rather than a stale value.
        if (rest) {
            restStatusListener?.onRestStateChanged(3)
            progress = 0f
        } else {
            // Progress is truncated, not rounded, so 42.7f is stored as 42.
            restInfo.getPercent().setData(progress.toInt())
            restStatusListener?.onRestStateChanged(
                1,
                restInfo.getPercent(),
                restInfo.getSubTitle(),
                restInfo.getMainTitle(),
                restInfo.getSpeed(),
                restInfo.getMtpState()
            )
        }
    }

    @JvmOverloads
    fun setRestInfo(
        tag: String,
        titleName: ItemTitleProvider? = null,
        states: Int = -1,
        data: Any? = null
    ) {
        // An unknown tag yields null, so the call is silently ignored.
        findInfoByTag(tag)?.apply {
            this.setTitle(titleName)
            // -1 leaves the current state untouched
            if (states != -1) {
                // Only 0 marks success; any other value except -1, such as 2, sets success to
                // false.
                this.setSuccess(states == 0)
            }
            // Title and data are always overwritten, so omitted arguments pass null to setTitle
            // and setData.
            this.setData(data)
        }
    }

    fun findInfoByTag(tag: String): RestField? {
        var info: RestField? = null

        when (tag) {
            "percent" -> info = restInfo.getPercent()
            "sub_title" -> info = restInfo.getSubTitle()
            "main_title" -> info = restInfo.getMainTitle()
            "speed" -> info = restInfo.getSpeed()
            "mtp_state" -> info = restInfo.getMtpState()
        }

        return info
    }

    /**
     * Suspends until the owner's lifecycle is destroyed, so the caller should launch it in its own
     * coroutine.
     */
    suspend fun registerRestStatusListener(
        listener: SettingItemWriter,
        lifecycleOwner: LifecycleOwner
    ) {
        Logger.d("RestScreenManager", "registerRestStatusListener")

        this.restStatusListener = listener
        // Replays the current rest state to the new listener at once.
        updateRestInfo(restActive)

        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // The flow is read each time STARTED begins, so a flow set later is picked up only on
            // the next start.
            mtpStateFlow?.collect { mtpState ->
                Logger.d("RestScreenManager", "registerRestStatusListener, mtpState: $mtpState")
                setRestInfo(tag = "mtp_state", data = mtpState)
                // Every emission also clears restActive, because updateRestInfo stores the flag it
                // is given.
                updateRestInfo(rest = false)
            }
        }
    }

    fun unregisterRestStatusListener() {
        Logger.d("RestScreenManager", "unregisterRestStatusListener")

        this.restStatusListener = null
        // Clears the stored pair so a later listener is not sent it as current.
        restInfo.getMtpState().setData(null)
    }

}
