package factory

import app.log.SdkVersions
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompatNone
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompatV113
import com.oplus.backuprestore.compat.exsystemservice.appdata.IAppDataServiceCompat

object AppDataServiceCompatFactory {
    /**
     * From R on, app data is reached through the system's app-data service; below it there is no
     * service to talk to.
     */
    @JvmStatic
    fun create(): IAppDataServiceCompat =
        if (SdkVersions.isAtLeastR) AppDataServiceCompatV113() else AppDataServiceCompatNone()
}
