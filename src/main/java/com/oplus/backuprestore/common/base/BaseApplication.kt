package com.oplus.backuprestore.common.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The app's Application base. It keeps the running Application for [getInstance], hands it to the
 * compat layer's context holders (created by class name, as [IApplication] says), and calls
 * [onAllActivitiesClosed] when the last of its activities is destroyed.
 */
open class BaseApplication : Application() {

    private var activityCount = 0

    override fun onCreate() {
        super.onCreate()
        attachApplication(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityCount++
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityCount--
                if (activityCount <= 0) {
                    activityCount = 0
                    onAllActivitiesClosed()
                }
            }

            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        })
    }

    /**
     * Called once every activity of the app has been destroyed.
     */
    open fun onAllActivitiesClosed() = Unit

    companion object {
        /** The compat layer's context holders, in the order they need each other. */
        private val CONTEXT_HOLDERS = arrayOf(
            "com.oplus.backuprestore.compat.OSBaseApplication",
            "com.oplus.backuprestore.compat.SdkBaseApplication",
            "com.oplus.backuprestore.compat.SdkCompatO2OSApplication",
            "com.oplus.backuprestore.compat.OSCompatH2O2Application"
        )

        private lateinit var sInstance: Application

        @JvmStatic
        fun getInstance(): Application = sInstance

        /**
         * Makes [application] the running one and hands it to each context holder.
         */
        @JvmStatic
        fun attachApplication(application: Application) {
            sInstance = application
            for (name in CONTEXT_HOLDERS) {
                ReflectClassNameInstance.Overrides.newInstanceByName<IApplication>(name).attachContext(application)
            }
        }
    }
}
