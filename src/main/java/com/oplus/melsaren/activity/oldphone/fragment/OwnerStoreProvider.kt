package com.oplus.melsaren.activity.oldphone.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Provider of ViewModelStore obtained from an owner producer.
 */
internal class OwnerStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // The owner is produced again on every call, not cached.
        return ownerProducer().viewModelStore
    }
}
