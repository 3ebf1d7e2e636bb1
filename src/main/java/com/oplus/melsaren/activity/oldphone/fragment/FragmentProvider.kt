package com.oplus.melsaren.activity.oldphone.fragment

import androidx.fragment.app.Fragment

/**
 * Provider of the fragment itself as ViewModel owner.
 */
internal class FragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        // Returns the fragment itself as ViewModel owner.
        return fragment
    }
}
