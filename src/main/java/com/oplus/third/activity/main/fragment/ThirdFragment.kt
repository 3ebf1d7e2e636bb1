/*
 * Hosts two child pages in fl_container, a main page and an app-data check page, and switches
 * between them with hide/show transactions on the activity's supportFragmentManager. initViews
 * runs initFragments, which reuses a fragment found by tag or creates the main page, links it back
 * through setThirdFragment, and reattaches a check page that already exists.
 * showCheckAppDataFragment adds the check page hidden if needed, swaps visibility and enables the
 * back callback. The callback reverses the swap and disables itself. onAcquireResult forwards a
 * status to the check page, first creating it if needed.
 */
package com.oplus.third.activity.main.fragment

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import com.oplus.backuprestore.databinding.ThirdFragmentContainerBinding
import com.oplus.phoneclone.activity.main.fragment.BaseMainFragment
import app.log.Logger
import com.realme.backuprestore.R

class ThirdFragment : BaseMainFragment<ThirdFragmentContainerBinding>() {
    companion object {
        private const val TAG = "ThirdFragment"

        private const val THIRD_MAIN_FRAGMENT_TAG = "ThirdMainFragment"

        private const val THIRD_CHECK_FRAGMENT_TAG = "ThirdCheckFragment"
    }

    /**
     * Assigned by initFragments; the back callback and showCheckAppDataFragment dereference it
     * with !!, so initFragments must have run first.
     */
    private var mainFragment: ThirdMainFragment? = null
    /**
     * Stays null until the check page is first shown or found by tag; while it is null the back
     * callback skips the swap.
     */
    private var checkAppDataFragment: ThirdCheckAppDataFragment? = null

    /**
     * 返回按键监听
     */
    override fun getBackPressCallback(): OnBackPressedCallback = backPressCallback

    /**
     * The property's default JVM getter would be named getBackPressCallback and clash with the
     * override above, so it is renamed.
     */
    @get:JvmName("backPressCallbackValue")
    private val backPressCallback: OnBackPressedCallback by lazy {
        // Passing true and then disabling in apply leaves back presses to other handlers until a
        // check page is shown or restored.
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Logger.d(TAG, "OnBackPressedCallback")
                val activity: FragmentActivity? = activity
                val thirdCheckFragment = checkAppDataFragment
                // The swap happens only when an activity is attached, the check page exists and
                // this container is visible; in every case the callback then disables itself.
                if (activity != null && thirdCheckFragment != null && this@ThirdFragment.isVisible) {
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(
                        R.anim.fragment_close_slide_enter,
                        R.anim.fragment_close_slide_exit
                    )
                    transaction.hide(thirdCheckFragment)
                    transaction.show(mainFragment!!)
                    // After the state is saved, plain commit throws IllegalStateException;
                    // commitAllowingStateLoss applies the change but it can be lost if the
                    // activity is recreated.
                    if (activity.supportFragmentManager.isStateSaved) {
                        transaction.commitAllowingStateLoss()
                        Logger.d(TAG, "handleOnBackPressed: commitAllowingStateLoss because the fragment's state is saved")
                    } else {
                        transaction.commit()
                    }
                }
                // One press undoes one show, so the next back press goes past this callback until
                // showCheckAppDataFragment enables it again.
                this.isEnabled = false
            }

        }.apply {
            this.isEnabled = false
        }
    }

    /**
     * 初始化结点
     */
    override fun initViews(savedInstanceState: Bundle?) {
        initFragments()
    }

    /**
     * 显示三方数据查看
     */
    fun showCheckAppDataFragment() {
        Logger.d(TAG, "goThirdCheckAppDataFragment")
        val activity: FragmentActivity? = activity
        if (activity != null) {
            // A tag lookup reuses an instance the FragmentManager restored; only a fresh instance
            // is added, already hidden, so the show below can animate it in.
            if (checkAppDataFragment == null) {
                checkAppDataFragment = activity.supportFragmentManager.findFragmentByTag(
                    THIRD_CHECK_FRAGMENT_TAG
                ) as? ThirdCheckAppDataFragment? ?: ThirdCheckAppDataFragment()
                val thirdCheckFragment = checkAppDataFragment
                if (thirdCheckFragment != null && !thirdCheckFragment.isAdded) {
                    activity.supportFragmentManager.beginTransaction()
                        .add(R.id.fl_container, thirdCheckFragment, THIRD_CHECK_FRAGMENT_TAG)
                        .hide(thirdCheckFragment)
                        .run {
                            if (activity.supportFragmentManager.isStateSaved) commitAllowingStateLoss() else commit()
                        }
                }
            }
            val thirdCheckFragment = checkAppDataFragment
            if (thirdCheckFragment != null) {
                backPressCallback.isEnabled = true
                // When the page is already visible, no transaction is built, so repeated calls add
                // nothing.
                if (!thirdCheckFragment.isVisible) {
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(R.anim.tran_in, R.anim.tran_out)
                    transaction.hide(mainFragment!!)
                        .show(thirdCheckFragment)
                    if (activity.supportFragmentManager.isStateSaved) {
                        transaction.commitAllowingStateLoss()
                        Logger.d(TAG, "setCurrentPage: commitAllowingStateLoss because the fragment's state is saved")
                    } else {
                        transaction.commit()
                    }
                    Logger.d(TAG, "goThirdCheckAppDataFragment show thirdFragment ${mainFragment!!.isHidden}")
                }
            }
        }


    }

    /**
     * 创建并初始化子Fragment
     */
    fun initFragments() {
        val activity: FragmentActivity? = activity
        if (activity != null) {
            if (mainFragment == null) {
                mainFragment = (activity.supportFragmentManager.findFragmentByTag(
                    THIRD_MAIN_FRAGMENT_TAG
                ) as? ThirdMainFragment? ?: ThirdMainFragment()).also {
                    it.setThirdFragment(this)
                }
                mainFragment?.let {
                    if (!it.isAdded) {
                        Logger.d(TAG, "initFragments add main")
                        activity.supportFragmentManager.beginTransaction().run {
                            this.add(R.id.fl_container, it, THIRD_MAIN_FRAGMENT_TAG)
                                .commit()
                        }
                    }

                }
            }
           // Only a check page that already exists under its tag is picked up here; none is
           // created.
           if (checkAppDataFragment == null) {
                checkAppDataFragment = activity.supportFragmentManager.findFragmentByTag(
                    THIRD_CHECK_FRAGMENT_TAG
                ) as? ThirdCheckAppDataFragment?
                val thirdCheckFragment = checkAppDataFragment
                if (thirdCheckFragment != null) {
                    Logger.d(TAG, "initFragments add third $isAdded")
                    backPressCallback.isEnabled = true
                    if (!isAdded) {
                        activity.supportFragmentManager.beginTransaction()
                            .add(R.id.fl_container, thirdCheckFragment, THIRD_CHECK_FRAGMENT_TAG)
                            .hide(mainFragment!!)
                            .commit()
                    }
                }
            }
        }
    }

    /**
     * With no attached activity, showCheckAppDataFragment creates nothing, checkAppDataFragment
     * stays null and the status is dropped.
     */
    fun onAcquireResult(status: Int) {
        Logger.d(TAG, "onAcquireResult")
        if (checkAppDataFragment == null) {
            showCheckAppDataFragment()
        }
        checkAppDataFragment?.let {
            it.onAcquireResult(status)
        }
    }


    override fun getLayoutId(): Int =
        R.layout.third_fragment_container
}
