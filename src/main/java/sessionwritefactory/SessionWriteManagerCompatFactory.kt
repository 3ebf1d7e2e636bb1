package sessionwritefactory

import com.oplus.backuprestore.compat.sessionwrite.ISessionWriteManagerCompat
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompatVL

object SessionWriteManagerCompatFactory {
    @JvmStatic
    fun getInstance(): ISessionWriteManagerCompat = SessionWriteManagerCompatVL()
}
