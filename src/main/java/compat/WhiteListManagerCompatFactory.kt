/*
 * Returns a new WhiteListManagerCompatVL on every call, with no version check.
 */
package compat

import com.oplus.backuprestore.compat.app.IWhiteListManagerCompat
import com.oplus.backuprestore.compat.app.WhiteListManagerCompatVL

object WhiteListManagerCompatFactory {

    fun create(): IWhiteListManagerCompat =
        when {
            else -> WhiteListManagerCompatVL()
        }
}
