/*
 * Returns a new ServiceManagerCompatVL as the IServiceManagerCompat implementation on every create
 * call.
 */
package app.compat2

import com.oplus.backuprestore.compat.os.IServiceManagerCompat
import com.oplus.backuprestore.compat.os.ServiceManagerCompatVL

object ServiceManagerCompatProvider {
    @JvmStatic
    fun create(): IServiceManagerCompat {
        return ServiceManagerCompatVL()
    }
}
