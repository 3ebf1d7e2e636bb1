/*
 * Does nothing when invoked; serves as the initial permission callback.
 */
package com.oplus.foundation.utils

internal object DefaultPermissionCallBack : () -> Unit {
    override fun invoke() {}
}
