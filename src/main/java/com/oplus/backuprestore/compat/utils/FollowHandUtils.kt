/*
 * Builds activity-launch options that ask the flexible window manager to open an activity as a
 * flexible window, and tells whether a configuration suits that. The vendor build check runs once
 * in a lazy value and gates isFollowableConfiguration. getBundle combines basic ActivityOptions
 * with the extras from createExtraBundle.
 */
package com.oplus.backuprestore.compat.utils

import android.app.ActivityOptions
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.annotation.VisibleForTesting
import app.log.Logger
import com.oplus.backuprestore.common.utils.IFollowHandCompat
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.os.OplusBuild
import java.util.Locale

class FollowHandUtils : IFollowHandCompat{

    companion object {
        private val containFollowHandClassLazy = lazy {
            try {
                // Passes for 30 and above, or for 29 with sub version 29 or more: 29.28 fails,
                // while 29.29 and 30.0 pass. A throw, such as from a missing OplusBuild class, is
                // logged once and gives false.
                OplusBuild.VERSION.SDK_VERSION > 29 ||
                    OplusBuild.VERSION.SDK_VERSION == 29 && OplusBuild.VERSION.SDK_SUB_VERSION >= 29
            } catch (e: Throwable) {
                Logger.w("FollowHandUtils", "isContainFollowHandClass exception: ${e.message}")
                false
            }
        }

        fun isContainFollowHandClass(): Boolean = containFollowHandClassLazy.value

        @VisibleForTesting
        fun createExtraBundle(): Bundle {
            return Bundle().apply {
                putBoolean("androidx.activity.StartFlexibleActivity", true)
                putBoolean("androidx.activity.FlexibleDescendant", true)
                // Right-to-left locales get position 1, and all others get 2.
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                    putInt("androidx.activity.FlexiblePosition", 1)
                } else {
                    putInt("androidx.activity.FlexiblePosition", 2)
                }
            }
        }
    }

    override fun getBundle(): Bundle {
        val activityOptions = ActivityOptions.makeBasic()
        val extraBundle = createExtraBundle()
        return FlexibleWindowManager.getInstance().setExtraBundle(activityOptions, extraBundle)
    }

    override fun isFollowableConfiguration(configuration: Configuration): Boolean {
        return if (isContainFollowHandClass()) {
            FlexibleWindowManager.isFlexibleActivitySuitable(configuration)
        } else {
            false
        }
    }
}
