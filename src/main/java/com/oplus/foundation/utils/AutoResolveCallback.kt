/*
 * Adapts a plain lambda to CloudBackupUtil.PauseCallback so it runs on completion.
 */
package com.oplus.foundation.utils

class AutoResolveCallback(private val  callBack: () -> Unit):CloudBackupUtil.PauseCallback {
    override fun onComplete() {
        callBack()
    }
}
