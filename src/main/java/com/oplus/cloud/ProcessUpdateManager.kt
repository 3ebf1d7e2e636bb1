/*
 * Keeps one process-wide set of update listeners and calls onUpdate on each of them when
 * notifyListeners runs. Every access to the set is synchronized on one lock.
 */
package com.oplus.cloud

class ProcessUpdateManager {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ProcessUpdateManager()
        }
    }

    interface UpdateListener {
        fun onUpdate()
    }

    private val lock = Object()

    /**
     * Created on the first addListener call; until then, notify and remove do nothing. Because it
     * is a HashSet, adding the same listener twice keeps a single entry.
     */
    private var listeners: HashSet<UpdateListener>? = null

    fun notifyListeners() {
        synchronized(lock) {
            // Listeners run on the notifying thread while the lock is held, in HashSet order.
            listeners?.forEach {
                it.onUpdate()
            }
        }
    }

    fun addListener(listener: UpdateListener) {
        synchronized(lock) {
            if (listeners == null) {
                listeners = HashSet()
            }
            listeners?.add(listener)
        }
    }

    fun removeListener(listener: UpdateListener?) {
        synchronized(lock) {
            listeners?.remove(listener)
        }
    }
}
