/*
 * Tracking contract with a single init entry point, created by class name.
 */
package com.oplus.backuprestore.compat.statistics

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IOplusTrackCompat : ReflectClassNameInstance {

    fun init()
}
