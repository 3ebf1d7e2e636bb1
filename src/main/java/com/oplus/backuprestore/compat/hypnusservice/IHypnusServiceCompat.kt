/*
 * Declares one boost call taking a type and a value.
 */
package com.oplus.backuprestore.compat.hypnusservice

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IHypnusServiceCompat :ReflectClassNameInstance {
    fun setBoost( type: Int, value: Int)
}
