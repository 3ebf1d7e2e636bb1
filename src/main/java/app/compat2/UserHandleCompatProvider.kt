/*
 * Returns a new UserHandleCompatVL as the IUserHandleCompat implementation on every create call.
 */
package app.compat2

import com.oplus.backuprestore.compat.os.IUserHandleCompat
import com.oplus.backuprestore.compat.os.UserHandleCompatVL

object UserHandleCompatProvider {
    @JvmStatic
    fun create(): IUserHandleCompat {
        return UserHandleCompatVL()
    }
}
