package d8

import app.log.Logger

/**
 * Debug logging whose message is built only when the Logger level lets debug lines through.
 */
object LazyLogger {

    @JvmStatic
    fun log(tag: String, message: () -> String) {
        if (Logger.isDebugEnabled()) {
            Logger.d(tag, message())
        }
    }
}
