package com.oplus.backuprestore.common.utils

import android.content.res.Configuration
import android.os.Bundle

/**
 * Follow-hand windows: activities opened as a floating window beside the finger on large screens.
 */
interface IFollowHandCompat {
    /**
     * The start options that open an activity as a follow-hand window.
     */
    fun getBundle(): Bundle

    /**
     * Whether a follow-hand window can be shown in this configuration.
     */
    fun isFollowableConfiguration(configuration: Configuration): Boolean
}
