package app.compat

import com.oplus.backuprestore.compat.content.ContextCompatVL
import com.oplus.backuprestore.compat.content.IContextCompat

object ContextCompatFactory {
    @JvmStatic
    fun getContextCompat(): IContextCompat = ContextCompatVL()
}
