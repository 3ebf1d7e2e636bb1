/*
 * Navigates between fragment destinations by replacing the fragment in the host container without
 * keeping a back stack. navigate resolves the destination's class name, builds the fragment with
 * the given arguments and passes it to reCreateCurrentFragment. That method applies any animations
 * from the options and commits a replace transaction that is never added to the fragment back
 * stack.
 */
package com.oplus.foundation.activity.navigator

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import app.log.Logger

/**
 * 非堆栈式Navigator，不记录fragment栈上的数据
 */
@Navigator.Name("no_stack_fragment")
class NoStacksNavigator(
    private val hostContext: Context,
    private val fragmentManager: FragmentManager, private val containerId: Int
) : FragmentNavigator(hostContext, fragmentManager, containerId) {

    companion object {
        private const val TAG = "NoStacksNavigator"
    }

    /**
     * 直接replace新的fragment至container
     */
    private fun reCreateCurrentFragment(fragment: Fragment, navOptions: NavOptions?) {
        Logger.log(TAG, "reCreateCurrentFragment, navOptions:$navOptions")
        val transaction = fragmentManager.beginTransaction()
        if (navOptions != null) {
            val enter: Int = navOptions.enterAnim
            val exit: Int = navOptions.exitAnim
            val popEnter: Int = navOptions.popEnterAnim
            val popExit: Int = navOptions.popExitAnim
            // NavOptions reports -1 for an animation that was not set. Custom animations are
            // applied only if at least one is set, and each unset slot becomes 0, which means no
            // animation for that phase.
            if (enter != -1 || exit != -1 || popEnter != -1 || popExit != -1) {
                transaction.setCustomAnimations(
                    if (enter != -1) enter else 0,
                    if (exit != -1) exit else 0,
                    if (popEnter != -1) popEnter else 0,
                    if (popExit != -1) popExit else 0
                )
            }
        }
        // There is no addToBackStack call, so the old fragment is removed rather than kept. Making
        // the new one the primary navigation fragment lets its child fragment manager take part in
        // back handling.
        transaction.replace(containerId, fragment)
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.setReorderingAllowed(true)
        // The swap goes through even after the host has saved its state, but then the change can
        // be lost if that state is restored.
        transaction.commitAllowingStateLoss()
    }

    override fun navigate(
        destination: Destination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ): NavDestination {
        Logger.log(TAG, "navigate, destination:$destination")

        var className = destination.className
        // A leading '.' marks a name relative to the app package; for example '.Home' in package
        // 'a.b' becomes 'a.b.Home'.
        if (className[0] == '.') {
            className = hostContext.packageName + className
        }

        val fragment =
            instantiateFragment(hostContext, fragmentManager, className, args)
        // The passed bundle, or null, is assigned directly, so it becomes the fragment's arguments
        // whatever instantiation set.
        fragment.arguments = args
        reCreateCurrentFragment(fragment, navOptions)
        // The destination is returned unchanged, so the controller treats every call as a
        // successful move to it.
        return destination
    }
}
