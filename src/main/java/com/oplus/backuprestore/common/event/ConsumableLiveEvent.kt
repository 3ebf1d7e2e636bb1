package com.oplus.backuprestore.common.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData whose values are events: each value set is delivered to observers at most
 * [maxConsumeCount] times in all (once by default), so an observer that comes back after a
 * configuration change does not receive an event again.
 */
class ConsumableLiveEvent<T>() : MutableLiveData<T>() {
    private var maxConsumeCount = 1
    private var remaining = 0

    constructor(value: T, maxConsumeCount: Int) : this() {
        this.maxConsumeCount = maxConsumeCount
        setValue(value)
    }

    override fun setValue(value: T) {
        remaining = maxConsumeCount
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, ConsumingObserver(observer))
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(ConsumingObserver(observer))
    }

    override fun removeObserver(observer: Observer<in T>) {
        if (observer is ConsumableLiveEvent<*>.ConsumingObserver) {
            super.removeObserver(observer)
        } else {
            super.removeObserver(ConsumingObserver(observer))
        }
    }

    private inner class ConsumingObserver(private val observer: Observer<in T>) : Observer<T> {
        override fun onChanged(value: T) {
            if (remaining > 0) {
                remaining--
                observer.onChanged(value)
            }
        }

        override fun equals(other: Any?): Boolean =
            other is ConsumableLiveEvent<*>.ConsumingObserver && other.observer == observer

        override fun hashCode(): Int = observer.hashCode()
    }
}
