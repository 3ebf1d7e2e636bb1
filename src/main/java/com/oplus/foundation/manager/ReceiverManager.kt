package com.oplus.foundation.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.log.Logger
import app.prepare.HandlerCallback
import com.oplus.backuprestore.common.base.BaseApplication
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listens, while a progress page is open, for the in-app broadcasts that page reacts to (the
 * device-overheating prompt) and hands them to the registered callbacks. One receiver serves all
 * callbacks; it is dropped when the last page unregisters.
 */
class ReceiverManager private constructor() {

    private val callbacks = CopyOnWriteArrayList<HandlerCallback>()
    private var registeredType = 0
    private var receiver: BroadcastReceiver? = null

    /**
     * [type] tells which page registers (1 backup/restore progress, 2 phone clone receive); the
     * callback, if any, gets every action the receiver sees.
     */
    @Synchronized
    @JvmOverloads
    fun register(type: Int, callback: HandlerCallback? = null) {
        Logger.d(TAG, "register type:$type")
        registeredType = type
        callback?.let { if (!callbacks.contains(it)) callbacks.add(it) }
        if (receiver != null) return
        val r = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val action = intent?.action
                Logger.d(TAG, "onReceive $action")
                callbacks.forEach { it.onAction(action, registeredType) }
            }
        }
        LocalBroadcastManager.getInstance(context()).registerReceiver(r, IntentFilter(ACTION_OVERHEATING))
        receiver = r
    }

    /** Removes [callback] (or every callback when null) and the receiver once none are left. */
    @Synchronized
    @JvmOverloads
    fun unregister(callback: HandlerCallback? = null) {
        if (callback == null) callbacks.clear() else callbacks.remove(callback)
        if (callbacks.isEmpty()) {
            receiver?.let { LocalBroadcastManager.getInstance(context()).unregisterReceiver(it) }
            receiver = null
        }
    }

    private fun context(): Context = BaseApplication.getInstance()

    companion object {
        private const val TAG = "ReceiverManager"
        const val ACTION_OVERHEATING = "com.oplus.melsaren.action_prompt_device_overheating"

        @Volatile
        private var instance: ReceiverManager? = null

        @JvmStatic
        fun getInstance(): ReceiverManager =
            instance ?: synchronized(this) { instance ?: ReceiverManager().also { instance = it } }
    }
}
