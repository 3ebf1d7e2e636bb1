/*
 * Supplies the window-manager compat layer by returning a new WindowManagerCompatVL on each call.
 */
package backuprestore.windowmanager

import com.oplus.backuprestore.compat.view.IWindowManagerCompat
import com.oplus.backuprestore.compat.view.WindowManagerCompatVL

internal fun createWindowManagerCompat(): IWindowManagerCompat = WindowManagerCompatVL()
