/*
 * Returns a new FileUtilsCompatVL as the IFileUtilsCompat implementation on every create call.
 */
package app.compat2

import com.oplus.backuprestore.common.utils.IFileUtilsCompat
import com.oplus.backuprestore.compat.os.FileUtilsCompatVL

object FileUtilsCompatProvider {
    @JvmStatic
    fun create(): IFileUtilsCompat {
        return FileUtilsCompatVL()
    }
}
