package com.oplus.backuprestore.common.utils

import android.content.res.Configuration
import android.os.Bundle
import app.log.Logger

/**
 * Entry point of [IFollowHandCompat]; the implementation lives in the compat layer and is found
 * by class name.
 */
class FollowHandCompat private constructor(private val proxy: IFollowHandCompat?) {

    val bundle: Bundle
        get() = proxy?.getBundle() ?: Bundle()

    fun isFollowableConfiguration(configuration: Configuration): Boolean =
        proxy?.isFollowableConfiguration(configuration) ?: false

    companion object {
        private const val TAG = "FollowHandCompat"
        private const val PROXY_CLASS = "com.oplus.backuprestore.compat.utils.FollowHandUtils"

        @get:JvmName("instance")
        val instance: FollowHandCompat by lazy {
            val proxy = try {
                Class.forName(PROXY_CLASS).getDeclaredConstructor().newInstance() as IFollowHandCompat
            } catch (e: ReflectiveOperationException) {
                Logger.w(TAG, "no follow hand support: ${e.message}")
                null
            }
            FollowHandCompat(proxy)
        }

        @JvmStatic
        fun getInstance(): FollowHandCompat = instance
    }
}
