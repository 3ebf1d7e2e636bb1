package cloud

import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.cloud2.CloudStatusHelper
import app.log.Logger

/**
 * This app's link to the cloud app's full backup: while a local backup, restore or clone runs,
 * the cloud app's own full backup is paused (and resumed after), through the cloud app's status
 * provider. Where no cloud app is installed the calls do nothing.
 */
class CloudService private constructor() {
    private var context: Context? = null

    @Volatile
    private var pauseFlag: Boolean = false

    fun init(context: Context) {
        this.context = context.applicationContext
        Logger.d(TAG, "init")
    }

    /** Whether the cloud backup must stay paused; sent along with the next call. */
    fun setPauseFlag(pause: Boolean) {
        pauseFlag = pause
    }

    fun pause(): Bundle? = call(METHOD_PAUSE)

    fun resume(): Bundle? = call(METHOD_RESUME)

    /** Ends the link; the cloud app keeps the last pause flag it was given. */
    fun shutDown() {
        call(METHOD_SHUT_DOWN)
        context = null
    }

    private fun call(method: String): Bundle? {
        val ctx = context ?: return null
        val extras = Bundle().apply { putBoolean(KEY_PAUSE_FLAG, pauseFlag) }
        val result = CloudStatusHelper.callProvider(ctx, STATUS_URI, method, ctx.packageName, extras)
        Logger.d(TAG, "$method, pauseFlag=$pauseFlag, result=$result")
        return result
    }

    companion object {
        private const val TAG = "CloudService"
        private val STATUS_URI: Uri = Uri.parse("content://ocloudstatus/cloud_status")
        private const val METHOD_PAUSE = "pause_full_backup"
        private const val METHOD_RESUME = "resume_full_backup"
        private const val METHOD_SHUT_DOWN = "disconnect_full_backup"
        private const val KEY_PAUSE_FLAG = "pause_flag"
        private val INSTANCE = CloudService()

        @JvmStatic
        fun getInstance(): CloudService = INSTANCE
    }
}
