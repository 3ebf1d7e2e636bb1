/*
 * Logs a duration in milliseconds under the caller's tag with a -TimeCost suffix, at info or debug
 * level.
 */
package app.scan

import app.log.Logger

@Suppress("MemberVisibilityCanPrivate")
object TimeCostLogger {
    fun logInfoTimeCost(tag: String, content: String, timeCost: Long) {
        Logger.i("$tag-TimeCost", "$content, ct =$timeCost ms")
    }

    fun logDebugTimeCost(tag: String, content: String, timeCost: Long) {
        Logger.d("$tag-TimeCost", "$content, ct =$timeCost ms")
    }
}
