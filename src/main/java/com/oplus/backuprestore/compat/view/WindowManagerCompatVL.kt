/*
 * Reads a display's initial density directly from the window manager system service binder. Any
 * failure is converted into LocalUnSupportedApiVersionException.
 */
package com.oplus.backuprestore.compat.view

import android.content.Context
import android.os.IBinder
import android.os.ServiceManager
import android.view.IWindowManager
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

class WindowManagerCompatVL : IWindowManagerCompat {
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getDisplayDensity(displayId: Int): Int {
        try {
            val service: IBinder = ServiceManager.getService(Context.WINDOW_SERVICE)
            val windowManagerService: IWindowManager = IWindowManager.Stub.asInterface(service)
            // Asks for the initial density of the display rather than any density forced later.
            return windowManagerService.getInitialDisplayDensity(displayId)
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
