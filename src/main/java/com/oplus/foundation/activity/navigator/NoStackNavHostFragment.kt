package com.oplus.foundation.activity.navigator

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/**
 * Nav host whose graphs use the no_stack_fragment destinations of [NoStacksNavigator]: each
 * navigation replaces the shown fragment without keeping a back stack.
 */
class NoStackNavHostFragment : NavHostFragment() {

    companion object {
        @JvmStatic
        fun create(graphResId: Int): NoStackNavHostFragment {
            // Same argument key NavHostFragment.create uses, read back in its onCreate.
            return NoStackNavHostFragment().apply {
                arguments = Bundle().apply { putInt("android-support-nav:fragment:graphId", graphResId) }
            }
        }
    }

    override fun onCreateNavController(navController: NavController) {
        super.onCreateNavController(navController)
        navController.navigatorProvider.addNavigator(
            NoStacksNavigator(requireContext(), childFragmentManager, id)
        )
    }
}
