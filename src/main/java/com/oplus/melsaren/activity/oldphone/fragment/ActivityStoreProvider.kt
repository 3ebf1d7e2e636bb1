package com.oplus.melsaren.activity.oldphone.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Provider of ViewModelStore bound to the hosting Activity.
 */
internal class ActivityStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // Resolved lazily; throws if called while the fragment is detached. Activity-scoped models
        // are shared with other fragments.
        return fragment.requireActivity().viewModelStore
    }
}
