/*
 * Returns a new EnvironmentCompatVL as the IEnvironmentCompat implementation on every create call.
 */
package app.compat2

import com.oplus.backuprestore.compat.os.EnvironmentCompatVL
import com.oplus.backuprestore.compat.os.IEnvironmentCompat

object EnvironmentCompatProvider {
    @JvmStatic
    fun create(): IEnvironmentCompat {
        return EnvironmentCompatVL()
    }
}
