/*
 * Supplies the app-encryption compat layer by returning a new AppEncryptCompatVL on each call.
 */
package backuprestore.appencrypt

import com.oplus.backuprestore.compat.app.appencrypt.AppEncryptCompatVL
import com.oplus.backuprestore.compat.app.appencrypt.IAppEncryptCompat

internal fun createAppEncryptCompat(): IAppEncryptCompat = AppEncryptCompatVL()
