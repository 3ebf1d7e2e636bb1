/*
 * Returns a new UserManagerCompatVL as the IUserManagerCompat implementation on every create call.
 */
package app.compat2

import com.oplus.backuprestore.compat.os.IUserManagerCompat
import com.oplus.backuprestore.compat.os.UserManagerCompatVL

object UserManagerCompatProvider {
    @JvmStatic
    fun create(): IUserManagerCompat {
        return UserManagerCompatVL()
    }
}
