/*
 * Returns a new MultiAppManagerCompatVL as the IMultiAppManagerCompat on every call; nothing is
 * cached.
 */
package multiapp

import com.oplus.backuprestore.compat.multiapp.IMultiAppManagerCompat
import com.oplus.backuprestore.compat.multiapp.MultiAppManagerCompatVL

object MultiAppManagerProvider {
    fun getManager(): IMultiAppManagerCompat {
        return MultiAppManagerCompatVL()
    }
}
