/*
 * Returns a new SystemPropertiesCompatVL as the ISystemPropertiesCompat implementation on each
 * create call, whatever the SDK level.
 */
package app.compat2

import com.oplus.backuprestore.compat.os.ISystemPropertiesCompat
import com.oplus.backuprestore.compat.os.SystemPropertiesCompatVL

object SystemPropertiesCompatProvider {
    @JvmStatic
    fun create(): ISystemPropertiesCompat {
        return SystemPropertiesCompatVL()
    }
}
