package app.log

import android.content.Context
import android.content.Intent

/**
 * Sends a broadcast that only receivers holding [permission] get; with [includeStopped] it also
 * reaches apps that were never started or were force-stopped.
 */
object BroadcastSender {
    @JvmStatic
    fun sendBroadcastCompat(context: Context, intent: Intent, permission: String?, includeStopped: Boolean) {
        if (includeStopped) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        }
        context.sendBroadcast(intent, permission)
    }
}
