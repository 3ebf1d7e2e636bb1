/*
 * Operations to prepare, wait on, unbind and release a remote app service connection;
 * implementations are created by class name.
 */
package com.oplus.backuprestore.compat.appservice

import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IAppServiceCompat : ReflectClassNameInstance {

    fun prepare(bundleParam: Bundle?)

    fun unbindService()

    fun waitForService()
 
    fun release()

}
