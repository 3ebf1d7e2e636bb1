/*
 * Supplies the settings compat implementation; each call builds a new SettingsCompatVL.
 */
package app.settings

import com.oplus.backuprestore.compat.provider.ISettingsCompat
import com.oplus.backuprestore.compat.provider.SettingsCompatVL

object SettingsCompatFactory {
    fun create(): ISettingsCompat = SettingsCompatVL()
}
